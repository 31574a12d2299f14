package com.evterel.personal.entity;

/**
 * A notice of the company.
 */
public class NoticeBean {
    /** Seconds. */
    public long created;
    public String content;
}
