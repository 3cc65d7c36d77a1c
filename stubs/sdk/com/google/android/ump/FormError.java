// Stand-in for the Google User Messaging Platform class FormError: an error code and message.
// Never created, since consent never fails.
package com.google.android.ump;

public final class FormError {

    private final int errorCode;
    private final String message;

    private FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
