/*
 * Callback that LocReceiver calls with each new location fix.
 */
package com.evterel.component.loc;

import com.evterel.component.entity.EmLoc;

public interface LocObserver {
    void receiveLoc(EmLoc loc);
}
