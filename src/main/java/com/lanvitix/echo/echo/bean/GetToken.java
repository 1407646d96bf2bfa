/*
 * Wraps a single inputkey string in a plain getter and setter, unchecked.
 */
package com.lanvitix.echo.echo.bean;

public class GetToken {
    private String inputkey;

    public String getInputkey() {
        return inputkey;
    }

    public void setInputkey(String inputkey) {
        this.inputkey = inputkey;
    }
}
