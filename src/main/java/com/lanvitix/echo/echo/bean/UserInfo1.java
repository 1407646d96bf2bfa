/*
 * A smaller Serializable user profile with seven fields: id, nickname, avatar, gender, age, height
 * and constellation. Each field has the same name and type as in UserInfo, with Age and Height as
 * Strings and Gender and Constellation as ints, so values copy across field by field with no
 * conversion.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;

/**
 * 修改资料（EditUserInfo、UserInfoSave）返回的用户资料
 */
public class UserInfo1 implements Serializable {
    private String UserId;
    private String PetName;
    private String HeadImg;
    /**
     * Gender and Constellation start at 0 when never set.
     */
    private int Gender;
    private String Age;
    private String Height;
    private int Constellation;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getPetName() {
        return PetName;
    }

    public void setPetName(String petName) {
        PetName = petName;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public int getConstellation() {
        return Constellation;
    }

    public void setConstellation(int constellation) {
        Constellation = constellation;
    }
}
