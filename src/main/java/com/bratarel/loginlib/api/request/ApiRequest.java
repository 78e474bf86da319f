package com.bratarel.loginlib.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratarel.loginlib.annotation.RequestModelArray;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.JSONParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * A Volley request with a JSON body made from a RequestModel, whose answer is parsed into a
 * ResponseModel of the given class and handed to an ApiCallback.
 */
public class ApiRequest<T extends ResponseModel> extends Request<T> {

    protected static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final RequestModel mBody;
    private final Class<T> mClazz;
    private final ApiCallback<T> mCallback;

    private Map<String, String> mResponseHeaders;

    /**
     * @param method   a Request.Method value
     * @param body     sent as JSON; null sends no body
     * @param callback may be null
     */
    public ApiRequest(int method, String url, RequestModel body, Class<T> clazz, ApiCallback<T> callback) {
        super(method, url, null);
        mBody = body;
        mClazz = clazz;
        mCallback = callback;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        if (mBody == null) {
            return null;
        }
        try {
            return JSONParser.toJson(getBodyObject(mBody)).getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A @RequestModelArray model is sent as the value of its one field. */
    private static Object getBodyObject(RequestModel body) {
        if (body.getClass().isAnnotationPresent(RequestModelArray.class)) {
            for (Field field : body.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        return field.get(body);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            mResponseHeaders = response.headers;
            return Response.success(JSONParser.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mCallback != null) {
            mCallback.onSuccess(mResponseHeaders, response);
        }
    }

    /**
     * An error answer goes to onApiStatusCode with the status and message of its body; no answer
     * goes to onFailure.
     */
    @Override
    public void deliverError(VolleyError error) {
        if (mCallback != null) {
            final ResponseModel errorResponse = ResponseErrorHandler.parseError(error);
            if (error.networkResponse != null) {
                mCallback.onApiStatusCode(errorResponse.statusCode, error.networkResponse.headers, errorResponse.message);
            } else {
                mCallback.onFailure(0, null, error, errorResponse.message);
            }
        }
    }
}
