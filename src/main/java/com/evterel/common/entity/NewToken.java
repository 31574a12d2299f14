/*
 * Holds a single token string and nothing else.
 */
package com.evterel.common.entity;

public class NewToken {
    public String token;
}
