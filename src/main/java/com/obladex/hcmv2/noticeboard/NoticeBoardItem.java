/*
 * Immutable description of one notice and its first attachment, set once by the constructor. The
 * constructor takes ten values and keeps eight, so callers must pass them in the listed order: the
 * unkept type id and attachment JSON sit between the title and the extension. The three consent
 * values are stored as given and nothing here links them, so a custom message may be set while
 * consentRequired is false.
 */
package com.obladex.hcmv2.noticeboard;

import java.io.Serializable;

/**
 * A notice board document with its first attached file. The type id, the attachment JSON text and
 * the file's own DocumentName are passed in the order the server lists them; the type id and the
 * JSON text are accepted but not stored. It travels in an Intent extra, so it must stay
 * Serializable.
 */
public class NoticeBoardItem implements Serializable {
    private int noticeDocumentId;
    private String title;
    private String extension;
    private int documentCode;
    private String fileName;
    private boolean consentRequired;
    /**
     * customConsentMessage only flags whether consentMessage is meant to be used; the message is
     * kept even when the flag is false.
     */
    private boolean customConsentMessage;
    private String consentMessage;

    public NoticeBoardItem(int noticeDocumentId, String title, int noticeDocumentTypeId, String attachedDocument, String extension, int documentCode, String fileName, boolean consentRequired, boolean customConsentMessage, String consentMessage) {
        this.noticeDocumentId = noticeDocumentId;
        this.title = title;
        this.extension = extension;
        this.documentCode = documentCode;
        this.fileName = fileName;
        this.consentRequired = consentRequired;
        this.customConsentMessage = customConsentMessage;
        this.consentMessage = consentMessage;
    }

    public int getNoticeDocumentId() {
        return noticeDocumentId;
    }

    /**
     * The notice's name as listed.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The attached file's document type (e.g. "pdf").
     */
    public String getExtension() {
        return extension;
    }

    /**
     * The attached file's document id, used to download it.
     */
    public int getDocumentCode() {
        return documentCode;
    }

    /**
     * The attached file's name, used when it is saved.
     */
    public String getFileName() {
        return fileName;
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    public boolean hasCustomConsentMessage() {
        return customConsentMessage;
    }

    public String getConsentMessage() {
        return consentMessage;
    }
}
