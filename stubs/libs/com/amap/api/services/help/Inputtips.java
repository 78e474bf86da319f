package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the search SDK's Inputtips (the real one asks the maker's servers): the places of
 * the stand-in place list whose name or address holds the keyword. The answer comes on the main
 * thread; an empty keyword is answered with code 1901 and no tips.
 */
public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * With the city limit on, a city other than the list's one gets no tips.
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        final int code;
        String keyword = query == null || query.getKeyword() == null ? "" : query.getKeyword().trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        } else {
            code = AMapException.CODE_AMAP_SUCCESS;
            String city = query.getCity();
            boolean otherCity = query.getCityLimit() && city != null && !city.isEmpty() && !StandInPlaces.isCity(city);
            if (!otherCity) {
                for (StandInPlaces.Place place : StandInPlaces.all()) {
                    if (place.name.toLowerCase(Locale.ROOT).contains(keyword)
                            || place.address.toLowerCase(Locale.ROOT).contains(keyword)) {
                        tips.add(new Tip(place.poiId, place.name, place.address,
                                new LatLonPoint(place.latitude, place.longitude)));
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, code);
                }
            }
        });
    }
}
