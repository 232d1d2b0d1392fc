package model;

/** One file-helper message as the server posts it (JSON); the columns of table file_helper. */
public class MessageItem {
    private String messageType;
    private String headIcon;
    private String name;
    private String htitle;
    private String htitleType;
    private String html;
    private String position;

    public String getMessageType() { return messageType; }
    public String getHeadIcon() { return headIcon; }
    public String getName() { return name; }
    public String getHtitle() { return htitle; }
    public String getHtitleType() { return htitleType; }
    public String getHtml() { return html; }
    public String getPosition() { return position; }
}
