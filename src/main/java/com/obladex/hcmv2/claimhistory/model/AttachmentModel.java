/*
 * Holds one claim attachment as three strings that are set once in the constructor and read back
 * through getters. There are no setters, so an instance never changes after it is built.
 */
package com.obladex.hcmv2.claimhistory.model;

import java.io.Serializable;

/**
 * A document attached to a reimbursement claim. It travels in Intent extras, so it must stay
 * Serializable.
 */
public class AttachmentModel implements Serializable {
    private String documentId;
    private String documentName;
    private String documentType;

    public AttachmentModel(String documentId, String documentName, String documentType) {
        this.documentId = documentId;
        this.documentName = documentName;
        this.documentType = documentType;
    }

    /**
     * Returns the id exactly as it was given; nothing here checks it for null or for empty text.
     */
    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentType() {
        return documentType;
    }
}
