package com.luck.picture.lib.config;

/*
 * Stand-in for PictureSelector 2.x's settings (see com.luck.picture.lib.PictureSelector): the
 * request code of a pick and the single-selection mode.
 */
public final class PictureConfig {

    public static final int CHOOSE_REQUEST = 188;

    public static final int SINGLE = 1;
}
