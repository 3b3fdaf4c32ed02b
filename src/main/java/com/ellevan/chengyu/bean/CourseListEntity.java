/*
 * Courses sit under dataList.data; Constant.getCourseList gives an empty list when either level is
 * missing.
 */
package com.ellevan.chengyu.bean;

import java.util.List;

public class CourseListEntity {
    private DataListBean dataList;

    public DataListBean getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private List<CourseDo> data;

        public List<CourseDo> getData() {
            return data;
        }
    }
}
