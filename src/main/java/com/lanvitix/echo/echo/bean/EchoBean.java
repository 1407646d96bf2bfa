/*
 * Describes one meeting listing: PetName, Age, HeadImg and Gender, a Distance, an AppointCount and
 * a ReadState, with the meeting details nested in a Meet. Meet is a non-static inner class, so it
 * can only be created through an existing EchoBean, and its fields are independent of the outer
 * ones even where names repeat, such as Gender. All accessors just read or write their field, and
 * neither class implements Serializable.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

public class EchoBean {
    /**
     * ReadState is a plain int flag defaulting to 0; no other field or method in this class
     * depends on it.
     */
    private int ReadState;

    public int getReadState() {
        return ReadState;
    }

    public void setReadState(int readState) {
        ReadState = readState;
    }

    /**
     * getDistance and setDistance sit above the Distance field they use, which Java permits inside
     * a class.
     */
    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    private double Distance;
    private String PetName;
    private int Age;
    private String HeadImg;
    private int Gender;
    /**
     * AppointCount is a bare int; nothing here updates it when the nested Meet changes.
     */
    private int AppointCount;
    /**
     * Meeting stays null until setMeeting is called, so getMeeting must be checked before reading
     * its fields.
     */
    private Meet Meeting;

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public int getAppointCount() {
        return AppointCount;
    }

    public void setAppointCount(int appointCount) {
        AppointCount = appointCount;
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

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public Meet getMeeting() {
        return Meeting;
    }

    public void setMeeting(Meet meeting) {
        Meeting = meeting;
    }

    public class Meet{
        private int Id;
        private int Gender;
        /**
         * Payment, Gender and MeetingType are ints with no allowed values fixed in this class.
         */
        private int Payment;
        private String Picture;
        private String UserId;
        private String Title;
        private String Address;
        /**
         * XAxis and YAxis are stored as doubles and returned unchanged; this class does no
         * coordinate conversion or validation.
         */
        private double XAxis;
        private double YAxis;
        /**
         * MeetingTime and CreateTime are separate Dates, each returned as the stored reference
         * rather than a copy.
         */
        private Date MeetingTime;
        private String Claim;
        private String Description;//备注
        private int MeetingType;//会面类型
        private Date CreateTime;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getGender() {
            return Gender;
        }

        public void setGender(int gender) {
            Gender = gender;
        }

        public int getPayment() {
            return Payment;
        }

        public void setPayment(int payment) {
            Payment = payment;
        }

        public String getPicture() {
            return Picture;
        }

        public void setPicture(String picture) {
            Picture = picture;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getClaim() {
            return Claim;
        }

        public void setClaim(String claim) {
            Claim = claim;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public int getMeetingType() {
            return MeetingType;
        }

        public void setMeetingType(int meetingType) {
            MeetingType = meetingType;
        }

        /**
         * The setter parameter shares the field's name, so this.XAxis is needed to assign the
         * field instead of the parameter.
         */
        public double getXAxis() {
            return XAxis;
        }

        public void setXAxis(double XAxis) {
            this.XAxis = XAxis;
        }

        public double getYAxis() {
            return YAxis;
        }

        public void setYAxis(double YAxis) {
            this.YAxis = YAxis;
        }

        public Date getMeetingTime() {
            return MeetingTime;
        }

        public void setMeetingTime(Date meetingTime) {
            MeetingTime = meetingTime;
        }

        public Date getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(Date createTime) {
            CreateTime = createTime;
        }

    }

}
