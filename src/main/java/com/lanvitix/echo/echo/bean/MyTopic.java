/*
 * Adds a topic title and an unread count to HtListItem. MyTopicAdapter shows the title and shows
 * the unread marker only when the count is above zero.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 我的话题回答：一条回答（同 HtListItem，可直接交给 HtDetailActivity）加上所属话题的标题和未读回复数
 */
public class MyTopic extends HtListItem {
    private String TopicTitle;
    private int UnreadCount;

    public String getTopicTitle() {
        return TopicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        TopicTitle = topicTitle;
    }

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }
}
