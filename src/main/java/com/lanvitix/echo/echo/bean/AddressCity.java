/*
 * A Serializable holder for one city name, with a plain getter and setter.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class AddressCity implements Serializable {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
