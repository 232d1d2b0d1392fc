/*
 * Lets the user draw strokes and shapes, blur or mosaic areas, and place text on top of a
 * GestureCropImageView, and packages the result. Drawn and text items share one list with History
 * and TextTool, so every change made in place is seen by undo and by the text tool. Touches do
 * nothing in CROP mode; in TEXT mode they drive the TextTool gesture states; in other modes they
 * are mapped into source-image coordinates and grow a DrawItem, and a second finger hands the
 * whole gesture to the crop view. Drawing and buildResult both call prepareEffects, which starts
 * mosaic and blur bitmaps on a background executor. Until those bitmaps are ready, drawing shows a
 * gray placeholder and buildResult throws EffectException.
 */
package com.yalantis.ucrop.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cytano.gallery.preview.R;
import com.yalantis.ucrop.UCropActivity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import unnamed.EffectTask;
import unnamed.EffectHolder;
import unnamed.EqualityUtil;
import unnamed.DialogListUtils;
import unnamed.TextTool;
import unnamed.History;
import unnamed.MarkupResult;
import unnamed.EffectCallback;
import unnamed.BrushStyle;
import unnamed.Logger2;
import unnamed.TextItem;
import unnamed.DrawItem;
import unnamed.MarkupTool;
import unnamed.EffectException;
import unnamed.EffectWorker;
import unnamed.MultiTouchHelper;

/**
 * The fields are public and are read and written directly by TextTool, the touch handling and the
 * drawing code, so they act as shared state rather than private state.
 */
public class MarkupView extends View {
    public static final int NONE = 0;

    /**
     * Holds DrawItem and TextItem objects in drawing order, with the last one drawn on top. The
     * same instance is handed to History and TextTool, so it is only ever changed in place, never
     * replaced.
     */
    @NonNull
    public final ArrayList items = new ArrayList<>();
    /**
     * Undo record for the items list; its items field points at the same list, so recorded indexes
     * are positions in that list.
     */
    @NonNull
    public final History history;
    @NonNull
    public final GestureCropImageView cropView;
    /**
     * Its active flag is true while a multi-touch gesture is being forwarded to the crop view
     * instead of drawing.
     */
    @NonNull
    public final MultiTouchHelper multiTouch;
    /**
     * Reused on every touch to map view coordinates back into source-image coordinates; it is only
     * valid after a successful invert in the same event.
     */
    @NonNull
    public final Matrix inverseMatrix = new Matrix();
    /**
     * Scratch pair overwritten on each touch event with the mapped x and y.
     */
    @NonNull
    public final float[] touchPoint = new float[2];
    @NonNull
    public final TextTool textTool;
    /**
     * Null until a blur or mosaic effect is needed. It is cleared on detach and replaced when the
     * preview bitmap changes or a needed effect has failed.
     */
    @Nullable
    public EffectHolder effects;
    /**
     * Starts at CROP, in which onTouchEvent returns false and the crop view handles the touches.
     */
    @NonNull
    public MarkupTool tool = MarkupTool.CROP;
    @NonNull
    public BrushStyle brushStyle = BrushStyle.FREEHAND;
    /** ARGB color with 8-bit alpha components */
    public int color = 0xffff0000;
    /**
     * Width in screen pixels. It is divided by the crop view's current scale when a stroke starts,
     * so 20 at scale 2 becomes a 10-unit stroke in image space.
     */
    public float strokeWidth = 20;
    public Runnable effectReadyListener;
    /**
     * Stroke under the finger. It is already in items while the finger is down, so cancelling only
     * removes it and leaves no history entry.
     */
    public DrawItem currentItem;

    /**
     * History gets a fresh change list and the shared items list before TextTool and
     * MultiTouchHelper are built around the same crop view.
     */
    public MarkupView(UCropActivity context, @NonNull GestureCropImageView cropView) {
        super(context);
        final History history = new History();
        history.changes = new ArrayList<>();
        history.items = this.items;
        this.history = history;
        this.cropView = cropView;
        this.textTool = new TextTool(this, cropView, items);
        this.multiTouch = new MultiTouchHelper(cropView);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The two blur styles. Such items are stored with the MOSAIC tool, so this check on the brush
     * is what tells them apart from real mosaic items.
     */
    public static boolean isBlurTool(@NonNull BrushStyle style) {
        return style == BrushStyle.BLUR_AREA
                || style == BrushStyle.BLUR_BRUSH;
    }

    /**
     * Styles whose points form a polyline that grows with every move. All other styles are
     * two-point shapes defined by a start and an end point.
     */
    public static boolean isBrushTool(@NonNull BrushStyle style) {
        return style == BrushStyle.FREEHAND
                || style == BrushStyle.MOSAIC_BRUSH
                || style == BrushStyle.BLUR_BRUSH;
    }

    /**
     * Rebuilds item.path from its flat x,y point list and clears the cached rendering, which the
     * new path makes stale. Fewer than two values, or a shape with fewer than four, gives an empty
     * path. The result is always transformed by item.matrix, so points stay in the item's own
     * space.
     */
    public static void updatePath(@NonNull DrawItem item) {
        item.cache = null;

        final ArrayList points = item.points;
        final BrushStyle brush = item.brush;
        final Path path = item.path;

        path.reset();
        if (points.size() >= 2) {
            final float x0 = (Float) points.get(0);
            final float y0 = (Float) points.get(1);
            if (isBrushTool(brush)) {
                path.moveTo(x0, y0);
                // Steps over the pairs after the first one; i + 1 < size skips a trailing odd
                // value. For example, [0,0,5,5,9] gives moveTo(0,0) and lineTo(5,5).
                for (int i = 2; i + 1 < points.size(); i += 2)
                    path.lineTo((Float) points.get(i), (Float) points.get(i + 1));
            } else if (points.size() >= 4) {
                final float x1 = (Float) points.get(2);
                final float y1 = (Float) points.get(3);
                // Normalised so a drag in any direction gives a non-inverted rectangle; dragging
                // from (50,40) to (10,20) yields left 10, top 20, right 50, bottom 40.
                final RectF bounds = new RectF(
                        Math.min(x0, x1),
                        Math.min(y0, y1),
                        Math.max(x0, x1),
                        Math.max(y0, y1)
                );

                // Picks the shape by the enum's ordinal, so reordering BrushStyle constants
                // changes which shape each style draws. Ordinals not listed leave the path empty.
                switch (brush.ordinal()) {
                    case 1: // straight line between the two points
                        path.moveTo(x0, y0);
                        path.lineTo(x1, y1);
                        break;
                    case 2: // fall-through..
                    case 4:
                        path.addOval(bounds, Path.Direction.CW);
                        break;
                    case 3: // fall-through..
                    case 5:
                    case 8:
                    case 11:
                        path.addRect(bounds, Path.Direction.CW);
                        break;
                    case 6: // fall-through
                    case 10:
                        // The start point is the centre and the distance to the end point is the
                        // radius; from (10,10) to (13,14) the radius is 5.
                        final float r = (float) Math.hypot(x1 - x0, y1 - y0);
                        path.addCircle(x0, y0, r, Path.Direction.CW);
                        break;
                    case 9: {
                        // Line with an arrow head at the end point
                        path.moveTo(x0, y0);
                        path.lineTo(x1, y1);

                        // Each head segment starts 135 degrees either side of the line direction.
                        // For a line pointing right with stroke width 20, s is 60 and the segments
                        // start about 42.4 units back and 42.4 units above and below the tip.
                        final double angle = Math.atan2(y1 - y0, x1 - x0);
                        // The head length grows with the stroke but is never below 12, so thin
                        // lines still show a readable head.
                        final float s = Math.max(12, item.strokeWidth * 3);
                        for (int k : new int[]{-1, 1}) {
                            final double da = angle + k * Math.PI * 0.75;
                            path.moveTo(
                                    x1 + (float) Math.cos(da) * s,
                                    y1 + (float) Math.sin(da) * s
                            );
                            path.lineTo(x1, y1);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Applied after building, so every rebuild must pass through here to keep the path in the
        // item's final position.
        path.transform(item.matrix);
    }

    /**
     * Called on every move. Brush styles append the pair and extend the existing path with lineTo,
     * with no rebuild. Shapes keep exactly two points: the first call appends the end point and
     * later calls overwrite indexes 2 and 3, followed by a full updatePath.
     */
    public static void addPoint(@NonNull DrawItem item, float x, float y) {
        item.cache = null;

        boolean autoUpdatePath = isBrushTool(item.brush);
        final ArrayList points = item.points;
        if (autoUpdatePath) {
            points.add(x);
            points.add(y);
            item.path.lineTo(x, y);
        } else {
            // ...and list contains the start point
            if (points.size() == 2) {
                points.add(x);
                points.add(y);
            } else {
                points.set(2, x);
                points.set(3, y);
            }
            updatePath(item);
        }
    }

    /**
     * Dropping the holder means a later attach starts the effect tasks again on the next draw that
     * needs them.
     */
    @Override
    public final void onDetachedFromWindow() {
        this.effects = null;
        super.onDetachedFromWindow();
    }

    /**
     * Passes true so the text selection frame is drawn on screen; callers of drawItems with false
     * get the items alone.
     */
    @Override
    @UiThread
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawItems(canvas, true);
    }

    /**
     * Draws nothing without a working bitmap or without items. Otherwise it makes sure the needed
     * effects are being computed, clips to the crop rectangle and either draws a status
     * placeholder or all items in source-image space. It then draws the text selection frame
     * separately.
     */
    public final void drawItems(Canvas canvas, boolean withTextDecoration) {
        if (this.cropView.getViewBitmap() == null)
            return;

        if (this.items.isEmpty())
            return;

        final Bitmap sourceView = this.cropView.getOriginalPreview();
        final boolean needMosaic = hasMosaicItem(), needBlur = hasBlurItem();
        prepareEffects(needMosaic, needBlur);

        // The task fields stay null for an effect that prepareEffects did not start, so a missing
        // result here keeps the placeholder below.
        final Bitmap mosaicEffect = this.effects == null ? null : EffectHolder.getResult(this.effects.mosaicTask);
        final Bitmap blurEffect = this.effects == null ? null : EffectHolder.getResult(this.effects.blurTask);

        // The saved state is restored before the selection frame is drawn, so the frame does not
        // inherit this clip or matrix.
        final int state = canvas.save();
        {
            final RectF crop = cropView.getCropRect();
            // The crop rectangle is relative to the crop view's content area, so its padding is
            // added to align the clip with this view.
            canvas.clipRect(crop.left + cropView.getPaddingLeft(), crop.top + cropView.getPaddingTop(), crop.right + cropView.getPaddingLeft(), crop.bottom + cropView.getPaddingTop());

            // Check effects are ready
            if (needMosaic && mosaicEffect == null || needBlur && blurEffect == null) {
                // Fill the area by gray
                canvas.drawColor(Color.DKGRAY);

                final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setColor(Color.WHITE);
                text.setTextAlign(Paint.Align.CENTER);
                text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);

                // Shows the failure text only when the holder reports that a needed effect failed;
                // a null holder, for example when no preview bitmap exists, shows the preparing
                // text.
                final int resId = this.effects == null || !this.effects.hasFailed(needMosaic, needBlur)
                        ? R.string.ucrop_effect_preparing : /* has an error */ R.string.ucrop_effect_failed;


                canvas.drawText(
                        getResources().getString(resId),
                        crop.centerX() + cropView.getPaddingLeft(), crop.centerY() + cropView.getPaddingTop(),
                        text
                );

                // The early return restores the canvas too, so the clip does not leak into later
                // drawing.
                canvas.restoreToCount(state);
                return;
            }

            // Prepare canvas to correct draw items
            canvas.translate(cropView.getPaddingLeft(), cropView.getPaddingTop());
            // After the padding shift and the image matrix, drawing happens in source-image
            // coordinates, the same space that touch points are mapped into.
            canvas.concat(cropView.getImageMatrix());

            // Show items
            EqualityUtil.drawItems(canvas, this.items, mosaicEffect, blurEffect, sourceView.getWidth(), sourceView.getHeight(), new Matrix(), this.cropView.getSourceToWorkingMatrix());
        }
        canvas.restoreToCount(state);

        // The frame appears only in TEXT mode with a selected item, and only when the caller asks
        // for decoration.
        if (withTextDecoration && this.tool == MarkupTool.TEXT) {
            // Show selection frame with the delete and resize handles
            final TextTool textTool = this.textTool;
            final GestureCropImageView view = textTool.cropView;
            final Paint paint = textTool.paint;
            final TextItem selected = textTool.selected;
            if (selected != null) {
                final RectF bounds = textTool.getBounds(selected);
                // Moves into the item's local space with the image matrix, then its position and
                // rotation, because getBounds returns bounds in that local space.
                final int saved = canvas.save();
                canvas.translate(view.getPaddingLeft(), view.getPaddingTop());
                canvas.concat(view.getImageMatrix());
                canvas.translate(textTool.selected.x, textTool.selected.y);
                canvas.rotate(textTool.selected.rotation);

                // A wide black stroke under a thin white one gives a white outline with a dark
                // border.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(textTool.scaled(3));
                paint.setColor(Color.BLACK);
                canvas.drawRect(bounds, paint);
                paint.setStrokeWidth(textTool.scaled(1));
                paint.setColor(Color.WHITE);
                canvas.drawRect(bounds, paint);

                // Delete handle at the top right corner
                paint.setStyle(Paint.Style.FILL);
                // The filled circle uses the white color left from the frame, and then gets a
                // black outline and an X with arms of 4 scaled units.
                canvas.drawCircle(bounds.right, bounds.top, textTool.scaled(10), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(bounds.right, bounds.top, textTool.scaled(10), paint);
                final float cross = textTool.scaled(4);
                canvas.drawLine(bounds.right - cross, bounds.top - cross, bounds.right + cross, bounds.top + cross, paint);
                canvas.drawLine(bounds.right - cross, bounds.top + cross, bounds.right + cross, bounds.top - cross, paint);

                // Resize handle at the bottom right corner
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(bounds.right, bounds.bottom, textTool.scaled(10), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(bounds.right, bounds.bottom, textTool.scaled(10), paint);
                final float cx = bounds.right;
                final float cy = bounds.bottom;
                final float s = textTool.scaled(4);
                final float left = cx - s;
                final float right = cx + s;
                final float top = cy - s;
                final float bottom = cy + s;
                canvas.drawLine(left, bottom, right, top, paint);
                canvas.drawLine(cx, top, right, top, paint);
                canvas.drawLine(right, cy, right, top, paint);
                canvas.drawLine(left, cy, left, bottom, paint);
                canvas.drawLine(left, bottom, cx, bottom, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.restoreToCount(saved);
            }
        }
    }

    /**
     * True if any DrawItem uses a blur brush, whatever its tool.
     */
    public final boolean hasBlurItem() {
        for (Object obj : this.items)
            if (obj instanceof DrawItem && isBlurTool(((DrawItem) obj).brush))
                return true;

        return false;
    }

    /**
     * Requires the MOSAIC tool and a non-blur brush, because blur items are also stored under
     * MOSAIC and must not request the mosaic bitmap.
     */
    public final boolean hasMosaicItem() {
        for (Object obj : this.items)
            if (obj instanceof DrawItem && ((DrawItem) obj).tool == MarkupTool.MOSAIC && !isBlurTool(((DrawItem) obj).brush))
                return true;

        return false;
    }

    /**
     * Does nothing without a preview bitmap or when neither effect is needed. The holder is
     * replaced when the preview bitmap is a different instance, which drops its tasks. Each effect
     * is started at most once per holder, so a failed task stays until the holder is discarded.
     */
    public final void prepareEffects(boolean needMosaic, boolean needBlur) {
        final Bitmap source = this.cropView.getOriginalPreview();
        if (source == null || !needMosaic && !needBlur)
            return;

        EffectHolder effects = this.effects;
        // Compared by reference, so a new bitmap object with the same pixels still starts new
        // effect tasks.
        if (effects == null || effects.source != source) {
            this.effects = effects = new EffectHolder(source, new EffectCallback(this, 0));
        }

        final Executor executor = EffectHolder.EXECUTOR;
        if (needMosaic && effects.mosaicTask == null) {
            executor.execute(effects.mosaicTask = new EffectTask(effects, new EffectWorker(effects, false)));
        }
        if (needBlur && effects.blurTask == null) {
            executor.execute(effects.blurTask = new EffectTask(effects, new EffectWorker(effects, true)));
        }
    }

    /**
     * Used after changes that bypass history.record, such as cancelled strokes or tool switches,
     * to notify the listener set through setHistoryChangeListener.
     */
    @UiThread
    public final void runHistoryListener() {
        final Runnable listener = (Runnable) history.listener;
        if (listener != null)
            listener.run();
    }

    /**
     * Null is ignored. The text selection and the unfinished stroke are cleared first so neither
     * refers to an item missing from the new list. The shared list is filled in place and history
     * is cleared, since old changes refer to the old items.
     */
    @UiThread
    public final void replaceItems(@Nullable ArrayList list) {
        if (list == null)
            return;

        this.textTool.select(null);
        this.currentItem = null;
        DialogListUtils.setAll(this.items, list);
        this.history.clear();
        invalidate();
    }

    /**
     * Returns null when there are no items or no working bitmap (the latter is logged). Starts any
     * missing effects and throws EffectException if a needed effect is not ready; its flag is true
     * only when the holder reports a failure.
     */
    @Nullable
    public final MarkupResult buildResult() {
        final ArrayList items = this.items;
        if (items.isEmpty())
            return null;

        final GestureCropImageView cropView = this.cropView;
        if (cropView.getViewBitmap() != null) {
            final boolean needMosaic = hasMosaicItem();
            final boolean needBlur = hasBlurItem();
            prepareEffects(needMosaic, needBlur);

            final Bitmap mosaicEffect = this.effects == null ? null : EffectHolder.getResult(this.effects.mosaicTask);
            final Bitmap blurEffect = this.effects == null ? null : EffectHolder.getResult(this.effects.blurTask);
            if (needMosaic && mosaicEffect == null || needBlur && blurEffect == null)
                throw new EffectException(this.effects != null && this.effects.hasFailed(needMosaic, needBlur));

            return new MarkupResult(items, cropView.getOriginalPreview(), mosaicEffect, blurEffect, cropView.getSourceToWorkingMatrix());
        }

        Logger2.error("Source preview is unavailable");
        return null;
    }

    public BrushStyle getBrushStyle() {
        return brushStyle;
    }

    /**
     * Null when no text item is selected.
     */
    public String getSelectedText() {
        final TextItem item = this.textTool.selected;
        return item == null ? null : item.text;
    }

    /**
     * The selected text item's color wins over the pen color.
     */
    @ColorInt
    public int getColor() {
        final TextItem item = this.textTool.selected;
        return item == null ? this.color : item.color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public MarkupTool getTool() {
        return tool;
    }

    /**
     * Here the mosaic need is derived from the chosen style alone, not from existing items. A
     * holder whose needed effect failed is dropped so prepareEffects builds a new one and retries.
     * The effect is started right away, before any stroke is drawn.
     */
    public void setBrushStyle(@NonNull BrushStyle brush) {
        this.brushStyle = brush;

        final EffectHolder effects = this.effects;
        final boolean needMosaic = brush == BrushStyle.MOSAIC_AREA || brush == BrushStyle.MOSAIC_BRUSH;
        final boolean needBlur = isBlurTool(brush);
        if (effects != null && effects.hasFailed(needMosaic, needBlur))
            this.effects = null;

        prepareEffects(needMosaic, needBlur);
    }

    /**
     * The pen color always changes. In TEXT mode with a selection, the selected item is recolored
     * too, and the change is recorded against a copy of its old state so undo restores the
     * previous color.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;

        if (this.tool == MarkupTool.TEXT) {
            final TextTool textTool = this.textTool;
            final TextItem text = textTool.selected;
            if (text != null) {
                // Keep a copy of the old state so the change can be undone
                final TextItem previous = (TextItem) History.copy(text);
                final TextItem current = textTool.selected;
                current.color = color;
                this.history.recordChange(previous, current);
            }
        }

        invalidate();
    }

    public void setEffectReadyListener(Runnable r) {
        this.effectReadyListener = r;
    }

    public void setHistoryChangeListener(Runnable r) {
        this.history.listener = r;
    }

    public void setTextSelectionListener(Runnable r) {
        this.textTool.selectionListener = r;
    }

    /**
     * Switching tools drops any unfinished stroke without a history entry and notifies the history
     * listener only in that case. Leaving TEXT mode clears the text selection.
     */
    public void setTool(@NonNull MarkupTool item) {
        this.tool = item;

        final DrawItem currentItem = this.currentItem;
        final boolean shouldNotify = currentItem != null;
        if (shouldNotify)
            this.items.remove(currentItem);

        this.currentItem = null;
        if (shouldNotify)
            runHistoryListener();

        if (item != MarkupTool.TEXT)
            this.textTool.select(null);

        invalidate();
    }

    /**
     * Stored in screen pixels; see strokeWidth for how it becomes image units.
     */
    public void setWidth(float w) {
        this.strokeWidth = w;
    }

    /**
     * True while a stroke is in progress, a text gesture is in any non-idle state, or a
     * multi-touch gesture is being forwarded.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @UiThread
    public final boolean isEditing() {
        return this.currentItem != null
                || this.textTool.state != 0
                || this.multiTouch.active;
    }

    /**
     * Returns false only in CROP mode; in every other mode the final return consumes the event,
     * even when nothing was done with it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    @UiThread
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        if (this.tool == MarkupTool.CROP)
            return false;

        if (this.tool == MarkupTool.TEXT) {
            final TextTool textTool = this.textTool;
            final ArrayList textItems = textTool.items;
            final MarkupView owner = textTool.owner;
            final History history = owner.history;
            final GestureCropImageView cropView = textTool.cropView;
            // Text gestures need a working bitmap and an invertible image matrix; the inverse is
            // written into textTool.inverseMatrix before any pointer is mapped.
            if (cropView.getViewBitmap() != null && cropView.getImageMatrix().invert(textTool.inverseMatrix)) {
                final int action = event.getActionMasked();
                // States: 0 idle, 1 move, 2 resize handle, 3 pinch, 4 delete handle pressed
                final int state = textTool.state;
                // State 4 waits for the release on the delete handle. Releasing on the button
                // deletes the item, and releasing elsewhere just returns to idle. Cancel, a second
                // finger, or a move beyond touch slop abandons the press.
                if (state == 4 && action != MotionEvent.ACTION_DOWN) {
                    final float[] point = textTool.mapPointer(event, 0);
                    if (action == MotionEvent.ACTION_UP) {
                        textTool.state = 0;
                        if (textTool.isOnDeleteButton(point[0], point[1])) {
                            final TextTool ownerTextTool = owner.textTool;
                            final TextItem selected = ownerTextTool.selected;
                            if (selected != null) {
                                final ArrayList historyItems = (ArrayList) history.items;
                                // The index is recorded with the removed item so undo can put it
                                // back at the same position.
                                final int index = historyItems.indexOf(selected);
                                if (index >= 0) {
                                    historyItems.remove(index);
                                    history.record(index, selected, null);
                                }
                            }
                            ownerTextTool.select(null);
                            return true;
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL
                            || action == MotionEvent.ACTION_POINTER_DOWN
                            || action == MotionEvent.ACTION_MOVE
                            && Math.hypot(point[0] - textTool.lastX, point[1] - textTool.lastY)
                            > ViewConfiguration.get(owner.getContext()).getScaledTouchSlop() / cropView.getCurrentScale()) {
                        // Touch slop is in screen pixels and is divided by the current scale to
                        // compare in image units; a slop of 24 at scale 2 allows 12 units.
                        textTool.state = 0;
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    final float[] point = textTool.mapPointer(event, 0);
                    if (textTool.isOnDeleteButton(point[0], point[1])) {
                        textTool.state = 4;
                        textTool.lastX = point[0];
                        textTool.lastY = point[1];
                        return true;
                    }

                    final TextItem selected = textTool.selected;
                    boolean onResizeHandle;
                    if (selected != null) {
                        final float[] local = TextTool.toLocal(selected, point[0], point[1]);
                        final RectF bounds = textTool.getBounds(textTool.selected);
                        // The resize zone is within 24 scaled units of the bottom-right corner in
                        // the item's local space. Points inside the bounds inset by 8 scaled units
                        // still count as a move, so a press deep inside the box is never a resize.
                        onResizeHandle = Math.hypot(local[0] - bounds.right, local[1] - bounds.bottom) <= textTool.scaled(24);
                        final RectF inner = new RectF(bounds);
                        inner.inset(textTool.scaled(8), textTool.scaled(8));
                        if (inner.contains(local[0], local[1]))
                            onResizeHandle = false;
                    } else
                        onResizeHandle = false;

                    if (!onResizeHandle) {
                        // Pick the topmost text item under the finger
                        TextItem hit = null;
                        // Searches from the end so the topmost item wins; a press on empty space
                        // selects null and clears the selection.
                        for (int i = textItems.size() - 1; i >= 0; i--) {
                            if (textItems.get(i) instanceof TextItem) {
                                final TextItem candidate = (TextItem) textItems.get(i);
                                final float[] local = TextTool.toLocal(candidate, point[0], point[1]);
                                if (textTool.getBounds(candidate).contains(local[0], local[1])) {
                                    hit = candidate;
                                    break;
                                }
                            }
                        }
                        textTool.select(hit);
                    }

                    // The start values let a cancel roll back the item, and the snapshot becomes
                    // the old state for the history entry recorded on release.
                    final TextItem current = textTool.selected;
                    if (current != null) {
                        textTool.startX = current.x;
                        textTool.startY = current.y;
                        textTool.startScale = current.scale;
                        textTool.startRotation = current.rotation;
                        textTool.snapshot = (TextItem) History.copy(current);
                        textTool.pointerId = event.getPointerId(0);
                        textTool.state = onResizeHandle ? 2 : 1;
                        textTool.lastX = point[0];
                        textTool.lastY = point[1];
                        // Distance and angle are measured from the item's position, which the
                        // resize mode uses as the pivot.
                        textTool.lastDistance = (float) Math.hypot(point[0] - current.x, point[1] - current.y);
                        textTool.lastAngle = (float) Math.toDegrees(Math.atan2(point[1] - current.y, point[0] - current.x));
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_POINTER_DOWN && textTool.selected != null && state != 0 && state != 3) {
                    textTool.secondPointerId = event.getPointerId(event.getActionIndex());
                    final int index = event.findPointerIndex(textTool.pointerId);
                    if (index >= 0) {
                        textTool.startPinch(textTool.mapPointer(event, index), textTool.mapPointer(event, event.getActionIndex()));
                        textTool.state = 3;
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_MOVE && textTool.selected != null && state != 0) {
                    final int index = event.findPointerIndex(textTool.pointerId);
                    if (index >= 0) {
                        final float[] point = textTool.mapPointer(event, index);
                        final int mode = textTool.state;
                        // Move mode shifts the item by the pointer delta since the last event,
                        // then stores the new point for the next delta.
                        if (mode == 1) {
                            final TextItem selected = textTool.selected;
                            selected.x += point[0] - textTool.lastX;
                            selected.y += point[1] - textTool.lastY;
                            textTool.lastX = point[0];
                            textTool.lastY = point[1];
                        } else if (mode == 2) {
                            final TextItem selected = textTool.selected;
                            final float distance = (float) Math.hypot(point[0] - selected.x, point[1] - selected.y);
                            final float angle = (float) Math.toDegrees(Math.atan2(point[1] - selected.y, point[0] - selected.x));
                            // Scale is the ratio of distances and rotation the change in angle
                            // around the item's position; 100 to 120 with 30 to 45 degrees gives a
                            // factor of 1.2 and 15 degrees. The 2-unit guard avoids dividing by a
                            // near-zero distance.
                            if (distance > textTool.scaled(2) && textTool.lastDistance > textTool.scaled(2)) {
                                final TextItem item = textTool.selected;
                                final float x = item.x;
                                final float y = item.y;
                                TextTool.transform(item, x, y, x, y, distance / textTool.lastDistance,
                                        angle - textTool.lastAngle, textTool.scaled(8), textTool.scaled(256));
                            }
                            textTool.lastDistance = distance;
                            textTool.lastAngle = angle;
                        } else {
                            final int secondIndex = event.findPointerIndex(textTool.secondPointerId);
                            // If the second pointer is gone, the event is consumed with no change.
                            if (secondIndex < 0)
                                return true;

                            final float[] second = textTool.mapPointer(event, secondIndex);
                            final float distance = (float) Math.hypot(second[0] - point[0], second[1] - point[1]);
                            final float angle = (float) Math.toDegrees(Math.atan2(second[1] - point[1], second[0] - point[0]));
                            if (distance > textTool.scaled(2) && textTool.lastDistance > textTool.scaled(2)) {
                                // The item moves from the previous anchor in lastX and lastY to
                                // the current midpoint of the two fingers, along with the distance
                                // ratio and angle change.
                                TextTool.transform(textTool.selected, textTool.lastX, textTool.lastY,
                                        (point[0] + second[0]) / 2.0F, (point[1] + second[1]) / 2.0F,
                                        distance / textTool.lastDistance, angle - textTool.lastAngle,
                                        textTool.scaled(8), textTool.scaled(256));
                            }
                            // The pinch is based on the current pair after each move, so the next
                            // move applies only the new change.
                            textTool.startPinch(point, second);
                        }
                        owner.invalidate();
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_POINTER_UP && textTool.selected != null && state != 0) {
                    final int pointerId = event.getPointerId(event.getActionIndex());
                    // If a tracked finger lifts, the gesture continues as a plain move with the
                    // other finger; lifting index 0 continues with index 1, and otherwise with
                    // index 0.
                    if (pointerId == textTool.pointerId || textTool.state == 3 && pointerId == textTool.secondPointerId) {
                        // Continue moving with the pointer that stays down
                        final int remaining = event.getActionIndex() == 0 ? 1 : 0;
                        textTool.pointerId = event.getPointerId(remaining);
                        final float[] point = textTool.mapPointer(event, remaining);
                        textTool.lastX = point[0];
                        textTool.lastY = point[1];
                        textTool.state = 1;
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Release commits only an active gesture on a selected item, as one change
                    // from the snapshot to the current state. Cancel restores position, scale and
                    // rotation and notifies the listener without recording.
                    final boolean commit = action == MotionEvent.ACTION_UP && state != 0 && textTool.selected != null;
                    if (action == MotionEvent.ACTION_CANCEL && state != 0) {
                        final TextItem selected = textTool.selected;
                        if (selected != null) {
                            selected.x = textTool.startX;
                            selected.y = textTool.startY;
                            selected.scale = textTool.startScale;
                            selected.rotation = textTool.startRotation;
                            owner.invalidate();
                        }
                    }
                    textTool.state = 0;
                    if (commit)
                        history.recordChange(textTool.snapshot, textTool.selected);
                    else if (action == MotionEvent.ACTION_CANCEL)
                        owner.runHistoryListener();

                    textTool.snapshot = null;
                    return true;
                }
            }
        } else {
            final MultiTouchHelper multiTouch = this.multiTouch;
            final GestureCropImageView target = (GestureCropImageView) multiTouch.cropView;
            final int action = event.getActionMasked();
            // Each new gesture starts with the forwarding flag cleared before the crop view is
            // prepared.
            if (action == MotionEvent.ACTION_DOWN) {
                multiTouch.active = false;
                target.h();
                target.setImageToWrapCropBounds(false);
            }

            // Multi-touch events should go into the GestureCropImageView
            if (!multiTouch.active && event.getPointerCount() > 1) {
                multiTouch.active = true;
                final DrawItem currentItem = this.currentItem;
                if (currentItem != null)
                    this.items.remove(currentItem);

                this.currentItem = null;
                runHistoryListener();
                invalidate();

                // Start the gesture in the crop view with a single-pointer down event
                final int pointerIndex = action == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() == 0 ? 1 : 0;
                final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[1];
                final MotionEvent.PointerProperties property = properties[0] = new MotionEvent.PointerProperties();
                final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                event.getPointerProperties(pointerIndex, property);
                event.getPointerCoords(pointerIndex, coords);
                final MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        MotionEvent.ACTION_DOWN, 1, properties, new MotionEvent.PointerCoords[]{coords},
                        event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(),
                        event.getDeviceId(), event.getEdgeFlags(), event.getSource(), event.getFlags());
                // The flag is set only for the forwarded call and is cleared in finally even if
                // the call throws.
                target.O = true;
                try {
                    target.onTouchEvent(down);
                } finally {
                    target.O = false;
                }
                // The synthetic event was obtained here, so it is recycled here.
                down.recycle();
            }

            if (!multiTouch.active) {
                final GestureCropImageView cropView = this.cropView;
                if (cropView.getViewBitmap() != null
                        // Map touch point into source bitmap
                        && cropView.getImageMatrix().invert(this.inverseMatrix)) {
                    // Padding is removed first because the image matrix is relative to the crop
                    // view's content area.
                    this.touchPoint[0] = event.getX() - cropView.getPaddingLeft();
                    this.touchPoint[1] = event.getY() - cropView.getPaddingTop();
                    this.inverseMatrix.mapPoints(this.touchPoint);

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Calling setBrushStyle again retries a failed effect or starts a
                            // needed one before the stroke begins.
                            if (this.tool == MarkupTool.DRAW)
                                setBrushStyle(this.brushStyle);

                            BrushStyle brush;
                            // The eraser always draws freehand under the ERASE tool. Mosaic and
                            // blur styles are stored under MOSAIC, which hasMosaicItem and
                            // hasBlurItem read.
                            if (this.tool == MarkupTool.ERASE)
                                brush = BrushStyle.FREEHAND;
                            else {
                                brush = this.brushStyle;
                            }

                            final MarkupTool tool;
                            if (brush == BrushStyle.MOSAIC_BRUSH || brush == BrushStyle.MOSAIC_AREA || isBlurTool(brush))
                                tool = MarkupTool.MOSAIC;
                            else
                                tool = this.tool;

                            // The width is converted to image units at the current zoom, so the
                            // stroke looks as thick as chosen when it is drawn.
                            this.currentItem =
                                    new DrawItem(tool, brush, this.color, this.strokeWidth / cropView.getCurrentScale());

                            // Start point; brush strokes also get a second, slightly offset point
                            this.currentItem.points.add(this.touchPoint[0]);
                            this.currentItem.points.add(this.touchPoint[1]);
                            // Brush strokes get a second point 0.01 units to the right so a single
                            // tap still gives a non-empty path. Shapes start with their start
                            // point only.
                            if (isBrushTool(brush)) {
                                this.currentItem.points.add(this.touchPoint[0] + 0.01f);
                                this.currentItem.points.add(this.touchPoint[1]);
                            }

                            updatePath(this.currentItem);

                            // Added before the finger lifts so it draws during the drag; the
                            // history entry is recorded on release.
                            this.items.add(this.currentItem);
                            invalidate();
                            return true;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            if (this.currentItem != null)
                                addPoint(this.currentItem, this.touchPoint[0], this.touchPoint[1]);

                            invalidate();
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (this.currentItem != null)
                                addPoint(this.currentItem, this.touchPoint[0], this.touchPoint[1]);

                            // An item whose path ends up empty is removed and gets no history
                            // entry.
                            if (this.currentItem != null && this.currentItem.path.isEmpty())
                                this.items.remove(this.currentItem);

                            DrawItem currentItem = this.currentItem;
                            this.currentItem = null;
                            if (currentItem != null) {
                                if (this.items.contains(currentItem)) {
                                    // Recorded as an insertion, with a null old value, at the
                                    // item's position in the list.
                                    this.history.record(this.items.indexOf(currentItem), null, currentItem);
                                }
                            }

                            invalidate();
                            return true;
                        }
                        // A cancelled stroke is removed without a history entry, and the listener
                        // is still notified.
                        case MotionEvent.ACTION_CANCEL: {
                            if (this.currentItem != null)
                                this.items.remove(this.currentItem);

                            this.currentItem = null;
                            runHistoryListener();
                            invalidate();
                            return true;
                        }
                    }
                }
            } else {
                // While forwarding, every event goes to the crop view. The flag is cleared only on
                // the final up or cancel, so drawing cannot resume until all fingers lift.
                target.O = true;
                try {
                    target.onTouchEvent(event);
                } finally {
                    target.O = false;
                }

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    multiTouch.active = false;

                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    runHistoryListener();
                    return true;
                }
            }
        }

        return true;
    }

}
