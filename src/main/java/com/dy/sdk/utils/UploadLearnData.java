/*
 * Periodically aggregates stored action records and posts them to a server, removing from the
 * store only the part that was sent once the server confirms it. A Timer calls uploadLearnData
 * with a token from GetParam. That method builds the payload via getUploadJson and snapshots the
 * raw store under the CollectActionTool.objs lock, then posts the payload. On a confirmed success
 * it strips the sent prefix from the collect file. Failures increment the static mFailTimes, and
 * once it exceeds 4 the whole store is cleared. getUploadJson groups records by key, summing total
 * cost and per-action costs.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.bean.ActionRecordBean;
import com.dy.sdk.bean.ActionRecordKey;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class UploadLearnData {
    /**
     * Count of consecutive failed uploads, shared by every timer and upload in the process; a
     * response with code 0 resets it to 0.
     */
    public static int mFailTimes = 0;

    /**
     * The first run is after delay ms, then every frequency ms. The token is fetched from gp on
     * each run, so a changed token is picked up. Each call creates its own Timer thread.
     */
    public static void doUploadDataTask(final Context context, final String url, final long delay, final long frequency, final GetParam gp) {
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer cancels itself only when the application context is null; otherwise it
                // keeps firing.
                if (context.getApplicationContext() != null) {
                    uploadLearnData(url, gp.getToken());
                } else {
                    mTimer.cancel();
                }
            }
        }, delay, frequency);
    }

    /**
     * Clears the whole store, unsent records included, on the fifth failure in a row (5 > 4) and
     * on every further failure until a success resets the count.
     */
    public static void clearIfNeed() {
        if (mFailTimes > 4) {
            CollectActionTool.clear();
        }
    }

    /**
     * A null payload (nothing stored, nothing parsed or an exception) or an empty token skips the
     * request without counting a failure.
     */
    public static void uploadLearnData(String url, String token) {
        String json;
        final String sent;
        // The store's text as sent, read under the lock its writes take, so a success drops
        // only that and keeps records stored since.
        synchronized (CollectActionTool.objs) {
            json = getUploadJson();
            // The raw store is only read when there is a payload to send; sent is the exact text
            // the payload was built from.
            sent = json == null ? null : CollectActionTool.readFile();
        }
        if (json == null) {
            L.info("uploadLearnData read data from file is null");
        } else {
            L.info("uploadLearnData read data from file not null :{}", json);
            try {
                if (TextUtils.isEmpty(token)) {
                    L.debug("uploadLearnData token is null");
                } else {
                    L.debug("uploadLearnData token is present");
                    // The aggregated JSON is the request body and the token goes as an argument.
                    // The callbacks run later, after more records may have been stored.
                    H.doPostDataNH(H.CTX, url, Args.A("token", token), json, new HCallback.HCacheCallback() {
                        @Override
                        public void onError(CBase c, String cache, Throwable err) throws Exception {
                            err.printStackTrace();
                            // A network error counts as a failure and may trigger the clear.
                            mFailTimes++;
                            clearIfNeed();
                            L.info("uploadLearnData onError: " + cache);
                        }

                        @Override
                        public void onSuccess(CBase c, HResp res, String data) throws Exception {
                            JSONObject object = new JSONObject(data);
                            try {
                                int code = object.getInt("code");
                                // Only code 0 counts as success and clears the records sent. Any
                                // other code keeps them and adds a failure.
                                if (code == 0) {
                                    mFailTimes = 0;
                                    synchronized (CollectActionTool.objs) {
                                        String now = CollectActionTool.readFile();
                                        // The file is re-read under the lock. Only if it still
                                        // begins with the sent text is that prefix removed. For
                                        // example, sent "AB" and now "ABC" leaves "C". If the
                                        // store was replaced meanwhile, nothing is removed.
                                        if (now.startsWith(sent)) {
                                            CollectActionTool.clear();
                                            // The remainder is written after clear, so the records
                                            // stored since the snapshot stay in the collect file.
                                            CFileTool.writeFile(CollectActionTool.getInstance().getCollectFile(), now.substring(sent.length()));
                                        }
                                    }
                                    L.info("uploadLearnData onSuccess code 0----: " + data);
                                } else {
                                    mFailTimes++;
                                    L.info("uploadLearnData success code  not  0---" + data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mFailTimes++;
                                L.info("uploadLearnData success with  catch Exception");
                            }
                            // Runs after every response, so a non-zero code or a caught exception
                            // that makes the fifth failure also clears the store.
                            clearIfNeed();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the stored JSON into ActionRecords and merges them into one ActionRecordBean per key.
     * Returns the serialized beans, or null when the parse gives nothing, no records exist or any
     * exception occurs.
     */
    public static String getUploadJson() {
        long start = System.currentTimeMillis();
        try {
            String json = CollectActionTool.getJsonNow();
            Type type = new TypeToken<ArrayList<ActionRecord>>() {
            }.getType();
            ArrayList<ActionRecord> ars = new Gson().fromJson(json, type);
            if (ars != null) {
                HashMap<ActionRecordKey, ActionRecordBean> datas = new HashMap<>();
                for (ActionRecord ar : ars) {
                    // The record itself is the map key, so records that are equal as
                    // ActionRecordKey share one bean, seeded from the first such record.
                    ActionRecordBean arb = datas.get(ar);
                    if (arb == null) {
                        arb = new ActionRecordBean(ar);
                        datas.put(ar, arb);
                    }
                    // Only legal total costs are summed; for example, two records costing 10 and
                    // 15 give used 25.
                    if (ar.isLegalTotalCost()) {
                        arb.setUsed(arb.getUsed() + ar.getTotalCost());
                    }
                    if (ar.isLegalAction()) {
                        Map<String, Map<String, Map<String, Object>>> userWrapper = arb.getUserWrapper();
                        if (userWrapper == null) {
                            userWrapper = new HashMap<>();
                            arb.setUserWrapper(userWrapper);
                        }
                        // Actions nest as action key, then action value, then an entry holding val
                        // and used. Repeated pairs sum their cost; for example, two records with
                        // the same key and value costing 3 and 4 give used 7.
                        Map<String, Map<String, Object>> map = userWrapper.get(ar.getActionKey());
                        if (map == null) {
                            map = new HashMap<>();
                            userWrapper.put(ar.getActionKey(), map);
                        }
                        Map<String, Object> target = map.get(ar.getActionValue());
                        if (target == null) {
                            target = new HashMap<>();
                            map.put(ar.getActionValue(), target);
                        }
                        target.put("val", ar.getActionValue());
                        // The cast holds because this loop is the only writer of "used" and always
                        // stores a boxed long.
                        Long before = (Long) target.get("used");
                        long total;
                        if (before != null) {
                            total = before + ar.getActionCost();
                        } else {
                            total = ar.getActionCost();
                        }
                        target.put("used", total);
                    }
                }
                // The second pass flattens each userWrapper into user: each action key maps to a
                // list of its entries, in HashMap iteration order.
                for (ActionRecordBean arb : datas.values()) {
                    Map<String, Map<String, Map<String, Object>>> userWrapper = arb.getUserWrapper();
                    if (userWrapper != null) {
                        Map<String, List<Map<String, Object>>> user = new HashMap<>();
                        arb.setUser(user);
                        for (Map.Entry<String, Map<String, Map<String, Object>>> entry : userWrapper.entrySet()) {
                            arb.getUser().put(entry.getKey(), new ArrayList<Map<String, Object>>(entry.getValue().values()));
                        }
                    }
                }
                // An empty map returns null so the caller skips the upload; otherwise the bean
                // collection is serialized with CollectActionTool's Gson.
                if (!datas.isEmpty()) {
                    L.debug("uploadLearnData get upload json success and cost : {}", (System.currentTimeMillis() - start));
                    return CollectActionTool.getGson().toJson(datas.values());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.debug("uploadLearnData get upload json fail and cost : {}", (System.currentTimeMillis() - start));

        return null;
    }

    /**
     * Queried on every timer run for the upload token.
     */
    public interface GetParam {
        public String getToken();
    }

}
