/*
 * A plain Serializable bean for one user. Every getter and setter reads or assigns its field
 * directly with no checks. Unset numbers stay 0 and unset strings stay null. Being Serializable
 * lets it be passed in Intent extras, but serializing it only works if the HeadImg elements in
 * HeadImgList are serializable too.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's row: the signed-in user's account from login and register, or a profile from GetUserInfo.
 */
public class UserInfo implements Serializable {
    /**
     * UserId is a string id, separate from the numeric Id below.
     */
    private String UserId;
    private String Mobile;
    /**
     * IMAccid and IMToken are kept as they arrive, with nothing here checking that they belong
     * together.
     */
    private String IMAccid;
    private String IMToken;
    private String PassWord;
    private String PetName;
    private String HeadImg;
    /**
     * Id is an int, so it reads as 0 when it was never set.
     */
    private int Id;
    /**
     * IsFriend is text, not a boolean, and callers compare the string.
     */
    private String IsFriend;
    /**
     * Distance is a double and defaults to 0.0.
     */
    private double Distance;
    private int Gender;
    /**
     * Age and Height are Strings here, while Gender and Constellation are ints, so numeric use
     * needs parsing.
     */
    private String Age;
    private int Constellation;
    private String Height;
    private String AboutMe;
    private String Signature;
    /**
     * The home Province and City are separate from ActivityProvince and ActivityCity, and each
     * pair is set on its own.
     */
    private String Province;
    private String City;
    private String ActivityProvince;
    private String ActivityCity;
    private String Job;
    /**
     * HobbieList and TagList are each one string. Nothing here splits them, so any separator
     * format is left to callers.
     */
    private String HobbieList;
    private String TagList;
    /**
     * Unlike the two string lists above, HeadImgList is a typed list of HeadImg objects, and it
     * stays null until set.
     */
    private List<HeadImg> HeadImgList;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getIMAccid() {
        return IMAccid;
    }

    public void setIMAccid(String iMAccid) {
        IMAccid = iMAccid;
    }

    public String getIMToken() {
        return IMToken;
    }

    public void setIMToken(String iMToken) {
        IMToken = iMToken;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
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

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getIsFriend() {
        return IsFriend;
    }

    public void setIsFriend(String isFriend) {
        IsFriend = isFriend;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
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

    public int getConstellation() {
        return Constellation;
    }

    public void setConstellation(int constellation) {
        Constellation = constellation;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getAboutMe() {
        return AboutMe;
    }

    public void setAboutMe(String aboutMe) {
        AboutMe = aboutMe;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getActivityProvince() {
        return ActivityProvince;
    }

    public void setActivityProvince(String activityProvince) {
        ActivityProvince = activityProvince;
    }

    public String getActivityCity() {
        return ActivityCity;
    }

    public void setActivityCity(String activityCity) {
        ActivityCity = activityCity;
    }

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public String getHobbieList() {
        return HobbieList;
    }

    public void setHobbieList(String hobbieList) {
        HobbieList = hobbieList;
    }

    public String getTagList() {
        return TagList;
    }

    public void setTagList(String tagList) {
        TagList = tagList;
    }

    public List<HeadImg> getHeadImgList() {
        return HeadImgList;
    }

    /**
     * The caller's list is stored by reference, not copied.
     */
    public void setHeadImgList(List<HeadImg> headImgList) {
        HeadImgList = headImgList;
    }
}
