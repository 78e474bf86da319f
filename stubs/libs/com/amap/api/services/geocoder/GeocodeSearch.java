package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInPlaces;

/**
 * Stand-in for the search SDK's GeocodeSearch (the real one asks the maker's servers): a point is
 * reverse geocoded to the nearest place of the stand-in place list.
 */
public class GeocodeSearch {

    public GeocodeSearch(Context context) {
    }

    /**
     * Blocking, like the SDK's call. A point outside the list's city gets an empty address.
     *
     * @throws AMapException code 1901 when the query or its point is missing
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER,
                    AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        StandInPlaces.Place place = StandInPlaces.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        if (place == null) {
            return new RegeocodeAddress("");
        }
        return new RegeocodeAddress(place.formatAddress());
    }
}
