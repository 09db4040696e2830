/*
 * Identifies a record by key, host and uid, with an optional Ext that holds a type string.
 * Equality and hash use only those three strings, so two keys with different ext values still
 * match.
 */
package com.dy.sdk.bean;

public class ActionRecordKey{
    public String key;
    public String host;//模块
    public String uid;//唯一ID

    //扩展使用
    public Ext ext;

    public ActionRecordKey() {
    }

    public ActionRecordKey(String key, String host, String uid) {
        this.key = key;
        this.host = host;
        this.uid = uid;

    }

    /**
     * Copies the three strings and shares the same Ext object rather than copying it.
     */
    public ActionRecordKey(ActionRecordKey ark) {
        this.key = ark.key;
        this.host = ark.host;
        this.uid = ark.uid;
        this.ext = ark.ext;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so an ActionRecordKey and an ActionRecord subclass with the
        // same fields are not equal.
        if (o == null || getClass() != o.getClass()) return false;

        ActionRecordKey that = (ActionRecordKey) o;

        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        return uid != null ? uid.equals(that.uid) : that.uid == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, with null counting as 0, so equal keys
        // always hash alike.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        return result;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ActionRecordKey{" +
                "key='" + key + '\'' +
                ", host='" + host + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    /**
     * Extra data attached to a key, holding only a type string.
     */
    public static class Ext{
        String type;

        public Ext() {
        }

        public Ext(String type) {
            this.type = type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
