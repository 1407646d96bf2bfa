/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nimlib.sdk;

public class SDKOptions {
    public ServerAddresses serverConfig;
}
