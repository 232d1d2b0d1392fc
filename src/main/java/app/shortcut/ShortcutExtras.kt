package app.shortcut

/** Extra keys of launcher shortcut intents. */
object ShortcutExtras {
    const val IS_SHORTCUT = "isShortCut"
}
