/*
 * Carries a user's profile data together with IMAccid and IMToken strings and a SelectCount, all
 * as plain fields behind unchecked getters and setters. Gender, Age, Height and Constellation are
 * bare ints, so any range rule for them lives with whoever fills the object.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

/**
 * Unlike AddressItem this class does not implement Serializable, so Java serialization of an
 * instance fails with NotSerializableException.
 */
public class AudioBean {
    private String UserId;
    private String PetName;
    private String IMAccid;
    private String IMToken;
    private Date AddTime;
    private int Gender;
    private int Age;
    private int Height;
    private int Constellation;

//受邀的个数
    private int SelectCount;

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

    public String getIMAccid() {
        return IMAccid;
    }
    public void setIMAccid(String IMAccid) {
        this.IMAccid = IMAccid;
    }
    public String getIMToken() {
        return IMToken;
    }
    public void setIMToken(String IMToken) {
        this.IMToken = IMToken;
    }


    /**
     * getAddTime hands back the stored Date itself, so mutating the returned value changes this
     * object too.
     */
    public Date getAddTime() {return AddTime; }
    public void setAddTime(Date addTime) {AddTime = addTime;}
    public int getAge() {return Age;}
    public void setAge(int age) {
        Age = age;
    }
    public int getConstellation() {
        return Constellation;
    }
    public void setConstellation(int constellation) {
        Constellation = constellation;
    }
    public int getHeight() {return Height;}
    public void setHeight(int height) {Height = height;}
    public int getGender() {
        return Gender;
    }
    public void setGender(int gender) {
        Gender = gender;
    }
    public int getSelectCount() {
        return SelectCount;
    }
    public void setSelectCount(int selectCount) {
        SelectCount = selectCount;
    }
}
