/*
 * A tag name plus a select flag that starts false.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 标签；select 只在本地记录是否选中
 */
public class Tags {
    private String TagName;
    /**
     * select is not set from the tag's name; it only records whether this object is chosen.
     */
    private boolean select;

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
