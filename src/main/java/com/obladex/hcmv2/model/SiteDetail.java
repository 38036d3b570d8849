/*
 * Serializable record of one site entry, filled by a 24-argument constructor. The private fields
 * are fixed after construction and only readable. The six package-private fields (memo, note,
 * label, extra, detail and rating) also have setters, so they can change after creation and be
 * read directly by other classes in the model package.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

public class SiteDetail implements Serializable {
    private String title;
    private String url;
    private String category;
    /**
     * rank, score, total and sequence are plain ints stored without range checks.
     */
    private int rank;
    private int score;
    private String summary;
    private String thumb;
    private String source;
    private String editor;
    private String owner;
    private String imagePath;
    private String author;
    private String tags;
    private int sequence;
    private boolean enabled;
    private String key;
    private int total;

    String memo;
    String note;
    String label;
    String extra;
    String detail;
    /**
     * Boxed Double, so rating can be null; unboxing getRating() into a double then throws
     * NullPointerException.
     */
    Double rating;

    // the sixth parameter is accepted but not stored
    public SiteDetail(String title, String key, int rank,  int score, int total, String preview, String url, String imagePath, String thumb, String author, String source, String category, String tags, String summary, String memo, String note, String label, String extra, String detail, Double rating, String owner, String editor, boolean enabled, int sequence) {
        // Arguments are positional and not in field order: key comes second, followed by rank,
        // score and total, and owner, editor, enabled and sequence come last; several neighbours
        // share a type, so swapped arguments still compile.
        this.title=title;
        this.rank=rank;
        this.score=score;
        this.url=url;
        this.imagePath=imagePath;
        this.thumb=thumb;
        this.author=author;
        this.source=source;
        this.category=category;
        this.tags=tags;
        this.summary=summary;
        this.memo=memo;
        this.note=note;
        this.label=label;
        this.extra=extra;
        this.rating=rating;
        this.total=total;
        this.owner=owner;
        this.editor=editor;
        this.key=key;
        this.detail=detail;
        this.sequence=sequence;
        this.enabled=enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * These setters replace values given to the constructor, unlike the private fields, which only
     * have getters.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNote() {
        return note;
    }

    public String getMemo() {
        return memo;
    }

    public String getExtra() {
        return extra;
    }

    public String getLabel() {
        return label;
    }

    public Double getRating() {
        return rating;
    }

    public String getDetail() {
        return detail;
    }

    public String getKey() {
        return key;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAuthor() {
        return author;
    }

    public String getTags() {
        return tags;
    }

    public int getSequence() {
        return sequence;
    }

    public int getTotal() {
        return total;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSource() {
        return source;
    }

    public String getEditor() {
        return editor;
    }

    public String getOwner() {
        return owner;
    }
}
