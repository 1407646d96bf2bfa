/*
 * Holds one site entry: an int Id, an int IsUse, two double coordinates GetplayX and GetplayY, the
 * owning UserId, a SiteName and a CreateTime, each reached through a plain getter and setter with
 * no checks. Because the class is Serializable, standard Java serialization writes all seven
 * fields, including the Date.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;
import java.util.Date;

public class AddressItem implements Serializable {
    private int Id;
    private int IsUse;
    private double GetplayX;
    private double GetplayY;
    private String UserId;
    private String SiteName;
    private Date CreateTime;



    public int getId() {return Id;}
    public void setId(int id) {Id = id;}
    public int getIsUse() {return IsUse;}
    public void setIsUse(int isUse) {IsUse = isUse;}
    public double getGetplayX() {return GetplayX;}
    public void setGetplayX(double getplayX) {GetplayX = getplayX;}
    public double getGetplayY() {return GetplayY;}
    public void setGetplayY(double getplayY) {GetplayY = getplayY;}
    public String getUserId() {return UserId;}
    public void setUserId(String userId) {UserId = userId;}
    public String getSiteName() {return SiteName;}
    public void setSiteName(String siteName) {SiteName = siteName;}
    public Date getCreateTime() {return CreateTime;}
    public void setCreateTime(Date createTime) {CreateTime = createTime;}
}
