/*
 * Keeps a date as three separate strings plus a selection flag.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 筛选里的一天：年、月、日都是补零的字符串（"2024"、"03"、"07"），select 为是否选中
 */
public class Days {
    private String year;
    private String month;
    private String day;
    /**
     * Nothing here checks or pads the strings, so whoever builds a Days must supply them in the
     * padded form. select starts false.
     */
    private boolean select;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
