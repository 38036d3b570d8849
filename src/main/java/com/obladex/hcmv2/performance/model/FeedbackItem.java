/*
 * A plain holder for a feedback entry's summary, note, comment, heading and integer progress.
 * Extra getters read the same fields under other names.
 */
package com.obladex.hcmv2.performance.model;

public class FeedbackItem {
    String summary;
    String note;
    String comment;
    String heading;
    int progress;

    public void update(int progress) {

    }

    public String getSummary() {
        return summary;
    }

    public String getNote() {
        return note;
    }

    public String getHeading() {
        return heading;
    }

    public int getProgress() {
        return progress;
    }

    public String getComment() {
        return comment;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns note, the same as getNote.
     */
    public String getImageId() {
        return note;
    }

    /**
     * Returns heading, the same as getHeading.
     */
    public String getName() {
        return heading;
    }

    /**
     * Returns comment, the same as getComment.
     */
    public String getTime() {
        return comment;
    }

    /**
     * Returns summary, the same as getSummary.
     */
    public String getFeedback() {
        return summary;
    }

    /**
     * Returns progress, the same as getProgress.
     */
    public int getParentPosition() {
        return progress;
    }
}
