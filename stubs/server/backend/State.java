package backend;

import java.util.ArrayList;
import java.util.List;

/*
 * Part of the backend stand-in: its data, seeded from seed.json and kept in memory.
 */
class State {

    static class Area {
        String adCode;
        String cityCode;
        String city;
        String area;
    }

    static class Company {
        long id;
        String companyName;
        String telephone;
        List<Area> areas = new ArrayList<>();
    }

    static class Version {
        int versionCode;
        String versionName;
        String content;
        String url;
    }

    List<Company> companies = new ArrayList<>();
    int modeType;
    Version version;

    static State seed() {
        return Backend.GSON.fromJson(Backend.resource("seed.json"), State.class);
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
