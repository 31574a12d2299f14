package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The storage host's answer to an upload: the stored file's hash and its key.
 */
public class Pic {
    @SerializedName("hash")
    public String hashCode;
    public String key;
}
