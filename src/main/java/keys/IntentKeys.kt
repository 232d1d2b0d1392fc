package keys

/** Intent extra names shared by the shortcut launcher and the screens it opens. */
object IntentKeys {
    val extraKey = "isShortCut" // PrivacyCameraActivity reads its shortcut flag under this name
}
