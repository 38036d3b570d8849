/*
 * Holds a training entry's title and its start and end times; TrainingScheduleAdapter parses the
 * times as HH:mm:ss strings.
 */
package com.obladex.hcmv2.schedule.model;

public class TrainingSchedule {

    String title;
    String startTime;
    String endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setRemark(String remark) {
    }
}
