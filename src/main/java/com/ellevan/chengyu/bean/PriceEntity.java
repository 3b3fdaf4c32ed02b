package com.ellevan.chengyu.bean;

import java.util.List;

/**
 * The price list: one DataBean a plan.
 */
public class PriceEntity {
    /**
     * data stays null until a reply is parsed in, so a fresh PriceEntity, like the one App starts
     * with, has no plans.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String afpId;
        private String afpTitle;
        /**
         * afpPrice is a double, so a price such as 9.9 is held in binary floating point and may
         * not be exact.
         */
        private double afpPrice;

        public String getAfpId() {
            return afpId;
        }

        public String getAfpTitle() {
            return afpTitle;
        }

        public double getAfpPrice() {
            return afpPrice;
        }
    }
}
