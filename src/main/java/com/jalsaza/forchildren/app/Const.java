package com.jalsaza.forchildren.app;

/**
 * Shared constants: the outcome of every background task, and the kinds of document tracking.
 */
public class Const {

    /**
     * The outcomes a background task can report, one value each.
     */
    public enum TaskResult {
        SUCCESS,
        CONNECTION_FAILED,
        UNEXPECTED_RESPONSE,
        ERROR_MESSAGE,
        MISSING_CONTEXT,
        INTERNAL_ERROR,
        UNNECESSARY
    }

    public enum TrackingType {
        DOC_VIEW,
        DOC_DOWNLOAD,
        DOC_SHARE,
        DOC_SUBTITLE_DOWNLOAD
    }
}
