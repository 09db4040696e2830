/*
 * Gets a signed video URL in two steps: it fetches temporary storage credentials for a file id,
 * then uses them to presign an Alibaba Cloud OSS object URL. getVideoUrl builds the credential
 * request, and HCall handles the reply, reporting to the caller's OnCallUrl, which may be null.
 * Every failure path, from network errors and empty bodies to bad codes and exceptions, calls
 * onError.
 */
package com.dy.sdk.utils;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.dy.sdk.bean.Credentials;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class VideoUrlHelper {

    public interface OnCallUrl {
        void onSuccess(String url);

        void onError();
    }

    /**
     * Asynchronous: this returns at once and the result arrives through HCall.
     */
    public static void getVideoUrl(String token, String fid, VideoUrlHelper.OnCallUrl onCallUrl) {
        String url = CConfigUtil.getVideoSTS(fid, token);
        H.doGet(url, new HCall(onCallUrl));
    }


    static class HCall extends HCallback.HCacheCallback {
        VideoUrlHelper.OnCallUrl onCallUrl;

        HCall(VideoUrlHelper.OnCallUrl onCallUrl) {
            this.onCallUrl = onCallUrl;
        }

        @Override
        public void onError(CBase cBase, String cache, Throwable throwable) throws Exception {
            if (onCallUrl != null) {
                onCallUrl.onError();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            // An empty body is treated as an error, not parsed.
            if (TextUtils.isEmpty(data)) {
                if (onCallUrl != null) {
                    onCallUrl.onError();
                }
            } else {
                try {
                    Credentials c = GsonUtil.fromJson(data, Credentials.class);
                    // Requires code 0 and non-null credentials; anything else throws into the
                    // catch below, which reports onError.
                    if (c != null && c.getCode() == 0
                            && c.getData() != null
                            && c.getData().getCredentials() != null) {
                        Credentials.DataBean.Infoes info = c.getData().getInfoes();
                        // Missing endpoint info is replaced by an empty object so its getters can
                        // be called.
                        if (info == null) info = new Credentials.DataBean.Infoes();
                        String accessKeyId = c.getData().getCredentials().getAccessKeyId();
                        String token = c.getData().getCredentials().getSecurityToken();
                        String key = c.getData().getCredentials().getAccessKeySecret();
                        // The endpoint is the concatenation of protocol, location, a dot and
                        // domain; the STS key pair and token sign the request.
                        OSSClient oss = new OSSClient(H.CTX, info.getProtocol() + info.getLocatin() + "." + info.getDomain(), new OSSStsTokenCredentialProvider(accessKeyId, key, token));
                        // The expiry is 30 * 60 = 1800 seconds, so the URL stays valid for 30
                        // minutes.
                        String url = oss.presignConstrainedObjectURL(info.getBucket(), info.getObject(), 30 * 60L);
                        if (onCallUrl != null) {
                            onCallUrl.onSuccess(url);
                        }
                    } else {
                        throw new RuntimeException("load data error");
                    }
                } catch (Exception e) {
                    // Any parse, endpoint or signing exception reaches here and is reported as an
                    // error.
                    if (onCallUrl != null) {
                        onCallUrl.onError();
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
