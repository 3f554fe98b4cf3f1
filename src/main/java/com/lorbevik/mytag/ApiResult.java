/*
 * Carries one request's outcome: the body text and a success flag, or the exception that was
 * caught.
 */
package com.lorbevik.mytag;

public class ApiResult {
    boolean success;
    String content;
    Exception error;

    ApiResult(String content, Exception error, boolean success) {
        this.content = content;
        this.error = error;
        this.success = success;
    }
}
