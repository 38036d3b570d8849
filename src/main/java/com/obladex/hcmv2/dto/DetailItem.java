package com.obladex.hcmv2.dto;

/**
 * Mutable holder for title, description, date, code and a flag. The strings stay null and the flag
 * false until set.
 */
public class DetailItem {
    String title, description, date, code;
    boolean flag;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
