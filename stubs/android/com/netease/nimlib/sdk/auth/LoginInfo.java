/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
