package com.evterel.component.entity;

/**
 * One phrase offered on the rating and cancel screens (a rating tag or a cancel reason), and
 * whether the passenger has picked it.
 */
public class EvaInfo {

    public String content;
    public boolean checked;
}
