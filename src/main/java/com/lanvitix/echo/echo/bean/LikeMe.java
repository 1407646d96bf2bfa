/*
 * Holds one entry of a UserId with PetName, HeadImg and CreateTime, each behind a plain getter and
 * setter; it is not Serializable.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

public class LikeMe {
    private String UserId;
    private String PetName;
    private String HeadImg;
    private Date CreateTime;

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

    /**
     * Returns the stored Date reference, so the caller shares it with this object.
     */
    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }
}
