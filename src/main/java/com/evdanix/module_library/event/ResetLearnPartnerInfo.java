package com.evdanix.module_library.event;

/**
 * Posted on RxBus when the user logs out or the token expires, so the chosen learn partner is
 * reset.
 */
public class ResetLearnPartnerInfo {
}
