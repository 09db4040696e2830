/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http;

/** The answer to a request: its body. */
public class HResp {
    public final byte[] body;

    public HResp(byte[] body) {
        this.body = body;
    }
}
