package standin;

import com.amap.api.services.core.StandInPlaces;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bike host (ApiClient.BASE_URL, system property bike.baseUrl): bikes and
 * parking stations seeded around the stand-in map's places in Hangzhou ({@link StandInPlaces}),
 * the city's ride area around them, the rental billing rules, the app settings, and each member's
 * bike account and orders, all in memory.
 * <pre>
 * GET /me                                         the member's bike account and the order under way   SessionId
 * PUT /me {realName, idCardNo, ..}                verify the member's identity ({@link MemberApi}); answers as GET /me   SessionId
 * GET /bikes?latitude=..&longitude=..&kind=..     free bikes within bikeNearDistance, nearest first (kind 0: any)
 * GET /bikes?bikeId=..|bikeCode=..|lockCodes=..   the bikes named (lockCodes may repeat)
 * PUT /bikes {orderId, lockCode, lockStatus}      the phone reports the Bluetooth lock of its ride's bike   SessionId
 * GET /bikestations?latitude=..&longitude=..      stations within STATION_NEAR_METERS, nearest first
 * POST /bikestations {name, totalSpaces, province, city, area, points}   a new station (3+ {lat, lng} corners)   SessionId
 * GET /businessScopes?city=..                     the city's ride area; none for another city (no city: all)
 * GET /rentalBillingRules?kind=..                 the rules for bikes of kind (0: all)
 * GET /appsettings                                the app settings
 * GET /me/orders?orderId=..&status=..&includes=bills&includes=trips&skip=..   the member's orders, newest first, ORDERS_PAGE from skip   SessionId
 * POST /me/orders {bikeId|bikeCode, billingCode, status: Pending}   reserve a free bike for RESERVE_SECONDS      SessionId
 * PUT  /me/orders {id|orderId, status: Cancelled}                   cancel the reservation (no id: the open one) SessionId
 * PUT  /me/orders {id|orderId, status: Completed, isForced}         end a ride whose bike is locked (471 if not) SessionId
 * </pre>
 * A reservation not taken up within RESERVE_SECONDS (the app settings' orderAutoCancelTimes) is
 * cancelled. A ride (status Confirmed) starts with the unlock command and ends with the lock
 * ({@link RideApi}); its bill is computed from the rule and the ride's times. The session is the SessionId header, or else the sessionId query. A path of the member's own
 * answers 403 to a session with no member (anonymous or unknown).
 */
public class BikeApi {

    /** Free bikes are searched this far around the point asked (the app settings' bikeNearDistance). */
    static final int BIKE_NEAR_METERS = 1000;
    /** Stations are searched this far around the point asked. */
    static final int STATION_NEAR_METERS = 2000;
    /** Orders answered at a time (the list pages by skip). */
    static final int ORDERS_PAGE = 10;
    /** How long a reservation holds its bike. */
    static final int RESERVE_SECONDS = 900;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /** A bike as the app reads it (model.response.Bike). */
    public static final class Bike {
        public final String id;
        public final String code;
        /** A Bluetooth lock's code, as the app reads it from the lock's name: "2" and 12 hex digits. */
        public final String lockCode;
        public final String macAddress;
        public final int kind;
        public double latitude;
        public double longitude;
        public String lockStatus = "Locked";
        public boolean isLocked = true;
        public int battery = 90;
        public int powerBattery = 80;
        public boolean isFaulty;
        /** The last rider's parking photo (POST /me/rentalPhotos). */
        public String photoId;
        public String photoUrl;
        public String comments;

        Bike(String id, String code, String lockCode, String macAddress, int kind, double latitude, double longitude) {
            this.id = id;
            this.code = code;
            this.lockCode = lockCode;
            this.macAddress = macAddress;
            this.kind = kind;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** A parking station as the app reads it (model.response.BikeStation). */
    public static final class Station {
        public final long id;
        public final String name;
        public final double gLatitude;
        public final double gLongitude;
        public final int totalSpaces;
        public final double[][] points;
        public String province;
        public String city;
        public String area;

        Station(long id, String name, double gLatitude, double gLongitude, int totalSpaces, double[][] points) {
            this.id = id;
            this.name = name;
            this.gLatitude = gLatitude;
            this.gLongitude = gLongitude;
            this.totalSpaces = totalSpaces;
            this.points = points;
        }
    }

    /** A rental billing rule (model.response.RentalBillingRules.Item). */
    public static final class Rule {
        public final String code;
        public final String name;
        public final double unitPrice;
        public final int unitLength;
        public final int bikeKind;
        public final boolean isEnabled = true;

        /** The app's single-ride codes are Time30 and Time30B (BikeManager); any other rule is a package of unitLength. */
        boolean isPackage() {
            return !code.startsWith("Time30");
        }

        Rule(String code, String name, double unitPrice, int unitLength, int bikeKind) {
            this.code = code;
            this.name = name;
            this.unitPrice = unitPrice;
            this.unitLength = unitLength;
            this.bikeKind = bikeKind;
        }
    }

    /** A member's order (model.response.Order.Item); bills and trips go out only when asked for. */
    public static final class Order {
        public final int id;
        public final long memberId;
        public final Bike bike;
        public final String billingCode;
        public String status = "Pending";
        public final OffsetDateTime createdAt;
        public String cancelledAt;
        /** When the bike was unlocked and the ride's bill started; when it ended. */
        public OffsetDateTime startedAt;
        public OffsetDateTime completedAt;
        /** Set only when an operator closed the order; a ride the member ends has none. */
        public String closedNotes;
        /** The parking fine bill of a bike left outside a station (RideApi's bills), or 0. */
        public long fineId;
        public int parkedInStation;
        public boolean isValidParking = true;
        /** Where the ride started and each tracked point since (POST /me/bikeTracks), as {latitude, longitude}. */
        public final List<double[]> track = new ArrayList<>();
        public final List<Map<String, Object>> bills = new ArrayList<>();
        public final List<Map<String, Object>> trips = new ArrayList<>();

        Order(int id, long memberId, Bike bike, String billingCode, OffsetDateTime createdAt) {
            this.id = id;
            this.memberId = memberId;
            this.bike = bike;
            this.billingCode = billingCode;
            this.createdAt = createdAt;
        }

        boolean isOpen() {
            if ("Pending".equals(status) && countdown() <= 0) {
                status = "Cancelled";
                cancelledAt = createdAt.plusSeconds(RESERVE_SECONDS).format(TIME);
            }
            return "Pending".equals(status) || "Confirmed".equals(status);
        }

        /** Seconds the reservation still holds the bike. */
        long countdown() {
            return RESERVE_SECONDS - (System.currentTimeMillis() - createdAt.toInstant().toEpochMilli()) / 1000;
        }

        /** Seconds left of a package rule's time (0 once it is over). */
        long packageCountdown(Rule rule) {
            return Math.max(0, rule.unitLength - (System.currentTimeMillis() - startedAt.toInstant().toEpochMilli()) / 1000);
        }
    }

    final List<Bike> bikes = new ArrayList<>();
    final List<Station> stations = new ArrayList<>();
    final List<Rule> rules = Arrays.asList(
            new Rule("Time30", "单次骑行", 1.0, 1800, 1),
            new Rule("Time30B", "单次骑行", 1.0, 1800, 2),
            new Rule("DayRent", "日租", 10.0, 86400, 1));
    final List<Order> orders = new ArrayList<>();
    /** The ride area: the places' bounds widened by about a kilometre, as {latitude, longitude} corners. */
    final double[][] rideArea;

    private final MembershipApi membership;
    /** The member's identity, credit points and free ride time, set when MemberApi registers. */
    MemberApi members;
    /** The members' accounts, which /me gives. */
    WalletApi wallet;

    BikeApi(MembershipApi membership) {
        this.membership = membership;
        // Three bikes around each place (two scan bikes, one Bluetooth bike) and a station at it.
        final double[][] offsets = {{0.0006, 0.0004, 1}, {-0.0009, 0.0011, 1}, {0.0013, -0.0010, 2}};
        double south = 90, north = -90, west = 180, east = -180;
        int n = 1;
        for (StandInPlaces.Place place : StandInPlaces.all()) {
            for (double[] offset : offsets) {
                final int kind = (int) offset[2];
                final String id = String.valueOf(1000 + n);
                bikes.add(new Bike(id, String.valueOf(100000 + n), kind == 2 ? String.format("2%012x", n) : null,
                        kind == 2 ? String.format("C8:FD:19:00:%02X:%02X", n / 256, n % 256) : null,
                        kind, place.latitude + offset[0], place.longitude + offset[1]));
                n++;
            }
            final double lat = place.latitude - 0.0004;
            final double lng = place.longitude - 0.0005;
            stations.add(new Station(stations.size() + 1, place.name + "停车点", lat, lng, 20, new double[][]{
                    {lat + 0.0002, lng - 0.0003}, {lat + 0.0002, lng + 0.0003}, {lat - 0.0002, lng + 0.0003}, {lat - 0.0002, lng - 0.0003}}));
            south = Math.min(south, place.latitude);
            north = Math.max(north, place.latitude);
            west = Math.min(west, place.longitude);
            east = Math.max(east, place.longitude);
        }
        rideArea = new double[][]{{north + 0.01, west - 0.01}, {north + 0.01, east + 0.01}, {south - 0.01, east + 0.01}, {south - 0.01, west - 0.01}};
    }

    void register(StandInServer server) {
        server.route("/me", this::me);
        server.route("/me/orders", this::orders);
        server.route("/bikes", this::bikes);
        server.route("/bikestations", this::bikeStations);
        server.route("/businessScopes", this::businessScopes);
        server.route("/rentalBillingRules", this::rentalBillingRules);
        server.route("/appsettings", this::appSettings);
    }

    /** The member of the call's session; answers 403 and returns null when there is none. */
    MembershipApi.Member member(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = membership.memberOf(call.sessionId());
        if (member == null) {
            call.answer(403, "请先登录", null);
        }
        return member;
    }

    /** The member's orders, oldest first. */
    public synchronized List<Order> ordersOf(long memberId) {
        final List<Order> items = new ArrayList<>();
        for (Order order : orders) {
            if (order.memberId == memberId) {
                items.add(order);
            }
        }
        return items;
    }

    /** The member's order under way (reserved or riding), or null. */
    synchronized Order openOrder(long memberId) {
        for (Order order : orders) {
            if (order.memberId == memberId && order.isOpen()) {
                return order;
            }
        }
        return null;
    }

    private void me(StandInServer.Call call) throws IOException {
        if (!("GET".equals(call.method()) || "PUT".equals(call.method())) || !"/me".equals(call.path())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final MembershipApi.Member member = member(call);
        if (member == null) {
            return;
        }
        final String message = "PUT".equals(call.method()) ? members.putMe(call, member) : "";
        if (message == null) {
            return;
        }
        final Order order = openOrder(member.id);
        final Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", String.valueOf(member.id));
        info.put("nickName", member.nickname != null ? member.nickname : member.mobile);
        info.put("portraitUrl", member.portrait);
        info.put("credentialCode", member.mobile);
        members.putProfileFields(member, info);
        wallet.putAccount(member.id, info);
        info.put("distanceRode", "0");
        info.put("durationRode", "0");
        info.put("parkingFineCount", 0);
        info.put("ongoingOrderId", order != null ? order.id : 0);
        call.answer(200, message, info);
    }

    private synchronized void bikes(StandInServer.Call call) throws IOException {
        if ("PUT".equals(call.method()) && "/bikes".equals(call.path())) {
            lockReport(call);
            return;
        }
        if (!"GET".equals(call.method()) || !"/bikes".equals(call.path())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final Map<String, String> query = call.query();
        final List<String> lockCodes = call.queryAll("lockCodes");
        final List<Bike> items = new ArrayList<>();
        if (query.containsKey("latitude") && query.containsKey("longitude")) {
            final double latitude = Double.parseDouble(query.get("latitude"));
            final double longitude = Double.parseDouble(query.get("longitude"));
            final int kind = query.containsKey("kind") ? Integer.parseInt(query.get("kind")) : 0;
            for (Bike bike : bikes) {
                if ((kind == 0 || bike.kind == kind) && !bike.isFaulty && !inOpenOrder(bike)
                        && meters(latitude, longitude, bike.latitude, bike.longitude) <= BIKE_NEAR_METERS) {
                    items.add(bike);
                }
            }
            items.sort(Comparator.comparingDouble(bike -> meters(latitude, longitude, bike.latitude, bike.longitude)));
        } else {
            for (Bike bike : bikes) {
                if (bike.id.equals(query.get("bikeId")) || bike.code.equals(query.get("bikeCode"))
                        || (bike.lockCode != null && lockCodes.contains(bike.lockCode))) {
                    items.add(bike);
                }
            }
        }
        call.answer(200, "", page(items));
    }

    /** The phone reports the state of its ride's Bluetooth lock, which tells the phone alone. */
    private void lockReport(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = member(call);
        if (member == null) {
            return;
        }
        final JsonObject body = call.json();
        final Order order = openOrder(member.id);
        if (order == null || !String.valueOf(order.id).equals(text(body, "orderId"))
                || order.bike.lockCode == null || !order.bike.lockCode.equals(text(body, "lockCode"))) {
            call.answer(404, "没有进行中的订单", null);
            return;
        }
        order.bike.lockStatus = text(body, "lockStatus");
        order.bike.isLocked = order.bike.lockStatus.startsWith("Lock");
        call.answer(200, "", page(Collections.singletonList(order.bike)));
    }

    private synchronized void bikeStations(StandInServer.Call call) throws IOException {
        final Map<String, String> query = call.query();
        if ("POST".equals(call.method()) && "/bikestations".equals(call.path())) {
            addStation(call);
            return;
        }
        if (!"GET".equals(call.method()) || !query.containsKey("latitude") || !query.containsKey("longitude")) {
            call.answer(404, "Not Found", null);
            return;
        }
        final double latitude = Double.parseDouble(query.get("latitude"));
        final double longitude = Double.parseDouble(query.get("longitude"));
        final List<Station> items = new ArrayList<>();
        for (Station station : stations) {
            if (meters(latitude, longitude, station.gLatitude, station.gLongitude) <= STATION_NEAR_METERS) {
                items.add(station);
            }
        }
        items.sort(Comparator.comparingDouble(station -> meters(latitude, longitude, station.gLatitude, station.gLongitude)));
        call.answer(200, "", page(items));
    }

    /** A new station from a member: its centre is the mean of its outline's corners. */
    private void addStation(StandInServer.Call call) throws IOException {
        if (member(call) == null) {
            return;
        }
        final JsonObject body = call.json();
        final double[][] points = body.has("points") ? new Gson().fromJson(body.get("points"), double[][].class) : new double[0][];
        if (text(body, "name") == null || text(body, "name").isEmpty() || points.length < 3) {
            call.answer(400, "请填写停车点名称并圈出范围", null);
            return;
        }
        double latitude = 0;
        double longitude = 0;
        for (double[] point : points) {
            latitude += point[0] / points.length;
            longitude += point[1] / points.length;
        }
        final Station station = new Station(stations.size() + 1, text(body, "name"), latitude, longitude,
                body.has("totalSpaces") ? body.get("totalSpaces").getAsInt() : 0, points);
        station.province = text(body, "province");
        station.city = text(body, "city");
        station.area = text(body, "area");
        stations.add(station);
        call.answer(200, "上传成功", station);
    }

    private void businessScopes(StandInServer.Call call) throws IOException {
        final List<Map<String, Object>> items = new ArrayList<>();
        // The app sends the last city it stored, which is empty until one is stored: no city
        // filters nothing.
        final String city = call.query().get("city");
        if (city == null || city.isEmpty() || StandInPlaces.isCity(city)) {
            final Map<String, Object> scope = new LinkedHashMap<>();
            scope.put("id", 1);
            scope.put("name", StandInPlaces.CITY + "运营区");
            scope.put("points", rideArea);
            items.add(scope);
        }
        call.answer(200, "", page(items));
    }

    private void rentalBillingRules(StandInServer.Call call) throws IOException {
        final String kind = call.query().get("kind");
        final List<Rule> items = new ArrayList<>();
        for (Rule rule : rules) {
            if (kind == null || "0".equals(kind) || String.valueOf(rule.bikeKind).equals(kind)) {
                items.add(rule);
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        call.answer(200, "", data);
    }

    private void appSettings(StandInServer.Call call) throws IOException {
        final Map<String, Object> currency = new LinkedHashMap<>();
        currency.put("currencyCode", "CNY");
        currency.put("name", "人民币");
        currency.put("customFormatting", "¥");
        currency.put("displayLocale", "zh-CN");
        final Map<String, Object> range = new LinkedHashMap<>();
        range.put("shakeMax", 0);
        range.put("shakeMin", -60);
        range.put("searchMax", 0);
        range.put("searchMin", -100);
        final Map<String, Object> freeChargeLimit = new LinkedHashMap<>();
        freeChargeLimit.put("activity", 120);
        freeChargeLimit.put("cache", 120);
        final List<Map<String, Object>> payments = new ArrayList<>();
        for (String[] payment : new String[][]{{"支付宝", "Alipay"}, {"微信支付", "WeChatApp"}, {"PayPal", "PayPal"}}) {
            final Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", payment[0]);
            item.put("pictureUrl", call.baseUrl() + "/images/" + payment[1] + ".png");
            item.put("code", payment[1]);
            payments.add(item);
        }
        final Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("currency", currency);
        settings.put("realNameCount", 1);
        settings.put("dayCreditPointsUpperLimit", 10);
        settings.put("dayFreeDurationUpperLimit", 3600);
        settings.put("tel", "400-000-0000");
        settings.put("ActivityTel", "400-000-0001");
        settings.put("qq", "10000");
        settings.put("bikeNearDistance", BIKE_NEAR_METERS);
        settings.put("foregiftAmount", WalletApi.FOREGIFT_AMOUNT);
        settings.put("firstForegiftCreditAmount", WalletApi.FIRST_FOREGIFT_CREDIT);
        settings.put("distanceBetweenPeopleAndBike", 100);
        settings.put("foregiftAccountLockedCreditPoints", 60);
        settings.put("chargingLowerLimit", 10);
        settings.put("topupHints", "链豆用于支付骑行费用\n充值后不可提现");
        settings.put("bluetoothReceptionRange", range);
        settings.put("userCreatedCreditPoint", 100);
        settings.put("dayMaxUnlockTimes", 10);
        settings.put("orderAutoCancelTimes", 900);
        settings.put("hasCancelledOrder", 3);
        settings.put("faultReportUnitGiftCreditPoint", 1);
        settings.put("faultReportUnitGiftFreeDuration", 600);
        settings.put("feedbackRestrictionCreditPoint", 5);
        settings.put("parkingFilteringParameters", 10);
        settings.put("parkingFineAmount", 5);
        settings.put("parkingFineDiscount", 0.5);
        settings.put("beepDistance", 50);
        settings.put("payments", payments);
        settings.put("freeChargeLimit", freeChargeLimit);
        call.answer(200, "", settings);
    }

    private void orders(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = member(call);
        if (member == null) {
            return;
        }
        if ("POST".equals(call.method())) {
            reserve(call, member);
            return;
        } else if ("PUT".equals(call.method())) {
            cancel(call, member);
            return;
        } else if (!"GET".equals(call.method())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final Map<String, String> query = call.query();
        final List<String> includes = call.queryAll("includes");
        final int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        final List<Map<String, Object>> items = new ArrayList<>();
        int matched = 0;
        synchronized (this) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                final Order order = orders.get(i);
                order.isOpen();
                if (order.memberId == member.id
                        && (query.get("orderId") == null || String.valueOf(order.id).equals(query.get("orderId")))
                        && (query.get("status") == null || order.status.equals(query.get("status")))
                        && matched++ >= skip && items.size() < ORDERS_PAGE) {
                    items.add(orderItem(order, includes));
                }
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        data.put("count", matched);
        call.answer(200, "", data);
    }

    private synchronized void reserve(StandInServer.Call call, MembershipApi.Member member) throws IOException {
        final JsonObject body = call.json();
        Bike bike = null;
        for (Bike each : bikes) {
            if (each.id.equals(text(body, "bikeId")) || each.code.equals(text(body, "bikeCode"))) {
                bike = each;
            }
        }
        final String billingCode = text(body, "billingCode");
        if (!"Pending".equals(text(body, "status"))) {
            call.answer(400, "订单状态错误", null);
        } else if (openOrder(member.id) != null) {
            call.answer(409, "您有未完成的订单", null);
        } else if (bike == null) {
            call.answer(404, "车辆不存在", null);
        } else if (bike.isFaulty || inOpenOrder(bike)) {
            call.answer(409, "该车辆已被预约或正在使用", null);
        } else if (rule(billingCode, bike.kind) == null) {
            call.answer(400, "计费规则不适用于该车辆", null);
        } else {
            final Order order = newOrder(member.id, bike, billingCode);
            call.answer(200, "预约成功", orderItem(order, Collections.emptyList()));
        }
    }

    private synchronized void cancel(StandInServer.Call call, MembershipApi.Member member) throws IOException {
        final JsonObject body = call.json();
        if ("Completed".equals(text(body, "status"))) {
            complete(call, member, body);
            return;
        }
        final String id = text(body, "id") != null ? text(body, "id") : text(body, "orderId");
        Order order = null;
        for (Order each : orders) {
            if (each.memberId == member.id && (id == null ? each.isOpen() : String.valueOf(each.id).equals(id))) {
                order = each;
            }
        }
        if (order == null) {
            call.answer(404, "订单不存在", null);
        } else if (!"Cancelled".equals(text(body, "status")) || !order.isOpen() || !"Pending".equals(order.status)) {
            call.answer(409, "订单状态不能变更", null);
        } else {
            order.status = "Cancelled";
            order.cancelledAt = now();
            call.answer(200, "已取消预约", orderItem(order, Collections.emptyList()));
        }
    }

    /** Ends the member's ride named in body (no id: the open one) once its bike is locked. */
    private void complete(StandInServer.Call call, MembershipApi.Member member, JsonObject body) throws IOException {
        final String id = text(body, "id") != null ? text(body, "id") : text(body, "orderId");
        final Order order = openOrder(member.id);
        if (order == null || !"Confirmed".equals(order.status) || (id != null && !String.valueOf(order.id).equals(id))) {
            call.answer(404, "没有进行中的订单", null);
        } else if (!order.bike.isLocked) {
            call.answer(471, "请先锁车再结束用车", null);
        } else {
            finish(order, order.bike.latitude, order.bike.longitude);
            call.answer(200, "已结束用车", orderItem(order, Arrays.asList("bills", "trips")));
        }
    }

    /** A new reservation of bike by the member. */
    synchronized Order newOrder(long memberId, Bike bike, String billingCode) {
        final Order order = new Order(orders.size() + 1, memberId, bike, billingCode, OffsetDateTime.now(ZoneOffset.ofHours(8)));
        orders.add(order);
        return order;
    }

    /** Starts the ride of order: the bike is unlocked where it stands. */
    synchronized void start(Order order) {
        order.status = "Confirmed";
        order.startedAt = OffsetDateTime.now(ZoneOffset.ofHours(8));
        order.track.add(new double[]{order.bike.latitude, order.bike.longitude});
        order.bike.isLocked = false;
        order.bike.lockStatus = "Open";
    }

    /**
     * Ends the ride of order at the point given: the bike stays there locked; the bill is the
     * rule's unit price for every unit of time begun (as the app counts it: seconds / unitLength
     * + 1), paid from the member's liandou ({@link WalletApi}), and the trip's distance runs along
     * the tracked points.
     */
    synchronized void finish(Order order, double latitude, double longitude) {
        order.completedAt = OffsetDateTime.now(ZoneOffset.ofHours(8));
        order.status = "Completed";
        order.bike.isLocked = true;
        order.bike.lockStatus = "Locked";
        order.bike.latitude = latitude;
        order.bike.longitude = longitude;
        order.track.add(new double[]{latitude, longitude});
        final long seconds = (order.completedAt.toInstant().toEpochMilli() - order.startedAt.toInstant().toEpochMilli()) / 1000;
        final Rule rule = rule(order.billingCode, order.bike.kind);
        final double amount = rule.unitPrice * (seconds / rule.unitLength + 1);
        final Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("id", order.id);
        bill.put("billingCode", rule.code);
        bill.put("unitPrice", rule.unitPrice);
        bill.put("unitLength", rule.unitLength);
        bill.put("amount", amount);
        bill.put("actualAmount", amount);
        bill.put("actualBillDuration", seconds);
        bill.put("discount", 0);
        bill.put("coupon", 0);
        bill.put("usedSeasonTicket", false);
        bill.put("status", "Paid");
        bill.put("startedAt", order.startedAt.format(TIME));
        bill.put("stoppedAt", order.completedAt.format(TIME));
        order.bills.add(bill);
        // The bill is paid from the member's liandou; what they lack becomes an overdraft.
        synchronized (wallet) {
            final WalletApi.Account account = wallet.account(order.memberId);
            account.overdraft += Math.max(0, amount - account.credit);
            account.credit = Math.max(0, account.credit - amount);
            account.add("Credit", "骑行消费", -amount);
        }
        double distance = 0;
        for (int i = 1; i < order.track.size(); i++) {
            distance += meters(order.track.get(i - 1)[0], order.track.get(i - 1)[1], order.track.get(i)[0], order.track.get(i)[1]);
        }
        final Map<String, Object> trip = new LinkedHashMap<>();
        trip.put("id", order.id);
        trip.put("startedAt", order.startedAt.format(TIME));
        trip.put("stoppedAt", order.completedAt.format(TIME));
        trip.put("startLatitude", order.track.get(0)[0]);
        trip.put("startLongitude", order.track.get(0)[1]);
        trip.put("stopLatitude", latitude);
        trip.put("stopLongitude", longitude);
        trip.put("distance", (int) Math.round(distance));
        trip.put("status", "Completed");
        order.trips.add(trip);
    }

    /** The station whose outline holds the point, or null. */
    Station stationAt(double latitude, double longitude) {
        for (Station station : stations) {
            double south = 90, north = -90, west = 180, east = -180;
            for (double[] point : station.points) {
                south = Math.min(south, point[0]);
                north = Math.max(north, point[0]);
                west = Math.min(west, point[1]);
                east = Math.max(east, point[1]);
            }
            if (latitude >= south && latitude <= north && longitude >= west && longitude <= east) {
                return station;
            }
        }
        return null;
    }

    /** The enabled rule of code for bikes of kind, or null. */
    Rule rule(String code, int kind) {
        for (Rule rule : rules) {
            if (rule.code.equals(code) && rule.bikeKind == kind && rule.isEnabled) {
                return rule;
            }
        }
        return null;
    }

    Map<String, Object> orderItem(Order order, List<String> includes) {
        final Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", order.id);
        item.put("bikeId", Integer.parseInt(order.bike.id));
        item.put("bikeCode", order.bike.code);
        item.put("bikeKind", order.bike.kind);
        item.put("billingCode", order.billingCode);
        item.put("status", order.status);
        item.put("createdAt", order.createdAt.format(TIME));
        if ("Pending".equals(order.status)) {
            item.put("countdown", order.countdown());
            item.put("willCompleteAt", order.createdAt.plusSeconds(RESERVE_SECONDS).format(TIME));
        } else if (order.startedAt != null) {
            item.put("startedAt", order.startedAt.format(TIME));
            final Rule rule = rule(order.billingCode, order.bike.kind);
            if (rule != null && rule.isPackage()) {
                item.put("countdown", "Confirmed".equals(order.status) ? order.packageCountdown(rule) : 0);
                item.put("willCompleteAt", order.startedAt.plusSeconds(rule.unitLength).format(TIME));
            }
        }
        item.put("completedAt", order.completedAt != null ? order.completedAt.format(TIME) : null);
        item.put("closedNotes", order.closedNotes);
        item.put("fineId", order.fineId);
        item.put("parkedInStation", order.parkedInStation);
        item.put("isValidParking", order.isValidParking);
        item.put("cancelledAt", order.cancelledAt);
        if (includes.contains("bills")) {
            item.put("bills", order.bills);
        }
        if (includes.contains("trips")) {
            item.put("trips", order.trips);
        }
        return item;
    }

    boolean inOpenOrder(Bike bike) {
        for (Order order : orders) {
            if (order.bike == bike && order.isOpen()) {
                return true;
            }
        }
        return false;
    }

    static String text(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, Object> page(List<?> items) {
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", items.size());
        data.put("items", items);
        return data;
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).format(TIME);
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
