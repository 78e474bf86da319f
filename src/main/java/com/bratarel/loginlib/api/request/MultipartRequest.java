/*
 * Sends a POST as multipart/form-data. getBody turns the body model into JSON and writes each
 * top-level field as a text part, then streams each file as an "UploadFile" part, and ends with
 * the closing boundary. getBodyContentType announces the same boundary string that the parts use,
 * so the two must stay in step. getHeaders adds the SessionId header only when security is set,
 * and reads it when the request is sent.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.AuthFailureError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.JSONParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST of a multipart/form-data body: one text part per field of the body model, then one
 * "UploadFile" part per file. With security the SessionId header is sent too.
 */
public class MultipartRequest<T extends ResponseModel> extends ApiRequest<T> {

    /**
     * Every part and the closing line use this string, so it must not appear inside any field
     * value or file content, or the server would split the body there.
     */
    private static final String BOUNDARY = "----LLLoginSDKFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart framing requires CRLF line endings, not a bare newline.
     */
    private static final String LINE_END = "\r\n";
    private static final String FILE_PART_NAME = "UploadFile";

    private final RequestModel mBody;
    private final boolean mSecurity;
    private final List<File> mFiles;

    public MultipartRequest(String url, RequestModel body, Class<T> responseClass, ApiCallback<T> callback, boolean security, List<File> listItems) {
        super(Method.POST, url, body, responseClass, callback);
        mBody = body;
        mSecurity = security;
        mFiles = listItems;
    }

    /**
     * Copies the base headers into a new map, so the SessionId is added to that copy.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (mSecurity) {
            headers.put(SessionIdHeaderRequest.HEADER_SESSION_ID, LoginLibrary.getInstance().getSessionId());
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (mBody != null) {
                // A primitive is sent as its plain text (the string abc goes as abc, not "abc"),
                // while an object or array goes as its JSON text.
                final JsonObject fields = new JsonParser().parse(JSONParser.toJson(mBody)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    final JsonElement value = field.getValue();
                    writeText(out, "--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END + LINE_END
                            + (value.isJsonPrimitive() ? value.getAsString() : value.toString()) + LINE_END);
                }
            }
            if (mFiles != null) {
                for (File file : mFiles) {
                    // The type is guessed from the file name, so photo.jpg gives image/jpeg; a
                    // name with no known extension falls back to application/octet-stream.
                    final String contentType = URLConnection.guessContentTypeFromName(file.getName());
                    writeText(out, "--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + FILE_PART_NAME + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END);
                    writeFile(out, file);
                    // This CRLF ends the file's bytes before the next boundary line.
                    writeText(out, LINE_END);
                }
            }
            // The closing boundary has a trailing "--" and is always written, so a request with no
            // body and no files sends only this line.
            writeText(out, "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            // getBody cannot throw a checked exception, so a file that cannot be read surfaces as
            // an IllegalStateException.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(PROTOCOL_CHARSET));
    }

    /**
     * Copies the file in 8 KB chunks; the finally block closes the file even when a read fails.
     */
    private static void writeFile(ByteArrayOutputStream out, File file) throws IOException {
        final InputStream in = new FileInputStream(file);
        try {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
