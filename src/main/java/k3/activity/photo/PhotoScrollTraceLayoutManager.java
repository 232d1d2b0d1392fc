/*
 * Logs the state of a grid layout manager while it lays out the photo list. The j0 override counts
 * every pass and writes one log line per second at most, giving the pass count since the last log
 * and two layout snapshots taken before and after the superclass pass. The l1 and x0 overrides log
 * the requested position, and l1 also logs the offset, before delegating. describeLayoutState
 * builds each snapshot and uses describeView for every child it reports.
 */
package k3.activity.photo;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StableGridLayoutManager;

import java.util.Iterator;

import unnamed.ItemLayoutParams;
import unnamed.LogBuilder;
import unnamed.ViewRecycler;
import unnamed.RecyclerState;
import unnamed.AddressFormatter;
import unnamed.Logger;
import unnamed.IntRangeIterator;
import unnamed.LoggerFactory;
import unnamed.RangeUtils;
import unnamed.ItemPositions;

public final class PhotoScrollTraceLayoutManager extends StableGridLayoutManager {

    /**
     * Uptime of the last written log line. It starts at 0, so the first pass logs whenever uptime
     * is at least 1000 ms.
     */
    public long lastLogTimeMillis;
    /**
     * Passes since the last log line, including the one being logged; reset to 0 after each log.
     */
    public int layoutPassCount;

    public PhotoScrollTraceLayoutManager(int spanCount) {
        super(spanCount);
    }

    @Override
    public final void j0(ViewRecycler recycler, RecyclerState state) {
        recycler.getClass();
        state.getClass();

        // Example: a log at 5000 ms and passes at 5400 and 5800 only count (600 and 800 ms apart).
        // A pass at 6000 logs passes=3 and resets the count.
        layoutPassCount += 1;
        long currentTimeMillis = SystemClock.uptimeMillis();
        // Log at most once per second; passes in between are only counted.
        boolean shouldLog = currentTimeMillis - lastLogTimeMillis >= 1000L;
        // The snapshot is taken before super.j0 changes the children, and only when this pass will
        // be logged.
        String beforeState = shouldLog ? describeLayoutState() : "";
        super.j0(recycler, state);
        if (shouldLog) {
            Logger logger = LoggerFactory.a;
            logger.h("PhotoScrollTrace");
            logger.a("layout passes=%d preLayout=%s structureChanged=%s items=%d before={%s} after={%s}",
                    layoutPassCount,
                    state.g,
                    state.f,
                    state.b(),
                    beforeState,
                    describeLayoutState());
            // The timestamp and counter are updated only after logging, so passes that are not
            // logged keep adding to the next count.
            lastLogTimeMillis = currentTimeMillis;
            layoutPassCount = 0;
        }
    }

    @Override
    public final void l1(int position, int offset) {
        Logger logger = LoggerFactory.a;
        logger.h("PhotoScrollTrace");
        logger.a("layout scrollToPositionWithOffset=%d offset=%d", position, offset);
        super.l1(position, offset);
    }

    @Override
    public final void x0(int position) {
        Logger logger = LoggerFactory.a;
        logger.h("PhotoScrollTrace");
        logger.a("layout scrollToPosition=%d", position);
        super.x0(position);
    }

    public final String describeLayoutState() {
        // legacyPosition is both the "first=" value in the log and the position whose view is
        // printed as "visible".
        int legacyPosition = U0();
        // First attached child that starts a row and lies inside the padded area.
        Iterator iterator = RangeUtils.Y(0, w()).iterator();
        View physicalReference;
        // Walks child indices from 0 up to w() and stops at the first child that passes every
        // check. If none does, physicalReference stays null and is printed as "none".
        do {
            IntRangeIterator rangeIterator = (IntRangeIterator) iterator;
            boolean hasNext = rangeIterator.c;
            physicalReference = null;
            if (!hasNext) {
                break;
            }
            View child = v(rangeIterator.nextInt());
            if (child != null) {
                int position = ItemPositions.M(child);
                // Negative positions and positions not below H() are skipped before the layout
                // params are read.
                if (position >= 0 && position < H() && K.e(position, F) == 0) {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    layoutParams.getClass();
                    if (!((ItemLayoutParams) layoutParams).a.j() && ItemPositions.F(child) < this.o - I()
                            && ItemPositions.z(child) >= L()) {
                        physicalReference = child;
                    }
                }
            }
        } while (physicalReference == null);
        int spanCount = F;
        int width = this.n;
        int height = this.o;
        int paddingTop = L();
        int paddingBottom = I();
        int childCount = w();
        // Each reported view is printed through describeView, so a null view becomes "none" rather
        // than an exception.
        String head = describeView(v(0));
        String visible = describeView(r(legacyPosition));
        String legacyReference = describeView(physicalReference);
        String focus = describeView(G());
        // The LogBuilder and AddressFormatter helpers add the labels in the order shown, giving
        // one line such as "first=… spans=… size=WxH padding=top,bottom children=… head=…
        // visible=… legacyReference=… focus=…".
        StringBuilder builder = LogBuilder.start(legacyPosition, "first=", spanCount, " spans=", " size=");
        LogBuilder.appendPair(builder, width, "x", height, " padding=");
        LogBuilder.appendPair(builder, paddingTop, ",", paddingBottom, " children=");
        builder.append(childCount);
        builder.append(" head=");
        builder.append(head);
        builder.append(" visible=");
        AddressFormatter.appendPair(builder, visible, " legacyReference=", legacyReference, " focus=");
        return builder.append(focus).toString();
    }

    /**
     * Formats one child as "M:F..z:height=…:translationY=…:removed=…:requested=…", using the
     * ItemPositions values and the removed flag from its ItemLayoutParams. A null view gives
     * "none".
     */
    public static String describeView(View view) {
        if (view == null) {
            return "none";
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.getClass();
        ItemLayoutParams itemLayoutParams = (ItemLayoutParams) layoutParams;
        return ItemPositions.M(view) + ":" + ItemPositions.F(view) + ".." + ItemPositions.z(view)
                + ":height=" + view.getHeight()
                + ":translationY=" + view.getTranslationY()
                + ":removed=" + itemLayoutParams.a.j()
                + ":requested=" + view.isLayoutRequested();
    }
}
