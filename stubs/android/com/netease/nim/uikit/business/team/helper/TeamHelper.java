/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.uikit.business.team.helper;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

/** There are no teams without the IM server: a member's name is the user's display name. */
public class TeamHelper {
    public static String getDisplayNameWithoutMe(String teamId, String account) {
        return UserInfoHelper.getUserDisplayName(account);
    }

    public static String getTeamMemberDisplayName(String teamId, String account) {
        return UserInfoHelper.getUserDisplayName(account);
    }
}
