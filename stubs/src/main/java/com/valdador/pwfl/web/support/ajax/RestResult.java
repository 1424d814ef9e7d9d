package com.valdador.pwfl.web.support.ajax;

/**
 * Stand-in for the workflow platform's AJAX answer (host of 013_esignature): success and an
 * optional message.
 */
public class RestResult {

    private final boolean success;
    private final String message;

    public RestResult(boolean success) {
        this(success, null);
    }

    public RestResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
