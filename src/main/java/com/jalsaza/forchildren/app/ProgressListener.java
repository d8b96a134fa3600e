/*
 * Receives byte progress: bytes read so far, total length, and completion.
 */
package com.jalsaza.forchildren.app;

public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
