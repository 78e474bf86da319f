/*
 * Command sent to a bike (unlock, beep, blink or lock), built through the nested Builder. Each new
 * instance starts with the app's current location if one is known. The builder setters then fill
 * or override fields on that one instance.
 */
package com.renladex.bike.model.request;

import android.support.annotation.NonNull;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationInfo;
import com.bratarel.loginlib.model.request.RequestModel;

public class BikeCommand implements RequestModel {

    public enum CommandCode {Unlock, Beep, Blink, Lock}

    private CommandCode code;
    private String bikeId;
    private String bikeCode;
    private String lockCode;
    private String billingCode;
    private double latitude;
    private double longitude;
    private long stationId;
    private boolean isForced;

    /**
     * Private, so instances come only from Builder; without a known location, latitude and
     * longitude stay 0.0.
     */
    private BikeCommand() {
        LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
        if (locationInfo != null) {
            this.latitude = locationInfo.getLatitude();
            this.longitude = locationInfo.getLongitude();
        }
    }

    public boolean isForced() {
        return isForced;
    }

    public void setForced(boolean forced) {
        isForced = forced;
    }

    public static final class Builder {
        private BikeCommand bikeCommand;

        public Builder() {
            bikeCommand = new BikeCommand();
        }

        /**
         * Wraps the given command rather than copying it, so every setter mutates that object;
         * null falls back to a fresh command.
         */
        public Builder(BikeCommand bikeCommand) {
            this.bikeCommand = bikeCommand == null ? new BikeCommand() : bikeCommand;
        }

        /**
         * Chains to the no-argument constructor first, so the location is read before the code is
         * set.
         */
        public Builder(CommandCode commandCode) {
            this();
            commandCode(commandCode);
        }

        public Builder commandCode(CommandCode code) {
            bikeCommand.code = code;
            return this;
        }

        public Builder bikeId(String bikeId) {
            bikeCommand.bikeId = bikeId;
            return this;
        }

        public Builder bikeCode(String bikeCode) {
            bikeCommand.bikeCode = bikeCode;
            return this;
        }

        public Builder lockCode(String lockCode) {
            bikeCommand.lockCode = lockCode;
            return this;
        }

        public Builder billingCode(String billingCode) {
            bikeCommand.billingCode = billingCode;
            return this;
        }

        public Builder isForced(boolean isForced){
            bikeCommand.isForced = isForced;
            return this;
        }

        /**
         * Overrides the latitude taken from the app location in the constructor; the longitude
         * setter below does the same.
         */
        public Builder latitude(double latitude) {
            bikeCommand.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            bikeCommand.longitude = longitude;
            return this;
        }

        public Builder stationId(long stationId) {
            bikeCommand.stationId = stationId;
            return this;
        }

        /**
         * Returns the same instance on each call, so setters used after build still change the
         * command already returned.
         */
        @NonNull
        public BikeCommand build() {
            return bikeCommand;
        }
    }
}
