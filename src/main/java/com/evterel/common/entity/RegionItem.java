package com.evterel.common.entity;

import java.util.ArrayList;

/**
 * A city of the region list: its name, code, the first letter of its pinyin (the side bar's index)
 * and the service areas the companies have opened in it.
 */
public class RegionItem {
    public String city;
    public String cityCode;
    public String cityFirstPinyin;
    public ArrayList<RegionAreaItem> simpleCompanyAreaVoList;
}
