package k3.activity.editor

/** PhotoEditorViewModel's save: idle, writing, or waiting for the user's consent to overwrite the original. */
enum class EditorState { IDLE, SAVING, CONSENT, WAITING_CONSENT }
