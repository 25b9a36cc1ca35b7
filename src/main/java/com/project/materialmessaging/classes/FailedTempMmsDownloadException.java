package com.project.materialmessaging.classes;

/**
 * Class that can be thrown when a temp MMS message fails to download
 */
public class FailedTempMmsDownloadException extends Exception {

    /**
     * The message should describe the reason the download failed.
     */
    public FailedTempMmsDownloadException(String message) {
        super(message);
    }

}
