/*
 * Holds the properties of one remote entry as a mutable bean that MultiStatusParser fills in, one
 * instance per response element, while it reads a multistatus XML reply. Every string field starts
 * as an empty string rather than null, so reading a property the reply never supplied yields ""
 * and numeric fields yield zero.
 */
package app.transfer;

/**
 * A class representing resource on server...
 */
public final class DavResource {

    /**
     * Written through setState (the parser sets 2) but not read by any getter in this class.
     */
    private int state;
    private String href = "";
    private String displayName = "";
    /**
     * Starts at 1; the parser overwrites it with 1 for image content types, 3 for video ones and
     * -1 for any other type.
     */
    private byte kind = 1;
    private long length;
    private long lastModified;  // milliseconds since the epoch
    private String etag = "";
    private String url = "";
    private String parentPath = "";


    /**
     * Both getName and setName go through displayName, so the name and the display name are a
     * single value.
     */
    public String getName() {
        return displayName;
    }

    public byte getKind() {
        return kind;
    }

    public String getHref() {
        return href;
    }

    public long getLength() {
        return length;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getUrl() {
        return url;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setState(int state) {
        this.state = state;
    }
}
