/*
 * Rewrites a listed WebDAV resource in place so that it points at its thumbnail copy, and fills in
 * its display name and parent path from the decoded href.
 */
package app.transfer;

import android.net.Uri;

import kotlin.text.StringsKt;


import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.file.FilePathUtils;

final class ItemMapper extends Lambda<DavResource> implements Function1<DavResource, DavResource> {

    final Uri uri;
    final String baseUrl;
    ItemMapper(Uri uri,String baseUrl) {
        super(1);
        this.uri = uri;
        this.baseUrl = baseUrl;
    }


    public final DavResource mapToPublicItem(DavResource it) {
        String name = Uri.decode(it.getHref());
        // A null decode result becomes an empty name, so the prefix replacement and the path
        // helpers never get null.
        if (name == null) {
            name = "";
        }

        // public files are served from the thumbnail folder
        String thumbPath = StringsKt.replaceFirst(name, uri.getPath() + "慢图浏览/public/", "慢图浏览/thumb/", false);

        // Example: with addr B whose path is /dav/ and R the fixed root folder, href
        // /dav/R/public/a.jpg gives B + R/thumb/a.jpg; an href without that prefix is appended to
        // B whole.
        it.setUrl(baseUrl + thumbPath);
        it.setName(FilePathUtils.INSTANCE.getFileName(name));
        it.setParentPath(FilePathUtils.INSTANCE.getParentPath(name));
        return it;
    }

    @Override
    public DavResource invoke(DavResource davResource) {
        return mapToPublicItem(davResource);
    }
}
