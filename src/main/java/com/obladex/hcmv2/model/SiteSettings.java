package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * Mutable settings holder with only the implicit no-arg constructor. Until a setter runs, Strings
 * read as null, ints as 0 and booleans as false.
 */
public class SiteSettings implements Serializable {
    /**
     * These fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    String region;
    String theme;
    String banner;
    String icon;
    String subtitle;
    String footer;
    String color;
    String title;
    String header;
    String language;
    public void setHeader(String header) {
        this.header = header;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHeader() {
        return header;
    }

    public String getBanner() {
        return banner;
    }

    public String getFooter() {
        return footer;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getLanguage() {
        return language;
    }

    public String getTheme() {
        return theme;
    }

    public String getRegion() {
        return region;
    }

    /**
     * pageSize and pageIndex start at 0 and are never range-checked. Negative or zero values are
     * stored as given, so paging code must guard its own bounds.
     */
    int pageSize;
    private String path;
    int pageIndex;
    boolean enabled;
    private String prefix;

    /**
     * Stored as is, with no check against pageIndex or any limit.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEndpoint(String endpoint) {
    }

    public void setSortOrder(String sortOrder) {

    }

    public void setEncoding(String encoding) {
    }

    public void setLimit(int limit) {
    }

    public void setDensity(int density) {
    }

    public void setCaption(String caption) {
    }

    public void setOrientation(String orientation) {
    }

    public void setRetryCount(int retryCount) {
    }

    public void setStyle(String style) {
    }

    public void setQuery(String query) {
    }

    public void setOffset(int offset) {
    }

    public void setTooltip(String tooltip) {
    }

    public void setAlias(String alias) {
    }

    public void setDistance(double distance) {
    }

    public void setPriority(int priority) {
    }

    public void setHeaderText(String headerText) {
    }

    public void setSubheading(String subheading) {
    }

    public void setShowBorder(boolean showBorder) {
    }

    public void setMessage(String message) {
    }

    public void setCached(boolean cached) {
    }

    public void setLocale(String locale) {
    }

    public void setCurrency(String currency) {
    }

    public void setIndent(int indent) {
    }

    public void setSource(String source) {
    }

    public void setMaxLines(int maxLines) {
    }

    public void setTimezone(String timezone) {
    }

    public void setPlaceholder(String placeholder) {
    }

    public void setExpanded(boolean expanded) {
    }

    public void setFilter(String filter) {
    }

    public void setSuffix(String suffix) {
    }

    public void setDateFormat(String dateFormat) {
    }

    public void setDebug(boolean debug) {
    }

    public void setVisible(boolean visible) {
    }

    public void setVersion(String version) {
    }

    public void setAccent(String accent) {
    }

    public void setAnimated(boolean animated) {
    }

    public void setSeparator(String separator) {
    }

    public void setCompact(boolean compact) {
    }

    public void setMimeType(String mimeType) {
    }

    public void setDescription(String description) {
    }

    /**
     * layout is declared after its accessors. Field order does not affect behaviour, and the field
     * still defaults to null.
     */
    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLayout() {
        return layout;
    }

    String layout;
}
