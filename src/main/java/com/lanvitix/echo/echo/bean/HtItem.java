/*
 * Holds one topic entry: an Id, an int Num, the Title, the IsDel and Recommend int flags, a
 * CreateTime and a list of Files, all behind plain accessors. It implements Serializable.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HtItem implements Serializable {
    private int Id;
    private int Num;
    private String Title;//主题
    private int IsDel;
    private Date CreateTime;
    private int Recommend; //是否推荐
    /**
     * setFiles stores the caller's list itself and getFiles returns it, so changes made through
     * either reference show up in both; a null list stays null.
     */
    private List<String> Files;

    public List<String> getFiles() {
        return Files;
    }

    public void setFiles(List<String> files) {
        Files = files;
    }
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public int getIsDel() {
        return IsDel;
    }

    public void setIsDel(int isDel) {
        IsDel = isDel;
    }

    public int getRecommend() {
        return Recommend;
    }

    public void setRecommend(int recommend) {
        Recommend = recommend;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }
}
