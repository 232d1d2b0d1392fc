package app.album.move

internal class TextCaptureListener(
    private val text: kotlin.jvm.internal.Ref.ObjectRef<String?>
) : Function2<h3.c_2, CharSequence, Unit> {
    /**
     * Keeps the latest entered text, replacing any earlier value.
     */
    override fun invoke(dialog: h3.c_2, name: CharSequence) {
        text.element = name.toString()
    }
}
