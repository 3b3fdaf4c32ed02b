/*
 * Holds the current user's info and works out VIP status from it on each call, so a lapsed
 * validity time ends VIP status without a new reply. App starts with an entity whose data is set
 * through setData, so data is non-null from the start.
 */
package com.ellevan.chengyu.bean;

/**
 * The current user's info as the server sends it.
 */
public class UserInfoEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * VIP while the validity time lies in the future.
     */
    public boolean isVip() {
        // Example: a validity of 0, the default when the reply omits it, lies below the current
        // time, so the user is not VIP; a null data also gives false.
        return data != null && data.getUserValidityTime() > System.currentTimeMillis();
    }

    public static class DataBean {
        private String userId;
        private String phone;
        private String nickname;
        private String sex;
        /** Milliseconds since the epoch. */
        private long userValidityTime;

        public String getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public long getUserValidityTime() {
            return userValidityTime;
        }

        public void setUserValidityTime(long userValidityTime) {
            this.userValidityTime = userValidityTime;
        }
    }
}
