/*
 * Caches objects in on-device SnappyDB key-value stores, with one store per database name. Each
 * public call opens the named store with the application context, does a single put, get or
 * delete, and closes the store again, so no handle is kept between calls. A SnappydbException is
 * logged and the store is closed through closeDB, so the call returns false or null instead of
 * throwing. The UserInfo helpers at the end are thin wrappers over these generic calls.
 */
package com.renladex.bike.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.model.response.UserInfo;
import com.bratarel.loginlib.util.DebugLog;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

/**
 * 缓存数据工具类
 */
public class SnappyDBUtil {

    public static final String KEY_NAME_FAILURE_CATEGORY = "failure_category";
    public static final String KEY_NAME_TIP_OFF = "tip_off";// 举报信息的 key

    /**
     * 存入数据
     */
    public static boolean saveObject(String keyName, Object o ,String databaseName) {
        // result becomes true only after both put and close succeed. If close throws, the value
        // may already be written, but false is still returned.
        boolean result = false;
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            snappyDB.put(keyName, o);
            snappyDB.close();
            result = true;
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            // The exception may come from open (snappyDB is still null), from put or from close.
            // closeDB checks for null and for an open store, so each of these cases ends with the
            // store closed.
            closeDB(snappyDB);
        }
        return result;
    }

    /**
     * 数组
     */
    public static boolean saveObjectArray(String keyName, Object[] o,String databaseName) {
        boolean result = false;
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            snappyDB.put(keyName, o);
            snappyDB.close();
            result = true;
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappyDB);
        }
        return result;
    }

    /**
     * 单个
     */
    @Nullable
    public static <T> T getObject(String key, Class<T> theClass,String databaseName) {
        T o =null;
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            // A missing key returns null at once, and the store is closed first so the handle is
            // not left open.
            if(!snappyDB.exists(key)){
                snappyDB.close();
                return o;
            }
            o = snappyDB.getObject(key, theClass);
            snappyDB.close();
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappyDB);
        }
        return  o;
    }

    /**
     * 数组
     */
    @Nullable
    public static <T> T[] getObjectArray(String key, Class<T> theClass,String databaseName) {
        T[] o = null;
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            // This method makes no exists check, so a SnappydbException from the lookup leaves o
            // as null.
            o = snappyDB.getObjectArray(key, theClass);
            snappyDB.close();
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappyDB);
        }
        return o;
    }

    /**
     * 删除数据
     */
    public static void delObject(String key,String databaseName) {
        DB snappyDB = null;
        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            snappyDB.del(key);
            snappyDB.close();
        } catch (SnappydbException e) {
            DebugLog.d(Log.getStackTraceString(e));
            closeDB(snappyDB);
        }
    }

    /**
     * Cleanup for the catch branches. It closes a store only if one was opened and is still open,
     * and it logs any close failure at warning level, so the caller's error path never throws.
     */
    private static void closeDB(DB snappyDB) {
        try {
            if (snappyDB != null && snappyDB.isOpen()) {
                snappyDB.close();
            }
        } catch (SnappydbException e) {
            DebugLog.w(Log.getStackTraceString(e));
        }
    }

    /**
     * These names are passed as databaseName, and each one opens a separate SnappyDB store.
     */
    public static final String DATABASE_NAME_ADS = "Ads";
    public static final String DATABASE_NAME_BIKE_ICON = "Bike_Icon";
    public static final String DATABASE_NAME_USER_INFO = "User_Info";
    public static final String DATABASE_NAME_API_CACHE = "Api_Cache";
    public static final String DATABASE_NAME_LOCATION = "LOCATION";



    //==================== UserInfo ====================

    public static UserInfo getUserInfoFromCache() {
        // The same string is both the key and the database name, so get, save and clear all reach
        // one entry in the User_Info store. A missing entry gives null.
        return getObject(DATABASE_NAME_USER_INFO, UserInfo.class, DATABASE_NAME_USER_INFO);
    }

    public static boolean saveUserInfoToCache(UserInfo userInfo) {
        return saveObject(DATABASE_NAME_USER_INFO, userInfo, DATABASE_NAME_USER_INFO);
    }

    public static void clearCachedUserInfo() {
        delObject(DATABASE_NAME_USER_INFO, DATABASE_NAME_USER_INFO);
    }


}
