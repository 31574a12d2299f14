package com.quanora.taxi.entity;

import com.evterel.component.entity.ZhuancheOrder;

/**
 * A taxi order as the server answers it: the special car's order record, whose fee part a taxi
 * leaves empty (a taxi has no fare in the app). Statuses as the special car's, 30 meaning arrived
 * at the end.
 */
public class TaxiOrder extends ZhuancheOrder {
}
