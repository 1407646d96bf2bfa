/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.avchatkit;

import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;

public class AVChatKit {
    private static AVChatOptions options;
    private static IUserInfoProvider userInfoProvider;
    private static ITeamDataProvider teamDataProvider;

    public static void init(AVChatOptions avChatOptions) {
        options = avChatOptions;
    }

    public static AVChatOptions getOptions() {
        return options;
    }

    public static void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setTeamDataProvider(ITeamDataProvider provider) {
        teamDataProvider = provider;
    }
}
