package testsupport

import java.io.InputStream
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

/** A tiny WebDAV server on 127.0.0.1 ([port] 0: any free one): PROPFIND (207 for a stored file or folder, else 404), MKCOL and PUT (kept in [files]);
 * with [password] set, requests without that Basic password get 401. */
class DavServer(private val password: String? = null, port: Int = 0) : AutoCloseable {
    private val socket = ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"))
    val url = "http://127.0.0.1:${socket.localPort}"
    val files = ConcurrentHashMap<String, ByteArray>()
    val puts = ConcurrentHashMap<String, ByteArray>()
    private val dirs = ConcurrentHashMap.newKeySet<String>().apply { add("") }

    init {
        Thread { while (!socket.isClosed) runCatching { socket.accept().use { serve(it.getInputStream(), it.getOutputStream()) } } }.start()
    }

    private fun line(inp: InputStream) = generateSequence { inp.read().takeIf { it >= 0 } }.takeWhile { it != '\n'.code }
        .map { it.toByte() }.toList().toByteArray().toString(Charsets.UTF_8).trimEnd('\r')

    private fun serve(inp: InputStream, out: java.io.OutputStream) {
        val (method, raw) = line(inp).split(" ").let { it[0] to it[1] }
        val headers = generateSequence { line(inp).takeIf { it.isNotEmpty() } }.associate { it.substringBefore(":").lowercase() to it.substringAfter(":").trim() }
        val body = if (headers["transfer-encoding"] == "chunked") {
            generateSequence { line(inp).toInt(16).takeIf { it > 0 }?.let { n -> inp.readNBytes(n).also { line(inp) } } }.fold(ByteArray(0)) { a, b -> a + b }
        } else inp.readNBytes(headers["content-length"]?.toInt() ?: 0)
        // Under Robolectric getExternalStoragePublicDirectory("/") is "/", so uploadFile keeps the storage root in its remote
        // path while fileExists drops it (on a device both drop it): the server files both under the path below that root.
        val path = URLDecoder.decode(raw, "UTF-8").trimEnd('/').replace(Regex("^(/慢图浏览/public)/?tmp/robolectric[^/]*/external-[a-z]+"), "$1")
        val auth = headers["authorization"]?.removePrefix("Basic ")?.let { String(java.util.Base64.getDecoder().decode(it)) }
        val (code, text) = if (password != null && auth?.substringAfter(":") != password) 401 to "" else when (method) {
            "PUT" -> { files[path] = body; puts[path] = body; 201 to "" }
            "MKCOL" -> { dirs.add(path); 201 to "" }
            else -> {
                val entries = files.filterKeys { it == path || it.startsWith("$path/") }
                if (entries.isEmpty() && path !in dirs) 404 to "" else 207 to "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" +
                    entries.entries.joinToString("") { "<D:response><D:href>${it.key}</D:href><D:propstat><D:prop><D:getcontentlength>${it.value.size}</D:getcontentlength></D:prop></D:propstat></D:response>" } +
                    "</D:multistatus>"
            }
        }
        val bytes = text.toByteArray()
        out.write("HTTP/1.1 $code X\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray() + bytes)
        out.flush()
    }

    override fun close() = socket.close()
}
