package com.evdanix.module_user.login.countdown;

import io.a.e_2;
import io.a.h.b_2;

public class CountdownHolder {

    /**
     * This is volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CountdownHolder instance;

    private io.a.h.a_2<Long> countdownSubject   = b_2.<Long>i().h();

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

    public io.a.h.a_2<Long> getCountdownSubject() {
        return countdownSubject;
    }

    /**
     * This returns the same object as getCountdownSubject, typed as e_2.
     */
    public e_2<Long> getCountdown() {
        return countdownSubject;
    }

}
