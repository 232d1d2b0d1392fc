package upload

/** One upload for DownloadService: url is the local file, accountId the disk's uuid, key the remote album/file path. */
class UploadTask(val url: String, val accountId: String, val name: String, val key: String) {
    class Builder {
        private var url = ""
        private var accountId = ""
        private var name = ""
        private var key = ""
        fun url(v: String) = apply { url = v }
        fun accountId(v: String) = apply { accountId = v }
        fun name(v: String) = apply { name = v }
        fun key(v: String) = apply { key = v }
        fun build() = UploadTask(url, accountId, name, key)
    }
}
