/*
 * Holds one contact entry: IMAccid, UserId, PetName, HeadImg and Mobile strings plus the
 * FriendDate, each behind an unchecked getter and setter. It is not Serializable.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

public class Friend {
    private String IMAccid;
    private String UserId;
    private String PetName;
    private String HeadImg;
    private String Mobile;
    private Date FriendDate;

    public String getIMAccid() {
        return IMAccid;
    }

    public void setIMAccid(String IMAccid) {
        this.IMAccid = IMAccid;
    }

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

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Returns the stored FriendDate reference, so changing the returned Date alters this entry; it
     * is null until setFriendDate runs.
     */
    public Date getFriendDate() {
        return FriendDate;
    }

    public void setFriendDate(Date friendDate) {
        FriendDate = friendDate;
    }
}
