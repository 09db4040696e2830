/*
 * Record that carries, besides key, host, uid and ext, a hash, a used count and a per-user map of
 * entry lists. It converts to JSON through the shared Gson.
 */
package com.dy.sdk.bean;

import com.dy.sdk.utils.CollectActionTool;

import java.util.List;
import java.util.Map;

public class ActionRecordBean extends ActionRecordKey{
    private Object hash;
    private long used;
    private Map<String,List<Map<String,Object>>> user;
    /**
     * Gson skips transient fields, so this map never shows up in the JSON from toString, while
     * user does.
     */
    private transient Map<String,Map<String,Map<String,Object>>> userWrapper;

    /**
     * Copies key, host, uid and the ext reference from ark; the other fields start empty.
     */
    public ActionRecordBean(ActionRecordKey ark) {
        super(ark);
    }

    public Map<String, List<Map<String, Object>>> getUser() {
        return user;
    }

    public void setUser(Map<String, List<Map<String, Object>>> user) {
        this.user = user;
    }

    public Object getHash() {
        return hash;
    }

    public void setHash(Object hash) {
        this.hash = hash;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public Map<String, Map<String, Map<String, Object>>> getUserWrapper() {
        return userWrapper;
    }

    public void setUserWrapper(Map<String, Map<String, Map<String, Object>>> userWrapper) {
        this.userWrapper = userWrapper;
    }

    @Override
    public String toString() {
        return CollectActionTool.getGson().toJson(this);
    }

}
