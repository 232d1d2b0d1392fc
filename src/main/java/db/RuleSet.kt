package db

import java.io.File

/** Adblock-Plus style rules of the downloaded lists: blocking (`||host^`, patterns), `@@` exceptions, `##` element hiding. */
class RuleSet(files: List<File>) {
    private val blockedHosts = HashSet<String>()
    private val patterns = ArrayList<Pair<Regex, String>>()
    private val exceptions = ArrayList<Regex>()
    private val genericHide = ArrayList<String>()
    private val hostHide = HashMap<String, MutableList<String>>()

    init {
        for (file in files) if (file.isFile) file.forEachLine { add(it.trim()) }
    }

    fun isEmpty() = blockedHosts.isEmpty() && patterns.isEmpty() && genericHide.isEmpty() && hostHide.isEmpty()

    private fun add(line: String) {
        if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")) return
        val hide = line.indexOf("##")
        if (hide >= 0) {
            val selector = line.substring(hide + 2)
            if (hide == 0) genericHide.add(selector)
            else line.substring(0, hide).split(',').filter { !it.startsWith("~") }.forEach { hostHide.getOrPut(it) { mutableListOf() }.add(selector) }
            return
        }
        if (line.contains('#')) return
        val exception = line.startsWith("@@")
        val pattern = line.removePrefix("@@").substringBefore('$')
        if (pattern.isEmpty()) return
        if (exception) { exceptions.add(toRegex(pattern)); return }
        val host = pattern.removePrefix("||").removeSuffix("^")
        if (pattern.startsWith("||") && host.all { it.isLetterOrDigit() || it == '.' || it == '-' }) blockedHosts.add(host)
        else patterns.add(toRegex(pattern) to line)
    }

    private fun toRegex(pattern: String): Regex {
        val sb = StringBuilder()
        var p = pattern
        when {
            p.startsWith("||") -> { sb.append("^[a-z]+://([^/]*\\.)?"); p = p.substring(2) }
            p.startsWith("|") -> { sb.append("^"); p = p.substring(1) }
        }
        val end = p.endsWith("|")
        for (c in p.removeSuffix("|")) sb.append(when {
            c == '*' -> ".*"
            c == '^' -> "([^a-zA-Z0-9_.%-]|$)"
            c.isLetterOrDigit() -> c
            else -> "\\" + c
        })
        if (end) sb.append("$")
        return Regex(sb.toString(), RegexOption.IGNORE_CASE)
    }

    /** The rule that blocks url, or null when none does or an exception lets it through. */
    fun match(url: String): String? {
        if (exceptions.any { it.containsMatchIn(url) }) return null
        var host = url.substringAfter("://").substringBefore('/').substringBefore(':').lowercase()
        while (host.isNotEmpty()) {
            if (host in blockedHosts) return "||$host^"
            host = host.substringAfter('.', "")
        }
        return patterns.firstOrNull { it.first.containsMatchIn(url) }?.second
    }

    /** CSS hiding the generic selectors and those listed for host or its parent domains. */
    fun hideCss(host: String): String {
        val selectors = ArrayList(genericHide)
        var h = host.lowercase()
        while (h.isNotEmpty()) {
            hostHide[h]?.let { selectors.addAll(it) }
            h = h.substringAfter('.', "")
        }
        return selectors.joinToString("") { "$it{display:none !important}" }
    }
}
