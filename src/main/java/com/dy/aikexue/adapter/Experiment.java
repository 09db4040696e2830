/*
 * Holds one experiment row of the package screen. The constructor sets the fields, and getters
 * read them.
 */
package com.dy.aikexue.adapter;

import android.net.Uri;

/**
 * 学习包里的一个实验：ExpPackageAdapter 的一行。
 * The state is the row's button: "1" update, "2" open, "3" buy, "10" none. Price and faver stay 0:
 * the package screen gives none, as it makes no "3" rows.
 */
public class Experiment {
    public String id;
    private String classId;//实验缩写，cocos 实验的 id
    private Uri imageResourceUri;
    private String expName;
    private String expIntro;
    private int expSize;
    /**
     * Compared as a string, so its values are the text codes "1", "2", "3" and "10".
     */
    private String state;
    private float price;
    private float faver;

    /**
     * Argument order differs from field order: classId comes before id.
     */
    public Experiment(String classId, String id, Uri imageResourceUri, String expName, String expIntro, int expSize, String state) {
        this.classId = classId;
        this.id = id;
        this.imageResourceUri = imageResourceUri;
        this.expName = expName;
        this.expIntro = expIntro;
        this.expSize = expSize;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getClassId() {
        return classId;
    }

    public Uri getImageResourceUri() {
        return imageResourceUri;
    }

    public String getExpName() {
        return expName;
    }

    public String getExpIntro() {
        return expIntro;
    }

    public int getExpSize() {
        return expSize;
    }

    public String getState() {
        return state;
    }

    public float getPrice() {
        return price;
    }

    public float getFaver() {
        return faver;
    }
}
