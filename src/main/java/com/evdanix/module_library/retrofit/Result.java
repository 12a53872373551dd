package com.evdanix.module_library.retrofit;

/**
 * The server's reply envelope: msgCode 0 is success, msg its message, data the payload; list
 * replies also carry the total count and the page count.
 */
public class Result<T> {
    private int msgCode;
    private String msg;
    private T data;
    private int total;
    private int pages;

    public int getMsgCode() {
        return msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public int getPages() {
        return pages;
    }
}
