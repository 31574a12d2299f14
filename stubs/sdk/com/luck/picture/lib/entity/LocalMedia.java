package com.luck.picture.lib.entity;

/*
 * Stand-in for PictureSelector 2.x's picked item (see com.luck.picture.lib.PictureSelector): the
 * stand-in has no crop screen, so the cut path is the picked file's path.
 */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return path;
    }

    /** The stand-in does not compress: the picked file stands as the compressed one. */
    public String getCompressPath() {
        return path;
    }
}
