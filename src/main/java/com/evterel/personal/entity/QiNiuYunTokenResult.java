package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

/**
 * The token a photo is uploaded with.
 */
public class QiNiuYunTokenResult extends EmResult {
    public String qiniuyun;
}
