package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the membership host (SDKApiClient.BASE_URL) and the articles of the system host
 * (SDKApiClient.BASE_SYSTEM_URL): members, sessions and verification codes kept in memory.
 * <pre>
 * POST   /sessions                                   sign in {kind, code, password}
 * POST   /sessions/anonymous                         anonymous session
 * PUT    /sessions/{sessionId}                       renew (same session, 401 if unknown)
 * DELETE /sessions/{sessionId}                       sign out
 * POST   /members                                    register {kind, code, password, veriCode}
 * GET    /memberCredentials/{code}                   200 if a member has it, else 404
 * POST   /memberCredentials/{code}/veriCodes         send a code {kind, businessKind}
 * GET    /memberCredentials/{code}/veriCodes/{veri}  check a code (?businessKind=)
 * POST   /passwordRecoveries                         {kind, code, newPassword, veriCode}
 * PUT    /me/password                                {code, password, newPassword}   SessionId header
 * GET    /me/profile, PUT /me/profile                                                SessionId header
 * GET    /Articles?CategoryCode=..|CategoryId=..|code=..&skip=..&take=..   (the user guide's by category id: {@link ReportsApi})
 * </pre>
 * A SessionId the server does not know gets 401; an anonymous session on a member's path gets
 * 403. The verification code "sent" is printed and can be read with {@link #veriCode}.
 */
public class MembershipApi {

    public static final class Member {
        public final long id;
        public final String mobile;
        String password;
        String nickname;
        String portrait;

        Member(long id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
        }
    }

    private final Map<String, Member> members = new HashMap<>();
    /** Session id to member; null for an anonymous session. */
    private final Map<String, Member> sessions = new HashMap<>();
    /** "code|businessKind" to the last code sent. */
    private final Map<String, String> veriCodes = new HashMap<>();
    private final Random random = new Random();
    private long nextMemberId = 10001;

    void register(StandInServer server) {
        server.route("/sessions", this::sessions);
        server.route("/members", this::members);
        server.route("/memberCredentials", this::memberCredentials);
        server.route("/passwordRecoveries", this::passwordRecoveries);
        server.route("/me/password", this::password);
        server.route("/me/profile", this::profile);
        server.route("/Articles", this::articles);
    }

    /** The member a session belongs to; null for an anonymous or unknown session. */
    public synchronized Member memberOf(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** The last verification code sent to code for businessKind ("Register", "PasswordRecovery"). */
    public synchronized String veriCode(String code, String businessKind) {
        return veriCodes.get(code + "|" + businessKind);
    }

    private synchronized void sessions(StandInServer.Call call) throws IOException {
        final String[] segments = call.segmentsAfter("/sessions");
        if ("POST".equals(call.method()) && segments.length == 0) {
            final JsonObject body = call.json();
            final Member member = members.get(text(body, "code"));
            if (member == null || !member.password.equals(text(body, "password"))) {
                call.answer(400, "手机号或密码错误", null);
            } else {
                call.answer(200, "登录成功", signInData(newSession(member), member));
            }
        } else if ("POST".equals(call.method()) && segments.length == 1 && "anonymous".equals(segments[0])) {
            call.answer(200, "", signInData(newSession(null), null));
        } else if ("PUT".equals(call.method()) && segments.length == 1) {
            if (!sessions.containsKey(segments[0])) {
                call.answer(401, "登录已失效，请重新登录", null);
            } else {
                call.answer(200, "", signInData(segments[0], sessions.get(segments[0])));
            }
        } else if ("DELETE".equals(call.method()) && segments.length == 1) {
            sessions.remove(segments[0]);
            call.answer(200, "已退出登录", null);
        } else {
            call.answer(404, "Not Found", null);
        }
    }

    private synchronized void members(StandInServer.Call call) throws IOException {
        if (!"POST".equals(call.method())) {
            call.answer(404, "Not Found", null);
            return;
        }
        final JsonObject body = call.json();
        final String code = text(body, "code");
        final String password = text(body, "password");
        if (members.containsKey(code)) {
            call.answer(409, "该手机号已注册", null);
        } else if (!useVeriCode(code, "Register", text(body, "veriCode"))) {
            call.answer(400, "验证码错误", null);
        } else if (password == null || password.isEmpty()) {
            call.answer(400, "请输入密码", null);
        } else {
            final Member member = new Member(nextMemberId++, code, password);
            members.put(code, member);
            call.answer(200, "注册成功", signInData(newSession(member), member));
        }
    }

    private synchronized void memberCredentials(StandInServer.Call call) throws IOException {
        final String[] segments = call.segmentsAfter("/memberCredentials");
        if (segments.length == 1 && "GET".equals(call.method())) {
            if (members.containsKey(segments[0])) {
                final Map<String, Object> credential = new LinkedHashMap<>();
                credential.put("kind", "Mobile");
                credential.put("code", segments[0]);
                call.answer(200, "", credential);
            } else {
                call.answer(404, "该手机号尚未注册", null);
            }
        } else if (segments.length == 2 && "veriCodes".equals(segments[1]) && "POST".equals(call.method())) {
            final String code = segments[0];
            final String businessKind = text(call.json(), "businessKind");
            if ("Register".equals(businessKind) && members.containsKey(code)) {
                call.answer(409, "该手机号已注册", null);
            } else if ("PasswordRecovery".equals(businessKind) && !members.containsKey(code)) {
                call.answer(404, "该手机号尚未注册", null);
            } else if (!"Register".equals(businessKind) && !"PasswordRecovery".equals(businessKind)) {
                call.answer(400, "验证码用途错误", null);
            } else {
                final String veriCode = String.format("%06d", random.nextInt(1000000));
                veriCodes.put(code + "|" + businessKind, veriCode);
                System.out.println("[stand-in server] 验证码 " + veriCode + " sent to " + code + " (" + businessKind + ")");
                call.answer(200, "验证码已发送", null);
            }
        } else if (segments.length == 3 && "veriCodes".equals(segments[1]) && "GET".equals(call.method())) {
            final String sent = veriCodes.get(segments[0] + "|" + call.query().get("businessKind"));
            if (segments[2].equals(sent)) {
                call.answer(200, "", null);
            } else {
                call.answer(400, "验证码错误", null);
            }
        } else {
            call.answer(404, "Not Found", null);
        }
    }

    private synchronized void passwordRecoveries(StandInServer.Call call) throws IOException {
        final JsonObject body = call.json();
        final Member member = members.get(text(body, "code"));
        final String newPassword = text(body, "newPassword");
        if (!"POST".equals(call.method())) {
            call.answer(404, "Not Found", null);
        } else if (member == null) {
            call.answer(404, "该手机号尚未注册", null);
        } else if (!useVeriCode(member.mobile, "PasswordRecovery", text(body, "veriCode"))) {
            call.answer(400, "验证码错误", null);
        } else if (newPassword == null || newPassword.isEmpty()) {
            call.answer(400, "请输入新密码", null);
        } else {
            member.password = newPassword;
            call.answer(200, "密码已重置", null);
        }
    }

    private synchronized void password(StandInServer.Call call) throws IOException {
        final Member member = signedInMember(call);
        if (member == null) {
            return;
        }
        final JsonObject body = call.json();
        final String newPassword = text(body, "newPassword");
        if (!"PUT".equals(call.method())) {
            call.answer(404, "Not Found", null);
        } else if (!member.password.equals(text(body, "password"))) {
            call.answer(400, "原密码错误", null);
        } else if (newPassword == null || newPassword.isEmpty()) {
            call.answer(400, "请输入新密码", null);
        } else {
            member.password = newPassword;
            call.answer(200, "密码已修改", null);
        }
    }

    private synchronized void profile(StandInServer.Call call) throws IOException {
        final Member member = signedInMember(call);
        if (member == null) {
            return;
        }
        if ("GET".equals(call.method())) {
            call.answer(200, "", profile(member));
        } else if ("PUT".equals(call.method())) {
            final JsonObject body = call.json();
            if (text(body, "nickname") != null) {
                member.nickname = text(body, "nickname");
            }
            if (text(body, "portrait") != null) {
                member.portrait = text(body, "portrait");
            }
            call.answer(200, "修改成功", profile(member));
        } else {
            call.answer(404, "Not Found", null);
        }
    }

    /** Help texts, tips and rules of the system host, by category (code or id) or by code (case ignored), paged by skip and take. */
    private void articles(StandInServer.Call call) throws IOException {
        final Map<String, String> query = call.query();
        final String category = query.containsKey("CategoryCode") ? query.get("CategoryCode") : query.get("CategoryId");
        final String code = query.get("code");
        final int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        final int take = query.containsKey("take") ? Integer.parseInt(query.get("take")) : Integer.MAX_VALUE;
        final List<Map<String, String>> items = new ArrayList<>();
        int matched = 0;
        for (String[] article : ARTICLES) {
            if ((category == null || category.equalsIgnoreCase(article[0])) && (code == null || code.equalsIgnoreCase(article[1]))
                    && matched++ >= skip && items.size() < take) {
                final Map<String, String> item = new LinkedHashMap<>();
                item.put("code", article[1]);
                item.put("title", article[2]);
                item.put("body", article[3]);
                items.add(item);
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        call.answer(200, "", data);
    }

    /** category (code, or the id of a user guide category), code, title, body */
    private static final String[][] ARTICLES = {
            {"FrequentlyAskedQuestions", "HowToRent", "怎样租车？", "<p>扫描车身上的二维码，或输入车辆编号，即可开锁用车。</p>"},
            {"FrequentlyAskedQuestions", "HowToReturn", "怎样还车？", "<p>把车停进停车点，关上车锁，行程即结束并计费。</p>"},
            {"FrequentlyAskedQuestions", "Deposit", "押金可以退吗？", "<p>没有进行中的订单时，可在钱包中申请退还押金。</p>"},
            {"Tips", "ParkPointWarmPrompt", "停车提示", "<p>请把车停在停车点范围内，不要停在路中或盲道上。</p>"},
            {"Tips", "DepositSuccessWarmPrompt", "充值提示", "<p>押金已到账，现在就可以扫码骑行了。</p>"},
            {"Rules", "RefundRules", "退款规则", "<p>押金在申请后原路退回，到账时间以支付渠道为准。</p>"},
            {"Rules", "DepositRecharge", "押金说明", "<p>交纳押金后即可租车，押金可随时申请退还。</p>"},
            {"Rules", "CreditRules", "信用分规则", "<p>规范停车加分，违规停车扣分；信用分过低将无法租车。</p>"},
            {"Rules", "LiandouRecharge", "链豆充值说明", "<p>链豆用于支付骑行费用，充值后不可提现。</p>"},
            {"Rules", "CardRules", "骑行卡规则", "<p>骑行卡有效期内每次骑行前两小时免费。</p>"},
            {"Rules", "DayRentRules", "日租规则", "<p>日租车辆当日 24 点前归还，超时按时长计费。</p>"},
            {"201", "FindBike", "怎样找到附近的车？", "<p>首页地图上显示附近的车辆，点击车辆可查看距离和步行路线。</p>"},
            {"201", "Unlock", "怎样开锁？", "<p>扫描车身二维码或输入车辆编号，蓝牙车靠近后摇一摇即可开锁。</p>"},
            {"202", "Billing", "怎样计费？", "<p>单次骑行每 30 分钟 1 元，不足 30 分钟按 30 分钟计。</p>"},
            {"202", "Refund", "押金多久到账？", "<p>申请退还押金后，按原支付渠道退回。</p>"},
            {"203", "Park", "停在哪里？", "<p>请把车停在停车点范围内，关锁后行程结束。</p>"},
    };

    /** The member of the call's session; answers 401 (unknown session) or 403 (anonymous) and returns null otherwise. */
    private Member signedInMember(StandInServer.Call call) throws IOException {
        final String sessionId = call.header("SessionId");
        if (sessionId == null || !sessions.containsKey(sessionId)) {
            call.answer(401, "登录已失效，请重新登录", null);
            return null;
        }
        final Member member = sessions.get(sessionId);
        if (member == null) {
            call.answer(403, "请先登录", null);
        }
        return member;
    }

    private boolean useVeriCode(String code, String businessKind, String veriCode) {
        final String key = code + "|" + businessKind;
        if (veriCode == null || !veriCode.equals(veriCodes.get(key))) {
            return false;
        }
        veriCodes.remove(key);
        return true;
    }

    private String newSession(Member member) {
        final String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, member);
        return sessionId;
    }

    private static Map<String, Object> signInData(String sessionId, Member member) {
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("sessionId", sessionId);
        if (member != null) {
            final Map<String, Object> memberData = new LinkedHashMap<>();
            memberData.put("isVerified", true);
            memberData.put("profile", profile(member));
            data.put("member", memberData);
        }
        return data;
    }

    private static Map<String, Object> profile(Member member) {
        final Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("memberId", member.id);
        profile.put("mobile", member.mobile);
        profile.put("nickname", member.nickname);
        profile.put("portrait", member.portrait);
        return profile;
    }

    private static String text(JsonObject json, String key) {
        final JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
