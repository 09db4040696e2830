/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.net.http;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Request arguments: name and value pairs (Args.A, chained), or a JSON object under a key (Args.J).
 * The chained A is an instance method of Pairs; the static A below is the interface's own and is
 * not inherited, so the two do not clash.
 */
public interface Args {

    static Pairs A(String key, Object value) {
        return new Pairs().A(key, value);
    }

    static Json J(String key, JSONObject value) {
        return new Json(key, value);
    }

    class Pairs implements Args {
        private final List<BasicNameValuePair> pairs = new ArrayList<>();

        public Pairs A(String key, Object value) {
            pairs.add(new BasicNameValuePair(key, value == null ? "" : String.valueOf(value)));
            return this;
        }

        /** The pairs, for a query string or a form body. */
        public List<BasicNameValuePair> pairs() {
            return pairs;
        }
    }

    class Json implements Args {
        private final JSONObject body = new JSONObject();

        Json(String key, JSONObject value) {
            try {
                body.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** The JSON body to post. */
        public String json() {
            return body.toString();
        }
    }
}
