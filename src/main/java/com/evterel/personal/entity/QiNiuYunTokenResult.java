package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

/**
 * The upload token for the avatar and the real-name photos.
 */
public class QiNiuYunTokenResult extends EmResult {
    public String qiniuyun;
}
