/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http;

import org.apache.http.entity.ContentType;

import java.io.InputStream;

/** One file part of a multipart upload: its field, file name, content type and data. */
public class PIS {
    public final String field;
    public final String fileName;
    public final InputStream in;
    public final long length;
    private ContentType ct = ContentType.APPLICATION_OCTET_STREAM;

    public PIS(String field, String fileName, InputStream in, long length) {
        this.field = field;
        this.fileName = fileName;
        this.in = in;
        this.length = length;
    }

    public void setCt(ContentType ct) {
        this.ct = ct;
    }

    public ContentType getCt() {
        return ct;
    }
}
