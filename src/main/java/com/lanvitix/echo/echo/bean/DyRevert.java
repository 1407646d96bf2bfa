/*
 * Pairs one reply record DR, holding its own Id, the DynamicId it belongs to, a UserId, the
 * RevertContent and a CreateTime, with the display fields PetName and HeadImg kept at the outer
 * level. Neither class implements Serializable.
 */
package com.lanvitix.echo.echo.bean;

import java.util.Date;

public class DyRevert {
    private DR DynamicRevert;

    private String PetName;
    private String HeadImg;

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

    public DR getDynamicRevert() {
        return DynamicRevert;
    }

    public void setDynamicRevert(DR dynamicRevert) {
        DynamicRevert = dynamicRevert;
    }

    /**
     * DR is a non-static inner class, so it must be created from an existing DyRevert, e.g.
     * revert.new DR(), and it holds a hidden reference to that outer object.
     */
    public class DR{
        private int Id;
        private int DynamicId;
        private String UserId;
        private String RevertContent;
        private Date CreateTime;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public int getDynamicId() {
            return DynamicId;
        }

        public void setDynamicId(int dynamicId) {
            DynamicId = dynamicId;
        }

        public String getUserId() {
            return UserId;
        }
        public void setUserId(String userId) {
            UserId = userId;
        }
        public String getRevertContent() {return RevertContent;}
        public void setRevertContent(String revertContent) {RevertContent = revertContent;}
        public Date getCreateTime() {return CreateTime;}
        public void setCreateTime(Date createTime) {CreateTime = createTime;}
    }
}
