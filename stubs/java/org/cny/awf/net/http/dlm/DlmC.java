/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http.dlm;

/** One download of the download manager: its id and its remote URL. */
public class DlmC {
    public String id;
    private final String url;

    public DlmC(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return id + " " + url;
    }
}
