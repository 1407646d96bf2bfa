/*
 * Holds one image entry for a UserId: its Id, ImageUrl, an OrderNum and the IsGif and IsFirst
 * ints, each behind a plain getter and setter. It implements Serializable, so all six fields go
 * through standard Java serialization.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;

public class HeadImg implements Serializable {
    private int Id;
    private int OrderNum;
    private String ImageUrl ;
    /**
     * IsGif and IsFirst are plain ints; nothing here limits them to particular values.
     */
    private int IsGif;
    private int IsFirst;
    private String UserId;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public int getIsGif() {
        return IsGif;
    }

    public void setIsGif(int isGif) {
        IsGif = isGif;
    }

    public int getIsFirst() {
        return IsFirst;
    }

    public void setIsFirst(int isFirst) {
        IsFirst = isFirst;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
