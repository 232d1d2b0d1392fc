package dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window

/** A borderless dialog showing a loading layout; style is the content's minimum side in dp. */
class LoadingDialog(context: Context) : Dialog(context) {
    var style = 0

    fun createView(context: Context, layoutRes: Int): View {
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        val side = (style * context.resources.displayMetrics.density).toInt()
        view.minimumWidth = side
        view.minimumHeight = side
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        return view
    }
}
