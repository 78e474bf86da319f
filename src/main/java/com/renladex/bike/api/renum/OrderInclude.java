package com.renladex.bike.api.renum;

/**
 * Parts of an order the server adds to its answer when named in the "includes" query.
 */
public enum OrderInclude {
    bills,
    trips
}
