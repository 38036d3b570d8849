/*
 * Plain mutable holder with getters and setters and no checks or derived values; it carries a
 * titled entry with description, date, code and flag, plus a second group with name, colour, image
 * and selection state. New objects start with null strings and false flags.
 */
package com.obladex.hcmv2.dto;

public class DetailItem {
    /**
     * Package-private, so classes in this package can set these directly without going through the
     * setters.
     */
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

    /*
     * A meal as MealMenuActivity lists it: its name, colour, image and whether it is chosen. The
     * meal code is the code above.
     */
    String name, color, image;
    /**
     * Stays false until setSelected(true) is called.
     */
    boolean selected;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
