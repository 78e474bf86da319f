package com.renladex.bike.model.request;

/**
 * Bike request whose own kind field, defaulting to 1, hides Bike.kind; newInstance sets only this
 * field.
 */
public class BikeWithKind extends Bike{

    public int kind = 1;

    public static BikeWithKind newInstance(int kind){
        BikeWithKind bikeWithKind = new BikeWithKind();
        bikeWithKind.kind = kind;
        return bikeWithKind;
    }
}
