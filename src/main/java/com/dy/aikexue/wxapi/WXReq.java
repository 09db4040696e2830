/*
 * Gson fills the fields by their JSON key names, with the key "package" mapped through
 * @SerializedName because package is a Java keyword. getWXPayReq copies each field unchanged into
 * the matching field of a WeChat SDK PayReq.
 */
package com.dy.aikexue.wxapi;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付参数，由服务端下单返回的 weixin_a (JSON) 解析而来，字段名即 JSON 的键。
 */
public class WXReq {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;

    /**
     * 转成发给微信的支付请求
     */
    public BaseReq getWXPayReq() {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        return req;
    }
}
