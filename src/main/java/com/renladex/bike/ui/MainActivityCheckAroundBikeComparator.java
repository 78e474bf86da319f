/*
 * Orders two HomeAroundBike.AroundBikeInfo values by delegating to
 * MainActivity._lambda$checkAroundBike$41; the returned int is used as is, so its sign alone
 * decides the order.
 */
package com.renladex.bike.ui;

import com.renladex.bike.ui.home.HomeAroundBike;

import java.util.Comparator;

final class MainActivityCheckAroundBikeComparator implements Comparator {
   /**
    * Stateless, so the single instance built at class load is shared by every lambdaFactory$
    * caller.
    */
   private static final MainActivityCheckAroundBikeComparator instance = new MainActivityCheckAroundBikeComparator();

   private MainActivityCheckAroundBikeComparator() {
   }

   public static Comparator lambdaFactory$() {
      return instance;
   }

   @Override
   public int compare(Object first, Object second) {
      return MainActivity._lambda$checkAroundBike$41((HomeAroundBike.AroundBikeInfo)first, (HomeAroundBike.AroundBikeInfo)second);
   }
}
