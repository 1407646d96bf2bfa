/*
 * Extends EchoBean with an applicant count and a list of applicants. Each applicant is an
 * Appointment holding a user id, a friend flag, an IM account id, an avatar, a nickname and a
 * message. Setters assign straight to the fields with no checks.
 */
package com.lanvitix.echo.echo.bean;

import java.util.List;

/**
 * 约会详情（/Invite/MeetingDetail）：列表中的约会（EchoBean），加上申请人列表
 */
public class MeetDetail extends EchoBean {
    /**
     * The count is a field of its own and is not worked out from AppointmentList, so the two can
     * disagree.
     */
    private int AppointmentCount;
    /**
     * This is null until set, so callers must check it before iterating.
     */
    private List<Appointment> AppointmentList;

    public int getAppointmentCount() {
        return AppointmentCount;
    }

    public void setAppointmentCount(int appointmentCount) {
        AppointmentCount = appointmentCount;
    }

    public List<Appointment> getAppointmentList() {
        return AppointmentList;
    }

    public void setAppointmentList(List<Appointment> appointmentList) {
        AppointmentList = appointmentList;
    }

    /**
     * Being a static nested class, Appointment can be created without a MeetDetail instance.
     */
    public static class Appointment {
        private String UserId;
        /**
         * The friend flag is stored as a String, not a boolean, so callers compare the text.
         */
        private String IsFriend;
        private String IMAccid;
        private String HeadImg;
        private String PetName;
        private String Content;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getIsFriend() {
            return IsFriend;
        }

        public void setIsFriend(String isFriend) {
            IsFriend = isFriend;
        }

        public String getIMAccid() {
            return IMAccid;
        }

        public void setIMAccid(String IMAccid) {
            this.IMAccid = IMAccid;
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

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }
    }
}
