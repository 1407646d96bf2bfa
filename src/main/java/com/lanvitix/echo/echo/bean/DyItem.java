/*
 * Models one feed entry: PetName, Age, Gender and HeadImg, the main post as a Dyna, lists of Topic
 * and User entries, and the int flags IsMake, ReadState and IsPraise. Topic, User and Dyna are
 * non-static inner classes, so each instance is bound to the DyItem that created it, and
 * serializing any of them also writes that DyItem. Fields are declared in scattered places,
 * interleaved with the nested classes, but each has exactly one getter and setter pair.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DyItem implements Serializable {

    /**
     * IsMake, like ReadState and IsPraise, is a bare int; nothing here restricts it to particular
     * values.
     */
    private int IsMake;
    /**
     * Both lists are stored and returned as the very objects passed in, so a null or a shared list
     * flows straight through to callers.
     */
    private List<Topic>DynamicTopic;
    private List<User> DynamicUser;

    public int getIsMake() {
        return IsMake;
    }

    public void setIsMake(int isMake) {
        IsMake = isMake;
    }

    public List<Topic> getDynamicTopic() {
        return DynamicTopic;
    }

    public void setDynamicTopic(List<Topic> dynamicTopic) {
        DynamicTopic = dynamicTopic;
    }

    public List<User> getDynamicUser() {
        return DynamicUser;
    }

    public void setDynamicUser(List<User> dynamicUser) {
        DynamicUser = dynamicUser;
    }

    /**
     * ReadState is declared further down the class, after the nested Topic and User types; Java
     * allows a method to use a field declared later.
     */
    public int getReadState() {
        return ReadState;
    }

    public void setReadState(int readState) {
        ReadState = readState;
    }


    /**
     * Being an inner class, a Topic can only be created through an existing DyItem, for example
     * item.new Topic(), and it keeps a hidden reference to that item.
     */
    public class Topic implements Serializable{
        private int TopicId;
        private String TopicTitle //话题内容
                ;
        private String Img;
        private int TopicNum;

        public int getTopicId() {
            return TopicId;
        }

        public void setTopicId(int topicId) {
            TopicId = topicId;
        }

        public String getTopicTitle() {
            return TopicTitle;
        }

        public void setTopicTitle(String topicTitle) {
            TopicTitle = topicTitle;
        }

        public String getImg() {
            return Img;
        }

        public void setImg(String img) {
            Img = img;
        }

        public int getTopicNum() {
            return TopicNum;
        }

        public void setTopicNum(int topicNum) {
            TopicNum = topicNum;
        }
    }
    /**
     * User repeats PetName, HeadImg, Gender and Age from the outer class, but these are separate
     * fields, so setting one copy never updates the other.
     */
    public class User implements Serializable{
        private String UserId;
        private String PetName;
        private String HeadImg;
        private int Gender ;
        private int Age;
        /**
         * Distance is a double defaulting to 0.0; no unit or range is fixed here.
         */
        private double Distance;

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

        public int getAge() {
            return Age;
        }

        public void setAge(int age) {
            Age = age;
        }

        public double getDistance() {
            return Distance;
        }

        public void setDistance(double distance) {
            Distance = distance;
        }
    }








    /**
     * 是否有未读评论
     */
    private int ReadState;
    /**
     * 是否已赞
     */
    private int IsPraise;

    public int getIsPraise() {return IsPraise;}

    public void setIsPraise(int isPraise) {IsPraise = isPraise;}

    /**
     * 昵称
     */
    private String PetName;
    /**
     * 年龄
     */
    private int Age;
    /**
     * 性别
     */
    private int Gender;
    /**
     * 头像
     */
    private String HeadImg;
    /**
     * 主动态
     */
    private Dyna Dynamic;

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

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public Dyna getDynamic() {
        return Dynamic;
    }

    public void setDynamic(Dyna dynamic) {
        Dynamic = dynamic;
    }

    /**
     * Dyna holds the main post; like Topic and User it needs an enclosing DyItem to be
     * constructed.
     */
    public class Dyna implements Serializable{
        private int Id;
        private String  UserId; //动态主人id
        private String  Description; //说明
        /**
         * Files is a single String here, not a list like HtItem.Files.
         */
        private String Files; //文件
        private Date CreateTime; //创建时间
        /**
         * The field is lowercase type, but its accessors getType and setType follow the same
         * naming as the capitalised fields.
         */
        private int type; //动态类型
        private int PraiseNum;
        private int CommentNum;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPraiseNum() {return PraiseNum; }

        public void setPraiseNum(int praiseNum) { PraiseNum = praiseNum; }

        public int getCommentNum() {return CommentNum;}

        public void setCommentNum(int commentNum) {CommentNum = commentNum;}

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getFiles() {
            return Files;
        }

        public void setFiles(String files) {
            Files = files;
        }

        public Date getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(Date createTime) {
            CreateTime = createTime;
        }

    }
}
