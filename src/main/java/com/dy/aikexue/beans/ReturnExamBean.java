/*
 * Exam or album list item that appears in both of GetExamBean's lists. Fields are package-private
 * and read through getters; setPrice is the one setter, so price is the only value other packages
 * can change after creation.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class ReturnExamBean extends CRes.BaseRes<ReturnExamBean> {

    String _id;
    String desc;
    int createTime;
    String type;
    List<String> examIds;
    List<String> tags;
    /**
     * size and examCount start at 0, so their getters return 0 when nothing else was assigned.
     */
    int size = 0;
    int examCount = 0;
    String image;
    float favor;
    float price;
    /**
     * realPrice is kept apart from price: getPrice and getRealPrice return them independently, and
     * setPrice changes only price.
     */
    float realPrice;

    String status;
    String title;
    VersionType version;
    String abbrTitle;

    /**
     * The anonymous TypeToken subclasses keep CRes<ReturnExamBean> and its list form at runtime,
     * which generic erasure would otherwise drop.
     */
    @Override
    public TypeToken<CRes<ReturnExamBean>> createToken() {
        return new TypeToken<CRes<ReturnExamBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<ReturnExamBean>>> createTokenL() {
        return new TypeToken<CRes<List<ReturnExamBean>>>() {
        };
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String get_id() {
        return _id;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public float getPrice() {
        return price;
    }

    public float getRealPrice() {
        return realPrice;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the stored list itself, which is null if never set. Changes a caller makes to it
     * show up in this bean.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getExamCount() {
        return examCount;
    }

    /**
     * Same as getTags: the returned list is the bean's own reference, or null.
     */
    public List<String> getExamIds() {
        return examIds;
    }

    public float getFavor() {
        return favor;
    }

    public String getStatus() {
        return status;
    }

    public VersionType getVersion() {
        return version;
    }

    public String getAbbrTitle() {
        return abbrTitle;
    }
}
