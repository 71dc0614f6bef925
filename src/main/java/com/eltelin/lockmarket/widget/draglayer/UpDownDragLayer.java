/*
 * Lock-screen drag layer in which a cursor view is dragged vertically and pulls a matching message
 * view along at a scaled rate. onPageSelected starts a drag: it reads the cursor's limits from its
 * config, finds the target whose tag equals the cursor's, and moves the other cursors below the
 * screen. Touch moves shift cursor and target through moveCursorAndTarget; on release
 * scrollToTarget starts one of two Scrollers, which computeScroll steps each frame. The cursor
 * scroller finishing reports 0, 1 or 2 to the unlock listener by the cursor's tag, while the
 * target scroller finishing resets the views and ends the drag. Screen on/off broadcasts and a
 * switch to portrait restore or hide the cursors through screenHandler.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
import com.eltelin.lockmarket.util.ActivityTimer;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.DragChildView;
import com.eltelin.lockmarket.widget.MsgImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpDownDragLayer extends BaseDragLayer implements PageChangeListener {

    private Context context2;
    /**
     * Scroller for the return path: x holds the target's top margin and y the cursor's top margin,
     * both as absolute values.
     */
    private Scroller targetScroller;
    /**
     * Scroller for the completing path: x and y are running distances that computeScroll turns
     * into increments using lastScrollX and lastScrollY.
     */
    private Scroller cursorScroller;

    private int deltaY;

    /**
     * Last touch y, set on every intercepted event and every move, so each ACTION_MOVE yields the
     * change since the event before it.
     */
    private int lastTouchY;
    /**
     * Previous cursorScroller x and y; zeroed on release so the first computeScroll step measures
     * from the scroller's 0,0 start.
     */
    private int lastScrollX;
    private int lastScrollY;
    private int screenHeight = 0;
    private RestrictedAreaItem cursorData = null;
    /**
     * Pixel distance from the screen bottom to the highest top the cursor may reach; screenHeight
     * - maxMargin is that top limit.
     */
    private int maxMargin;
    /**
     * Dragged cursor's resting top in pixels, taken from its config yPos.
     */
    private int cursorOffset = 0;
    /**
     * Pixels added to the target's top margin when its enter animation starts.
     */
    private int showHeight = 0;
    /**
     * The cursor config's delay in pixels; it lowers the target's lowest allowed position by that
     * much.
     */
    private int delay = 0;
    private View targetView = null;
    private BaseCursorView otherView = null;
    private BaseCursorView anotherView = null;
    /**
     * Heights in pixels of the two other cursors, used for their bottom margins while hidden and
     * when restored.
     */
    private int otherOffset = 0;
    private int anotherOffset = 0;
    /**
     * Dragged cursor's height in pixels, so its bottom margin can be kept at screenHeight - top -
     * height.
     */
    private int bottomOffset = 0;

    private ValueListener triggerListener = null;
    /**
     * Cursors and targets are paired by index: onPageSelected uses the matched target's position
     * to pick which cursors are the other ones.
     */
    public ArrayList<BaseCursorView> cursorViews = new ArrayList();
    public ArrayList<MsgImageView> targetViews = new ArrayList();
    /**
     * Message 1 restores and animates the cursors; message 2 sets each cursor's top margin to
     * screenHeight and its bottom margin to minus its height, placing it just below the screen.
     */
    private Handler screenHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                startAllCursorAnim();
                return;
            }
            if (msg.what == 2
                    && cursorViews != null
                    && cursorViews.size() >= 0) {
                for (int i = 0; i < cursorViews.size(); ++i) {
                    BaseCursorView cursor = cursorViews.get(i);
                    int y = ResourceUtils
                            .toPixels(getContext(), cursor.item.height);
                    if (cursor != null)
                        setMargins(cursor, screenHeight, screenHeight
                                - screenHeight - y);
                }
            }
        }
    };

    public UpDownDragLayer(Context context) {
        super(context);
        screenHeight = ResourceUtils.getScreenHeight();
        this.targetScroller = new Scroller(context);
        this.cursorScroller = new Scroller(context);
        this.context2 = context;
    }

    public UpDownDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = ResourceUtils.getScreenHeight();
        this.targetScroller = new Scroller(context);
        this.cursorScroller = new Scroller(context);
        context2 = context;
    }

    /**
     * Waits 200 ms on a new Handler, then ends the drag, reports value to triggerListener and
     * stops ActivityTimer.
     */
    private void delayTrigger(final View target, final int value) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                UpDownDragLayer.this
                        .endDrag();
                UpDownDragLayer.this.triggerListener
                        .onValueChanged(value);
                ActivityTimer.stop();
            }
        }, 200L);

    }

    private ScreenOFFReceiver screenReceiver = new ScreenOFFReceiver();

    /**
     * Registers for screen on and off on each attach; onDetachedFromWindow unregisters the same
     * receiver, so attach and detach must come in pairs.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context2
                .registerReceiver(this.screenReceiver, filter);
    }

    protected void onDetachedFromWindow() {
        if ((this.screenReceiver != null) && (this.context2 != null))
            this.context2
                    .unregisterReceiver(this.screenReceiver);
        super.onDetachedFromWindow();
    }

    protected void onConfigurationChanged(
            Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Only a switch to portrait reapplies the cursor positions and animations, through message
        // 1 after 100 ms.
        if (this.context2.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && this.screenHandler != null)
            this.screenHandler.sendEmptyMessageDelayed(1, 100L);
    }

    @Override
    public final void setUnlockListener(ValueListener listener) {
        triggerListener = listener;
    }

    /**
     * Takes over the touch stream only while dragging; lastTouchY is updated even when not
     * intercepting, so the first move of a drag has a base.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = (this.dragging)
                || super.onInterceptTouchEvent(event);
        this.lastTouchY = ((int) event.getY());
        return intercept;
    }

    /**
     * Puts every cursor back at its config yPos and restarts its focus animation when it has one;
     * clearAnimation runs first so a running animation starts over. The endless loop returns once
     * the index passes the list's end.
     */
    public final void startAllCursorAnim() {
        Logger.log("liam", "startAllCursorAnim" + cursorViews.size());

        if (this.cursorViews != null && this.cursorViews.size() >= 0) {
            for (int i = 0;; ++i) {
                if (i >= this.cursorViews.size())
                    return;

                BaseCursorView cursor = this.cursorViews
                        .get(i);
                if (cursor != null) {
                    Logger.log("liam",
                            "--------y="
                                    + ResourceUtils.toPixels(this.getContext(),
                                            cursor.item.yPos) + "  height"
                                    + ResourceUtils.getScreenHeight());
                    setTopMargin(cursor, ResourceUtils.toPixels(this.getContext(),
                            cursor.item.yPos));
                }

                if (cursor.focusAnim == null)
                    continue;
                Logger.log("liam", "--------start" + cursor.getTop());

                cursor.clearAnimation();
                cursor.startAnimation(cursor.focusAnim);
            }
        }
    }

    /**
     * 移动光标与目标
     */
    private void moveCursorAndTarget(int moveCursorY, int moveTargetY,
            View cursorView, View targetView) {
        // Unless both views have RelativeLayout params and are a cursor and a message view, only
        // requestLayout runs. The cursor's top moves by moveCursorY and is held at or below
        // screenHeight - maxMargin, with its bottom margin following its top and height.
        RelativeLayout.LayoutParams lpCursor = (RelativeLayout.LayoutParams) cursorView
                .getLayoutParams();
        RelativeLayout.LayoutParams lpTarget = (RelativeLayout.LayoutParams) targetView
                .getLayoutParams();
        if ((lpCursor != null)
                && (lpTarget != null)
                && (cursorView instanceof BaseCursorView)
                && (targetView instanceof MsgImageView)) {
            lpCursor.topMargin += moveCursorY;

            lpCursor.bottomMargin = this.screenHeight - lpCursor.topMargin
                    - this.bottomOffset;
            Logger.log("liam", "lpCursor.topMargin" + lpCursor.topMargin);
            if (lpCursor.topMargin <= this.screenHeight - this.maxMargin) {
                Logger.log("liam", "-------max--max");
                lpCursor.topMargin = (this.screenHeight - this.maxMargin);

                lpCursor.bottomMargin = (this.maxMargin - this.bottomOffset);
            }

            // The target moves by its delta times targetTravel/cursorTravel, in the opposite
            // direction: an upward cursor step lowers the target. Example: screen 1920, maxMargin
            // 1000, yPos 1600, showHeight 100 and delay 50 give 870/680 ≈ 1.28, so a step of -10
            // raises the target's top margin by -(int)(-12.8) = 12.
            float targetTravel = this.screenHeight - this.maxMargin - this.showHeight
                    + this.delay;

            float cursorTravel = (this.maxMargin - (this.screenHeight - this.cursorOffset));
            float ratio = targetTravel / cursorTravel;
            lpTarget.topMargin -= ((int) (moveTargetY * ratio));

            Logger.log("liam", "lpTarget.topMargin" + lpTarget.topMargin
                    + " showHeight:" + this.showHeight + "  mCursorData.y"
                    + this.cursorData.yPos + " delay:" + this.delay);
            // Stops the target's bottom at the cursor's top limit plus delay: a top margin at or
            // beyond that line is pinned to it.
            if (lpTarget.topMargin < this.screenHeight - this.maxMargin
                    + this.delay - targetView.getHeight())
                ;
            else {
                lpTarget.topMargin = (this.screenHeight - this.maxMargin
                        + this.delay - targetView.getHeight());
            }

        }
        requestLayout();

    }

    /**
     * While dragging, every DragChildView child in state 2 gets the raw touch point before the
     * action drives cursor and target; outside a drag the event goes straight to the base class.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (dragging) {
            int count = super.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = super.getChildAt(i);
                if (child != null && (child instanceof DragChildView)) {
                    if (((DragChildView) child).getState() == 2) {
                        ((DragChildView) child).onDragMove(x, y);
                    }
                }
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.log("liam", "-----down-----");
                break;
            case MotionEvent.ACTION_MOVE:
                // Cursor and target get the same raw delta; moveCursorAndTarget scales the
                // target's share.
                deltaY = y - lastTouchY;
                lastTouchY = y;
                if (dragSource != null && targetView != null)
                    moveCursorAndTarget(deltaY, deltaY, (View) dragSource,
                            targetView);
                break;
            case MotionEvent.ACTION_UP:
                scrollToTarget((View) dragSource, targetView);
                lastScrollY = 0;
                lastScrollX = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel settles like a release and also tells the cursor it is no longer toggled.
                scrollToTarget((View) dragSource, targetView);
                lastScrollY = 0;
                lastScrollX = 0;
                if (dragSource != null)
                    dragSource.onToggled(false);
                break;
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Chooses the ending by overlap: once the cursor's top has risen to the target's bottom or
     * above, cursorScroller finishes the drag; otherwise targetScroller slides both views off the
     * screen before they are reset.
     */
    private void scrollToTarget(View cursor, View target) {

        if (target == null || cursor == null)
            return;
        if (cursor.getTop() <= target.getBottom()) {
            // Each distance is what remains to a limit: the target's bottom down to screenHeight -
            // maxMargin + delay, and the cursor's top up to screenHeight - maxMargin. They are
            // passed as x and y deltas from 0,0, not as positions.
            int targetDistance = this.screenHeight - maxMargin - target.getBottom()
                    + this.delay;
            int cursorDistance = cursor.getTop() - (this.screenHeight - maxMargin);
            if (this.cursorScroller != null)
                this.cursorScroller.startScroll(0, 0, targetDistance, cursorDistance);
            invalidate();
        }

        else {
            // Starts at the target's top (x) and the cursor's top (y) and ends at x = minus the
            // target height, fully above the screen, and y = screenHeight, the cursor's top at the
            // screen bottom.
            if (this.targetScroller != null)
                this.targetScroller.startScroll(target.getTop(),
                        cursor.getTop(), -target.getHeight() - target.getTop(),
                        this.screenHeight - cursor.getTop());
            invalidate();
        }

    }

    public void computeScroll() {
        super.computeScroll();
        if (this.cursorScroller.computeScrollOffset()) {
            if ((this.dragSource != null) && (this.targetView != null)) {
                // Scroller positions become increments by subtracting the previous values, negated
                // so y moves the cursor up and x, after the sign flip inside moveCursorAndTarget,
                // moves the target down.
                moveCursorAndTarget(-(this.cursorScroller.getCurrY() - lastScrollY),
                        -(this.cursorScroller.getCurrX() - lastScrollX),
                        (View) this.dragSource, this.targetView);
            }
            lastScrollY = this.cursorScroller.getCurrY();
            lastScrollX = this.cursorScroller.getCurrX();
            Logger.log("liam", "mScroller.getCurrY():"
                    + this.cursorScroller.getCurrY() + " mScroller.getCurrX()"
                    + this.cursorScroller.getCurrX());
            // The cursor's tag picks the reported value: main gives 0, call gives 1 and sms gives
            // 2; any other tag reports nothing.
            if (this.cursorScroller.isFinished()) {
                Logger.log("liam", "--------------------fininsh----------");
                if (((View) this.dragSource).getTag().equals("main")) {
                    delayTrigger(this, 0);
                } else {
                    if (((View) this.dragSource).getTag().equals("call")) {
                        delayTrigger(this, 1);
                    } else {
                        if (((View) this.dragSource).getTag().equals("sms")) {
                            delayTrigger(this, 2);
                        }
                    }
                }
            }
        }
        if (this.targetScroller.computeScrollOffset()) {
            if ((this.dragSource != null) && (this.targetView != null)) {
                // Here the values are absolute: y is the cursor's top and x the target's top, and
                // the cursor's bottom margin is derived from its height.
                setMargins((View) this.dragSource, this.targetScroller.getCurrY(),
                        this.screenHeight - this.targetScroller.getCurrY()
                                - this.bottomOffset);
                setTopMargin(this.targetView, this.targetScroller.getCurrX());
            }
            Logger.log(
                    "qzh",
                    "x:" + this.targetScroller.getCurrX() + " y:"
                            + this.targetScroller.getCurrY());
            // Reaching both final values ends the slide: the cursor returns to its config
            // position, the other cursors come back from below the screen, all cursors are
            // re-animated and the drag ends; forceFinished stops further steps.
            if ((this.targetScroller.getCurrY() == this.targetScroller
                    .getFinalY())
                    && (this.targetScroller.getCurrX() == this.targetScroller
                            .getFinalX())) {
                Logger.log("liam",
                        "mLastCursorY:mTargetView.top:"
                                + this.targetView.getTop());
                setTopMargin((View) dragSource,
                        ResourceUtils.toPixels(this.getContext(),
                                ((BaseCursorView) dragSource).item.yPos));
                if (this.otherView != null)
                    setMargins(
                            (View) this.otherView,
                            ResourceUtils.toPixels(this.getContext(),
                                    this.otherView.item.yPos),
                            this.screenHeight
                                    - ResourceUtils.toPixels(this.getContext(),
                                            this.otherView.item.yPos)
                                    - this.otherOffset);
                if (this.anotherView != null)
                {
                    setMargins((View) this.anotherView,
                            ResourceUtils.toPixels(this.getContext(),
                                    this.anotherView.item.yPos),
                            this.screenHeight
                                    - ResourceUtils.toPixels(this.getContext(),
                                            this.anotherView.item.yPos)
                                    - this.anotherOffset);
                }

                startAllCursorAnim();
                endDrag();
                this.targetScroller.forceFinished(true);
            }
        }
    }

    /**
     * Both setters change the view's existing RelativeLayout.LayoutParams in place and request a
     * layout of this layer; a view with another params type would fail the cast.
     */
    private void setTopMargin(View view, int topMargin) {
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = topMargin;
        requestLayout();
    }

    private void setMargins(View view, int topMargin, int bottomMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
        requestLayout();
    }

    /**
     * 拖动view
     */
    @Override
    public final void onPageSelected(ToggleListener dragSource, int xOffset, int yOffset) {

        // Every limit comes from the dragged cursor's config converted to pixels. The callbacks
        // get onPageScrolled before dragging and dragSource are set; the endless loop exits only
        // after the last callback.
        cursorData = ((BaseCursorView) dragSource).item;
        this.maxMargin = ResourceUtils
                .toPixels(getContext(), cursorData.maxDistance);
        this.cursorOffset = ResourceUtils
                .toPixels(getContext(), this.cursorData.yPos);
        this.delay = ResourceUtils
                .toPixels(getContext(), this.cursorData.delay);
        this.bottomOffset = ResourceUtils.toPixels(getContext(),
                cursorData.height);
        ResourceUtils.dragState = 1;

        Iterator<PageChangeListener.PageScrollCallback> callbacks = dragCallbacks.iterator();
        for (;;)
        {
            if (!(callbacks.hasNext()))
            {
                this.dragging = true;
                this.dragSource = dragSource;
                int i = 0;
                // Scans all targets for one whose tag equals the cursor's, and a later match
                // replaces an earlier one. Its index i picks the other cursors: with two cursors
                // the one not at i, with three or more the two of the first three not at i.
                if ((this.targetViews != null) && (this.targetViews.size() > 0))
                    for (i = 0; ; ++i)
                    {
                        if (i >= this.targetViews.size()) {
                            break;
                        }
                        MsgImageView img = targetViews.get(i);
                        String tag = (String) img.getTag();
                        if ((this.dragSource == null)
                                || (((BaseCursorView) this.dragSource).getTag() == null)
                                || (!(tag
                                        .equals(((BaseCursorView) this.dragSource)
                                                .getTag()))))
                            continue;
                        this.targetView = img;
                        if (this.cursorViews != null
                                && this.cursorViews.size() == 2) {
                            if (i == 0)
                                this.otherView = this.cursorViews.get(1);
                            else if (i == 1) {
                                this.otherView = this.cursorViews.get(0);
                            }
                        }
                        else if ((this.cursorViews != null)
                                && (this.cursorViews.size() >= 3)) {
                            if (i == 0) {
                                this.otherView = this.cursorViews
                                        .get(1);
                                this.anotherView = this.cursorViews
                                        .get(2);
                            } else if (i == 1) {
                                this.otherView = this.cursorViews
                                        .get(0);
                                this.anotherView = this.cursorViews
                                        .get(2);
                            } else if (i == 2) {
                                this.otherView = this.cursorViews
                                        .get(0);
                                this.anotherView = this.cursorViews
                                        .get(1);
                            }
                        }

                    }

                setWallpaperDrawable(this.pressWallpaper);
                if ((this.targetView != null)
                        && (((MsgImageView) this.targetView).enterAnimation != null)) {

                    // The target's top margin becomes its current top plus showHeight before the
                    // enter animation runs.
                    this.showHeight = ResourceUtils.toPixels(this.getContext(),
                            (((MsgImageView) targetView).config).showHeight);

                    setTopMargin(this.targetView, (this.targetView.getTop())
                            + this.showHeight);

                    this.targetView.startAnimation(((MsgImageView) this.targetView).enterAnimation);
                }

                if ((this.otherView != null)
                        && (this.otherView.clickAnim != null)) {
                    Logger.log("liam", "mOtherView:" + this.otherView.getTag());

                    this.otherOffset = ResourceUtils
                            .toPixels(getContext(), otherView.item.height);
                    // Each other cursor that has a click animation is moved below the screen (top
                    // margin screenHeight, bottom margin minus its height) and plays it; one
                    // without a click animation stays where it is.
                    setMargins(this.otherView, this.screenHeight,
                            this.screenHeight - this.screenHeight
                                    - this.otherOffset);
                    this.otherView.startAnimation(this.otherView
                            .clickAnim);
                }
                if ((this.anotherView != null)
                        && (this.anotherView.clickAnim != null)) {
                    Logger.log("liam", "mAnotherView:" + this.anotherView.getTag());

                    this.anotherOffset = ResourceUtils.toPixels(this.getContext(),
                            this.anotherView.item.height);
                    setMargins(this.anotherView, this.screenHeight,
                            this.screenHeight - this.screenHeight
                                    - this.anotherOffset);
                    this.anotherView.startAnimation(this.anotherView.clickAnim);
                }
                return;
            }

            callbacks.next()
                    .onPageScrolled(dragSource);
        }
    }

    /**
     * Undoes the drag: the global dragState goes back to 0, callbacks are reset, the cursor's
     * normal image returns, references are cleared and every view added through addDragListener is
     * hidden. It is reached from delayTrigger and from the end of the return slide.
     */
    @Override
    public final void endDrag() {
        Logger.log("UpDownDragLayer",
                "-----------------endDrag-------------------------");
        ResourceUtils.dragState = 0;
        this.dragging = false;
        Iterator<PageChangeListener.PageScrollCallback> callbacks = this.dragCallbacks.iterator();
        while (callbacks.hasNext()) {
            callbacks.next()
                    .onPageReset();
        }
        if (this.dragSource != null) {
            ((BaseCursorView) this.dragSource)
                    .setImageDrawable(((BaseCursorView) this.dragSource).normalImage);
        }
        this.dragSource = null;
        this.targetView = null;
        if (this.msgViews == null)
            return;

        for (Iterator it = this.msgViews.iterator(); it.hasNext();) {
            ((MsgImageView) it.next()).hide();
        }
    }

    /**
     * Views registered through addDragListener; endDrag hides each of them.
     */
    private List<MsgImageView> msgViews = new ArrayList();

    @Override
    public final void addDragListener(MsgImageView view) {
        this.msgViews.add(view);
    }

    /**
     * Maps screen on to message 1 (cursors restored and animated) and screen off to message 2
     * (cursors moved below the screen), both handled by screenHandler.
     */
    final class ScreenOFFReceiver extends BroadcastReceiver {
        private ScreenOFFReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                UpDownDragLayer.this.screenHandler.sendEmptyMessage(1);
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                UpDownDragLayer.this.screenHandler.sendEmptyMessage(2);
                return;
            }

        }
    }

}
