/*
 * Serializable holder for one activity-feed entry, passed to DetailFeedActivity as an Intent
 * extra. ActivityFeedActivity builds one per JSON entry. The comment and like counts, the comments
 * text and the liked flag have setters so they can change after creation; the other fields are
 * read-only.
 */
package com.obladex.hcmv2.activity_feed;

import java.io.Serializable;

public class FeedItem implements Serializable {

    private int activityId, commentsCount, likesCount;
    /**
     * comments holds the comment array as JSON text; placeholder is whatever string the caller
     * passes.
     */
    private String fromDisplayName, fromImagePath, storyHtml, activityDate, placeholder, activityType, visibility, comments;
    private boolean liked;

    /**
     * Leaves every field at its default: counts 0, strings null, liked false.
     */
    public FeedItem() {
    }

    /**
     * userImagePath and SocialLikes are accepted but not stored; socialComments is kept as the
     * comments text.
     */
    public FeedItem(int activityId, String fromDisplayName, String userImagePath, String storyHtml, String fromImagePath, String activityDate, String placeholder, String activityType, String visibility, int commentsCount, int likesCount, String socialComments, String SocialLikes, boolean liked) {
        this.activityId = activityId;
        this.fromDisplayName = fromDisplayName;
        this.storyHtml = storyHtml;
        this.fromImagePath = fromImagePath;
        this.activityDate = activityDate;
        this.placeholder = placeholder;
        this.activityType = activityType;
        this.visibility = visibility;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.comments = socialComments;
        this.liked = liked;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getVisibility() {
        return visibility;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public String getFromImagePath() {
        return fromImagePath;
    }

    public String getStoryHtml() {
        return storyHtml;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
