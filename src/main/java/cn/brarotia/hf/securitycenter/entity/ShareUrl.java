package cn.brarotia.hf.securitycenter.entity;

/**
 * A page to share and how it is presented.
 */
public class ShareUrl {
    public String url;
    public String title;
    public String minTitle;
    public String picture;
    public String platformName;
}
