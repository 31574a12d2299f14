package com.evterel.component.decoration;

/**
 * An adapter whose items carry a group tag; null where a position has no item.
 */
public interface StickyAdapter {

    Sticky getSticky(int position);
}
