/*
 * Volley passes each request to executeRequest. It builds a client with the request's timeout,
 * merges the headers, sets the method and body, and runs the call synchronously. It then wraps the
 * status, headers and body stream into Volley's HttpResponse. mClient is the base client, and
 * newBuilder derives a per-request client that shares its connection pool and dispatcher.
 */
package com.renladex.bike.api.okhttp3;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack on OkHttp 3.
 */
public class OkHttp3Stack extends BaseHttpStack {

    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        final int timeoutMs = request.getTimeoutMs();
        // One value covers all three timeouts. A request with 2500 ms gets 2500 ms to connect,
        // 2500 ms per read and 2500 ms per write.
        final OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        final Map<String, String> headers = new HashMap<>(request.getHeaders());
        // additionalHeaders are added after the request's own headers, so they win when a name
        // clashes.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        // execute blocks the calling thread until the response arrives. An IOException goes
        // straight back to Volley.
        final Response response = client.newCall(builder.build()).execute();

        final List<Header> responseHeaders = new ArrayList<>();
        // Repeated header names stay separate entries in the list, in the order the response gives
        // them.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        final ResponseBody body = response.body();
        if (body == null) {
            // With no body, the response carries only the status and headers.
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown, and it is passed on as is. The stream is
        // handed over unread.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // In the legacy mode, a request with a body is sent as POST. A request without one
            // leaves the builder at its default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                final byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                // Any other method value ends the request with this exception.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /** OkHttp needs a body for POST, PUT and PATCH: an empty one when the request has none. */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        final byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
    }
}
