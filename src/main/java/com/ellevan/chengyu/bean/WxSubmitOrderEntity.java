/*
 * Getters only: a top-level timeStamp plus the pay fields under data.
 */
package com.ellevan.chengyu.bean;

/**
 * A placed order, with the fields of WeChat's pay request.
 */
public class WxSubmitOrderEntity {
    /**
     * timeStamp sits beside data rather than inside it, so it is read from the entity itself, not
     * from getData().
     */
    private long timeStamp;
    /**
     * data is null when the reply lacks it, so it must be checked before its pay fields are read.
     */
    private DataBean data;

    public long getTimeStamp() {
        return timeStamp;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String noncestr;
        private String partnerid;
        private String prepayid;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }
    }
}
