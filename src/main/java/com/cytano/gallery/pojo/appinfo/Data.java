/*
 * Serializable wrapper holding the list of AppInfo entries inside a BuildsBean.
 */
package com.cytano.gallery.pojo.appinfo;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    private List<AppInfo> list;
}
