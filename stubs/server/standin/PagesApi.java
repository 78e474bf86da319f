package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's page hosts (ApiClient's in-app H5 pages, setting bike.pagesUrl, and its
 * share pages, setting bike.shareUrl): plain pages that call the app's JS bridge
 * ({@code proxyBridge}) as its hybrid pages do, and a ride's trip with its track.
 * <pre>
 * GET /bike/main.html?adcode=..&sessionId=..   the page of adcode (PhoneCharing, HowToParkGroupTab, RidingAreaExpl,
 *                                              AboutPorterage): on load it sets its title (configure) and asks for the
 *                                              user's token, passing on the sessionId it was opened with; its buttons
 *                                              ask for the coordinates, copy its link, share it, open the next page
 *                                              with the member's token (@token), ask the member to sign in, go back
 * GET /bike/trip.html?id=..&sessionId=..      a ride's trip (ApiClient.getTripUrl): its start, end, distance and the
 *                                              points of its track
 * </pre>
 * Each answer comes back through the callback the call names, which writes it into the page.
 */
public class PagesApi {

    /** adcode, title */
    private static final String[][] PAGES = {
            {"PhoneCharing", "手机充电"},
            {"HowToParkGroupTab", "如何停车"},
            {"RidingAreaExpl", "骑行区域说明"},
            {"AboutPorterage", "关于搬运费"},
    };

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final BikeApi bike;

    PagesApi(BikeApi bike) {
        this.bike = bike;
    }

    void register(StandInServer server) {
        server.route("/bike/main.html", this::page);
        server.route("/bike/trip.html", this::trip);
    }

    /** The trip of id, with the track of its order. */
    private void trip(StandInServer.Call call) throws IOException {
        final StringBuilder html = new StringBuilder();
        synchronized (bike) {
            for (BikeApi.Order order : bike.orders) {
                for (Map<String, Object> trip : order.trips) {
                    if (String.valueOf(trip.get("id")).equals(call.query().get("id"))) {
                        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>行程详情</title></head>\n<body>\n")
                                .append("<p>").append(trip.get("startedAt")).append(" - ").append(trip.get("stoppedAt")).append("</p>\n")
                                .append("<p>骑行 ").append(trip.get("distance")).append(" 米</p>\n<ol>\n");
                        for (double[] point : order.track) {
                            html.append("<li>").append(point[0]).append(", ").append(point[1]).append("</li>\n");
                        }
                        html.append("</ol>\n</body></html>\n");
                    }
                }
            }
        }
        if (html.length() == 0) {
            call.send(404, "text/html; charset=utf-8", "<html><body>行程不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void page(StandInServer.Call call) throws IOException {
        final String adcode = call.query().get("adcode");
        int index = PAGES.length;
        while (--index >= 0 && !PAGES[index][0].equals(adcode)) {
            // look for the page of adcode
        }
        if (index < 0 || !call.path().equals("/bike/main.html")) {
            call.send(404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String title = PAGES[index][1];
        final String[] next = PAGES[(index + 1) % PAGES.length];
        final String link = call.baseUrl() + "/bike/main.html?adcode=" + adcode;
        final String sessionId = call.query().get("sessionId");

        final StringBuilder html = new StringBuilder()
                .append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head>\n<body>\n")
                .append("<h1>").append(title).append("</h1>\n<pre id=\"answers\"></pre>\n<script>\n")
                .append("function answer(name) { return function (result) { document.getElementById('answers').textContent += name + ': ' + JSON.stringify(result) + '\\n'; }; }\n")
                .append("var onConfigured = answer('configure'), onUserToken = answer('getUserToken'), onCoords = answer('getCoords'),\n")
                .append("    onCopied = answer('addToClipBoard'), onShared = answer('doShare'), onSignedIn = answer('userLogin');\n");
        function(html, "configure", "configure", params("data", params("header", true, "title", title), "callback", "onConfigured"));
        function(html, "userToken", "getUserToken", params("sessionId", sessionId == null ? "" : sessionId, "callback", "onUserToken"));
        function(html, "coords", "getCoords", params("callback", "onCoords"));
        function(html, "copy", "addToClipBoard", params("content", link, "callback", "onCopied"));
        function(html, "share", "doShare", params("url", link, "pic", call.baseUrl() + "/images/" + adcode + ".png",
                "title", title, "desp", title + "，分享给好友", "callback", "onShared"));
        function(html, "openNext", "openPage", params("url", call.baseUrl() + "/bike/main.html?adcode=" + next[0] + "&sessionId=@token",
                "header", true, "title", next[1]));
        function(html, "signIn", "userLogin", params("callback", "onSignedIn"));
        html.append("function back() { proxyBridge.back(); }\n")
                .append("configure();\nuserToken();\n</script>\n");
        for (String[] button : new String[][]{{"coords", "我的位置"}, {"copy", "复制链接"}, {"share", "分享"},
                {"openNext", next[1]}, {"signIn", "登录"}, {"back", "返回"}}) {
            html.append("<button onclick=\"").append(button[0]).append("()\">").append(button[1]).append("</button>\n");
        }
        html.append("</body></html>\n");
        call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A page function name() that calls the bridge function with params as its JSON argument. */
    private static void function(StringBuilder html, String name, String bridgeFunction, Map<String, Object> params) {
        html.append("function ").append(name).append("() { proxyBridge.").append(bridgeFunction)
                .append("('").append(GSON.toJson(params)).append("'); }\n");
    }

    private static Map<String, Object> params(Object... namesAndValues) {
        final Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
