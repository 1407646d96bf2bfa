package com.lanvitix.echo.echo.nim;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * 云信会话中的位置提供者
 */
public class NimLocationProvider implements NimUIKit.LocationProvider {
}
