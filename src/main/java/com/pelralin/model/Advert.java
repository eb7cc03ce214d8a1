/*
 * Plain data holder for one advertisement. Each getter and setter returns or stores its field
 * unchanged, with no validation or defaults. The text fields describe the advert and its uploaded
 * picture's names, while the two BitmapDrawable fields hold loaded images in memory.
 */
package com.pelralin.model;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

/**
 * 广告使用的对象
 */
public class Advert implements Serializable {

    /**
     * Boxed Long, so it stays null until setId is called.
     */
    private Long id;

    private String advertName;// 广告名称

    private String advertContent;// 广告内容

    /**
     * Stored as given; nothing in this class loads it into titleImg or contentImg.
     */
    private String picUrl;// 广告图片地址

    /**
     * A String flag rather than a boolean; this class places no limit on its values.
     */
    private String isDisable;// 是否禁用

    private String fileName;//文件名

    private String titleImgOlderName;//上传时选择的文件名

    private String titleImgNewName;//重命名后的文件名

    /**
     * The setters keep the drawable reference they are given; no copy or decode happens here.
     */
    private BitmapDrawable titleImg;//标题栏内容

    private BitmapDrawable contentImg;//正文内容

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdvertName() {
        return advertName;
    }

    public void setAdvertName(String advertName) {
        this.advertName = advertName;
    }

    public String getAdvertContent() {
        return advertContent;
    }

    public void setAdvertContent(String advertContent) {
        this.advertContent = advertContent;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getIsDisable() {
        return isDisable;
    }

    public void setIsDisable(String isDisable) {
        this.isDisable = isDisable;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitleImgOlderName() {
        return titleImgOlderName;
    }

    public void setTitleImgOlderName(String titleImgOlderName) {
        this.titleImgOlderName = titleImgOlderName;
    }

    public String getTitleImgNewName() {
        return titleImgNewName;
    }

    public void setTitleImgNewName(String titleImgNewName) {
        this.titleImgNewName = titleImgNewName;
    }

    public BitmapDrawable getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(BitmapDrawable titleImg) {
        this.titleImg = titleImg;
    }

    public BitmapDrawable getContentImg() {
        return contentImg;
    }

    public void setContentImg(BitmapDrawable contentImg) {
        this.contentImg = contentImg;
    }
}
