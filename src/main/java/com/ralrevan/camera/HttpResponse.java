package com.ralrevan.camera;

/**
 * Status and body of one HTTP call made through HttpClientBuilder.
 */
class HttpResponse {
    final int code;
    final String body;

    HttpResponse(final int code, final String body) {
        this.code = code;
        this.body = body;
    }
}
