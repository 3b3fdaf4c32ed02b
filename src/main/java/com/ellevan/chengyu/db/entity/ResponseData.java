package com.ellevan.chengyu.db.entity;

/**
 * The server's reply envelope: a status code, a message and the payload.
 */
public class ResponseData<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
