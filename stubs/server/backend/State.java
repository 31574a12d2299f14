package backend;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

    public static class Station {
        public long id;
        public String name;
        public String describe;
        public int onOff;
    }

    public static class BusLine {
        public long id;
        public String startStation;
        public String endStation;
        public int restrict;
        public List<Station> stations = new ArrayList<>();
    }

    public static class BusSchedule {
        public long id;
        public long lineId;
        public long driverId;
        public int model;
        public int restrict;
        public int seats;
        public int sold;
        public String hour;
    }

    public static class Driver {
        public long id;
        public String driverName;
        public String portraitPath;
        public boolean resting;
        public long lineId;
        public long onStationId;
        public long codeTime;
    }

    public static class PayType {
        public boolean aliPay;
        public boolean weChat;
        public boolean balance;
    }

    public static class Passenger {
        public long id;
        public String token;
        public String name;
        public String phone;
        /* Profile (home, personal): avatar path under images/, sex 0 unset, 1 male, 2 female,
           3 unknown; version guards updates against lost writes. */
        public String avatar;
        public int sex;
        public int version;
        /* Home and region: the adCodes of the areas the passenger was served in, latest first;
           coupons; notices read; feedback. */
        public List<String> pastAreas = new ArrayList<>();
        public List<Reward> coupons = new ArrayList<>();
        public List<Long> readNotices = new ArrayList<>();
        public List<Feedback> feedbacks = new ArrayList<>();
    }

    public List<Company> companies = new ArrayList<>();
    public String appKey;
    public int modeType;
    public Version version;
    public List<Driver> drivers = new ArrayList<>();
    public List<BusLine> busLines = new ArrayList<>();
    public List<BusSchedule> busSchedules = new ArrayList<>();
    public PayType payType;
    /** The H5 site's articles (terms, notes, rules): title and text by name. */
    public Map<String, Map<String, String>> articles = new HashMap<>();

    /** Captcha codes by the random string of their image, in the order they were drawn. */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** SMS codes by phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Passenger> passengers = new ArrayList<>();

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

    Driver driver(long id) {
        for (Driver driver : drivers) {
            if (driver.id == id) return driver;
        }
        return null;
    }

    /** Logs a passenger in with a new token; the first login creates the passenger. */
    public synchronized Passenger login(String phone) {
        Passenger passenger = passengerOf(phone);
        if (passenger == null) {
            passenger = new Passenger();
            passenger.id = passengers.size() + 1;
            passenger.phone = phone;
            passenger.name = "乘客" + phone.substring(phone.length() - 4);
            passengers.add(passenger);
        }
        passenger.token = UUID.randomUUID().toString().replace("-", "");
        return passenger;
    }

    /** The logged-in passenger whose token a request carries. */
    Passenger passengerByToken(String token) {
        for (Passenger passenger : passengers) {
            if (passenger.token != null && passenger.token.equals(token)) return passenger;
        }
        return null;
    }

    BusLine busLine(long id) {
        for (BusLine line : busLines) {
            if (line.id == id) return line;
        }
        return null;
    }

    /** The driver's run on his line that leaves next after the given time: the first of tomorrow when today's have left. */
    BusSchedule nextRun(Driver driver, LocalDateTime now) {
        BusSchedule next = null;
        BusSchedule first = null;
        for (BusSchedule schedule : busSchedules) {
            if (schedule.driverId != driver.id || schedule.lineId != driver.lineId) continue;
            LocalTime hour = LocalTime.parse(schedule.hour);
            if (first == null || hour.isBefore(LocalTime.parse(first.hour))) first = schedule;
            if (!hour.isBefore(now.toLocalTime()) && (next == null || hour.isBefore(LocalTime.parse(next.hour)))) {
                next = schedule;
            }
        }
        return next != null ? next : first;
    }

    public Passenger passengerOf(String phone) {
        for (Passenger passenger : passengers) {
            if (passenger.phone.equals(phone)) return passenger;
        }
        return null;
    }

    /* ---- Home screen and region switch ---- */

    /** A reward of an activity (1 register, 2 order, 3 invite, 4 other): discount or amount off. */
    public static class Reward {
        public long id;
        public int activityType;
        public String activityTips;
        public String resourcesName;
        public int resourcesType;
        public double discount;
        public double deductible;
        /** Shown to the passenger once: new coupons are those not yet announced. */
        public transient boolean announced;
    }

    public static class Notice {
        public long id;
        public String title;
        public String content;
    }

    public static class Feedback {
        public long id;
        public String content;
        public String reply;
        public boolean replyRead;
    }

    /** What a company sets for its home screen: name and sex to be completed, the invite reward, its notices. */
    public static class CompanyHome {
        public long companyId;
        public int sexInfo;
        public Reward inviteReward;
        public List<Notice> notices = new ArrayList<>();
    }

    /** The first letter of each city's pinyin, the region list's index. */
    public Map<String, String> cityLetters = new HashMap<>();
    public List<CompanyHome> companyHomes = new ArrayList<>();
    private long rewardIds = 100;

    public CompanyHome home(long companyId) {
        for (CompanyHome home : companyHomes) {
            if (home.companyId == companyId) return home;
        }
        return new CompanyHome();
    }

    Passenger passenger(long id) {
        for (Passenger passenger : passengers) {
            if (passenger.id == id) return passenger;
        }
        return null;
    }

    /** Gives the passenger a coupon like the given one, under a new id. */
    public synchronized Reward grant(Passenger passenger, Reward like) {
        Reward reward = Backend.GSON.fromJson(Backend.GSON.toJson(like), Reward.class);
        reward.id = ++rewardIds;
        passenger.coupons.add(reward);
        return reward;
    }
    /* ---- end of home screen and region switch ---- */
}
