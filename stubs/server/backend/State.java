package backend;

import java.util.ArrayList;
import java.util.List;

/*
 * Part of the backend stand-in: its data, seeded from seed.json and kept in memory.
 */
public class State {

    public static class Area {
        public String adCode;
        public String cityCode;
        public String city;
        public String area;
    }

    public static class Business {
        public String label;
        public String value;
        public String icon;
    }

    public static class Advert {
        public String advertisementImg;
        public String elasticFrame;
        public String urlAddress;
        public int displayPosition;
        public int sort;
    }

    public static class Company {
        public long id;
        public String companyName;
        public String telephone;
        public List<Area> areas = new ArrayList<>();
        public List<Business> businesses = new ArrayList<>();
        public List<Advert> adverts = new ArrayList<>();
    }

    public static class Version {
        public int versionCode;
        public String versionName;
        public String content;
        public String url;
    }

    public List<Company> companies = new ArrayList<>();
    public String appKey;
    public int modeType;
    public Version version;

    static State seed() {
        return Backend.GSON.fromJson(Backend.resource("seed.json"), State.class);
    }

    public Company company(long id) {
        for (Company company : companies) {
            if (company.id == id) return company;
        }
        return null;
    }

    /** The company that serves an area, found by the area's adCode. */
    Company companyOf(String adCode) {
        for (Company company : companies) {
            for (Area area : company.areas) {
                if (area.adCode.equals(adCode)) return company;
            }
        }
        return null;
    }
}
