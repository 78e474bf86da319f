package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the wallet of the bike host (ApiClient.BASE_URL): each member's liandou balance
 * (the Credit account), cash deposit (the Foregift account) and their history, and the payments
 * in, all in memory. A payment in asks the app to pay through {@link StandInServer#payment}; the
 * accounts change only on the payment service's notice ({@link StandInServer#paid}).
 * <pre>
 * GET  /depositCards                                    the liandou top-up offers (amount, gift, price)
 * POST /me/deposits {kind, amount, paymentMethod}       a payment in: Foregift (the settings' foregiftAmount, once)
 *                                                       or Credit (a card's amount); answers depositId and the
 *                                                       payment's instructionString.orderString                    SessionId
 * GET  /me/deposits?id=..                               that payment: amount, bonusAmount, actualAmount, status     SessionId
 * </pre>
 * {@link BikeApi}'s /me reads the member's accounts here ({@link #putAccount}). A refused payment
 * answers statusCode 4631 when the deposit is paid already.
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
        /** Every entry, oldest first: accountKind, summary, signed amount, createdAt. */
        final List<Map<String, Object>> transactions = new ArrayList<>();

        void add(String accountKind, String summary, double amount) {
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
    private final Map<Long, Account> accounts = new HashMap<>();
    private final List<Deposit> deposits = new ArrayList<>();

    private final BikeApi bike;
    private StandInServer server;

    WalletApi(BikeApi bike) {
        this.bike = bike;
        bike.wallet = this;
        cards.add(new Card("10", "0", "10"));
        cards.add(new Card("50", "5", "50"));
        cards.add(new Card("100", "20", "100"));
    }

    void register(StandInServer server) {
        this.server = server;
        server.route("/depositCards", this::depositCards);
        server.route("/me/deposits", this::deposits);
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
        instruction.put("orderString", server.payment(subject, deposit.actualAmount, () -> completed(deposit)));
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
            }
        } else {
            account.credit += deposit.amount + deposit.bonusAmount;
            account.add("Credit", "链豆充值", deposit.amount + deposit.bonusAmount);
        }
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
