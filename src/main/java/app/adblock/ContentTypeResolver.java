/*
 * Maps HTTP request headers to an ad-block ContentType. An X-Requested-With value of
 * XMLHttpRequest wins outright. Otherwise only the first media type in the Accept header is tested
 * against a fixed sequence of substring checks. The singleton INSTANCE is the entry point, and
 * parseContentType is reached only through resolveType.
 */
package app.adblock;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Map;

final class ContentTypeResolver {
    public static final ContentTypeResolver INSTANCE = new ContentTypeResolver();

    private ContentTypeResolver() { }

    private ContentType parseContentType(String accept) {
        int endIndex = StringsKt.indexOf(accept, ',', 0, false);
        if (endIndex > -1) {
            accept = accept.substring(0, endIndex);
            Intrinsics.checkNotNullExpressionValue(accept, "this as java.lang.String…ing(startIndex, endIndex)");
        }
        if (StringsKt.contains(accept, "image/", false)) {
            return ContentType.IMAGE;
        }
        if (StringsKt.contains(accept, "/css", false)) {
            return ContentType.CSS;
        }
        if (StringsKt.contains(accept, "javascript", false)) {
            return ContentType.SCRIPT;
        }
        if (StringsKt.contains(accept, "text/html", false)) {
            return ContentType.SUBDOCUMENT;
        }
        if (StringsKt.contains(accept, "font/", false)) {
            return ContentType.FONT;
        }
        if (StringsKt.contains(accept, "audio/", false) ||
                StringsKt.contains(accept, "video/", false) ||
                StringsKt.contains(accept, "application/ogg", false)) {
            return ContentType.MEDIA;
        }
        return null;
    }

    public ContentType resolveType(Map<String, String> headers) {

        if (headers == null) {
            return null;
        }
        if ("XMLHttpRequest".equals(headers.get("X-Requested-With"))) {
            return ContentType.XMLHTTPREQUEST;
        }
        String accept = headers.get("Accept");
        if (accept != null) {
            return parseContentType(accept);
        }
        return null;
    }

}
