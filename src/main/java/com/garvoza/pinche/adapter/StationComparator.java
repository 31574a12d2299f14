/*
 * Orders stations by firstLetter, putting "@" before all other letters and "#" after them, and
 * comparing any other strings in natural String order. Equal letters give 0. The class is
 * raw-typed, so compare casts both arguments to Station.
 */
package com.garvoza.pinche.adapter;

import com.evterel.common.entity.Station;

import java.util.Comparator;

public class StationComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Station station1 = (Station) lhs;
        Station station2 = (Station) rhs;
        return compareStations(station1, station2);
    }

    public int compareStations(Station station1, Station station2) {
        if (station1.firstLetter.equals(station2.firstLetter))
            return 0;
        else if (station1.firstLetter.equals("@") || station2.firstLetter.equals("#"))
            return -1;
        else if (station1.firstLetter.equals("#") || station2.firstLetter.equals("@"))
            return 1;
        else
            return station1.firstLetter.compareTo(station2.firstLetter);
    }
}
