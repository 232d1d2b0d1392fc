/*
 * Hands IntentLauncher.openDocument a document URI for the root of primary external storage, then
 * finishes 200 ms later with no transition. The path "/" is encoded, so the URI ends in
 * "primary:%2F".
 */
package com.cytano.gallery.activity

import android.net.Uri
import android.os.Bundle

import app.album.api.LocalizedActivity
import app.album.move.IntentLauncher

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EmptyActivity : LocalizedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val encodedPath: String  = "/"
        val fullUri: Uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + encodedPath.replace("/", "%2F"))
        IntentLauncher.openDocument(this, fullUri)
        overridePendingTransition(0, 0)
        MainScope().launch {
            delay(200)
            finish()


        }
    }
}
