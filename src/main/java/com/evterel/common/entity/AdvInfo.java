package com.evterel.common.entity;

/**
 * An advert: its image on the home banner, its image in the pop-up, its link, where it shows
 * (1 banner, 2 pop-up, 3 both) and its place in the order.
 */
public class AdvInfo implements Comparable<AdvInfo> {
    public String advertisementImg;
    public String elasticFrame;
    public String urlAddress;
    public int displayPosition;
    public int sort;

    @Override
    public int compareTo(AdvInfo other) {
        return Integer.compare(sort, other.sort);
    }
}
