/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();
}
