/*
 * Holds one user's data for a card: id, avatar, nickname, age, picture and like counts, distance,
 * constellation and gender. Accessors read and assign the fields directly with no checks.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 探索页的卡片：附近的一个用户
 */
public class SwipeCardBean {
    private String UserId;
    private String HeadImg;
    private String PetName;
    /**
     * Age is an int here, while UserInfo stores it as a String.
     */
    private int Age;
    private int PicNum;
    private int LikeNum;
    private double District;// 距离，公里
    /**
     * Constellation and Gender are stored as numeric codes, not names.
     */
    private int Constellation;
    private int Gender;

    public String getUserId() {return UserId;}
    public void setUserId(String userId) {UserId = userId;}
    public String getHeadImg() {return HeadImg;}
    public void setHeadImg(String headImg) {HeadImg = headImg;}
    public String getPetName() {return PetName;}
    public void setPetName(String petName) {PetName = petName;}
    public int getAge() {return Age;}
    public void setAge(int age) {Age = age;}
    public int getPicNum() {return PicNum;}
    public void setPicNum(int picNum) {PicNum = picNum;}
    public int getLikeNum() {return LikeNum;}
    public void setLikeNum(int likeNum) {LikeNum = likeNum;}
    public double getDistrict() {return District;}
    public void setDistrict(double district) {District = district;}
    public int getConstellation() {return Constellation;}
    public void setConstellation(int constellation) {Constellation = constellation;}
    public int getGender() {return Gender;}
    public void setGender(int gender) {Gender = gender;}
}
