package com.ellevan.chengyu.db.entity;

/**
 * A stored account: the row of the local account table, and the account a login reply carries.
 */
public class PermissionUserEntitiy {
    private String userId;
    private String phone;
    private boolean isConvertVip;
    /** True on the first login of a new account. */
    private boolean newUser;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isConvertVip() {
        return isConvertVip;
    }

    public void setConvertVip(boolean convertVip) {
        isConvertVip = convertVip;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
