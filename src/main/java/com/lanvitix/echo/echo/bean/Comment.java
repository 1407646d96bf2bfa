/*
 * Holds one comment tied to a meeting by the int MeetingId, with a UserId, the Content text and a
 * CreateTime, plus PetName and HeadImg display fields kept alongside. Every accessor just reads or
 * writes its field, so null and empty values pass through untouched.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

public class Comment {
    private int Id;
    private int MeetingId;
    private String UserId;
    private String Content;


    private Date CreateTime;
    private String PetName;
    private String HeadImg;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getMeetingId() {
        return MeetingId;
    }

    public void setMeetingId(int meetingId) {
        MeetingId = meetingId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getPetName() {
        return PetName;
    }

    public void setPetName(String petName) {
        PetName = petName;
    }

    /**
     * Returns the stored Date reference, not a copy, so callers that change it alter this comment.
     */
    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }
}
