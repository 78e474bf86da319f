package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the member's own state on the bike host and the system host: identity (real-name
 * and passport verification), the credit score and free ride time accounts, the member's
 * messages, and the app's update files, all in memory.
 * <pre>
 * PUT /me {realName, idCardNo, isRealNameVerified}                  real-name verification (ID card)   SessionId
 * PUT /me {realName, idCardNo, IdKind: Passport, photoUrl}          passport verification, kept for review   SessionId
 * GET /me/accountTransactions?accountKind=CreditPoint|FreeDuration&kind=Income|Outgo&skip=..&take=..   the account's entries, newest first, 20 a page   SessionId (routed by WalletApi)
 * GET /Messages?IsRead=..&LastId=..&Skip=..&Take=..&id=..&Include=Content   the member's messages, newest first   SessionId
 * PUT /Messages?Ids={id}|All                                        marks one message, or all, read   SessionId
 * GET /Messages/Stats?Application=..                                the member's unread messages   SessionId
 * GET /Downloads/bike-{code}.apk                                    the update file of version code
 * </pre>
 * A member's accounts open with the credit points every new member gets (the app settings'
 * userCreatedCreditPoint) and its messages with two welcome messages; a verified identity adds
 * credit points, free ride time and a message. {@link #grant} stands for the operator's own
 * entries (ride rewards, fines), which come from no path here.
 */
public class MemberApi {

    /** Credit points every new member starts with. */
    static final int CREATED_CREDIT_POINTS = 100;
    /** What a verified identity brings: credit points and free ride seconds. */
    static final int VERIFIED_CREDIT_POINTS = 10;
    static final int VERIFIED_FREE_SECONDS = 1800;
    /** Real-name attempts a member has (the app settings' realNameCount). */
    static final int REAL_NAME_ATTEMPTS = 1;
    static final int PAGE = 20;

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /** A member's identity, accounts and messages. */
    static final class Profile {
        String realName;
        String idCardNo;
        String idKind;
        String photoUrl;
        boolean isRealNameVerified;
        String realNameVerifiedAt;
        int availableVerifiedCount = REAL_NAME_ATTEMPTS;
        int realNameVerifiedCount;
        final List<Map<String, Object>> creditPoints = new ArrayList<>();
        final List<Map<String, Object>> freeDuration = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        /** The account's balance: the sum of its entries. */
        static double sum(List<Map<String, Object>> entries, boolean todayOnly) {
            double sum = 0;
            for (Map<String, Object> entry : entries) {
                if (!todayOnly || ((String) entry.get("createdAt")).startsWith(BikeApi.now().substring(0, 10))) {
                    sum += (Double) entry.get("amount");
                }
            }
            return sum;
        }
    }

    private final BikeApi bike;
    private final FilesApi files;
    private final Map<Long, Profile> profiles = new HashMap<>();
    private int nextMessageId = 1;

    MemberApi(BikeApi bike, FilesApi files) {
        this.bike = bike;
        this.files = files;
    }

    void register(StandInServer server) {
        // GET and PUT /me are the bike API's path: it hands PUT here and reads the profile fields.
        bike.members = this;
        server.route("/Messages", this::messages);
        server.route("/Messages/Stats", this::messageStats);
        server.route("/Downloads", this::download);
    }

    /** The member's profile, opened with a new member's credit points and welcome messages. */
    synchronized Profile profile(long memberId) {
        Profile profile = profiles.get(memberId);
        if (profile == null) {
            profile = new Profile();
            profile.creditPoints.add(entry("注册赠送信用分", CREATED_CREDIT_POINTS));
            message(profile, "欢迎使用共享单车", "<p>欢迎加入！完成实名认证并缴纳押金后即可扫码骑行。</p>");
            message(profile, "文明骑行倡议", "<p>请将单车停放在停车点内，不要占用盲道和机动车道。</p>");
            profiles.put(memberId, profile);
        }
        return profile;
    }

    /** An entry of the member's account (AccountKind CreditPoint or FreeDuration): amount in points or seconds, negative for an outgo. */
    public synchronized void grant(long memberId, String accountKind, double amount, String summary) {
        final Profile profile = profile(memberId);
        ("FreeDuration".equals(accountKind) ? profile.freeDuration : profile.creditPoints).add(entry(summary, amount));
    }

    /** The /me fields this class keeps. */
    synchronized void putProfileFields(MembershipApi.Member member, Map<String, Object> info) {
        final Profile profile = profile(member.id);
        info.put("realName", profile.realName);
        info.put("idCardNo", profile.idCardNo);
        info.put("isRealNameVerified", profile.isRealNameVerified);
        info.put("realNameVerifiedAt", profile.realNameVerifiedAt);
        info.put("availableVerifiedCount", profile.availableVerifiedCount);
        info.put("realNameVerifiedCount", profile.realNameVerifiedCount);
        info.put("creditPoint", number(Profile.sum(profile.creditPoints, false)));
        info.put("freeDuration", number(Profile.sum(profile.freeDuration, false)));
        info.put("freeDurationToday", number(Profile.sum(profile.freeDuration, true)));
    }

    /**
     * PUT /me: verification by ID card, or a passport kept for review. Returns the message of the
     * answer, which GET /me's member goes with; null once it answered an error.
     */
    String putMe(StandInServer.Call call, MembershipApi.Member member) throws IOException {
        final JsonObject body = call.json();
        final String realName = BikeApi.text(body, "realName");
        final String idCardNo = BikeApi.text(body, "idCardNo");
        final String message;
        synchronized (this) {
            final Profile profile = profile(member.id);
            if (realName == null || realName.trim().length() < 2 || idCardNo == null || idCardNo.trim().isEmpty()) {
                call.answer(400, "请填写真实姓名和证件号码", null);
                return null;
            } else if (profile.isRealNameVerified) {
                call.answer(409, "您已完成实名认证", null);
                return null;
            } else if ("Passport".equals(BikeApi.text(body, "IdKind"))) {
                final String photoUrl = BikeApi.text(body, "photoUrl");
                if (!isStoredFile(photoUrl)) {
                    call.answer(400, "请上传护照照片", null);
                    return null;
                }
                profile.realName = realName;
                profile.idCardNo = idCardNo;
                profile.idKind = "Passport";
                profile.photoUrl = photoUrl;
                message = "护照信息已提交，请等待审核";
                message(profile, "护照认证审核中", "<p>您提交的护照信息（" + idCardNo + "）正在审核，审核结果将通过消息通知您。</p>");
            } else if (profile.availableVerifiedCount <= 0) {
                call.answer(403, "实名认证次数已用完，请联系客服", null);
                return null;
            } else if (!isIdCardNo(idCardNo.toUpperCase())) {
                profile.availableVerifiedCount--;
                message = "身份证号码有误，认证失败";
            } else {
                profile.realName = realName;
                profile.idCardNo = idCardNo.toUpperCase();
                profile.idKind = "IdCard";
                profile.isRealNameVerified = true;
                profile.realNameVerifiedAt = BikeApi.now();
                profile.realNameVerifiedCount++;
                profile.creditPoints.add(entry("实名认证奖励", VERIFIED_CREDIT_POINTS));
                profile.freeDuration.add(entry("实名认证赠送免费骑行", VERIFIED_FREE_SECONDS));
                message = "实名认证成功";
                message(profile, "实名认证成功", "<p>" + realName + "，您已通过实名认证，获赠" + VERIFIED_CREDIT_POINTS + "信用分和"
                        + VERIFIED_FREE_SECONDS / 60 + "分钟免费骑行时长。</p>");
            }
        }
        return message;
    }

    /** The credit point and free ride time accounts of /me/accountTransactions, which WalletApi routes. */
    void accountTransactions(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        final Map<String, String> query = call.query();
        final String accountKind = query.get("accountKind");
        if (!"GET".equals(call.method()) || !("CreditPoint".equals(accountKind) || "FreeDuration".equals(accountKind))) {
            call.answer(404, "Not Found", null);
            return;
        }
        // The app writes a kind it has not set as "null": that is every entry.
        final String kind = query.get("kind");
        final List<Map<String, Object>> matched = new ArrayList<>();
        synchronized (this) {
            final Profile profile = profile(member.id);
            for (Map<String, Object> entry : "FreeDuration".equals(accountKind) ? profile.freeDuration : profile.creditPoints) {
                final double amount = (Double) entry.get("amount");
                if (!"Income".equals(kind) && !"Outgo".equals(kind) || "Income".equals(kind) == amount > 0) {
                    matched.add(0, entry);
                }
            }
        }
        call.answer(200, "", WalletApi.page(matched, query));
    }

    private void messages(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        final Map<String, String> query = call.query();
        if ("PUT".equals(call.method())) {
            final String ids = query.containsKey("Ids") ? query.get("Ids") : BikeApi.text(call.json(), "Ids");
            int read = 0;
            synchronized (this) {
                for (Map<String, Object> message : profile(member.id).messages) {
                    if ("All".equals(ids) || message.get("id").equals(ids)) {
                        message.put("isRead", true);
                        read++;
                    }
                }
            }
            if (read == 0) {
                call.answer(404, "消息不存在", null);
            } else {
                call.answer(200, "", null);
            }
            return;
        } else if (!"GET".equals(call.method()) || !"/Messages".equals(call.path())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final String isRead = query.get("IsRead");
        final String lastId = query.get("LastId");
        final int take = query.containsKey("Take") && !"0".equals(query.get("Take")) ? Integer.parseInt(query.get("Take")) : PAGE;
        final int skip = query.containsKey("Skip") ? Integer.parseInt(query.get("Skip")) * take : 0;
        final boolean content = "Content".equals(query.get("Include"));
        final List<Map<String, Object>> items = new ArrayList<>();
        synchronized (this) {
            final List<Map<String, Object>> messages = profile(member.id).messages;
            // Newest first; a LastId other than "0" pages on after that message, else Skip pages of Take.
            boolean afterLast = lastId == null || lastId.isEmpty() || "0".equals(lastId);
            int skipped = 0;
            for (int i = messages.size() - 1; i >= 0 && items.size() < take; i--) {
                final Map<String, Object> message = messages.get(i);
                if ((isRead == null || isRead.isEmpty() || isRead.equalsIgnoreCase(String.valueOf(message.get("isRead"))))
                        && (query.get("id") == null || query.get("id").equals(message.get("id")))) {
                    if (!afterLast) {
                        afterLast = message.get("id").equals(lastId);
                    } else if (lastId != null && !"0".equals(lastId) && !lastId.isEmpty() || skipped++ >= skip) {
                        final Map<String, Object> item = new LinkedHashMap<>(message);
                        if (!content) {
                            item.remove("content");
                        }
                        items.add(item);
                    }
                }
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        call.answer(200, "", data);
    }

    private void messageStats(StandInServer.Call call) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        int unread = 0;
        synchronized (this) {
            for (Map<String, Object> message : profile(member.id).messages) {
                if (!(Boolean) message.get("isRead")) {
                    unread++;
                }
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("unreadQuantity", unread);
        call.answer(200, "", data);
    }

    /** The update file of a version: a package archive naming its version, about 64 KB. */
    private void download(StandInServer.Call call) throws IOException {
        final String[] segments = call.segmentsAfter("/Downloads");
        if (!"GET".equals(call.method()) || segments.length != 1 || !segments[0].matches("bike-[0-9.]+\\.apk")) {
            call.answer(404, "Not Found", null);
            return;
        }
        final String code = segments[0].substring(5, segments[0].length() - 4);
        final ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(("versionName=" + code + "\n").getBytes(StandardCharsets.UTF_8));
            final byte[] payload = new byte[64 * 1024];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (code.hashCode() * 31 + i);
            }
            final ZipEntry entry = new ZipEntry("assets/payload.bin");
            final CRC32 crc = new CRC32();
            crc.update(payload);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(payload.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(payload);
        }
        call.send(200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    /** A file the member file store keeps (its url as FilesApi answers it). */
    private boolean isStoredFile(String url) {
        if (url == null || !url.matches(".*/MemberFiles/\\d+/[^/]+")) {
            return false;
        }
        final String[] parts = url.substring(url.indexOf("/MemberFiles/") + 13).split("/");
        return Integer.parseInt(parts[0]) < files.stored().size();
    }

    /** An ID card number of 15 digits, or of 18 with its check code right. */
    static boolean isIdCardNo(String idCardNo) {
        if (idCardNo.matches("\\d{15}")) {
            return true;
        } else if (!idCardNo.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCardNo.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == idCardNo.charAt(17);
    }

    private void message(Profile profile, String title, String content) {
        final Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", String.valueOf(nextMessageId++));
        message.put("title", title);
        message.put("content", content);
        message.put("scheduledAt", BikeApi.now());
        message.put("isRead", false);
        profile.messages.add(message);
    }

    private static Map<String, Object> entry(String summary, double amount) {
        final Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("summary", summary);
        entry.put("amount", amount);
        entry.put("createdAt", BikeApi.now());
        return entry;
    }

    /** A number as the app's string fields take it: "110", not "110.0". */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
