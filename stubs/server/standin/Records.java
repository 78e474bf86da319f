package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's own records that the bike host stores and lists back (reports, appeals and the
 * like): each path registered here takes
 * <pre>
 * POST {path} {json}   stored with id, memberId and createdAt added (a path with a check stores what
 *                      the check makes of the request); answers the record   SessionId
 * GET  {path}          the member's records on that path, newest first       SessionId
 * </pre>
 */
public class Records {

    private final BikeApi bike;
    private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    private int nextId = 1;

    Records(BikeApi bike) {
        this.bike = bike;
    }

    /** What a path stores of a POST: its records, or null once it answered the request's error. */
    interface Check {
        List<JsonObject> records(StandInServer.Call call) throws IOException;
    }

    /** Serves path as a store of the member's records, each request's JSON one record. */
    void register(StandInServer server, String path) {
        register(server, path, "提交成功", call -> Collections.singletonList(call.json()));
    }

    /** Serves path as a store of the records check makes of each request, answered with message. */
    void register(StandInServer server, String path, String message, Check check) {
        records.put(path, new ArrayList<>());
        server.route(path, call -> handle(call, path, message, check));
    }

    /** Every record stored on path, oldest first. */
    public synchronized List<JsonObject> on(String path) {
        return new ArrayList<>(records.get(path));
    }

    private void handle(StandInServer.Call call, String path, String message, Check check) throws IOException {
        final MembershipApi.Member member = bike.member(call);
        if (member == null) {
            return;
        }
        if ("POST".equals(call.method()) && path.equals(call.path())) {
            final List<JsonObject> stored = check.records(call);
            if (stored == null) {
                return;
            }
            synchronized (this) {
                for (JsonObject record : stored) {
                    record.addProperty("id", nextId++);
                    record.addProperty("memberId", member.id);
                    record.addProperty("createdAt", BikeApi.now());
                    records.get(path).add(record);
                }
            }
            call.answer(200, message, stored.size() == 1 ? stored.get(0) : null);
        } else if ("GET".equals(call.method()) && path.equals(call.path())) {
            final List<JsonObject> items = new ArrayList<>();
            synchronized (this) {
                for (JsonObject record : records.get(path)) {
                    if (record.get("memberId").getAsLong() == member.id) {
                        items.add(0, record);
                    }
                }
            }
            final Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", items.size());
            data.put("items", items);
            call.answer(200, "", data);
        } else {
            call.answer(404, "Not Found", null);
        }
    }
}
