package com.google.android.gms.common.api;

/** Stand-in for Google Play services' ApiException: a status code, e.g. 12501 = sign-in cancelled. */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super("Status{statusCode=" + statusCode + "}");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return getMessage();
    }
}
