/*
 * Wraps a single boolean, false until set and read through isReplyIsRead.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 话题回复状态：ReplyIsRead 为 true 时表示我的回答有未读回复
 */
public class ReplyIs {
    private boolean ReplyIsRead;

    public boolean isReplyIsRead() {
        return ReplyIsRead;
    }

    public void setReplyIsRead(boolean replyIsRead) {
        ReplyIsRead = replyIsRead;
    }
}
