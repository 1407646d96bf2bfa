/*
 * Pairs one answer to a topic, held in the nested Answer, with the PetName and HeadImg strings
 * shown next to it. Answer stores its own Id, the TopicId it points to, a UserId, the
 * AnswerContent, Files as one String, an int Num and a CreateTime. Both classes implement
 * Serializable and expose every field through plain getters and setters.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;
import java.util.Date;

public class HtListItem implements Serializable {
    private Answer TopicAnswer;
    private String PetName;
    private String HeadImg;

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
    public Answer getTopicAnswer() {
        return TopicAnswer;
    }

    public void setTopicAnswer(Answer topicAnswer) {
        TopicAnswer = topicAnswer;
    }

    /**
     * Answer is a non-static inner class, so it is built from an existing item, e.g. item.new
     * Answer(), and serializing an Answer also writes that enclosing HtListItem.
     */
    public class Answer implements Serializable{
        private int Id;
        private int TopicId;
        private String UserId;
        private String AnswerContent;
        /**
         * Files is a single String, unlike HtItem's List<String>.
         */
        private String Files;
        private int Num;
        private Date CreateTime;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getTopicId() {
            return TopicId;
        }

        public void setTopicId(int topicId) {
            TopicId = topicId;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getAnswerContent() {
            return AnswerContent;
        }

        public void setAnswerContent(String answerContent) {
            AnswerContent = answerContent;
        }

        public String getFiles() {
            return Files;
        }

        public void setFiles(String files) {
            Files = files;
        }

        public int getNum() {
            return Num;
        }

        public void setNum(int num) {
            Num = num;
        }

        public Date getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(Date createTime) {
            CreateTime = createTime;
        }
    }
}
