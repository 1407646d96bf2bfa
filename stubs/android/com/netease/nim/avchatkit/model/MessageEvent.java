/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.avchatkit.model;

/** The EventBus event the app's screens post and receive. */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
