package com.bratarel.loginlib.model.request;

/**
 * Marks a model sent as a request body (JSON) or as query parameters.
 */
public interface RequestModel {
}
