/*
 * A reply holding a single course under data; data is null if absent.
 */
package com.ellevan.chengyu.bean;

public class CourseEntity {
    private CourseDo data;

    public CourseDo getData() {
        return data;
    }
}
