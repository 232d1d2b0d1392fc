/*
 * Serializable container holding a private list of AppInfo entries, with no accessors.
 */
package k3.entity;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {

    // 应用列表
    private List<AppInfo> list;

    public Data() {}
}
