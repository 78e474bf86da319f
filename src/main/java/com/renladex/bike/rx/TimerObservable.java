/*
 * Builds Observables that tick once per second using java.util.Timer: one counts down from a
 * starting value, and the other counts whole seconds elapsed since a start timestamp in
 * milliseconds. Each subscription creates its own Timer thread, emits a value immediately, and
 * then emits one value per second. The timer is cancelled only on the first tick after the
 * subscriber unsubscribes. Neither observable ever completes.
 */
package com.renladex.bike.rx;

import com.bratarel.loginlib.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;

public class TimerObservable {

    public static Observable<Integer> createReverseSecObservable(final double startTime) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                final Timer timer = new Timer();
                // The double is truncated toward zero, so 5.9 first emits 5. Later ticks emit 4, 3
                // and so on, and keep going below zero.
                subscriber.onNext((int)startTime);
                timer.schedule(new TimerTask() {
                    private int sec = 0;
                    @Override
                    public void run() {
                        if(subscriber.isUnsubscribed()) {
                            timer.cancel();
                        } else {
                            sec++;
                            subscriber.onNext((int)startTime - sec);
                        }
                        DebugLog.d("createReverseSecObservable");
                    }
                }, 1000, 1000);
            }
        });
    }

    public static Observable<Integer> createSurplusSecObservable(final long startTime) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                final Timer timer = new Timer();
                // The cast applies to the elapsed milliseconds before the integer division, so
                // 2500 ms elapsed emits 2.
                subscriber.onNext((int)(getSystemTime() - startTime) / 1000);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(subscriber.isUnsubscribed()) {
                            timer.cancel();
                        } else {
                            subscriber.onNext((int)(getSystemTime() - startTime) / 1000);
                        }
                        DebugLog.d("createSurplusSecObservable");
                    }
                }, 1000, 1000);
            }
        });
    }

    public static long getSystemTime(){
        return System.currentTimeMillis();
    }

}
