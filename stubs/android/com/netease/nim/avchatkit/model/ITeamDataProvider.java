/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.avchatkit.model;

public abstract class ITeamDataProvider {
    public abstract String getDisplayNameWithoutMe(String teamId, String account);

    public abstract String getTeamMemberDisplayName(String teamId, String account);
}
