package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the member's reports on the bike host (feedback categories, feedbacks on bikes,
 * feedback restriction requests) and for the activity centre and the user guide's categories on
 * the system host, in memory. The guide's articles are served with the others by
 * {@link MembershipApi} (GET /Articles?CategoryId=..).
 * <pre>
 * GET  /feedbackCategories?kind=TipOff|Failure|FailureFree        the category classes of that kind with their items
 * POST /me/feedbacks [{categoryItemId, bikeCode, description, photoUrls}]   each item stored with its category   SessionId
 * GET  /me/feedbacks                                              the member's feedbacks, newest first          SessionId
 * POST /me/feedbackRestrictions {comments, photoUrls}             a request, stored; photos are required        SessionId
 * GET  /me/feedbackRestrictions                                   the member's requests, newest first           SessionId
 * GET  /Activities?skip=..&take=..                                the activity centre's activities, paged
 * GET  /Articles/Categories?ParentCode=..&skip=..&take=..         the article categories under a parent, paged
 * </pre>
 * An item that names no known category item gets 400; a bike code that names no bike gets 404.
 */
public class ReportsApi {

    /** kind, class id, class name, then item id|name|code|canBilling for each item */
    private static final String[][] CATEGORIES = {
            {"TipOff", "T1", "违规停车", "T11|乱停乱放|MessyParking|false", "T12|停在禁停区|NoParkingZone|false"},
            {"TipOff", "T2", "私占车辆", "T21|私自上锁|PrivateLock|false", "T22|藏匿车辆|HiddenBike|false"},
            // The feedback form looks for its item's code in the first class of kind Failure: one class holds them all.
            {"Failure", "F1", "车辆故障", "F11|车铃损坏|Bell|false", "F12|车把歪斜|Handlebar|true", "F13|刹车失灵|Brake|true",
                    "F14|车座松动|Saddle|false", "F15|脚踏损坏|Pedal|true", "F16|链条脱落|Chain|true", "F17|前轮漏气|FrontTyre|true",
                    "F18|后轮漏气|RearTyre|true", "F19|挡泥板损坏|Mudguard|false", "F20|车筐损坏|Basket|false",
                    "F21|无法开锁|CanNotUnLock|true", "F22|无法关锁|CanNotLock|true", "F23|车锁损坏|LockBroken|true",
                    "F31|计费异常|BillingError|false", "F32|二维码损坏|QrCode|false", "F33|车牌缺失|Plate|false",
                    "F34|其他故障|Other|false"},
            {"FailureFree", "R1", "免费换车", "R11|车胎没气|FlatTyre|true", "R12|刹车失灵|Brake|true", "R13|链条脱落|Chain|true"},
    };

    /** id, kind, title, picture name, target (Internal) or page on this host (Link) */
    private static final String[][] ACTIVITIES = {
            {"1", "Link", "绿色骑行周", "ride-week", "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=RideWeek#/hot/ad"},
            {"2", "Internal", "手机充电指南", "phone-charging", "PhoneChargingGuide"},
            {"3", "Link", "邀请好友得骑行券", "invite", "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=InviteFriends#/hot/ad"},
    };

    /** id, parent code, name, description (the guide's articles name the id as their category) */
    private static final String[][] ARTICLE_CATEGORIES = {
            {"201", "UserGuide", "租车指南", "怎样找车、开锁和还车"},
            {"202", "UserGuide", "费用说明", "押金、计费和退款"},
            {"203", "UserGuide", "停车须知", "在停车点内规范停车"},
    };

    private final BikeApi bike;

    ReportsApi(BikeApi bike) {
        this.bike = bike;
    }

    /** The member's feedbacks and restriction requests are stored and listed by the server's Records. */
    void register(StandInServer server) {
        server.route("/feedbackCategories", this::feedbackCategories);
        server.records.register(server, "/me/feedbacks", "提交成功，感谢您的反馈", this::feedbacks);
        server.records.register(server, "/me/feedbackRestrictions", "申请已提交，我们会尽快处理", this::feedbackRestrictions);
        server.route("/Activities", this::activities);
        server.route("/Articles/Categories", this::articleCategories);
    }

    private void feedbackCategories(StandInServer.Call call) throws IOException {
        final String kind = call.query().get("kind");
        final List<Map<String, Object>> classes = new ArrayList<>();
        for (String[] category : CATEGORIES) {
            if (category[0].equals(kind)) {
                final List<Map<String, Object>> items = new ArrayList<>();
                for (int i = 3; i < category.length; i++) {
                    final String[] item = category[i].split("\\|");
                    final Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", item[0]);
                    data.put("name", item[1]);
                    data.put("code", item[2]);
                    data.put("canBilling", Boolean.parseBoolean(item[3]));
                    items.add(data);
                }
                final Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", category[1]);
                data.put("name", category[2]);
                data.put("kind", category[0]);
                data.put("items", items);
                classes.add(data);
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", classes);
        call.answer(200, "", data);
    }

    /** The feedbacks a POST /me/feedbacks sends, each of a known category item and bike. */
    private List<JsonObject> feedbacks(StandInServer.Call call) throws IOException {
        final JsonArray items = StandInServer.GSON.fromJson(new String(call.body(), StandardCharsets.UTF_8), JsonArray.class);
        final List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : items == null ? new JsonArray() : items) {
            final JsonObject item = element.getAsJsonObject();
            final String[] category = category(BikeApi.text(item, "categoryItemId"));
            final String bikeCode = BikeApi.text(item, "bikeCode");
            if (category == null) {
                call.answer(400, "请选择反馈类型", null);
                return null;
            }
            if (bikeCode != null && !bikeCode.isEmpty() && !knownBike(bikeCode)) {
                call.answer(404, "车辆编号不存在", null);
                return null;
            }
            item.addProperty("kind", category[0]);
            item.addProperty("categoryName", category[1]);
            records.add(item);
        }
        if (records.isEmpty()) {
            call.answer(400, "请选择反馈类型", null);
            return null;
        }
        return records;
    }

    /** The restriction request a POST /me/feedbackRestrictions sends, with its photos. */
    private List<JsonObject> feedbackRestrictions(StandInServer.Call call) throws IOException {
        final JsonObject request = call.json();
        if (!request.has("photoUrls") || !request.get("photoUrls").isJsonArray() || request.getAsJsonArray("photoUrls").size() == 0) {
            call.answer(400, "请上传图片", null);
            return null;
        }
        return Collections.singletonList(request);
    }

    private void activities(StandInServer.Call call) throws IOException {
        final List<Map<String, Object>> items = new ArrayList<>();
        for (String[] activity : page(call, ACTIVITIES)) {
            final Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", activity[2]);
            data.put("imageUrl", call.baseUrl() + "/images/" + activity[3] + ".png");
            data.put("header", true);
            if ("Link".equals(activity[1])) {
                data.put("url", call.baseUrl() + activity[4]);
            } else {
                data.put("target", activity[4]);
                data.put("parameters", new LinkedHashMap<>());
            }
            final Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", activity[0]);
            item.put("kind", activity[1]);
            item.put("data", data);
            items.add(item);
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", ACTIVITIES.length);
        data.put("items", items);
        call.answer(200, "", data);
    }

    private void articleCategories(StandInServer.Call call) throws IOException {
        final String parent = call.query().get("ParentCode");
        final List<String[]> matching = new ArrayList<>();
        for (String[] category : ARTICLE_CATEGORIES) {
            if (parent == null || parent.equalsIgnoreCase(category[1])) {
                matching.add(category);
            }
        }
        final List<Map<String, Object>> items = new ArrayList<>();
        for (String[] category : page(call, matching.toArray(new String[0][]))) {
            final Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Long.parseLong(category[0]));
            item.put("name", category[2]);
            item.put("description", category[3]);
            item.put("parentId", 200);
            items.add(item);
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", matching.size());
        data.put("items", items);
        call.answer(200, "", data);
    }

    /** The rows from skip, at most take of them. */
    private static List<String[]> page(StandInServer.Call call, String[][] rows) {
        final Map<String, String> query = call.query();
        final int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        final int take = query.containsKey("take") ? Integer.parseInt(query.get("take")) : Integer.MAX_VALUE;
        final List<String[]> page = new ArrayList<>();
        for (int i = skip; i < rows.length && page.size() < take; i++) {
            page.add(rows[i]);
        }
        return page;
    }

    /** {kind, item name} of the category item with this id, or null. */
    private static String[] category(String itemId) {
        for (String[] category : CATEGORIES) {
            for (int i = 3; i < category.length; i++) {
                final String[] item = category[i].split("\\|");
                if (item[0].equals(itemId)) {
                    return new String[]{category[0], item[1]};
                }
            }
        }
        return null;
    }

    private boolean knownBike(String code) {
        synchronized (bike) {
            for (BikeApi.Bike known : bike.bikes) {
                if (known.code.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }
}
