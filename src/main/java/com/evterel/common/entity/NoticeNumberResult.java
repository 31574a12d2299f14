package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

/**
 * The count of unread notices.
 */
public class NoticeNumberResult extends EmResult {
    public int data;
}
