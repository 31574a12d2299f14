package com.evterel.component.decoration;

/**
 * A list item that belongs to a group with a sticky header: the header shows the group's tag.
 */
public interface Sticky {

    String groupTag();
}
