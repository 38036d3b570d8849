package com.obladex.hcmv2.schedule.model;

import java.io.Serializable;

/**
 * Serializable holder for an integer code, a label and an integer value.
 */
public class CodedValue implements Serializable {

    private int code;
    private String label;
    private int value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The note argument is not kept and has no getter.
     */
    public void setNote(String note) {
    }

    /*
     * An org level as DirectoryV2Activity lists it: its id, its name and the id of the level it
     * refers to.
     */
    private int levelId;
    private String orgLevelName;
    private int refOrgLevelId;

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getOrgLevelName() {
        return orgLevelName;
    }

    public void setOrgLevelName(String orgLevelName) {
        this.orgLevelName = orgLevelName;
    }

    public int getRefOrgLevelId() {
        return refOrgLevelId;
    }

    public void setRefOrgLevelId(int refOrgLevelId) {
        this.refOrgLevelId = refOrgLevelId;
    }

    /**
     * The org entity argument is not kept and has no getter.
     */
    public void setOrgEntity(String orgEntity) {
    }
}
