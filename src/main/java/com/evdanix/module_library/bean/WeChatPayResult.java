package com.evdanix.module_library.bean;

/**
 * What WeChat answers a payment request with (posted on RxBus): its result code (0 paid, -1
 * error, -2 cancelled) and the extra data the request carried (the order as JSON).
 */
public class WeChatPayResult {
    private int resultCode;
    private String extraData;

    public WeChatPayResult(int resultCode, String extraData) {
        this.resultCode = resultCode;
        this.extraData = extraData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getExtraData() {
        return extraData;
    }
}
