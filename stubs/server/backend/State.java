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
        // profile (personal): what the profile screens show and edit; version counts the edits
        public String avatar;
        public int sex;
        public String urgentName;
        public String urgentPhone;
        public int isInvitation;
        public int realNameStatus = 1;
        public int version = 1;
    }

    // orders: one record per order of any business, for the lists of every business
    public static class Order {
        public long id;
        public long passengerId;
        /** special, taxi, cityline, chartered, rental, country, carpool */
        public String serviceType;
        /** for country: "custom" (定制班车) or not (客运班车) */
        public String orderType;
        public int status;
        /** seconds */
        public long created;
        /** seconds */
        public long bookTime;
        public String startAddress;
        public String endAddress;
        public String driverName;
        public double budgetFee;
        public double totalFee;
        public double realPay;
        public double refundMoney;
    }

    public final List<Order> orders = new ArrayList<>();

    public synchronized Order addOrder(Order order) {
        long max = 0;
        for (Order o : orders) max = Math.max(max, o.id);
        order.id = max + 1;
        orders.add(order);
        return order;
    }

    // personal: upload tokens (token -> passenger id), uploaded files by key, notices
    public static class Notice {
        public long id;
        public long passengerId;
        public String content;
        public long created;
        public boolean read;
    }

    public final Map<String, Long> uploadTokens = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final List<Notice> notices = new ArrayList<>();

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
}
