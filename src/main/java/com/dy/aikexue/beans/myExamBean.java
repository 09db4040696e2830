/*
 * Plain model of an exam or learning package as shown in lists, with public fields that callers
 * read and write directly. Each constructor fills only some fields and leaves the rest at null, 0
 * or false, so which fields are valid depends on the constructor used. The two-argument one
 * carries just id and version, which is how MyExamDao builds it. getCreateTime turns the stored
 * createTime into text.
 */
package com.dy.aikexue.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 这是该应用的模型对象
 */
public class myExamBean {
    public String Num;     //编号
    public String Title; //名称
    public String Desc; //描述
    public float RealPrice; //现价
    public int Size;        //大小
    public String Image;//图片
    public String Stage;//app当前状态（下载、更新、已下载等）
    public String Speed;    //下载速度
    public float Favor;    //评分
    public float Price;    //原价
    public String Id;
    public String type;
    public int version;
    public boolean  IsLearnPack=false;

    /**
     * These are the two type values named here; the type field is a free string, and nothing in
     * this class checks it against them.
     */
    public static final String Exam="exam";
    public static final String Package ="package";

    public String[] examIds;
    public String[] tags;
    public String[] screenshots;
    public String abbrTitle;
    public long createTime;

    /**
     * Stage holds one of these five codes as a string, not as an int.
     */
    public static final String StageDownload="0";//下载
    public static final String StageUpdate="1"; //更新
    public static final String StageOpen="2";//打开
    public static final String StageBuy="3"; //购买
    public static final String StagePause="4"; //暂停
    public myExamBean(String id,int Version)
    {
        Id=id;
        version=Version;
    }

    public myExamBean(String id, String image, float price, float realprice, String desc, int size, String num, String title, String stage, String speed,float favor,int Version,String Type,String abbrTitle) {
        Id = id;
        Image =image;
        Price=price;
        Desc=desc;
        Size = size;
        Num = num;
        Title = title;
        Stage = stage;
        Speed=speed;
        Favor=favor;
        RealPrice=realprice;
        version=Version;
        type=Type;
        this.abbrTitle =abbrTitle;
    }

    public myExamBean(String id, String title, String desc, float price, int size, String image, String stage, String type,int version,boolean isLearnPack,String Num) {
        Id = id;
        Title = title;
        Image =image;
        Desc=desc;
        Price=price;
        Size = size;
        Stage = stage;

        this.type=type;
        this.version=version;
        IsLearnPack=isLearnPack;

        this.Num=Num;
    }

    public myExamBean(String id, String title, String desc, float price, int size, String image, String stage, String type,int version,boolean isLearnPack,String Num,String abbrTitle) {
        Id = id;
        Title = title;
        Image =image;
        Desc=desc;
        Price=price;
        Size = size;
        Stage = stage;

        this.type=type;
        this.version=version;
        IsLearnPack=isLearnPack;

        this.Num=Num;
        this.abbrTitle = abbrTitle;
        this.createTime = createTime;
    }

    public myExamBean(String Id,String Image,String Title,int size,float price,float favor){
        this.Id=Id;
        this.Image=Image;
        this.Price =price;
        this.Favor =favor;
        Size=size;
        this.Title=Title;

    }

    /**
     * Treats createTime as seconds since the epoch and multiplies it by 1000 for Date, in long
     * arithmetic so large values do not overflow int. For createTime 90 the Date is 90 000 ms past
     * the epoch, formatted in the device's default time zone, and the millisecond digits are
     * always .000. The text is also printed to standard output before it is returned.
     */
    public String getCreateTime() {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String d = sdf.format(new Date(createTime*1000));
        System.out.println(d);
        return d;
    }
}
