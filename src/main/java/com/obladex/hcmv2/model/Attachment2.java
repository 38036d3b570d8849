/*
 * Holds one uploaded document's server id, file name and content type, set once at construction
 * and read through getters.
 */
package com.obladex.hcmv2.model;

import java.io.Serializable;

/**
 * An uploaded document: the id the server returned, the file name and the content type. It travels
 * in Intent extras, so it must stay Serializable.
 */
public class Attachment2 implements Serializable {
    private String documentId;
    private String documentName;
    private String documentType;

    public Attachment2(String documentId, String documentName, String documentType) {
        this.documentId = documentId;
        this.documentName = documentName;
        this.documentType = documentType;
    }

    /**
     * The id the server returned, as text; nothing here checks it.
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
