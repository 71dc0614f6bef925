/*
 * Drags a view under the finger and can hold it to a straight rail set by its config item's range
 * and angle. It also reports drop-target changes and progress. onPageSelected starts a drag on
 * every call: it saves the view's start margins and notifies callbacks, message listeners and the
 * ProgressListener. While dragging is set, onInterceptTouchEvent claims touches, and onTouchEvent
 * places the view, clamps it to the rail, moves linked views and tracks targets. Cancel and
 * release both go through dropAt, which toggles the source and always calls endDrag.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.callback.ProgressListener;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.TouchListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.LockerTargetView;

import java.util.ArrayList;
import java.util.List;

public class DivisionDraglayer extends BaseDragLayer implements PageChangeListener {

    /**
     * Reused buffer handed to findDropTarget for each move and drop.
     */
    private final int[] dropLocation = new int[2];

    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Only changed while the dragged item has attach set. Once false, the finger-following margins
     * are still written, but no layout is requested from here.
     */
    private boolean needsLayout = true;

    /**
     * Config item of the view being dragged, read again on every drag touch. dropAt passes its
     * attach flag to the target.
     */
    private ConfigParser.RestrictedAreaItem currentItem = null;

    private List<MsgImageView> listeners = new ArrayList<MsgImageView>();

    /**
     * Told onStart at drag start, onProgress on each move and onFinish after each drop.
     */
    public ProgressListener dragListener = null;

    public DivisionDraglayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DivisionDraglayer(Context context) {
        super(context);
        this.context = context;
    }

    public final void setDragListener(ProgressListener l) {
        this.dragListener = l;
    }

    private List<BaseCursorView> cards = new ArrayList<BaseCursorView>();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = (dragging || super.onInterceptTouchEvent(ev));

        Logger.debug("DivisionDraglayer", "draglayer onInterceptTouch:"+intercept);
        return intercept;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int touchX = (int) event.getX();

        int touchY = (int) event.getY();
        // Only touches past the screen bottom are pulled back, to 10 px above it; the view's
        // height is not considered here.
        if (touchY > ResourceUtils.getScreenHeight()) {
            touchY = ResourceUtils.getScreenHeight() - 10;
        }
        this.touchX = touchX;
        this.touchY = touchY;

        int childCount = getChildCount();
        // Each DragChildView in state 2 gets the touch point, whether or not a drag is active.
        for (int i = 0; i < childCount; i++) {
            View cell = getChildAt(i);
            if (cell != null && cell instanceof DragChildView) {
                if (((DragChildView) cell).getState() == 2) {
                    ((DragChildView) cell).onDragMove(touchX, touchY);
                }
            }

        }

        if (!dragging) {// 当没有处于拖动状态时,直接返回super.onTouchEvent
            return super.onTouchEvent(event);
        }

        if (dragSource != null) {
            // 设置拖动时的位置
            View dragView = ((View) dragSource);

            // A grab offset of zero or less means the view is held by its centre.
            if (offsetX <= 0) {
                offsetX = dragView.getWidth() / 2;
            }
            if (offsetY <= 0) {
                offsetY = dragView.getHeight() / 2;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
            if (lp != null) {
                int left = touchX - offsetX;
                int top = touchY - offsetY;

                if (dragView instanceof BaseCursorView) {
                    currentItem = ((BaseCursorView) dragView).item;
                    // A non-empty range that converts to more than 0 px holds the view to a
                    // segment of that length. The segment starts at the start margins and points
                    // at angle degrees. Screen y grows downward, so the top is reduced to move the
                    // view up. Without a range, the view follows the finger freely.
                    if (currentItem != null && (!TextUtils.isEmpty(currentItem.range))) {

                        int r = ResourceUtils.toPixels(getContext(), currentItem.range);

                        if (r > 0) {


                            // Example: range 100 px at 45 degrees gives rangeX 70 and rangeY 70
                            // after truncation.
                            int rangeX = (int) (r * Math.cos(currentItem.angle * Math.PI / 180));
                            int rangeY = (int) (r * Math.sin(currentItem.angle * Math.PI / 180));

                            Logger.debug("DivisionDraglayer", "----------rangeX:=" + rangeX + "  rangeY:=" + rangeY);
                            // Rail leaning right. Moving 30 px right at 45 degrees sets the top
                            // about 30 px above startTop. Past 70 px the view stops at the far
                            // end; left of the start it is put back on the start.
                            if (rangeX > 0) {

                                if ((left - startLeft) > rangeX) {

                                    left = startLeft + rangeX;

                                    top = startTop - rangeY;
                                } else if (left - startLeft < 0) {

                                    left = startLeft;
                                    top = startTop;

                                } else {

                                    top = (int) (startTop - (left - startLeft) * Math.tan(currentItem.angle * Math.PI / 180));
                                }
                            } else if (rangeX < 0) {
                                if ((left - startLeft) < rangeX) {

                                    left = startLeft + rangeX;
                                    top = startTop - rangeY;
                                } else if (left - startLeft > 0) {
                                    left = startLeft;
                                    top = startTop;

                                } else {

                                    top = (int) (startTop - (left - startLeft) * Math.tan(currentItem.angle * Math.PI / 180));
                                }
                            } else {

                                left = startLeft;
                                if (rangeY > 0) {
                                    if ((startTop - top) > rangeY) {
                                        top = startTop - rangeY;
                                    } else if ((startTop - top) < 0) {
                                        top = startTop;
                                    }

                                } else {
                                    if ((startTop - top) < rangeY) {
                                        top = startTop - rangeY;
                                    } else if ((startTop - top) > 0) {
                                        top = startTop;
                                    }
                                }
                            }

                        }

                    }

                    // Linked views are moved to the grab point of the constrained position (offset
                    // plus margins), only when the item names a moveTarget.
                    for( MsgImageView view : listeners ){
                        if( currentItem.moveTarget != null ){
                            view.moveTo(offsetX + left, offsetY + top, currentItem.moveTarget);                                    
                        }

                    }

                    lp.leftMargin = left;
                    lp.topMargin = top;
                    // touchX and touchY become the view's centre, which the target test and dropAt
                    // use below.
                    this.touchX = lp.leftMargin + dragView.getWidth() / 2;
                    this.touchY = lp.topMargin + dragView.getHeight() / 2;
                }

                if (needsLayout) {
                    requestLayout();
                }
            }

            // Cancel is handled like a release: both try a drop at the centre, then report
            // onFinish.
            if (action == MotionEvent.ACTION_CANCEL) {
                dropAt(this.touchX, this.touchY);
                if (dragListener != null) {
                    dragListener.onFinish();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                dropAt(this.touchX, this.touchY);
                if (dragListener != null) {
                    dragListener.onFinish();
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                int x = this.touchX;
                int y = this.touchY;
                View currentView = ((View) dragSource);
                // Same four cases as the card layer: leaving a target, entering one, staying on
                // it, or switching. The result is kept in this.dropTarget for the next move.
                TouchListener dropTarget = findDropTarget(x, y, dropLocation);
                if (dropTarget == null && this.dropTarget != null) {
                    this.dropTarget.onHide();
                    this.dragSource.onClose();

                    // 如果移动时目标框为空则重新重置大小

                    if (currentItem != null && currentItem.attach) {
                        needsLayout = true;
                    }

                } else if (this.dropTarget == null && dropTarget != null) {
                    dropTarget.onShow();
                    this.dragSource.onOpen();

                    if (currentItem != null && currentItem.attach) {
                        needsLayout = false;
                        // Entering a LockerTargetView centres the view on the target, using the
                        // target's screen position as margins.
                        if (dropTarget instanceof LockerTargetView) {
                            LockerTargetView dragTarget = (LockerTargetView) dropTarget;

                            int[] targetLocation = new int[2];
                            dragTarget.getLocationOnScreen(targetLocation);
                            int width = dragTarget.getWidth();
                            int height = dragTarget.getHeight();
                            RelativeLayout.LayoutParams viewLp = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                            viewLp.leftMargin = targetLocation[0] + width / 2 - currentView.getWidth() / 2;
                            viewLp.topMargin = targetLocation[1] + height / 2 - currentView.getHeight() / 2;
                            requestLayout();
                        }
                    }
                } else if ((this.dropTarget != null && dropTarget != null) && this.dropTarget == dropTarget) {
                    if (currentItem != null && currentItem.attach) {
                        needsLayout = false;
                    }
                } else if ((this.dropTarget != null && dropTarget != null)) {
                    this.dropTarget.onHide();

                    dropTarget.onShow();

                    this.dragSource.onOpen();
                    if (currentItem != null && currentItem.attach) {
                        needsLayout = false;
                    }
                }
                this.dropTarget = dropTarget;
                if (dragListener != null) {
                    // Progress is reported with the raw event x held in the local touchX, not with
                    // the constrained centre.
                    dragListener.onProgress(touchX);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * A target found at the point gets the item's attach flag, and the source is toggled on; a
     * miss toggles it off. endDrag runs in both cases, so the view's margins are always restored.
     */
    private void dropAt(final int touchX, final int touchY) {
        TouchListener dropTarget = findDropTarget(touchX, touchY, dropLocation);
        if (dropTarget != null) {

            dropTarget.onInterceptTouch(this.dragSource, currentItem.attach);
            this.dragSource.onToggled(true);

            ResourceUtils.dragState = 0;

            dragging = false;
        } else {
            this.dragSource.onToggled(false);
        }

        endDrag();
    }

    @Override
    public final void onPageSelected(ToggleListener dragSource, int offsetX, int offsetY) {
        // Every call starts a drag. The source's layout params and item are read directly below.
        ResourceUtils.dragState = 1;
        this.dragging = true;
        this.dragSource = dragSource;
        // A new drag starts over no target; the last drag's target is not carried over.
        this.dropTarget = null;

        for (PageChangeListener.PageScrollCallback callback : this.dragCallbacks) {
            callback.onPageScrolled(dragSource);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) this.dragSource).getLayoutParams();

        if (lp != null) {
            // 保存移动view的位置
            startLeft = lp.leftMargin;
            startTop = lp.topMargin;
        }
        setWallpaperDrawable(pressWallpaper);
        if (listeners != null) {

            for( MsgImageView view : listeners ){
                view.msgHandler.sendEmptyMessage( 3001 );
            }
        }
        if (dragListener != null) {
            dragListener.onStart();
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        ConfigParser.RestrictedAreaItem item = ((BaseCursorView) dragSource).item;

        // Stores the grab point in ResourceUtils: the item's configured position converted to
        // pixels, plus the touch offset.
        ResourceUtils.dragStartX = ResourceUtils.toPixels(context, item.xPos) + offsetX;
        ResourceUtils.dragStartY = ResourceUtils.toPixels(context, item.yPos) + offsetY;

    }

    @Override
    public final void endDrag() {
        Logger.debug("DivisionDraglayer", "-----------------endDrag-------------------------");
        // dragging, the wallpaper, the source and the 3003 message are reset even with no source
        // set; only restoring the margins needs one.
        ResourceUtils.dragState = 0;
        for (PageChangeListener.PageScrollCallback callback : this.dragCallbacks) {
            callback.onPageReset();
        }

        if (this.dragSource != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) this.dragSource).getLayoutParams();
            if (lp != null) {
                lp.leftMargin = startLeft;
                lp.topMargin = startTop;
            }

            requestLayout();

        }

        dragging = false;
        setWallpaperDrawable(wallpaper);
        this.dragSource = null;
        if (listeners != null) {
            for( MsgImageView view : listeners ){
                view.msgHandler.sendEmptyMessage( 3003 );
            }
        }
    }

    @Override
    public final void addDragListener(MsgImageView listener) {
        // These views receive 3001 at drag start and 3003 at drag end, and moveTo on each
        // constrained move.
        listeners.add(listener);

    }

}
