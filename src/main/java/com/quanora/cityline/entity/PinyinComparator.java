package com.quanora.cityline.entity;

import com.quanora.cityline.utils.PinyinUtil;

import java.util.Comparator;

/**
 * Orders stations by first letter ("#" after the letters), then by the pinyin of their names.
 */
public class PinyinComparator implements Comparator<Station> {

    @Override
    public int compare(Station a, Station b) {
        if (!a.firstLetter.equals(b.firstLetter)) {
            if (a.firstLetter.equals("#")) return 1;
            if (b.firstLetter.equals("#")) return -1;
            return a.firstLetter.compareTo(b.firstLetter);
        }
        return PinyinUtil.getPinyin(a.stationName).compareTo(PinyinUtil.getPinyin(b.stationName));
    }
}
