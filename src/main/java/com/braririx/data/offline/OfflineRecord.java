/*
 * Pairs a queued request file with the WebServiceRequest parsed from it. Callers can send the
 * request and then pass the same record back to OfflineDataManager to remove or ignore its file.
 */
package com.braririx.data.offline;

import com.braririx.data.WebServiceRequest;

import java.io.File;

public class OfflineRecord {
    private File file;
    private WebServiceRequest request;

    public OfflineRecord(File file, WebServiceRequest request) {
        this.file = file;
        this.request = request;
    }

    public File getFile() {
        return file;
    }

    public WebServiceRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        // Gives the method name and the file path, separated by a colon.
        return String.format("%1$s:%2$s", getRequest().getMethod(), getFile());
    }
}
