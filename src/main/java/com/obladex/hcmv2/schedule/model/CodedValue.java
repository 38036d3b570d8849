package com.obladex.hcmv2.schedule.model;

import java.io.Serializable;

/**
 * Serializable holder for an org level id, its name and the id of the level it refers to.
 */
public class CodedValue implements Serializable {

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
