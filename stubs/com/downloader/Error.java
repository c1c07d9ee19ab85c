/*
 * Stand-in for PRDownloader's error (com.downloader.Error): what made a download fail.
 */
package com.downloader;

public class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
