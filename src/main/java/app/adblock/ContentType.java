package app.adblock;

/** The kind of resource a web request asks for, as the filter rules tell them apart. */
public enum ContentType {
    IMAGE, CSS, SCRIPT, SUBDOCUMENT, FONT, MEDIA, XMLHTTPREQUEST
}
