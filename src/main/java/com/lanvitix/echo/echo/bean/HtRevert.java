/*
 * Pairs one reply, held in the nested Reply, with the PetName and HeadImg strings displayed beside
 * it. Reply keeps its own Id, an Fid, a TopicAnswerId, the UserId, the ReplyContent and a
 * CreateTime; none of these are checked or derived.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

public class HtRevert {
    private Reply TopicReply;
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

    public Reply getTopicReply() {
        return TopicReply;
    }

    public void setTopicReply(Reply topicReply) {
        TopicReply = topicReply;
    }

    /**
     * Reply is a non-static inner class, so an instance needs an enclosing HtRevert, e.g.
     * revert.new Reply(); neither class implements Serializable.
     */
    public class Reply{
        private int Id;
        /**
         * Fid and TopicAnswerId are plain ints that default to 0 when unset.
         */
        private int Fid;
        private int TopicAnswerId;
        private String UserId;
        private String ReplyContent;
        private Date CreateTime;

        public int getFid() {
            return Fid;
        }

        public void setFid(int fid) {
            Fid = fid;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getTopicAnswerId() {
            return TopicAnswerId;
        }

        public void setTopicAnswerId(int topicAnswerId) {
            TopicAnswerId = topicAnswerId;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getReplyContent() {return ReplyContent;}

        public void setReplyContent(String replyContent) {ReplyContent = replyContent;}

        /**
         * getCreateTime returns the stored Date itself rather than a copy.
         */
        public Date getCreateTime() {return CreateTime;}

        public void setCreateTime(Date createTime) {CreateTime = createTime;}
    }
}
