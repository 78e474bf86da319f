package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ride part of the bike host, which commands the bike locks over the network:
 * unlock and lock commands, the ride's track, parking photos, parking fines and their payment
 * and drawback. Orders and bikes are {@link BikeApi}'s.
 * <pre>
 * POST /bikeCommands {code, bikeId|bikeCode|lockCode, billingCode, latitude, longitude, isForced}   SessionId
 *   code Unlock: the member's reservation of the bike, or else a new order under billingCode, starts; the bike
 *                opens. Answers {orderId, bikeCode, countDown, blueKey (Bluetooth bikes, kind 2)}
 *   code Lock:   the bike of the member's ride locks at the point sent; a single ride ends and is billed, a
 *                package ride goes on. Outside every station: 47011 unless isForced, then a parking fine
 *   code Beep, Blink: the bike of the member's ride or a free bike answers
 * POST /me/bikeTracks {bikeId, latitude, longitude}       a point of the ride under way; the bike is there   SessionId
 * POST /me/rentalPhotos {orderId, comments, url}           the parking photo of the member's order, kept on its bike   SessionId
 * POST /rentalPhotoLikes {photoId}                          the member's like of a bike's parking photo, once   SessionId
 * POST /bills {kind: ParkingFine, amount, paymentMethod, reason}   pays the member's unpaid fine, or else a portage fee:
 *                the app settings' parkingFineAmount, parkingFineDiscount with a survey reason (1-3) to a member with no
 *                paid fine. Answers {id, instructionString: {orderString}}; the payment marks the bill Paid   SessionId
 * GET  /bills?id=..                                         the member's bill {id, kind, amount, status: UnPaid|Paid|Refunding}   SessionId
 * POST /me/refunds {referenceKind: Bill, referenceId, amount, reason, photoUrls}   a drawback of a paid or unpaid fine
 *                bill of the member: stored, the bill Refunding   SessionId
 * </pre>
 * A mechanical lock (kind 1) is shut by hand: {@link #lockByHand} stands for the lock's own report.
 */
public class RideApi {

    /** Seconds the lock is given to carry out a command. */
    static final int COMMAND_SECONDS = 30;
    /** The app settings' parkingFineAmount and parkingFineDiscount. */
    static final double PARKING_FINE = 5;
    static final double PARKING_FINE_DISCOUNT = 0.5;

    /** A fine or portage bill. */
    public static final class Bill {
        public final int id;
        public final long memberId;
        public final String kind;
        public final double amount;
        public String status = "UnPaid";
        public JsonObject refund;

        Bill(int id, long memberId, String kind, double amount) {
            this.id = id;
            this.memberId = memberId;
            this.kind = kind;
            this.amount = amount;
        }
    }

    private final BikeApi bikes;
    private final StandInServer server;
    private final List<Bill> bills = new ArrayList<>();
    private final Set<String> likes = new HashSet<>();

    RideApi(BikeApi bikes, StandInServer server) {
        this.bikes = bikes;
        this.server = server;
    }

    void register(StandInServer server) {
        server.route("/bikeCommands", this::bikeCommands);
        server.route("/me/bikeTracks", this::bikeTracks);
        server.route("/me/rentalPhotos", this::rentalPhotos);
        server.route("/rentalPhotoLikes", this::rentalPhotoLikes);
        server.route("/bills", this::bills);
    }

    /** The member's bills, oldest first. */
    public synchronized List<Bill> billsOf(long memberId) {
        final List<Bill> items = new ArrayList<>();
        for (Bill bill : bills) {
            if (bill.memberId == memberId) {
                items.add(bill);
            }
        }
        return items;
    }

    /**
     * The rider shuts the mechanical lock of the bike by hand and the lock reports it: its ride
     * ends where the bike stands, as a forced lock does. Returns the order message the back end
     * pushes to the rider's phone (the push service's extra), or null when the bike is in no ride.
     */
    public String lockByHand(String bikeCode) {
        synchronized (bikes) {
            for (BikeApi.Order order : bikes.orders) {
                if (order.bike.code.equals(bikeCode) && "Confirmed".equals(order.status)) {
                    final double[] at = order.track.get(order.track.size() - 1);
                    lock(order, at[0], at[1]);
                    final Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", String.valueOf(order.id));
                    data.put("bikeId", order.bike.id);
                    data.put("status", order.status);
                    data.put("bikeLocked", true);
                    final Map<String, Object> push = new LinkedHashMap<>();
                    push.put("kind", "Order");
                    push.put("data", data);
                    return StandInServer.GSON.toJson(push);
                }
            }
        }
        return null;
    }

    private void bikeCommands(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bikes.member(call);
        if (member == null) {
            return;
        }
        if (!"POST".equals(call.method()) || !"/bikeCommands".equals(call.path())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final JsonObject body = call.json();
        final String code = BikeApi.text(body, "code");
        synchronized (bikes) {
            BikeApi.Bike bike = null;
            for (BikeApi.Bike each : bikes.bikes) {
                if (each.id.equals(BikeApi.text(body, "bikeId")) || each.code.equals(BikeApi.text(body, "bikeCode"))
                        || (each.lockCode != null && each.lockCode.equals(BikeApi.text(body, "lockCode")))) {
                    bike = each;
                }
            }
            final BikeApi.Order open = bikes.openOrder(member.id);
            if (bike == null) {
                call.answer(404, "车辆不存在", null);
                return;
            }
            final double latitude = number(body, "latitude", bike.latitude);
            final double longitude = number(body, "longitude", bike.longitude);
            final BikeApi.Order order;
            if ("Unlock".equals(code)) {
                if (open != null && open.bike != bike) {
                    call.answer(409, "您有未完成的订单", null);
                    return;
                } else if (open == null) {
                    if (bike.isFaulty || bikes.inOpenOrder(bike)) {
                        call.answer(409, "该车辆已被预约或正在使用", null);
                        return;
                    } else if (bikes.rule(BikeApi.text(body, "billingCode"), bike.kind) == null) {
                        call.answer(400, "计费规则不适用于该车辆", null);
                        return;
                    }
                    order = bikes.newOrder(member.id, bike, BikeApi.text(body, "billingCode"));
                } else {
                    order = open;
                }
                if ("Pending".equals(order.status)) {
                    bikes.start(order);
                }
                bike.isLocked = false;
                bike.lockStatus = "Open";
            } else if ("Lock".equals(code)) {
                if (open == null || open.bike != bike || !"Confirmed".equals(open.status)) {
                    call.answer(404, "没有进行中的订单", null);
                    return;
                }
                if (bikes.stationAt(latitude, longitude) == null && !(body.has("isForced") && body.get("isForced").getAsBoolean())) {
                    call.answer(47011, "附近没有停车点，是否立即锁车？", null);
                    return;
                }
                order = open;
                lock(order, latitude, longitude);
            } else if ("Beep".equals(code) || "Blink".equals(code)) {
                order = open != null && open.bike == bike ? open : null;
            } else {
                call.answer(400, "未知的指令", null);
                return;
            }
            final Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", order != null ? String.valueOf(order.id) : null);
            data.put("bikeCode", bike.code);
            data.put("countDown", COMMAND_SECONDS);
            if (bike.kind == 2) {
                data.put("blueKey", blueKey(bike));
            }
            call.answer(200, "", data);
        }
    }

    /** Locks the bike of the ride at the point; a single ride ends, with a fine outside every station. */
    private void lock(BikeApi.Order order, double latitude, double longitude) {
        final BikeApi.Station station = bikes.stationAt(latitude, longitude);
        if (bikes.rule(order.billingCode, order.bike.kind).isPackage()) {
            order.bike.isLocked = true;
            order.bike.lockStatus = "Locked";
            order.bike.latitude = latitude;
            order.bike.longitude = longitude;
            return;
        }
        bikes.finish(order, latitude, longitude);
        order.parkedInStation = station != null ? 1 : 0;
        if (station == null) {
            synchronized (this) {
                final Bill fine = new Bill(bills.size() + 1, order.memberId, "ParkingFine", PARKING_FINE);
                bills.add(fine);
                order.fineId = fine.id;
                order.isValidParking = false;
            }
        }
    }

    /** The Bluetooth lock's key: 16 bytes as hex, made from its address. */
    static String blueKey(BikeApi.Bike bike) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(bike.macAddress.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bikeTracks(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bikes.member(call);
        if (member == null) {
            return;
        }
        final JsonObject body = call.json();
        synchronized (bikes) {
            final BikeApi.Order order = bikes.openOrder(member.id);
            if (!"POST".equals(call.method()) || order == null || !"Confirmed".equals(order.status)
                    || !order.bike.id.equals(BikeApi.text(body, "bikeId"))) {
                call.answer(404, "没有进行中的订单", null);
                return;
            }
            order.bike.latitude = number(body, "latitude", order.bike.latitude);
            order.bike.longitude = number(body, "longitude", order.bike.longitude);
            order.track.add(new double[]{order.bike.latitude, order.bike.longitude});
        }
        call.answer(200, "", null);
    }

    private void rentalPhotos(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bikes.member(call);
        if (member == null) {
            return;
        }
        final JsonObject body = call.json();
        synchronized (bikes) {
            BikeApi.Order order = null;
            for (BikeApi.Order each : bikes.orders) {
                if (each.memberId == member.id && String.valueOf(each.id).equals(BikeApi.text(body, "orderId"))) {
                    order = each;
                }
            }
            if (!"POST".equals(call.method()) || order == null) {
                call.answer(404, "订单不存在", null);
                return;
            } else if (BikeApi.text(body, "url") == null) {
                call.answer(400, "请选择要上传的图片", null);
                return;
            }
            order.bike.photoId = String.valueOf(order.id);
            order.bike.photoUrl = BikeApi.text(body, "url");
            order.bike.comments = BikeApi.text(body, "comments");
        }
        call.answer(200, "上传成功", null);
    }

    private void rentalPhotoLikes(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bikes.member(call);
        if (member == null) {
            return;
        }
        final String photoId = BikeApi.text(call.json(), "photoId");
        boolean found = false;
        synchronized (bikes) {
            for (BikeApi.Bike bike : bikes.bikes) {
                found |= bike.photoId != null && bike.photoId.equals(photoId);
            }
        }
        final boolean liked;
        synchronized (this) {
            liked = !likes.add(member.id + "/" + photoId);
        }
        if (!found) {
            call.answer(404, "照片不存在", null);
        } else if (liked) {
            call.answer(409, "已赞过", null);
        } else {
            call.answer(200, "", null);
        }
    }

    private void bills(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bikes.member(call);
        if (member == null) {
            return;
        }
        final Bill bill;
        if ("GET".equals(call.method())) {
            bill = bill(member, call.query().get("id"));
            if (bill == null) {
                call.answer(404, "账单不存在", null);
            } else {
                call.answer(200, "", billItem(bill));
            }
            return;
        }
        final JsonObject body = call.json();
        if (!"ParkingFine".equals(BikeApi.text(body, "kind"))) {
            call.answer(400, "账单种类错误", null);
            return;
        }
        synchronized (this) {
            Bill unpaid = null;
            boolean finedBefore = false;
            for (Bill each : billsOf(member.id)) {
                if ("UnPaid".equals(each.status) && unpaid == null) {
                    unpaid = each;
                }
                finedBefore |= "Paid".equals(each.status);
            }
            final int reason = (int) number(body, "reason", 0);
            if (unpaid != null) {
                bill = unpaid;
            } else {
                bill = new Bill(bills.size() + 1, member.id, "ParkingFine", reason > 0 && !finedBefore ? PARKING_FINE_DISCOUNT : PARKING_FINE);
                bills.add(bill);
            }
        }
        final Map<String, Object> instruction = new LinkedHashMap<>();
        instruction.put("orderString", server.payment(BikeApi.text(body, "paymentMethod"), "搬车费", bill.amount, () -> {
            synchronized (RideApi.this) {
                bill.status = "Paid";
            }
        }));
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(bill.id));
        data.put("instructionString", instruction);
        call.answer(200, "", data);
    }

    /** POST /me/refunds of a bill; {@link WalletApi} routes the path and hands these on. */
    void refunds(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bikes.member(call);
        if (member == null) {
            return;
        }
        final JsonObject body = call.json();
        final Bill bill = bill(member, BikeApi.text(body, "referenceId"));
        if (!"POST".equals(call.method()) || !"Bill".equals(BikeApi.text(body, "referenceKind")) || bill == null) {
            call.answer(404, "账单不存在", null);
            return;
        }
        synchronized (this) {
            if (bill.refund != null) {
                call.answer(409, "已申请过退款", null);
                return;
            }
            body.addProperty("id", bill.id);
            body.addProperty("status", "Pending");
            body.addProperty("createdAt", BikeApi.now());
            bill.refund = body;
            bill.status = "Refunding";
        }
        call.answer(200, "申请已提交，请等待审核", body);
    }

    private synchronized Bill bill(MembershipApi.Member member, String id) {
        for (Bill bill : bills) {
            if (bill.memberId == member.id && String.valueOf(bill.id).equals(id)) {
                return bill;
            }
        }
        return null;
    }

    private synchronized Map<String, Object> billItem(Bill bill) {
        final Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(bill.id));
        item.put("kind", bill.kind);
        item.put("amount", bill.amount);
        item.put("status", bill.status);
        return item;
    }

    private static double number(JsonObject json, String key, double otherwise) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsDouble() : otherwise;
    }
}
