package com.jalsaza.forchildren.models;

import java.io.IOException;
import java.util.Date;

import okhttp3.Request;
import okio.Buffer;

/**
 * Entity mapped to table "API_CALL_QUEUE".
 * A POST call that could not be sent, kept to be replayed later in the order it was added.
 */
public class ApiCallQueue {

    private Long id;
    private String url;
    private String params;
    /**
     * Time the call was queued; the DAO stores it as epoch milliseconds.
     */
    private Date added;

    public ApiCallQueue() {
    }

    public ApiCallQueue(Long id, String url, String params, Date added) {
        this.id = id;
        this.url = url;
        this.params = params;
        this.added = added;
    }

    /**
     * Fills a new queue item; the id stays null so the database assigns it on insert.
     */
    public void loadAttributes(String url, String params) {
        setUrl(url);
        setParams(params);
        setAdded(new Date());
    }

    /**
     * Returns the request body as sent, e.g. "cmd=mark_read&id=4" for a form body.
     */
    public static String requestBodyToString(Request request) throws IOException {
        Buffer buffer = new Buffer();
        // A request without a body, such as a GET, has a null body() and throws here.
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }
}
