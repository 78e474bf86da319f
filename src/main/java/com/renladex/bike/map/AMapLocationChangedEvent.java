/*
 * Carries every AMap location callback, including null or failed ones, over the EventBus.
 */
package com.renladex.bike.map;

import com.amap.api.location.AMapLocation;

public class AMapLocationChangedEvent {
    public AMapLocation aMapLocation;
}
