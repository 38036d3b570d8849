package com.obladex.hcmv2.dto;

/**
 * Mutable holder for name, color, image, code and a selected flag. The strings stay null and the
 * flag false until set.
 */
public class DetailItem {
    String name, color, image, code;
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

    public String getCode() {
        return code;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
