package filesystem

import java.io.File

/** A file path in canonical form (no "." / ".." parts, links resolved). */
class CanonicalFilePath(file: File) {
    val path: String = file.canonicalPath
}
