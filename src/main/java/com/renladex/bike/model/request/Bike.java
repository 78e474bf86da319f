/*
 * Request body identifying a bike with its lock and motor codes; the factory joins code lists into
 * query-style strings so several values travel in one field.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.LockStatus;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.ArrayList;
import java.util.List;

public class Bike implements RequestModel {

    public String bikeId;
    public String bikeCode;
    public String lockCodes;//锁的编号，将一辆车的多把锁分组，锁与锁之间的分隔符为&lockCodes=
    public String bikeCodes;//电机编号
    public LockStatus lockStatus;
    public int kind;

    /**
     * Joins each list with a separator that repeats the parameter name, e.g. lockCodes [A, B]
     * gives "A&lockCodes=B". A null list leaves the field null and an empty list gives an empty
     * string. lockStatus is never set here.
     */
    public static Bike instance(String bikeId, String bikeCode, List<String> lockCodes, List<String> bikeCodes, int kind){
        Bike bike = new Bike();
        bike.bikeId = bikeId;
        if (null != lockCodes) {
            bike.lockCodes = "";
            for (int i = 0; i < lockCodes.size(); i++) {
                String s = lockCodes.get(i);
                bike.lockCodes = bike.lockCodes + s;
                if (i < lockCodes.size() - 1) {
                    bike.lockCodes = bike.lockCodes + "&lockCodes=";
                }
            }
        }
        if (null != bikeCodes) {
            bike.bikeCodes = "";
            for (int i = 0; i < bikeCodes.size(); i++) {
                String s = bikeCodes.get(i);
                bike.bikeCodes = bike.bikeCodes + s;
                if (i < bikeCodes.size() - 1) {
                    bike.bikeCodes = bike.bikeCodes + "&bikeCodes=";
                }
            }
        }
        bike.bikeCode = bikeCode;
        bike.kind = kind;
        return bike;
    }

    /**
     * Wraps the single lock code in a one-element list and delegates, so lockCodes holds just that
     * code.
     */
    public static Bike instance(String bikeId, String bikeCode, String lockCode, List<String> bikeCodes, int kind){
        List<String> lockCodes = new ArrayList<>();
        lockCodes.add(lockCode);
        return instance(bikeId, bikeCode, lockCodes, bikeCodes, kind);
    }

    @Override
    public String toString() {
        return "Bike{" +
                "bikeId='" + bikeId + '\'' +
                ", bikeCode='" + bikeCode + '\'' +
                '}';
    }
}
