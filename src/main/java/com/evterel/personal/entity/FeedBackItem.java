package com.evterel.personal.entity;

/**
 * A feedback the passenger sent and the company's reply.
 */
public class FeedBackItem {
    public long id;
    public String serviceType;
    public String content;
    /** Seconds. */
    public long created;
    public String orderNo;
    /** 1 while being handled. */
    public int status;
    public String replyContent;
    public int isRead;
}
