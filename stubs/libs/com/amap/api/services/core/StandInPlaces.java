package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Not part of the SDK: the small place list the stand-in search, geocoding and location
 * services answer from, in place of the maker's servers. Places in Hangzhou with GCJ-02
 * coordinates, as the SDK gives them.
 */
public final class StandInPlaces {
    public static final String PROVINCE = "浙江省";
    public static final String CITY = "杭州市";
    public static final String CITY_CODE = "0571";
    /** A point farther than this from every place lies outside the list's city. */
    public static final float CITY_RADIUS_METERS = 50000f;

    public static final class Place {
        public final String poiId;
        public final String name;
        public final String district;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String poiId, String name, String district, String address,
              double latitude, double longitude) {
            this.poiId = poiId;
            this.name = name;
            this.district = district;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** Province, city, district, street address and name, as a reverse geocode gives it. */
        public String formatAddress() {
            return PROVINCE + CITY + district + address + name;
        }
    }

    private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("HZ0001", "杭州东站", "上城区", "天城路1号", 30.290851, 120.212636),
            new Place("HZ0002", "杭州火车站", "上城区", "环城东路1号", 30.243619, 120.182654),
            new Place("HZ0003", "武林广场", "拱墅区", "延安路与体育场路交叉口", 30.271640, 120.163395),
            new Place("HZ0004", "西湖文化广场", "拱墅区", "中山北路与环城北路交叉口", 30.277700, 120.164900),
            new Place("HZ0005", "断桥残雪", "西湖区", "北山街", 30.259120, 120.151990),
            new Place("HZ0006", "雷峰塔", "西湖区", "南山路15号", 30.231340, 120.148820),
            new Place("HZ0007", "湖滨银泰in77", "上城区", "东坡路7号", 30.256280, 120.164870),
            new Place("HZ0008", "河坊街", "上城区", "河坊街", 30.243120, 120.169920),
            new Place("HZ0009", "浙江大学玉泉校区", "西湖区", "浙大路38号", 30.264450, 120.123690),
            new Place("HZ0010", "黄龙体育中心", "西湖区", "黄龙路1号", 30.268030, 120.136670),
            new Place("HZ0011", "杭州市民中心", "上城区", "解放东路18号", 30.244330, 120.210610),
            new Place("HZ0012", "西溪湿地", "西湖区", "天目山路518号", 30.270960, 120.063580),
            new Place("HZ0013", "六和塔", "西湖区", "之江路16号", 30.198600, 120.134000)));

    private StandInPlaces() {
    }

    public static List<Place> all() {
        return PLACES;
    }

    /**
     * The place nearest the point, or null when the point lies outside the city.
     */
    public static Place nearest(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude, false);
        Place nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (Place place : PLACES) {
            float distance = AMapUtils.calculateLineDistance(point, new LatLng(place.latitude, place.longitude, false));
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearestDistance <= CITY_RADIUS_METERS ? nearest : null;
    }

    /**
     * Whether a city name ("杭州", "杭州市") or city code names the list's city.
     */
    public static boolean isCity(String city) {
        return city != null && !city.isEmpty() && (CITY.startsWith(city) || CITY_CODE.equals(city));
    }
}
