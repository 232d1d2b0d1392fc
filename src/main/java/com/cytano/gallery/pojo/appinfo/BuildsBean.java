/*
 * Serializable response envelope pairing a numeric code and message with a Data payload.
 */
package com.cytano.gallery.pojo.appinfo;

import java.io.Serializable;

public class BuildsBean implements Serializable {
    private int code;
    private Data data;
    private String message;
}
