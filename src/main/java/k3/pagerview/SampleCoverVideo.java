package k3.pagerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cytano.gallery.preview.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class SampleCoverVideo extends StandardGSYVideoPlayer {

    // Set once the user has touched the player or the seek bar; reset in G()
    public boolean userSeeking;


    public SampleCoverVideo(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public final void h(Context context) {
        super.h(context);
        ImageView thumbImage = (ImageView) findViewById(R.id.thumbImage);
        View thumbLayout = D1;
        if (thumbLayout != null) {
            int state = this.g;
            // The thumb layout is shown only when state g is -1, 0 or 7. Other states leave its
            // visibility unchanged.
            if (state == -1 || state == 0 || state == 7) {
                thumbLayout.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public final void G() {
        super.G();
        userSeeking = false;
    }

    @Override
    public final void I() {
        super.I();
        // C1 and r1 are hidden only while the user has not touched the player. userSeeking is
        // cleared again in G().
        if (!userSeeking) {
            Y(C1, INVISIBLE);
            Y(r1, INVISIBLE);
        }
    }

    @Override
    public final void J() {
        super.J();
        if (!userSeeking) {
            Y(C1, INVISIBLE);
            Y(r1, INVISIBLE);
        }
    }

    @Override
    public final void K() {
        super.K();
        Y(C1, INVISIBLE);
        Y(r1, INVISIBLE);
    }

    @Override
    public final void W(MotionEvent e) {
        // When r, k1 and l1 are all set, only x1 is shown. The event then skips super.W and does
        // not mark userSeeking.
        if (r && k1 && l1) {
            Y(x1, VISIBLE);
            return;
        }
        userSeeking = true;
        super.W(e);
    }

    // The thumb layout is never hidden through this path
    @Override
    public final void Y(View view, int visibility) {
        // Every non-VISIBLE request for D1 is dropped, so the hide calls in I, J, K and z never
        // hide it. Only a() hides it, by calling setVisibility directly.
        if (view == D1 && visibility != VISIBLE) {
            return;
        }
        super.Y(view, visibility);
    }

    @Override
    public final void a() {
        // super.a() is not called. d() runs, and D1 is hidden directly so that Y's guard does not
        // block it.
        d();
        View thumbLayout = D1;
        if (thumbLayout != null && thumbLayout.getVisibility() == VISIBLE) {
            D1.setVisibility(INVISIBLE);
        }
    }

    @Override
    public final void l0(GSYVideoPlayer from, GSYBaseVideoPlayer to) {
        super.l0(from, to);
        // Both players must be SampleCoverVideo, or these casts throw ClassCastException.
        SampleCoverVideo sf = (SampleCoverVideo) from;
        SampleCoverVideo st = (SampleCoverVideo) to;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // super is not called. n1 is set here directly.
        userSeeking = true;
        n1 = true;
    }

    @Override
    public final void z() {
        super.z();
        Y(C1, INVISIBLE);
        Y(r1, INVISIBLE);
        Y(E1, VISIBLE);
    }
}
