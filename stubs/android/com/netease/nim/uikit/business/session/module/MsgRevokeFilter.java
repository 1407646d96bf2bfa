/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgRevokeFilter {
    boolean shouldIgnore(IMMessage message);
}
