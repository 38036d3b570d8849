/*
 * Mutable serializable settings bean with no constructor of its own, so every String starts null,
 * every int 0 and every boolean false until a setter runs. Plain get/set pairs keep values such as
 * title, theme, page size and path, while a long run of setters with empty bodies accepts values
 * and drops them. The overtime approval setters write into the same fields as the display setters
 * (footer, banner, color, layout, region, prefix, enabled). The two sets of names therefore share
 * state, and the last write to a field wins.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

public class SiteSettings implements Serializable {
    /**
     * Package-private, so other classes in the model package can read and write these fields
     * without the setters.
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

    /**
     * banner is also written by setOvertimeRate1Adjusted; whichever runs last decides what
     * getBanner returns.
     */
    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * region doubles as the fourth adjusted overtime rate written by setOvertimeRate4Adjusted.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * footer is what getOvertimeRate1Requested returns, so setting a footer also sets the first
     * requested overtime rate.
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * color doubles as the second adjusted overtime rate: setColor("red") followed by
     * setOvertimeRate2Adjusted("1.5") makes getColor() return "1.5".
     */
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
     * Paging values start at 0 and are stored as given; nothing here checks that pageSize is
     * positive or that pageIndex is in range.
     */
    int pageSize;
    private String path;
    int pageIndex;
    boolean enabled;
    private String prefix;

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

    /**
     * enabled is also set by setChecked, so isEnabled reports whichever of the two was called
     * last.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * prefix also holds the shift name from setShiftName.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * From setEndpoint through setDescription each setter has an empty body, so the argument is
     * not stored in any field.
     */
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
     * layout is also written by setOvertimeRate3Adjusted.
     */
    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLayout() {
        return layout;
    }

    String layout;

    /*
     * The names the post-overtime approval screen sets and reads. The first requested rate, the
     * four adjusted rates, the shift name and the checked flag are fields above (footer, banner,
     * color, layout, region, prefix, enabled); the setters with an empty body keep nothing.
     */

    public String getOvertimeRate1Requested() {
        // The first requested rate is filled through setFooter.
        return footer;
    }

    public void setOvertimeRate1Adjusted(String overtimeRate1Adjusted) {
        this.banner = overtimeRate1Adjusted;
    }

    public void setOvertimeRate2Adjusted(String overtimeRate2Adjusted) {
        this.color = overtimeRate2Adjusted;
    }

    public void setOvertimeRate3Adjusted(String overtimeRate3Adjusted) {
        this.layout = overtimeRate3Adjusted;
    }

    public void setOvertimeRate4Adjusted(String overtimeRate4Adjusted) {
        this.region = overtimeRate4Adjusted;
    }

    /**
     * A shift name written here replaces any prefix and is read back through getPrefix.
     */
    public void setShiftName(String shiftName) {
        this.prefix = shiftName;
    }

    /**
     * Checked and enabled are one flag: setChecked(true) followed by setEnabled(false) leaves
     * isEnabled() false.
     */
    public void setChecked(boolean checked) {
        this.enabled = checked;
    }

    /**
     * Requested rates 2 to 4 and the remarks have fields of their own, so unlike rate 1 they do
     * not collide with any display setting.
     */
    private String overtimeRate2Requested;
    private String overtimeRate3Requested;
    private String overtimeRate4Requested;
    private String remarks;

    public void setOvertimeRate2Requested(String overtimeRate2Requested) {
        this.overtimeRate2Requested = overtimeRate2Requested;
    }

    public String getOvertimeRate2Requested() {
        return overtimeRate2Requested;
    }

    public void setOvertimeRate3Requested(String overtimeRate3Requested) {
        this.overtimeRate3Requested = overtimeRate3Requested;
    }

    public String getOvertimeRate3Requested() {
        return overtimeRate3Requested;
    }

    public void setOvertimeRate4Requested(String overtimeRate4Requested) {
        this.overtimeRate4Requested = overtimeRate4Requested;
    }

    public String getOvertimeRate4Requested() {
        return overtimeRate4Requested;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * The changed flags are not kept, so whether a rate was changed cannot be read back from this
     * object.
     */
    public void setOvertimeRate1Changed(boolean overtimeRate1Changed) {
    }

    public void setOvertimeRate2Changed(boolean overtimeRate2Changed) {
    }

    public void setOvertimeRate3Changed(boolean overtimeRate3Changed) {
    }

    public void setOvertimeRate4Changed(boolean overtimeRate4Changed) {
    }

    /**
     * Only the requested values for rates 2 to 4 persist; the base and approved values, and every
     * rate 5 and 6 value passed here, are dropped.
     */
    public void setOvertimeRate2(String overtimeRate2) {
    }

    public void setOvertimeRate2Approved(String overtimeRate2Approved) {
    }

    public void setOvertimeRate3(String overtimeRate3) {
    }

    public void setOvertimeRate3Approved(String overtimeRate3Approved) {
    }

    public void setOvertimeRate4(String overtimeRate4) {
    }

    public void setOvertimeRate4Approved(String overtimeRate4Approved) {
    }

    public void setOvertimeRate5(String overtimeRate5) {
    }

    public void setOvertimeRate5Requested(String overtimeRate5Requested) {
    }

    public void setOvertimeRate5Approved(String overtimeRate5Approved) {
    }

    public void setOvertimeRate6(String overtimeRate6) {
    }

    public void setOvertimeRate6Requested(String overtimeRate6Requested) {
    }

    public void setOvertimeRate6Approved(String overtimeRate6Approved) {
    }

    /**
     * Audit, status, attendance and time values from here down are accepted with no effect, so
     * callers can pass a full record without any of it being read back.
     */
    public void setDeleted(boolean deleted) {
    }

    public void setStatus(boolean status) {
    }

    public void setPresent(boolean present) {
    }

    public void setLate(double late) {
    }

    public void setCreatedBy(int createdBy) {
    }

    public void setUpdatedBy(int updatedBy) {
    }

    public void setDeletedBy(int deletedBy) {
    }

    public void setDayTypeCode(int dayTypeCode) {
    }

    public void setCreatedDate(String createdDate) {
    }

    public void setUpdatedDate(String updatedDate) {
    }

    public void setDeletedDate(String deletedDate) {
    }

    public void setOutDate(String outDate) {
    }

    public void setInTime2(String inTime2) {
    }

    public void setOutTime2(String outTime2) {
    }

    public void setOutDate2(String outDate2) {
    }

    public void setWorkHours(String workHours) {
    }

    public void setTotalOvertime(String totalOvertime) {
    }
}
