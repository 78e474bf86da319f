package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the wallet of the bike host (ApiClient.BASE_URL): each member's liandou balance
 * (the Credit account), cash deposit (the Foregift account) and their entries, season ticket, ride
 * coupons and shared trips, and the payments in, all in memory. A payment in asks the app to pay through {@link StandInServer#payment}; the
 * accounts change only on the payment service's notice ({@link StandInServer#paid}).
 * <pre>
 * GET  /depositCards                                    the liandou top-up offers (amount, gift, price)
 * POST /me/deposits {kind, amount, paymentMethod}       a payment in: Foregift (the settings' foregiftAmount, once)
 *                                                       or Credit (a card's amount); answers depositId and the
 *                                                       payment's instructionString.orderString                    SessionId
 * GET  /me/deposits?id=..                               that payment: amount, bonusAmount, actualAmount, status     SessionId
 * POST /me/refunds {referenceKind: Deposit, reason}     the deposit asked back (a reason needed), less the overdraft;
 *                                                       it stays Pending, as the money takes days to go back        SessionId
 *                                                       (a refund of another kind is {@link RideApi}'s)
 * GET  /me/accountTransactions?accountKind=..&kind=Income|Outgo&skip=..&take=..   an account's entries, newest first SessionId
 * GET  /seasonTickets                                   the season tickets on sale (id, period in days, price in liandou)
 * POST /seasonTickets {id}                              buy one with liandou: the member's ticket runs period days longer SessionId
 * GET  /me/coupons?status=Unused|Used|Expired&skip=..&take=..   the member's ride coupons in that status           SessionId
 * PUT  /me/sharedtrip {id}                              a trip of the member's orders shared                        SessionId
 * </pre>
 * {@link BikeApi}'s /me reads the member's accounts, season ticket and coupons here
 * ({@link #putAccount}). The first deposit brings FIRST_FOREGIFT_CREDIT liandou and two ride
 * coupons. Refused: a deposit paid already (statusCode 4631), a ticket the balance does not cover
 * (statusCode 461).
 */
public class WalletApi {

    /** The cash deposit (the app settings' foregiftAmount). */
    static final double FOREGIFT_AMOUNT = 99;
    /** Liandou given with the first deposit (the app settings' firstForegiftCreditAmount). */
    static final double FIRST_FOREGIFT_CREDIT = 10;

    /** A liandou top-up offer as the app reads it (model.response.DepositCard). */
    static final class Card {
        final String amount;
        final String gift;
        final String price;

        Card(String amount, String gift, String price) {
            this.amount = amount;
            this.gift = gift;
            this.price = price;
        }
    }

    /** A season ticket on sale (model.response.QuerySeasonTicketReponse.Item). */
    static final class SeasonTicket {
        final long id;
        final double period;
        final double price;

        SeasonTicket(long id, double period, double price) {
            this.id = id;
            this.period = period;
            this.price = price;
        }
    }

    /** A member's accounts. */
    public static final class Account {
        /** Liandou balance. */
        public double credit;
        public double overdraft;
        /** Cash deposit held. */
        public double foregift;
        public boolean hasForegiftRecord;
        /** Pending while a deposit refund waits. */
        public String foregiftRefundStatus;
        /** The end of the member's season ticket, or null. */
        public OffsetDateTime seasonTicketExpiry;
        /** Every entry, oldest first: accountKind, summary, signed amount, createdAt. */
        final List<Map<String, Object>> transactions = new ArrayList<>();
        /** Ride coupons: status Unused or Used, amount, expiredAt, usedAt. */
        public final List<Map<String, Object>> coupons = new ArrayList<>();
        /** The trips shared, by id. */
        public final List<String> sharedTrips = new ArrayList<>();

        /** An entry of an account (Credit, Foregift, CreditPoint, FreeDuration); amount is signed. */
        public void add(String accountKind, String summary, double amount) {
            final Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("accountKind", accountKind);
            entry.put("summary", summary);
            entry.put("amount", amount);
            entry.put("createdAt", BikeApi.now());
            transactions.add(entry);
        }
    }

    /** A payment in (api.volleyresponse.RechargeResponse.Data). */
    static final class Deposit {
        final int id;
        final long memberId;
        final String kind;
        final double amount;
        final double bonusAmount;
        final double actualAmount;
        String status = "Pending";

        Deposit(int id, long memberId, String kind, double amount, double bonusAmount, double actualAmount) {
            this.id = id;
            this.memberId = memberId;
            this.kind = kind;
            this.amount = amount;
            this.bonusAmount = bonusAmount;
            this.actualAmount = actualAmount;
        }
    }

    final List<Card> cards = new ArrayList<>();
    final List<SeasonTicket> seasonTickets = new ArrayList<>();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final List<Deposit> deposits = new ArrayList<>();
    private int nextRefundId = 1;

    private final BikeApi bike;
    private StandInServer server;

    WalletApi(BikeApi bike) {
        this.bike = bike;
        bike.wallet = this;
        cards.add(new Card("10", "0", "10"));
        cards.add(new Card("50", "5", "50"));
        cards.add(new Card("100", "20", "100"));
        seasonTickets.add(new SeasonTicket(1, 1, 3));
        seasonTickets.add(new SeasonTicket(2, 7, 15));
        seasonTickets.add(new SeasonTicket(3, 30, 50));
    }

    void register(StandInServer server) {
        this.server = server;
        server.route("/depositCards", this::depositCards);
        server.route("/me/deposits", this::deposits);
        server.route("/me/refunds", this::refunds);
        server.route("/me/accountTransactions", this::accountTransactions);
        server.route("/seasonTickets", this::seasonTickets);
        server.route("/me/coupons", this::coupons);
        server.route("/me/sharedtrip", this::sharedTrip);
    }

    /** The member's accounts. */
    public synchronized Account account(long memberId) {
        return accounts.computeIfAbsent(memberId, id -> new Account());
    }

    /** The member's accounts as /me gives them. */
    synchronized void putAccount(long memberId, Map<String, Object> info) {
        final Account account = account(memberId);
        info.put("foregift", amount(account.foregift));
        info.put("hasForegiftRecord", account.hasForegiftRecord);
        info.put("isForegiftLocked", false);
        info.put("foregiftRefundStatus", account.foregiftRefundStatus);
        info.put("overdraft", amount(account.overdraft));
        info.put("creditAmount", amount(account.credit));
        // With no season ticket it ends now, which also gives the app the server's time.
        final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.ofHours(8));
        final OffsetDateTime expiry = account.seasonTicketExpiry != null && account.seasonTicketExpiry.isAfter(now) ? account.seasonTicketExpiry : now;
        info.put("seasonTicketExpiry", expiry.format(BikeApi.TIME));
        info.put("seasonTicketCountDown", Duration.between(now, expiry).getSeconds());
        info.put("couponsCount", coupons(account, "Unused").size());
    }

    private void depositCards(StandInServer.Call call) throws IOException {
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", cards.size());
        data.put("items", cards);
        call.answer(200, "", data);
    }

    private void deposits(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        if ("POST".equals(call.method())) {
            pay(call, member);
        } else if ("GET".equals(call.method()) && call.query().get("id") != null) {
            Deposit deposit = null;
            synchronized (this) {
                for (Deposit each : deposits) {
                    if (each.memberId == member.id && String.valueOf(each.id).equals(call.query().get("id"))) {
                        deposit = each;
                    }
                }
            }
            if (deposit == null) {
                call.answer(404, "充值记录不存在", null);
            } else {
                call.answer(200, "Completed".equals(deposit.status) ? "充值成功" : "支付结果确认中", deposit);
            }
        } else {
            call.answer(404, "Not Found", null);
        }
    }

    private void pay(StandInServer.Call call, MembershipApi.Member member) throws IOException {
        final JsonObject body = call.json();
        final String kind = BikeApi.text(body, "kind");
        final String amount = BikeApi.text(body, "amount");
        final Deposit deposit;
        synchronized (this) {
            final Account account = account(member.id);
            if ("Foregift".equals(kind)) {
                if (account.foregift > 0 || "Pending".equals(account.foregiftRefundStatus)) {
                    refuse(call, 409, 4631, "您已缴纳押金，无需重复缴纳");
                    return;
                } else if (amount == null || Double.parseDouble(amount) != FOREGIFT_AMOUNT) {
                    call.answer(400, "押金金额不正确", null);
                    return;
                }
                deposit = new Deposit(deposits.size() + 1, member.id, kind, FOREGIFT_AMOUNT, 0, FOREGIFT_AMOUNT);
            } else if ("Credit".equals(kind)) {
                Card card = null;
                for (Card each : cards) {
                    if (amount != null && Double.parseDouble(each.amount) == Double.parseDouble(amount)) {
                        card = each;
                    }
                }
                if (card == null) {
                    call.answer(400, "没有这个充值金额", null);
                    return;
                }
                deposit = new Deposit(deposits.size() + 1, member.id, kind, Double.parseDouble(card.amount),
                        Double.parseDouble(card.gift), Double.parseDouble(card.price));
            } else {
                call.answer(400, "充值种类不正确", null);
                return;
            }
            deposits.add(deposit);
        }
        final String subject = "Foregift".equals(kind) ? "押金" : "链豆充值";
        final Map<String, Object> instruction = new LinkedHashMap<>();
        instruction.put("orderString", server.payment(BikeApi.text(body, "paymentMethod"), subject, deposit.actualAmount, () -> completed(deposit)));
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("depositId", String.valueOf(deposit.id));
        data.put("instructionString", instruction);
        call.answer(200, "", data);
    }

    /** The payment service's notice: the deposit is paid into its account. */
    private synchronized void completed(Deposit deposit) {
        final Account account = account(deposit.memberId);
        deposit.status = "Completed";
        if ("Foregift".equals(deposit.kind)) {
            account.foregift += deposit.amount;
            account.add("Foregift", "缴纳押金", deposit.amount);
            if (!account.hasForegiftRecord) {
                account.hasForegiftRecord = true;
                account.credit += FIRST_FOREGIFT_CREDIT;
                account.add("Credit", "首次缴纳押金赠送", FIRST_FOREGIFT_CREDIT);
                for (double coupon : new double[]{1, 2}) {
                    final Map<String, Object> item = new LinkedHashMap<>();
                    item.put("status", "Unused");
                    item.put("amount", coupon);
                    item.put("expiredAt", OffsetDateTime.now(ZoneOffset.ofHours(8)).plusDays(30).format(BikeApi.TIME));
                    account.coupons.add(item);
                }
            }
        } else {
            account.credit += deposit.amount + deposit.bonusAmount;
            account.add("Credit", "链豆充值", deposit.amount + deposit.bonusAmount);
        }
    }

    private void refunds(StandInServer.Call call) throws IOException {
        if (!"Deposit".equals(BikeApi.text(call.json(), "referenceKind"))) {
            server.ride.refunds(call);
            return;
        }
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        if (!"POST".equals(call.method())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final JsonObject body = call.json();
        final String reason = BikeApi.text(body, "reason");
        final boolean riding = bike.openOrder(member.id) != null;
        final Map<String, Object> refund = new LinkedHashMap<>();
        synchronized (this) {
            final Account account = account(member.id);
            if (reason == null || reason.trim().isEmpty()) {
                call.answer(400, "请选择退押金的原因", null);
                return;
            } else if (account.foregift <= 0 || "Pending".equals(account.foregiftRefundStatus)) {
                call.answer(409, "没有可退的押金", null);
                return;
            } else if (riding) {
                call.answer(409, "您有未完成的订单，不能退押金", null);
                return;
            }
            account.foregiftRefundStatus = "Pending";
            refund.put("id", String.valueOf(nextRefundId++));
            refund.put("referenceKind", "Deposit");
            refund.put("amount", amount(account.foregift));
            refund.put("actualAmount", amount(Math.max(0, account.foregift - account.overdraft)));
            refund.put("reason", reason);
            refund.put("status", "Pending");
            refund.put("appliedAt", BikeApi.now());
        }
        call.answer(200, "押金将在1-7个工作日内退回原支付账户", refund);
    }

    private void accountTransactions(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        final Map<String, String> query = call.query();
        if ("CreditPoint".equals(query.get("accountKind")) || "FreeDuration".equals(query.get("accountKind"))) {
            bike.members.accountTransactions(call);
            return;
        }
        final String kind = query.get("kind");
        final List<Map<String, Object>> matched = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> entry : account(member.id).transactions) {
                final double amount = (Double) entry.get("amount");
                if (entry.get("accountKind").equals(query.get("accountKind"))
                        && (!"Income".equals(kind) || amount > 0) && (!"Outgo".equals(kind) || amount < 0)) {
                    matched.add(0, entry);
                }
            }
        }
        call.answer(200, "", page(matched, query));
    }

    private void seasonTickets(StandInServer.Call call) throws IOException {
        if ("GET".equals(call.method())) {
            final Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", seasonTickets.size());
            data.put("items", seasonTickets);
            call.answer(200, "", data);
            return;
        }
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        final String id = BikeApi.text(call.json(), "id");
        SeasonTicket ticket = null;
        for (SeasonTicket each : seasonTickets) {
            if (String.valueOf(each.id).equals(id)) {
                ticket = each;
            }
        }
        if (!"POST".equals(call.method()) || ticket == null) {
            call.answer(404, "季票不存在", null);
            return;
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        synchronized (this) {
            final Account account = account(member.id);
            if (account.credit - account.overdraft < ticket.price) {
                refuse(call, 400, 461, "链豆余额不足，请先充值");
                return;
            }
            final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.ofHours(8));
            final OffsetDateTime from = account.seasonTicketExpiry != null && account.seasonTicketExpiry.isAfter(now) ? account.seasonTicketExpiry : now;
            account.seasonTicketExpiry = from.plusSeconds((long) (ticket.period * 86400));
            account.credit -= ticket.price;
            account.add("Credit", "购买" + amount(ticket.period) + "天季票", -ticket.price);
            data.put("period", ticket.period);
            data.put("amount", ticket.price);
            data.put("expiry", account.seasonTicketExpiry.format(BikeApi.TIME));
        }
        call.answer(200, "购买成功", data);
    }

    private void coupons(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        final List<Map<String, Object>> matched;
        synchronized (this) {
            matched = coupons(account(member.id), call.query().get("status"));
        }
        call.answer(200, "", page(matched, call.query()));
    }

    /** The account's coupons in status; an unused one past its expiredAt is Expired. */
    private static List<Map<String, Object>> coupons(Account account, String status) {
        final List<Map<String, Object>> matched = new ArrayList<>();
        for (Map<String, Object> coupon : account.coupons) {
            final boolean expired = "Unused".equals(coupon.get("status"))
                    && OffsetDateTime.parse((String) coupon.get("expiredAt"), BikeApi.TIME).isBefore(OffsetDateTime.now());
            final Map<String, Object> item = new LinkedHashMap<>(coupon);
            item.put("status", expired ? "Expired" : coupon.get("status"));
            if (item.get("status").equals(status)) {
                matched.add(item);
            }
        }
        return matched;
    }

    private void sharedTrip(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        final String id = BikeApi.text(call.json(), "id");
        if (!"PUT".equals(call.method()) || id == null || !hasTrip(member.id, id)) {
            call.answer(404, "行程不存在", null);
            return;
        }
        synchronized (this) {
            account(member.id).sharedTrips.add(id);
        }
        call.answer(200, "分享成功", null);
    }

    /** Whether a trip of the member's orders has id. */
    private boolean hasTrip(long memberId, String id) {
        synchronized (bike) {
            for (BikeApi.Order order : bike.orders) {
                for (Map<String, Object> trip : order.trips) {
                    if (order.memberId == memberId && id.equals(String.valueOf(trip.get("id")))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The page of items that skip and take (default 20) ask for, with the count of all. */
    static Map<String, Object> page(List<Map<String, Object>> items, Map<String, String> query) {
        final int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        final int take = query.containsKey("take") ? Integer.parseInt(query.get("take")) : 20;
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", items.size());
        data.put("items", items.subList(Math.min(skip, items.size()), Math.min(skip + take, items.size())));
        return data;
    }

    /** An amount as the app reads it: plain text, no trailing zeros. */
    static String amount(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** An error answer whose statusCode (what the app reads) is not the HTTP status. */
    private static void refuse(StandInServer.Call call, int status, int statusCode, String message) throws IOException {
        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("statusCode", statusCode);
        answer.put("message", message);
        answer.put("data", null);
        call.send(status, "application/json; charset=utf-8", StandInServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
