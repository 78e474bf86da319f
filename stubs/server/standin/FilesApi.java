package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the member file store of the system host (ApiClient.ADS_MEMBER_FILES): uploads
 * kept in memory and served back.
 * <pre>
 * POST /MemberFiles?Application=..&Usage=..&kind=..   multipart/form-data, files in "UploadFile" parts: the url of the last
 * GET  /MemberFiles/{id}/{name}                      the file's bytes
 * </pre>
 */
public class FilesApi {

    /** A stored file. */
    public static final class StoredFile {
        public final String name;
        public final String usage;
        public final byte[] bytes;

        StoredFile(String name, String usage, byte[] bytes) {
            this.name = name;
            this.usage = usage;
            this.bytes = bytes;
        }
    }

    private final List<StoredFile> files = new ArrayList<>();

    void register(StandInServer server) {
        server.route("/MemberFiles", this::memberFiles);
    }

    /** The files stored so far, oldest first. */
    public synchronized List<StoredFile> stored() {
        return new ArrayList<>(files);
    }

    private synchronized void memberFiles(StandInServer.Call call) throws IOException {
        final String[] segments = call.segmentsAfter("/MemberFiles");
        if ("GET".equals(call.method()) && segments.length == 2 && segments[0].matches("\\d+")
                && Integer.parseInt(segments[0]) < files.size()) {
            call.send(200, "application/octet-stream", files.get(Integer.parseInt(segments[0])).bytes);
            return;
        }
        final String contentType = call.header("Content-Type");
        if (!"POST".equals(call.method()) || segments.length != 0 || contentType == null || !contentType.contains("boundary=")) {
            call.answer(404, "Not Found", null);
            return;
        }
        String url = null;
        for (byte[][] part : parts(call.body(), contentType.substring(contentType.indexOf("boundary=") + 9))) {
            final String headers = new String(part[0], StandardCharsets.UTF_8);
            final int name = headers.indexOf("filename=\"");
            if (headers.contains("name=\"UploadFile\"") && name >= 0) {
                final String fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
                files.add(new StoredFile(fileName, call.query().get("Usage"), part[1]));
                url = call.baseUrl() + "/MemberFiles/" + (files.size() - 1) + "/" + fileName;
            }
        }
        if (url == null) {
            call.answer(400, "请选择要上传的文件", null);
            return;
        }
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", url);
        call.answer(200, "上传成功", data);
    }

    /** The parts of a multipart body, each as {headers, content}. */
    static List<byte[][]> parts(byte[] body, String boundary) {
        final byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        final List<byte[][]> parts = new ArrayList<>();
        // The body starts with the delimiter without its line end.
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            start = indexOf(body, "\r\n".getBytes(StandardCharsets.UTF_8), start) + 2;
            final int end = indexOf(body, delimiter, start);
            final int headersEnd = end < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (end < 0 || headersEnd < 0 || headersEnd > end) {
                break;
            }
            parts.add(new byte[][]{Arrays.copyOfRange(body, start, headersEnd), Arrays.copyOfRange(body, headersEnd + 4, end)});
            start = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
