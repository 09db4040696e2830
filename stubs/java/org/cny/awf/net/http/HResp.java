/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http;

/** The answer to a request: its HTTP status, content type and body. */
public class HResp {
    public final int statusCode;
    public final String contentType;
    public final byte[] body;

    public HResp(int statusCode, String contentType, byte[] body) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public String toString() {
        return "HTTP " + statusCode + " " + contentType + " (" + body.length + " bytes)";
    }
}
