package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ads and system paths of the system host (ApiClient.BASE_ADS_URL, which is
 * SDKApiClient.BASE_SYSTEM_URL): ad groups, the latest version, and the ads' pictures, in memory.
 * <pre>
 * GET /AdGroups?code=..&application=..&platform=..&version=..&channel=..   the groups of ads by position
 * GET /ads?position=..                                                     the ads at one position
 * GET /Versions/Latest?platform=..                                         the latest version for the platform, with its update file
 * GET /images/{name}.png                                                   a plain picture in a colour made from name
 * </pre>
 * Ads open places inside the app (kind Internal), so none leads off the stand-in.
 */
public class AdsApi {

    /** The app's version as the stand-in's latest (the app takes any other code as an update). */
    static final String LATEST_ANDROID_VERSION = "2.7.0";
    /** The latest version served: the app's own until a release is published. */
    private volatile String latestAndroidVersion = LATEST_ANDROID_VERSION;

    /** group code, position, ad id, target, title, picture name, showQuantity */
    private static final String[][] ADS = {
            {"FlashbannerGroup", "Flashbanner", "ad-flash-1", "SeasonTickets", "骑行季票上线", "flash", "3"},
            {"BikeAdvertGroup", "HomeTop", "ad-top-1", "Invitation", "邀请好友一起骑", "hometop", "0"},
            {"BikeAdvertGroup", "HomeMarquee", "ad-marquee-1", "UserFAQ", "文明骑行，规范停车", null, "0"},
            {"BikeAdvertGroup", "HomeMarquee", "ad-marquee-2", "LiandouTopUp", "充值链豆享骑行优惠", null, "0"},
            {"BikeAdvertGroup", "HomePop", "ad-pop-1", "SeasonTickets", "季票限时优惠", "homepop", "1"},
            {"BikeAdvertGroup", "PersonalTop", "ad-personal-1", "LiandouTopUp", "链豆充值有礼", "personaltop", "0"},
    };

    /** Publishes code as the latest Android version (null: the app's own again). */
    public void publishAndroidVersion(String code) {
        latestAndroidVersion = code != null ? code : LATEST_ANDROID_VERSION;
    }

    void register(StandInServer server) {
        server.route("/AdGroups", this::adGroups);
        server.route("/ads", this::ads);
        server.route("/Versions/Latest", this::latestVersion);
        server.route("/images", this::image);
    }

    private void adGroups(StandInServer.Call call) throws IOException {
        final String code = call.query().get("code");
        final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (String[] ad : ADS) {
            if (ad[0].equals(code)) {
                Map<String, Object> group = groups.get(ad[1]);
                if (group == null) {
                    group = new LinkedHashMap<>();
                    group.put("adPosition", ad[1]);
                    group.put("ads", new ArrayList<Map<String, Object>>());
                    groups.put(ad[1], group);
                }
                @SuppressWarnings("unchecked")
                final List<Map<String, Object>> ads = (List<Map<String, Object>>) group.get("ads");
                ads.add(ad(call, ad, ads.size()));
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", new ArrayList<>(groups.values()));
        call.answer(200, "", data);
    }

    private void ads(StandInServer.Call call) throws IOException {
        final String position = call.query().get("position");
        final List<Map<String, Object>> items = new ArrayList<>();
        for (String[] ad : ADS) {
            if (ad[1].equals(position)) {
                items.add(ad(call, ad, items.size()));
            }
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        call.answer(200, "", data);
    }

    private static Map<String, Object> ad(StandInServer.Call call, String[] ad, int sortIndex) {
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("target", ad[3]);
        data.put("parameters", new LinkedHashMap<>());
        data.put("title", ad[4]);
        data.put("imageUrl", ad[5] == null ? null : call.baseUrl() + "/images/" + ad[5] + ".png");
        data.put("showQuantity", Integer.parseInt(ad[6]));
        final Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", ad[2]);
        item.put("kind", "Internal");
        item.put("position", ad[1]);
        item.put("sortIndex", sortIndex);
        item.put("data", data);
        return item;
    }

    private void latestVersion(StandInServer.Call call) throws IOException {
        final String platform = call.query().get("platform");
        if (!"android".equalsIgnoreCase(platform)) {
            call.answer(404, "没有该平台的版本", null);
            return;
        }
        final Map<String, Object> version = new LinkedHashMap<>();
        version.put("code", latestAndroidVersion);
        version.put("description", LATEST_ANDROID_VERSION.equals(latestAndroidVersion) ? "当前已是最新版本" : "新版本 " + latestAndroidVersion);
        version.put("isMandatory", false);
        version.put("url", call.baseUrl() + "/Downloads/bike-" + latestAndroidVersion + ".apk");
        call.answer(200, "", version);
    }

    /** A 320x160 PNG in one colour made from the picture's name. */
    private void image(StandInServer.Call call) throws IOException {
        final String[] segments = call.segmentsAfter("/images");
        if (segments.length != 1 || !segments[0].endsWith(".png")) {
            call.answer(404, "Not Found", null);
            return;
        }
        final BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        final Color color = Color.getHSBColor((segments[0].hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.send(200, "image/png", png.toByteArray());
    }
}
