/*
 * Orders RegionItem entries by cityFirstPinyin. "@" comes before every other value, "#" comes
 * after every other value, and the remaining values are compared as strings. For example, "@" vs
 * "B" gives -1, "#" vs "A" gives 1, "B" vs "#" gives -1, and "A" vs "C" gives a negative value.
 */
package com.evterel.common.widget;

import com.evterel.common.entity.RegionItem;

import java.util.Comparator;

/**
 * 自定义的比较器 用来实现排序
 */
public class RegionItemComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be RegionItem objects with a non-null cityFirstPinyin; otherwise the
        // cast or the equals call throws.
        RegionItem city1 = (RegionItem) o1;
        RegionItem city2 = (RegionItem) o2;
        return compareCity(city1, city2);
    }

    /**
     * 城市比较
     *
     * @param city1
     * @param city2
     * @return
     */
    public int compareCity(RegionItem city1, RegionItem city2) {

        if (city1.cityFirstPinyin.equals(city2.cityFirstPinyin)) {
            return 0;
        } else if (city1.cityFirstPinyin.equals("@") || city2.cityFirstPinyin.equals("#")) {
            return -1;
        } else if (city1.cityFirstPinyin.equals("#") || city2.cityFirstPinyin.equals("@")) {
            return 1;
        } else {
            return city1.cityFirstPinyin.compareTo(city2.cityFirstPinyin);
        }

    }

}
