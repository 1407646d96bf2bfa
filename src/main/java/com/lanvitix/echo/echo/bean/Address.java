/*
 * A Serializable province record holding a numeric id and a name; being Serializable lets it
 * travel in Intent extras and Bundles.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;

/**
 * 省份
 */
public class Address implements Serializable {
    private int provinceid;
    private String province;

    public int getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(int provinceid) {
        this.provinceid = provinceid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
