/*
 * Holds one leave-entry document. Its fields are fixed at construction, except parentPosition,
 * which setParentPosition can change afterwards.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * A document attached to a leave entry. source is "SEC" for a file uploaded here and the text
 * "null" when the server gave none; deletable is the text "true" or "false". parentPosition is the
 * index of the entry the document belongs to.
 */
public class Attachment implements Serializable {
    private String documentId;
    private String documentName;
    private String documentType;
    /**
     * Compared as text; the string "null" is a real value here, distinct from a Java null.
     */
    private String source;
    private int parentPosition;
    /**
     * Kept as the text the server sent, so readers compare strings; this class never turns it into
     * a boolean.
     */
    private String deletable;

    public Attachment(String documentId, String documentName, String documentType, String source, int parentPosition, String deletable) {
        this.documentId = documentId;
        this.documentName = documentName;
        this.documentType = documentType;
        this.source = source;
        this.parentPosition = parentPosition;
        this.deletable = deletable;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getSource() {
        return source;
    }

    public String getDeletable() {
        return deletable;
    }

    /**
     * The index of the entry the document belongs to.
     */
    public int getReferenceId() {
        return parentPosition;
    }

    /**
     * Must be updated whenever the owning entry's index changes, or getReferenceId will point at
     * the wrong entry.
     */
    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
