/*
 * One course, as Gson reads it from the course list and from the history/list reply; every field
 * has a getter and a setter, so courses can also be built and changed in code.
 */
package com.ellevan.chengyu.bean;

public class CourseDo {
    private String courseId;
    /**
     * courseNo is a primitive int, so a course whose JSON lacks it reads as 0 rather than null.
     */
    private int courseNo;
    private String courseName;
    private String courseCoverImageUrl;
    private String courseVideoUrl;
    /**
     * courseDuratio holds text, not a number, and Gson fills it only from a JSON key spelled
     * exactly courseDuratio.
     */
    private String courseDuratio;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseCoverImageUrl() {
        return courseCoverImageUrl;
    }

    public void setCourseCoverImageUrl(String courseCoverImageUrl) {
        this.courseCoverImageUrl = courseCoverImageUrl;
    }

    public String getCourseVideoUrl() {
        return courseVideoUrl;
    }

    public void setCourseVideoUrl(String courseVideoUrl) {
        this.courseVideoUrl = courseVideoUrl;
    }

    public String getCourseDuratio() {
        return courseDuratio;
    }

    public void setCourseDuratio(String courseDuratio) {
        this.courseDuratio = courseDuratio;
    }
}
