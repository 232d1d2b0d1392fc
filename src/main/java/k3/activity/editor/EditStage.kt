package k3.activity.editor

/** ImageEditActivity's session: input copied (Preparing, Ready), in the editor, saved result handed back (Saving, Done), or Failed. */
enum class EditStage { New, Preparing, Ready, Editing, Saving, Done, Failed }
