/*
 * Serializable order description with a string key constant. Each constructor copies display data
 * from a myExamBean into a fresh ExamInfo, and the album constructor also records the item count.
 */
package com.dy.aikexue.beans;

import com.dy.aikexue.Utils.Utils;

import java.io.Serializable;

public class ExamOrderBean implements Serializable {

    public final static String INTENT_DATA_KEY = "exam_order_data";
    /**
     * Inner non-static class, so each ExamInfo holds a reference to its ExamOrderBean. count and
     * price start at -1 and stay there unless something sets them.
     */
    public class ExamInfo implements Serializable{
        public String title = "";
        public int count = -1;
        public String fileSize = "";
        public String image = "";
        public float price = -1;
        public float favor = 0;
    }

    //用户信息
    public String host;
    public String eid;
    public int cid;
    public int payType;
    public String redirect; //支付完成后跳转地址
    public String return_url; //支付完成后跳转地址

    public String token = "";
    //订单信息
    public String ono = "";


    /**
     * Non-null after either constructor, because both constructors call initValue.
     */
    public ExamInfo eInfo = null;

    public boolean isExamPackage = false;


    //专辑订单
    public ExamOrderBean(String eid,int count,myExamBean dataBean ){
        initValue(eid,dataBean);
        //专辑
        eInfo.count = count;
    }

    //实验订单
    public ExamOrderBean(String eid,myExamBean dataBean ){
        initValue(eid,dataBean);
    }

    /**
     * dataBean must be non-null. eInfo is replaced on each call, and count is left at -1 here;
     * only the album constructor overwrites it afterwards.
     */
    private void initValue(String eid,myExamBean dataBean){
        this.eid = eid;
        eInfo = new ExamInfo();
        eInfo.title = dataBean.Title;
        // Size goes through Utils.changeSizeToMB, so fileSize holds that call's string result, not
        // the raw size.
        eInfo.fileSize = Utils.changeSizeToMB(dataBean.Size);
        eInfo.image = dataBean.Image;
        eInfo.favor = dataBean.Favor;
        eInfo.price = dataBean.Price;
    }
}
