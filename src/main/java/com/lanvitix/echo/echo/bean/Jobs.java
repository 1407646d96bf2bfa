/*
 * Holds one job option: an Id, the JobName, a SortNum and an IsDel int, each behind a plain getter
 * and setter with no checks.
 */
package com.lanvitix.echo.echo.bean;

public class Jobs {
    private int Id;
    private String JobName;
    private int SortNum;
    private int IsDel;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getSortNum() {
        return SortNum;
    }

    public void setSortNum(int sortNum) {
        SortNum = sortNum;
    }

    public int getIsDel() {
        return IsDel;
    }

    public void setIsDel(int isDel) {
        IsDel = isDel;
    }

    public String getJobName() {
        return JobName;
    }

    public void setJobName(String jobName) {
        JobName = jobName;
    }
}
