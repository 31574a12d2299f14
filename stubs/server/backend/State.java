package backend;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        public String phone;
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
           3 unknown; version counts the edits and guards updates against lost writes. */
        public String avatar;
        public int sex;
        public String urgentName;
        public String urgentPhone;
        public int version = 1;
        /* Home and region: the adCodes of the areas the passenger was served in, latest first;
           the coupons (ids) whose pop-up he has seen. */
        public List<String> pastAreas = new ArrayList<>();
        public List<Long> announcedCoupons = new ArrayList<>();
    }

    // personal: upload tokens (token -> passenger id), uploaded files by key, the orders
    // passengers deleted from their lists
    public final Map<String, Long> uploadTokens = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Set<Long> deletedOrders = new HashSet<>();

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

    // special car (ZhuancheRoutes): the businesses and vehicle models with their price rules, the
    // cars and their drivers, the coupons every passenger may use once; orders as they are made
    // (beside their shared Order of the same id, which holds status, paid, fare and driver).
    public static class Zhuanche {
        /** How far around the pickup (metres) free cars are shown. */
        public double passengerDistance;
        /** Companies whose passengers may ask for a woman driver (the passenger-status call). */
        public List<Long> womanServiceCompanies = new ArrayList<>();
        public List<ZcBusiness> businesses = new ArrayList<>();
        public List<CarDriver> drivers = new ArrayList<>();
        public List<ZcCoupon> coupons = new ArrayList<>();
        public final List<ZcOrder> orders = new ArrayList<>();
    }

    public static class ZcBusiness {
        public long businessId;
        public long companyId;
        public String businessName;
        public int isBook;
        public int isTaxiNormal;
        /** Whether the fare is paid before a driver is sent. */
        public boolean prepayment;
        public List<ZcModel> models = new ArrayList<>();
    }

    public static class ZcModel {
        public long modelId;
        public String modelName;
        public String vehicleRemark;
        public String modelPicture;
        /** The price rule: a starting fare covering startKm, then per km and per minute. */
        public long chargingId;
        public double startFee;
        public double startKm;
        public double perKm;
        public double perMinute;
    }

    /** A driver of a special car or a taxi, with his car and where he is. */
    public static class CarDriver {
        public long id;
        public long companyId;
        public String name;
        public String phone;
        public String photo;
        public double star;
        public double lat;
        public double lng;
        public float bearing;
        public String brand;
        public String model;
        public String vehicleColor;
        public String vehicleNo;
        public String vehiclePhoto;
        /** The order the driver is on, 0 when free. */
        public long orderId;
    }

    public static class ZcCoupon {
        public long id;
        public String name;
        /** Yuan off, up to the fare. */
        public double money;
    }

    public static class ZcOrder {
        public long id;
        public String orderNo;
        public long passengerId;
        public long companyId;
        public long businessId;
        public long modelId;
        public long bookTime;
        public boolean prepayment;
        public String passengerName;
        public String passengerPhone;
        public long driverId;
        public double distanceKm;
        public long minutes;
        public long couponId;
        public double couponFee;
        public String couponName;
        public double budgetFee;
        public double totalFee;
        public double shouldPay;
        public List<Map<String, Object>> orderAddressVos = new ArrayList<>();
        public boolean rewarded;
    }

    public Zhuanche zhuanche = new Zhuanche();
    // orders: the one order record every business shares (special, taxi, cityline, carpool,
    // custom, country). A business keeps its own fields beside it (in its own block, by id).
    public static class Order {
        public long id;
        public long passengerId;
        /** special, taxi, cityline, carpool, custom, country */
        public String serviceType;
        /** The business's own status numbers (the app's tables in MyOrdersAdapter.getStatusText); 1 is a new order. */
        public int status = 1;
        /** The fare, in yuan. */
        public double money;
        public long driverId;
        public String driverName;
        public String driverPhone;
        public String driverPhoto;
        public boolean paid;
        /** The channel it was paid through: PAY_PASSENGER_BALANCE, CHANNEL_APP_WECHAT, CHANNEL_APP_ALI. */
        public String payChannel;
        public boolean cancelled;
        public String cancelReason;
        public double refundFee;
        public double refundMoney;
        public long created = System.currentTimeMillis();
        public String startAddress;
        public String endAddress;
        // what the passenger's order lists show beside the above (personal)
        /** seconds */
        public long bookTime;
        /** country: "custom" for a custom bus, else a coach */
        public String orderType;
    }

    public final List<Order> orders = new ArrayList<>();

    /** A new order (status 1, unpaid) of a passenger; ids count from 1. */
    public synchronized Order addOrder(long passengerId, String serviceType, double money) {
        Order order = new Order();
        order.id = orders.size() + 1;
        order.passengerId = passengerId;
        order.serviceType = serviceType;
        order.money = money;
        orders.add(order);
        return order;
    }

    public Order order(long id) {
        for (Order order : orders) {
            if (order.id == id) return order;
        }
        return null;
    }

    // wallet: each passenger's balance in yuan, starting at walletStart, and the fund flow of
    // every change to it (type as the app's fund flow list names it: PAY_PASSENGER_BALANCE,
    // PASSENGER_ORDER_REFUND, ..._RECHARGE; cost below 0 is money spent).
    public static class FundFlow {
        public long id;
        public long passengerId;
        public String type;
        public double cost;
        /** The balance after this change. */
        public double balance;
        public long orderId;
        public long time;
    }

    public double walletStart = 100;
    public final Map<Long, Double> balances = new HashMap<>();
    public final List<FundFlow> fundFlows = new ArrayList<>();

    public synchronized double balance(long passengerId) {
        return balances.computeIfAbsent(passengerId, id -> walletStart);
    }

    /** Changes a balance by cost (below 0 spends), rounded to the fen, and records the change. */
    public synchronized FundFlow addFundFlow(long passengerId, String type, double cost, long orderId) {
        FundFlow flow = new FundFlow();
        flow.id = fundFlows.size() + 1;
        flow.passengerId = passengerId;
        flow.type = type;
        flow.cost = cost;
        flow.balance = Math.round((balance(passengerId) + cost) * 100) / 100.0;
        flow.orderId = orderId;
        flow.time = System.currentTimeMillis();
        balances.put(passengerId, flow.balance);
        fundFlows.add(flow);
        return flow;
    }

    // follow-up of orders (FollowRoutes): cancel reasons, rating tags, the refund rules and
    // articles from seed.json's "follow"; the ratings and feedback passengers send.
    public static class Follow {
        /** Cancel reasons by service type; "default" for the others. */
        public Map<String, List<String>> cancelReasons = new HashMap<>();
        /** Rating tags by the mark (1 to 5). */
        public Map<String, List<String>> evaTags = new HashMap<>();
        /** The share of a paid fare kept on cancellation, by service type; none for the others. */
        public Map<String, Double> refundFeeRates = new HashMap<>();
        public Map<String, Map<String, String>> articles = new HashMap<>();
    }

    public static class Rating {
        public long orderId;
        public long passengerId;
        public long driverId;
        public double mark;
        public String content;
        public String remark;
        public long time;
    }

    public static class Feedback {
        public long id;
        public long orderId;
        public long passengerId;
        public String content;
        /** 1 being handled, 2 handled. */
        public int status = 1;
        public long time;
        /** The company's reply (PersonalExtraRoutes), and 1 while the passenger has not read it. */
        public String replyContent;
        public int isRead;
    }

    public Follow follow = new Follow();
    public final List<Rating> ratings = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();

    // cityline (CitylineRoutes): stations with their fences, lines with the stations they call at
    // in order and their daily runs, and drivers, from seed.json's "cityline"; the runs of each day
    // (made when first asked for, seats kept) and what each intercity order holds beside the shared
    // record.
    public static class CityStation {
        public long id;
        public String stationName;
        public String firstLetter;
        public String address;
        public double latitude;
        public double longitude;
        /** The fence's corners as [latitude, longitude]. */
        public List<double[]> fence = new ArrayList<>();
    }

    public static class CityRunPlan {
        /** "HH:mm". */
        public String hour;
        /** Booking closes this many minutes before departure. */
        public int minute;
        public double ticket;
        public int seats;
        /** 1 on sale, 2 stopped. */
        public int status = 1;
    }

    public static class CityLine {
        public long id;
        public long companyId;
        public String lineName;
        public List<Long> stationIds = new ArrayList<>();
        public List<CityRunPlan> runs = new ArrayList<>();
    }

    public static class CityDriver {
        public long id;
        public String name;
        public String phone;
        public String photo;
        public String vehicleNo;
        public long orderId;
    }

    public static class CityRun {
        public long id;
        public long lineId;
        /** "yyyy-MM-dd". */
        public String day;
        public String hour;
        public int minute;
        public double ticket;
        public int seats;
        public int status;
        /** Departure, in milliseconds. */
        public long time;
    }

    public static class CityBooking {
        public long orderId;
        public long runId;
        public long startStationId;
        public long endStationId;
        public int tickets;
        public String passengerName;
        public String passengerPhone;
        public String remark;
        public long couponId;
        /** The points sent with the order (type 1 boarding, 3 drop-off). */
        public String orderAddress;
        public double driverLat;
        public double driverLng;
        public float bearing;
    }

    public static class Cityline {
        public List<CityStation> stations = new ArrayList<>();
        public List<CityLine> lines = new ArrayList<>();
        public List<CityDriver> drivers = new ArrayList<>();
        public final List<CityRun> runs = new ArrayList<>();
        public final List<CityBooking> bookings = new ArrayList<>();
    }

    public Cityline cityline = new Cityline();

    // taxi (TaxiRoutes): the taxis and their drivers, and each taxi order's own fields beside
    // its shared Order record (by order id); from seed.json's "taxi".
    public static class Taxi {
        /** How far around the pickup (metres) free taxis are shown. */
        public double nearRadius;
        public List<CarDriver> drivers = new ArrayList<>();
        public final Map<Long, TaxiTrip> trips = new HashMap<>();
    }

    public static class TaxiTrip {
        public String orderNo;
        public long companyId;
        /** Seconds. */
        public long bookTime;
        public String passengerName;
        public String passengerPhone;
        /** The route: type 1 the start, type 3 the end (latitude, longitude, address, detailAddress). */
        public List<Map<String, Object>> orderAddressVos = new ArrayList<>();
    }

    public Taxi taxi = new Taxi();

    // carpool (PincheRoutes): service fences, lines between two fences (some marked as airport
    // lines) with their daily time slots, the lines' drivers, each carpool order's own fields beside
    // its shared Order, and the riders passengers keep for seat orders; from seed.json's "carpool".
    public static class CarpoolPoint {
        public double latitude;
        public double longitude;
    }
    public static class CarpoolFence {
        public long id;
        public String name;
        public String address;
        public String cityCode;
        public String firstLetter;
        public List<CarpoolPoint> coordinate = new ArrayList<>();
    }
    public static class CarpoolSlot {
        public long id;
        /** "HH:mm-HH:mm" */
        public String timeSlot;
        /** Tickets a day; -1 without limit. */
        public int tickets;
    }
    public static class CarpoolLine {
        public long id;
        public String lineName;
        public long startFenceId;
        public long endFenceId;
        public boolean airline;
        public double price;
        public String markingPrice;
        public int markingTicket;
        /** 1 a five-seat car, 2 a seven-seat one. */
        public int seatType;
        /** 2 sells by seat. */
        public int model;
        public int maxTicket;
        /** Minutes before departure when sales stop. */
        public int stopSaleMinute;
        public long driverId;
        public List<CarpoolSlot> slots = new ArrayList<>();
    }
    public static class CarpoolDriver {
        public long id;
        public String name;
        public String phone;
        public String photo;
        public double star;
        public String brand;
        public String model;
        public String vehicleColor;
        public String vehicleNo;
        public double lat;
        public double lng;
        public float bearing;
    }
    public static class CarpoolOrder {
        public long id;
        public long companyId;
        public long lineId;
        public long runId;
        public long startFenceId;
        public long endFenceId;
        public int ticketNumber;
        public List<Integer> seats = new ArrayList<>();
        public String phone;
        public String remark;
        public String startAddress;
        public String endAddress;
        public double startLat;
        public double startLng;
        public double endLat;
        public double endLng;
        /** Departure, arrival at the boarding point and end of the trip, in seconds. */
        public long bookTime;
        public long arriveTime;
        public long finishTime;
    }
    public static class Rider {
        public long id;
        public String name;
        public String phone;
    }
    public static class Carpool {
        public int payMinute;
        public int waitMinute;
        public List<CarpoolFence> fences = new ArrayList<>();
        public List<CarpoolLine> lines = new ArrayList<>();
        public List<CarpoolDriver> drivers = new ArrayList<>();
        public final List<CarpoolOrder> orders = new ArrayList<>();
        public final Map<Long, List<Rider>> riders = new HashMap<>();
    }
    public Carpool carpool = new Carpool();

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

    // wallet2 (WalletRoutes, InvoiceRoutes): recharge amounts and coupon kinds from seed.json's
    // "wallet"; recharges asked for, coupons granted, invoice applications. Balances, fund flow
    // and orders are the blocks above.
    public static class CouponKind {
        public long id;
        public String name;
        public int couponType;
        public double discount;
        public double deductible;
        public int termOfValidity;
        /** The service it is for ("special", "cityline", …); blank for every service. */
        public String useType;
    }

    public static class Coupon {
        public long id;
        public long passengerId;
        public String name;
        public int couponType;
        public double discount;
        public double deductible;
        public int termOfValidity;
        public String useType;
        /** Seconds. */
        public long created;
        public boolean used;

        /** What is left to pay of money with this coupon: a discount in tenths, or yuan off down to 0. */
        public double price(double money) {
            return couponType == 1 ? money * discount / 10 : Math.max(0, money - deductible);
        }
    }

    /** A recharge asked for; paid only when its channel reports the payment. */
    public static class Recharge {
        public long id;
        public long passengerId;
        public String channel;
        public double money;
        public boolean paid;
    }

    public static class Invoice {
        public long id;
        public long passengerId;
        public List<Long> orderIds = new ArrayList<>();
        public int billKind;
        public String invoiceTitle;
        public String taxpayerNum;
        public String email;
        public String contacter;
        public String idCard;
        public String contactPhone;
        public String registerAddress;
        public String account;
        public String accountBank;
        public String remark;
        public double invoiceFee;
        /** Seconds. */
        public long created;
        /** 1 waiting, 2 opened, 3 refused. */
        public int status;
    }

    public static class Wallet {
        public List<Double> rechargeAmounts = new ArrayList<>();
        public List<CouponKind> couponKinds = new ArrayList<>();
    }

    public Wallet wallet = new Wallet();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Recharge> recharges = new ArrayList<>();
    public final List<Invoice> invoices = new ArrayList<>();

    /** Gives a passenger a coupon of a seed kind, valid from now. */
    public synchronized Coupon grantCoupon(long passengerId, long kindId) {
        for (CouponKind kind : wallet.couponKinds) {
            if (kind.id != kindId) continue;
            Coupon coupon = new Coupon();
            coupon.id = coupons.size() + 1;
            coupon.passengerId = passengerId;
            coupon.name = kind.name;
            coupon.couponType = kind.couponType;
            coupon.discount = kind.discount;
            coupon.deductible = kind.deductible;
            coupon.termOfValidity = kind.termOfValidity;
            coupon.useType = kind.useType;
            coupon.created = System.currentTimeMillis() / 1000;
            coupons.add(coupon);
            return coupon;
        }
        throw new IllegalArgumentException("no coupon kind " + kindId);
    }

    /** The passenger's coupon of that id when it is unused, unexpired and for the service (or every one), else null. */
    public synchronized Coupon usableCoupon(long passengerId, long couponId, String serviceType) {
        for (Coupon coupon : coupons) {
            if (coupon.id != couponId || coupon.passengerId != passengerId) continue;
            boolean forService = coupon.useType == null || coupon.useType.isEmpty() || coupon.useType.equals(serviceType);
            boolean expired = coupon.created + coupon.termOfValidity * 86400L < System.currentTimeMillis() / 1000;
            return coupon.used || expired || !forService ? null : coupon;
        }
        return null;
    }

    /** Whether an application names the order. */
    public boolean invoiced(long orderId) {
        for (Invoice invoice : invoices) {
            if (invoice.orderIds.contains(orderId)) return true;
        }
        return false;
    }

    /* ---- Home screen and region switch ---- */

    /** The activity a coupon rewards (1 register, 2 order, 3 invite, 4 other), as its pop-up tells it. */
    public static class CouponActivity {
        public int activityType;
        public String activityTips;
    }

    /** What a company sets for its home screen: name and sex to be completed, the invite reward (a coupon kind). */
    public static class CompanyHome {
        public long companyId;
        public int sexInfo;
        public long inviteKind;
        public String inviteTips;
    }

    /** The first letter of each city's pinyin, the region list's index. */
    public Map<String, String> cityLetters = new HashMap<>();
    public List<CompanyHome> companyHomes = new ArrayList<>();
    /** The activity of each coupon granted as a reward, by coupon id; others count as activity 4. */
    public final Map<Long, CouponActivity> couponActivities = new HashMap<>();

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

    /** Gives a passenger a coupon of a seed kind as the reward of an activity. */
    public synchronized Coupon reward(long passengerId, long kindId, int activityType, String activityTips) {
        Coupon coupon = grantCoupon(passengerId, kindId);
        CouponActivity activity = new CouponActivity();
        activity.activityType = activityType;
        activity.activityTips = activityTips;
        couponActivities.put(coupon.id, activity);
        return coupon;
    }
    /* ---- end of home screen and region switch ---- */
    // ---- Notices, real-name checks, trip shares and police reports (PersonalExtraRoutes, SecurityRoutes) ----

    /** A notice a company sends its passengers. */
    public static class Notice {
        public long id;
        public long companyId;
        public String content;
        /** Seconds. */
        public long created;
    }

    /** A passenger's real-name submission. */
    public static class RealName {
        public long passengerId;
        public String name;
        public String idCard;
        public String frontPic;
        public String backPic;
        public long created;
    }

    /** A shared trip: the page at its code follows the passenger's order. */
    public static class TripShare {
        public String code;
        public long passengerId;
        public long orderId;
        public String platformName;
        public long created;
    }

    public static class PoliceReport {
        public long id;
        public long passengerId;
        public long orderId;
        public String phone;
        public String address;
        public double lat;
        public double lng;
        public long created;
    }

    public List<Notice> notices = new ArrayList<>();
    /** The newest notice id each passenger has seen in the list. */
    public final Map<Long, Long> noticesSeen = new HashMap<>();
    public final Map<Long, RealName> realNames = new HashMap<>();
    public final Map<String, TripShare> tripShares = new HashMap<>();
    public final List<PoliceReport> policeReports = new ArrayList<>();

    /** The profile's realNameStatus: 1 not confirmed, 2 confirmed. */
    public int realNameStatus(long passengerId) {
        return realNames.containsKey(passengerId) ? 2 : 1;
    }
    // ---- end of notices, real-name checks, trip shares and police reports ----


    // custom bus (BusRoutes): the lines' own data beside busLines and busSchedules (their cities,
    // fares, stop addresses, places and minutes from the stop before), the lines passengers may
    // vote for, and the bus orders' own fields beside their shared Order of the same id.
    public static class BusCity {
        public String cityCode;
        public String name;
        public String firstLetter;
    }

    public static class BusStop {
        public long id;
        public String cityCode;
        public String address;
        public double latitude;
        public double longitude;
        /** Minutes from the stop before it on the line. */
        public int minutes;
    }

    public static class BusLineInfo {
        public long lineId;
        public String shortName;
        public String startCityCode;
        public String endCityCode;
        public double price;
        public boolean hot;
        /** Minutes before a run reaches a stop at which its sale there ends. */
        public int stopSaleMinute;
        /** 1 a five-seat car, 2 a seven-seat one (seat-sold runs). */
        public int seatType;
        public List<BusStop> stops = new ArrayList<>();
    }

    /** A line being asked for: passengers vote for it before it runs. */
    public static class WantedLine {
        public long id;
        public String startStation;
        public String endStation;
        public String startCityCode;
        public String endCityCode;
        public String lineDescribe;
        public List<Long> voters = new ArrayList<>();
    }

    public static class BusOrderInfo {
        public long id;
        public String orderType;
        public long runId;
        public long scheduleId;
        public long lineId;
        public long startStationId;
        public long endStationId;
        /** Departure from the boarding stop, seconds. */
        public long bookTime;
        public long arriveTime;
        public long finishTime;
        public int ticketNumber;
        public String passengerPhone;
        public String orderRemark;
        public String channelAlias;
        public String rideCode;
        /** The seats of a seat-sold run, and their riders (PassengerBean JSON). */
        public List<Integer> sorts = new ArrayList<>();
        public List<Map<String, Object>> riders = new ArrayList<>();
    }

    public static class Bus {
        public int payMinute = 15;
        public int waitMinute = 5;
        public List<BusCity> cities = new ArrayList<>();
        public List<BusLineInfo> lines = new ArrayList<>();
        public List<WantedLine> wantedLines = new ArrayList<>();
        public final List<BusOrderInfo> orders = new ArrayList<>();
        /** The stop each run's bus is at (by run id), as its driver reports it. */
        public final Map<Long, Long> busAt = new HashMap<>();
        /** The run each bus driver last reported on (by driver id). */
        public final Map<Long, Long> driverRun = new HashMap<>();
    }

    public Bus bus = new Bus();
    // ---- end of custom bus ----

}
