/*
 * A timing record for one key, host and uid. It holds either a total cost or a single action,
 * given as key, value and cost. The two isLegal checks tell whether each part was filled in.
 * toString writes the record as JSON through the shared Gson, inherited fields included.
 */
package com.dy.sdk.bean;

import android.text.TextUtils;

import com.dy.sdk.utils.CollectActionTool;

public class ActionRecord extends ActionRecordKey{
    private long totalCost;

    private String actionKey;
    private String actionValue;
    private long actionCost;

    public ActionRecord() {
    }

    public ActionRecord(String key, String host, String uid, long totalCost, Ext ext) {
        this.key = key;
        this.host = host;
        this.uid = uid;
        this.totalCost = totalCost;
        this.ext = ext;
    }

    public ActionRecord(String key, String host, String uid, long totalCost) {
        this.key = key;
        this.host = host;
        this.uid = uid;
        this.totalCost = totalCost;
    }

    /**
     * Fills the action fields like the constructor below; the cid argument is not stored in any
     * field.
     */
    public ActionRecord(String key, String host, String uid, String actionKey, String actionValue, long actionCost, String cid) {
        this.key = key;
        this.host = host;
        this.uid = uid;
        this.actionKey = actionKey;
        this.actionValue = actionValue;
        this.actionCost = actionCost;
    }

    public ActionRecord(String key, String host, String uid, String actionKey, String actionValue, long actionCost) {
        this.key = key;
        this.host = host;
        this.uid = uid;
        this.actionKey = actionKey;
        this.actionValue = actionValue;
        this.actionCost = actionCost;
    }

    /**
     * A total cost of 0 counts as not set.
     */
    public boolean isLegalTotalCost(){//是否合法的页面整耗时
        return totalCost != 0;
    }
    //action耗时有值则证明值有效
    public boolean isLegalAction(){
        // An action counts only when its key and value are non-empty and its cost is non-zero.
        return !(TextUtils.isEmpty(actionKey) || TextUtils.isEmpty(actionValue) || actionCost == 0);
    }

    @Override
    public String toString() {
        // Gson writes declared fields of the whole class chain, so key, host, uid and ext appear
        // next to the costs.
        return CollectActionTool.getGson().toJson(this);
    }


    public long getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public String getActionKey() {
        return actionKey;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public long getActionCost() {
        return actionCost;
    }

    public void setActionCost(long actionCost) {
        this.actionCost = actionCost;
    }
}
