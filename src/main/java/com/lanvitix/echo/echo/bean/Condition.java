/*
 * A Serializable item with an id, a display name and a select flag that marks it as chosen.
 */
package com.lanvitix.echo.echo.bean;

import java.io.Serializable;

/**
 * 筛选条件（星座、主题、举报原因等），由 LocalData 中的 {"id","name"} 解析而来
 */
public class Condition implements Serializable {
    private int id;
    private String name;
    /**
     * select is false until set, and it lives only in this object, so each copy keeps its own
     * choice.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
