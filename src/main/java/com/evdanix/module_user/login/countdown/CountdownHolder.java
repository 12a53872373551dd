/*
 * Process-wide single holder for one serialized PublishProcessor of Long values, so the code that
 * pushes countdown ticks and the code that displays them share one stream.
 */
package com.evdanix.module_user.login.countdown;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public class CountdownHolder {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile CountdownHolder instance;

    /**
     * PublishProcessor replays nothing, so subscribers see only values emitted after they
     * subscribe. toSerialized lets several threads call onNext without overlapping deliveries.
     */
    private FlowableProcessor<Long> countdownSubject   = PublishProcessor.<Long>create().toSerialized();

    public static CountdownHolder getInstance() {
        if (null == instance) {
            synchronized (CountdownHolder.class) {
                if (null == instance) {
                    instance = new CountdownHolder();
                }
            }
        }
        return instance;
    }

    private CountdownHolder() {
    }

    public FlowableProcessor<Long> getCountdownSubject() {
        return countdownSubject;
    }

    /**
     * This returns the same object as getCountdownSubject, typed as Flowable.
     */
    public Flowable<Long> getCountdown() {
        return countdownSubject;
    }

}
