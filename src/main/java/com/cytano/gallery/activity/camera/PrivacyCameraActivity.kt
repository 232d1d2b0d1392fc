/*
 * Runs a camera screen for the private album. A CameraXFragment saves captures under a Camera
 * folder in the privacy album root. The capture layout's listener drives video recording and a
 * per-second elapsed-time label. Each saved photo or video is scanned into PrivacyMediaStore and
 * bound to the thumbnail button, which opens the pager viewer. When started with
 * ACTION_CREATE_SHORTCUT, the activity only returns a launcher shortcut result and finishes. The
 * timer Handler is shared by startTimer, the record callbacks and onDestroy, which clear it to
 * stop ticking.
 */
package com.cytano.gallery.activity.camera

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.View
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.album.api.LocalizedActivity
import app.album.api.TaskDescriptionBuilderFactory
import app.album.api.TaskDescriptionFactory
import app.album.move.AlbumHelper
import app.album.move.bindPhotoToButton
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import com.zenglb.camerax.main.CameraConfig
import com.zenglb.camerax.main.CameraXFragment
import com.zenglb.camerax.main.CaptureListener
import app.config.AppConfig
import app.core.AppConstants
import app.dialog.PermissionTipsDialog
import app.shortcut.ShortcutExtras
import app.ui.binding.PrivacyCameraBinding
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cytano.gallery.activity.privacy.viewpager.PrivacyPhotoViewPagerActivity
import com.cytano.gallery.preview.R
import java.io.File

/**
 * Implements PermissionCallback so the fragment can ask this activity to explain missing
 * permissions and then retry them.
 */
class PrivacyCameraActivity : LocalizedActivity(), CameraXFragment.PermissionCallback {

    private val tag = "PrivacyCameraActivity"
    /**
     * Resolved once per instance; its absolute path plus a trailing slash becomes the fragment's
     * save path.
     */
    private val cameraDir: File = File(PrivacyMediaStore.getAlbumRoot(), "Camera")
    private lateinit var cameraXFragment: CameraXFragment
    private lateinit var orientationListener: OrientationEventListener
    lateinit var binding :PrivacyCameraBinding

    private var isShortCut = false

    /**
     * 计时
     */
    var timerHandler: Handler? = null
    /**
     * Seconds of the current recording: startTimer resets it to 0 and each one-second tick adds
     * one. Stopping or cancelling a recording does not reset it.
     */
    var elapsedTime = 0L

    companion object {
        /**
         * Static, so it outlives the activity instance unless onDestroy clears it.
         */
        private var currentActivity: Activity? = null
        val requiredPermissions = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        fun getActivity(): Activity? {
            return currentActivity
        }
    }

    fun notifyReady() {

    }

    /**
     * Replaces timerHandler with a fresh main-looper Handler and schedules a Runnable that
     * re-posts itself through that field. After 1 s elapsedTime is 1 and after 3 s it is 3, and
     * recordTime is reformatted on each tick. Ticking stops only when the handler's callbacks are
     * removed or timerHandler becomes null.
     */
    private fun startTimer(){
        elapsedTime = 0L
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler?.postDelayed(object : Runnable {
            override fun run() {
                elapsedTime++
                binding.recordTime.text =  AlbumHelper.formatDurationSimple(elapsedTime)
                timerHandler?.postDelayed(this, 1000) // 每秒更新一次
            }
        }, 1000)
        // Shows the zero value at once, so the label is not stale during the first second.
        binding.recordTime.text = AlbumHelper.formatDurationSimple(elapsedTime)
    }

    /**
     * Posting to the view's queue defers the feedback until the current listener callback has
     * returned.
     */
    private fun postHapticFeedback(){
        binding.captureLayout.post {
            doHapticFeedback()
        }
    }

    private fun doHapticFeedback(){
        // FLAG_IGNORE_GLOBAL_SETTING makes the tap play even when haptic feedback is turned off
        // system-wide.
        binding.captureLayout.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A launcher asking to create a shortcut gets a result intent, and the activity finishes
        // before the layout is inflated. Because finish() runs inside onCreate, onPause is not
        // called, so the uninitialized orientationListener is never touched.
        if (intent.action == Intent.ACTION_CREATE_SHORTCUT) {            val newIntent = Intent(this, PrivacyCameraActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            if (AppConfig.isHideFromRecentTask()) {
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            }
        }
            // Marks the launch intent that the created shortcut will fire.
            newIntent.putExtra(ShortcutExtras.IS_SHORTCUT, true)

            // The fixed id "toggle" is used every time this shortcut result is built.
            val shortCutIntent = ShortcutManagerCompat.createShortcutResultIntent(
                this, ShortcutInfoCompat.Builder(this,"toggle").apply {
                    setIntent(newIntent)
                    setIcon(IconCompat.createWithResource(this@PrivacyCameraActivity, R.mipmap.privacy_camera))
                    setShortLabel(getString(R.string.camera))
                }.build())

            setResult(RESULT_OK, shortCutIntent)
            finish()
            return
        }
        // Read again in onNewIntent. Here it decides whether the task gets a custom label and icon
        // and whether the static reference is set.
        isShortCut = intent.getBooleanExtra("isShortCut", false)
        if (isShortCut) {
            val title = resources.getString(R.string.camera)
            // API 33 and up use the builder, API 28 to 32 use the label-and-icon factory, and
            // older versions get only the title.
            val taskDescription =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    TaskDescriptionBuilderFactory.newBuilder()
                        .setIcon(R.mipmap.privacy_camera)
                        .setLabel(title)
                        .build()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    TaskDescriptionFactory.newTaskDescription(
                        title,
                        R.mipmap.privacy_camera
                    )
                } else {
                    ActivityManager.TaskDescription(title)
                }
            setTaskDescription(taskDescription)
            // The static reference is set only for shortcut launches, and onDestroy clears it while
            // it still refers to this activity, so getActivity() returns null for normal launches.
            currentActivity = this
        }
        binding = PrivacyCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The numeric quality, ratio and media-action codes are passed to the fragment's config as
        // they stand. The save path is given with a trailing slash.
        cameraXFragment = CameraXFragment.newInstance(
            CameraConfig.Builder()
                .setCameraQuality(2)
                .setImageRatio(0)
                .setSavePath("${cameraDir.absolutePath}/")
                .setMediaAction(1)
                .build()
        )
        // commit() is asynchronous, so the fragment may not be attached yet when the listeners
        // below are set on it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, cameraXFragment)
            .commit()

        setupPlaceholder()

        binding.captureLayout.setCaptureListener(object : CaptureListener {
            override fun onZoomChanged(ratio: Float) {}
            override fun onRecordStarted() {
                binding.captureLayout.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                // This handler is replaced by startTimer's own main-looper handler a few lines
                // below.
                timerHandler = Handler(Looper.myLooper()!!)
                cameraXFragment.startRecording()
                binding.recordTime.visibility = View.VISIBLE
                startTimer()
            }
            // The duration reported by the capture layout is handed unchanged to the fragment's
            // stopRecording.
            override fun onRecordFinished(time: Long) {

                postHapticFeedback()
                // Removing the pending tick and dropping the handler stops the one-second
                // re-posting started by startTimer.
                timerHandler?.removeCallbacksAndMessages(null)
                timerHandler = null
                // Uses GONE here, while cancelling uses INVISIBLE and keeps the label's space.
                binding.recordTime.visibility = View.GONE
                cameraXFragment.stopRecording(time)

            }
            override fun onRecordCancelled() {
                timerHandler?.removeCallbacksAndMessages(null)
                timerHandler = null
                binding.recordTime.text = ""
                binding.recordTime.visibility = View.INVISIBLE
                // After a cancelled take, the fragment puts the last saved item's thumbnail back
                // on the preview button.
                cameraXFragment.showLastPhoto(binding.photoViewBtn)
            }
        })

        cameraXFragment.setPhotoSavedListener(object : CameraXFragment.PhotoSavedListener {
            override fun onPhotoSaved(path: String) {
                // Empty paths are dropped before scanning. The scan runs on the callback's thread,
                // and only the button update moves to the UI thread.
                if (path.isEmpty()) return
                val photo = PrivacyMediaStore.scanMedia(path, false)
                runOnUiThread { loadSavedThumbnail(photo) }
            }
            override fun onVideoSaved(path: String) {
                if (path.isEmpty()) return
                // The second scanMedia argument is true in this video callback and false in the
                // photo callback above.
                val photo = PrivacyMediaStore.scanMedia(path, true)
                runOnUiThread { loadPrivacyThumbnail(photo) }
            }
        })

        binding.flashBtn.setOnClickListener { toggleFlashOptions(it) }
        binding.switchCameraBtn.setOnClickListener { switchCamera(it) }
        binding.flashOn.setOnClickListener { setFlashOn(it) }
        binding.flashOff.setOnClickListener { setFlashOff(it) }
        binding.flashAuto.setOnClickListener { setFlashAuto(it) }
        binding.flashAllOn.setOnClickListener { setFlashAllOn(it) }
        // Passes the activity so the deferred click can start the viewer from it.
        binding.photoViewBtn.setOnClickListener { openPhotoViewDelayed(this) }
        // Created here but enabled only in onResume.
        orientationListener = OrientationListener(baseContext)
        notifyReady()

        // Sets full-screen mode with the status bar hidden.
        ImmersionBar.with(this)
            .fullScreen(true)
            .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            .init()
        // Seeds the thumbnail with the camera media PrivacyMediaStore reports, if any.
        // runOnUiThread runs the update at once because onCreate is already on the main thread.
        val camereMedia = PrivacyMediaStore.getCameraMedia()
        if(camereMedia != null){
            runOnUiThread {
                loadThumbnail(camereMedia)
            }
        }
    }

    /**
     * Stops any running timer. It clears the static reference only if it still points here, so a
     * newer instance that has already set it keeps it.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
        if (currentActivity === this) {
            currentActivity = null
        }

    }


    /**
     * Whites all four flash labels, closes the menu and restores the switch button, so every flash
     * choice also closes the menu.
     */
    private fun resetFlashTextColors() {
        binding.flashOn.setTextColor(resources.getColor(R.color.white))
        binding.flashOff.setTextColor(resources.getColor(R.color.white))
        binding.flashAuto.setTextColor(resources.getColor(R.color.white))
        binding.flashAllOn.setTextColor(resources.getColor(R.color.white))
        binding.flashLayout.visibility = View.INVISIBLE
        binding.switchCameraBtn.visibility = View.VISIBLE
    }

    private fun setupPlaceholder() {

    }

    private fun loadThumbnail(p : PrivacyPhoto){
        binding.photoViewBtn.bindPhotoToButton(baseContext, p)
    }
    private fun loadSavedThumbnail(savePrivacyPhoto: PrivacyPhoto){
        binding.photoViewBtn.bindPhotoToButton(baseContext, savePrivacyPhoto)
    }

    private fun loadPrivacyThumbnail(p: PrivacyPhoto) {
        binding.photoViewBtn.bindPhotoToButton(baseContext, p)
    }


    /**
     * Does nothing when the fragment reports it cannot switch.
     */
    private fun switchCamera(view: View) {
        if(cameraXFragment.canSwitchCamera()) {
            cameraXFragment.switchCamera()
        }
    }

    /**
     * Each call shows one of the flash menu and the switch-camera button and hides the other.
     */
    private fun toggleFlashOptions(view: View) {
        if (binding.flashLayout.visibility == View.VISIBLE) {
            binding.flashLayout.visibility = View.INVISIBLE
            binding.switchCameraBtn.visibility = View.VISIBLE
        } else {
            binding.flashLayout.visibility = View.VISIBLE
            binding.switchCameraBtn.visibility = View.INVISIBLE
        }
    }

    /**
     * Each flash setter highlights its own label, swaps the flash icon and passes a mode code to
     * the fragment. The codes are 1 here, 2 for off, 0 for auto and 777 for all-on.
     */
    private fun setFlashOn(view: View) {
        resetFlashTextColors()
        binding.flashOn.setTextColor(resources.getColor(R.color.flash_selected))
        binding.flashBtn.setImageResource(R.drawable.flash_on)
        cameraXFragment.setFlashMode(1)
    }

    private fun setFlashOff(view: View) {
        resetFlashTextColors()
        binding.flashOff.setTextColor(resources.getColor(R.color.flash_selected))
        binding.flashBtn.setImageResource(R.drawable.flash_off)
        cameraXFragment.setFlashMode(2)
    }

    private fun setFlashAuto(view: View) {
        resetFlashTextColors()
        binding.flashAuto.setTextColor(resources.getColor(R.color.flash_selected))
        binding.flashBtn.setImageResource(R.drawable.flash_auto)
        cameraXFragment.setFlashMode(0)
    }

    private fun setFlashAllOn(view: View) {
        resetFlashTextColors()
        binding.flashAllOn.setTextColor(resources.getColor(R.color.flash_selected))
        binding.flashBtn.setImageResource(R.drawable.flash_all_on)
        cameraXFragment.setFlashMode(777)
    }

    /**
     * A zero delay still defers opening to a later pass of the message queue, after the click
     * handling completes.
     */
    private fun openPhotoViewDelayed(privacyCameraActivity: PrivacyCameraActivity) {
        binding.photoViewBtn.postDelayed({
            openPhotoView(privacyCameraActivity)
        }, 0)
    }

    /**
     * Opens the pager only when the button's tag holds a PrivacyPhoto, passing its path under
     * filePathKey. Otherwise the click does nothing.
     */
    private fun openPhotoView(activity: Activity) {
        (binding.photoViewBtn.tag as? PrivacyPhoto)?.let { photo ->
            val intent = Intent(this, PrivacyPhotoViewPagerActivity::class.java)
            intent.putExtra(AppConstants.filePathKey, photo.path)
            activity.startActivity(intent)
        }
    }

    override fun onPermissionsGranted(permissions: Array<out String>, i: Int) {
    }

    /**
     * Both volume keys are consumed: up closes the screen, and down sends a local broadcast
     * carrying the key code. All other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = true
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                finish()
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val keyCameraEvent = Intent("key_camera_event_action")
                keyCameraEvent.putExtra("key_camera_event_extra", keyCode)
                LocalBroadcastManager.getInstance(this).sendBroadcast(keyCameraEvent)
            }
            else -> result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    /**
     * Only refreshes the flag; the task description and the static reference stay as onCreate set
     * them.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        isShortCut = intent.getBooleanExtra("isShortCut", false)
    }

    /**
     * An empty list is ignored. Confirming the dialog makes the fragment retry the same
     * permissions with the same code, and closing it does nothing.
     */
    override fun onPermissionsRequired(permissions: Array<out String>, i: Int) {
        if (permissions.isEmpty()) return
        PermissionTipsDialog(this, permissions, object : PermissionTipsDialog.Listener {
            override fun onConfirm() {
                cameraXFragment.retryPermissions(permissions, i)
            }
            override fun onClose() {}
        }).show()
    }

    override fun onPause() {
        super.onPause()
        // Stops orientation events while the activity is not in the foreground.
        orientationListener.disable()
    }

    override fun onResume() {
        super.onResume()
        // The listener is enabled only when the device can report orientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        } else {
            orientationListener.disable()
        }
    }

    /**
     * Receives orientation events but ignores every value.
     */
    class OrientationListener(context: Context) : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {}
    }
}
