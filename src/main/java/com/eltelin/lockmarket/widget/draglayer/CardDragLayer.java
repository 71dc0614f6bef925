/*
 * Hosts draggable card views: it moves the dragged card under the finger, snaps it onto drop
 * targets and tilts cards in 3D with a camera rotation driven by two scrollers. A drag begins when
 * onPageSelected gets a non-null source. That call sets the shared ResourceUtils.dragState, saves
 * the card's start margins and starts a bounce. While dragging is set, onInterceptTouchEvent
 * claims every touch, so onTouchEvent moves the card and tracks when it enters and leaves targets.
 * computeScroll feeds scrollProgress, which drawChild or getChildStaticTransformation turns into a
 * rotation for each card.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.callback.PageChangeListener;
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

public class CardDragLayer extends BaseDragLayer implements PageChangeListener {

    /**
     * Reused buffer handed to findDropTarget on each move and release, instead of a new array per
     * event.
     */
    private final int[] dropLocation = new int[2];

    /**
     * Grab point inside the dragged card, set by onPageSelected. A value of zero or less is
     * replaced by half the card's width or height on the next drag touch, so the card is then held
     * by its centre.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * True until the first drag touch of a drag removes and re-adds the card. addView appends it
     * as the last child, so it is drawn above its siblings; endDrag sets this back to true for the
     * next drag.
     */
    private boolean needsReattach = true;
    /**
     * When false, onTouchEvent still writes the finger-following margins but requests no layout
     * itself. This keeps a card that was snapped onto a target where the snap put it while it
     * hovers there. It becomes true again once the card leaves every target.
     */
    private boolean needsLayout = true;
    private Object pendingItem = null;

    /**
     * bounceScroller plays the springy tilt changes at drag start, at drag end and when settling
     * after attach. scroller plays the first tilt from 0 to 30 after attach. Only each scroller's
     * current x is used, as the tilt angle in degrees.
     */
    private Scroller bounceScroller;
    private Scroller scroller;

    /**
     * Base angle that camera and browser cards subtract the tilt from. It stays 0 in this class,
     * so those cards turn by the negated progress, mirroring the contact cards.
     */
    private int cardOffset = 0;
    /**
     * Current tilt in degrees, written only by computeScroll.
     */
    private float scrollProgress = 0.0f;
    private Transformation cardTransform = new Transformation();
    private Camera camera;

    public CardDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Static transformations carry the tilt on API 15 and lower; see
        // getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
        camera = new Camera();
        bounceScroller = new Scroller(context, new BounceInterpolator());
        scroller = new Scroller(context);
    }

    public CardDragLayer(Context context) {
        super(context);
        this.context = context;
        setStaticTransformationsEnabled(true);
        camera = new Camera();
        bounceScroller = new Scroller(context, new BounceInterpolator());
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a drag is active, every event is claimed, so children never see it and
        // onTouchEvent can move the card.
        boolean intercept = (dragging || super.onInterceptTouchEvent(ev));
        Logger.debug("CardDragLayer", "draglayer onInterceptTouch:"+intercept);
        return intercept;
    }

    public final void addCard(BaseCursorView card) {
        cards.add(card);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        this.touchX = touchX;
        // Keeps the card's bottom on screen. With screen height 800, card height 100 and offsetY
        // 50, a touch at y 780 gives 780+100-50 = 830 > 800, so y becomes 750 and the card spans
        // 700 to 800.
        if (touchY+dragHeight-offsetY>ResourceUtils.getScreenHeight()) {
            touchY = ResourceUtils.getScreenHeight()-dragHeight+offsetY;
        }
        this.touchY = touchY;
        int childCount = getChildCount();
        // Each DragChildView in state 2 gets the clamped touch point, whether or not a card drag
        // is active.
        for (int i = 0; i < childCount; i++) {
            View cell = getChildAt(i);
            if (cell != null && cell instanceof DragChildView) {
                if (((DragChildView) cell).getState() == 2) {
                    ((DragChildView) cell).onDragMove(touchX, touchY);
                }
            }
        }

        if (!dragging) {
            return super.onTouchEvent(event);
        }

        if (dragSource != null) {
            // 设置拖动时的位置
            View dragView = ((View) dragSource);

            if (needsReattach) {
                needsReattach = false;
                removeView(dragView);
                addView(dragView);
            }
            if (offsetX <= 0) {
                offsetX = dragView.getWidth() / 2;
            }
            if (offsetY <= 0) {
                offsetY = dragView.getHeight() / 2;
            }

            // The card's margins follow the finger minus the grab offset. touchX and touchY then
            // become the card's centre, which is the point used for the target tests below.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = touchX - offsetX;
                lp.topMargin = touchY - offsetY;
                this.touchX = lp.leftMargin + dragView.getWidth() / 2;
                this.touchY = lp.topMargin + dragView.getHeight() / 2;
            }
            if (needsLayout) {
                requestLayout();
            }

            // Cancel toggles the source off, and endDrag puts the card back at its start margins.
            if (action == MotionEvent.ACTION_CANCEL) {
                if (dragSource != null) {
                    dragSource.onToggled(false);
                }
                endDrag();
            } else if (action == MotionEvent.ACTION_UP) {
                // On release over a target, the drag ends without endDrag. The card keeps its
                // current margins, dragSource stays set and needsReattach stays false.
                TouchListener dropTarget = findDropTarget(this.touchX, this.touchY, dropLocation);
                if (dropTarget != null) {
                    dropTarget.onInterceptTouch(this.dragSource, true);
                    this.dragSource.onToggled(true);
                    ResourceUtils.dragState = 0;
                    dragging = false;
                } else {
                    this.dragSource.onToggled(false);
                    endDrag();
                }

            } else if (action == MotionEvent.ACTION_MOVE) {
                // The target test uses the card centre. Four cases follow: leaving a target,
                // entering one, staying on the same one, or switching between two. The result
                // becomes this.dropTarget for the next move.
                int x = this.touchX;
                int y = this.touchY;
                View currentView = ((View) dragSource);
                TouchListener dropTarget = findDropTarget(x, y, dropLocation);
                if (dropTarget == null && this.dropTarget != null) {
                    this.dropTarget.onHide();
                    this.dragSource.onClose();
                    // 如果移动时目标框为空则重新重置大小
                    needsLayout = true;
                } else if (this.dropTarget == null && dropTarget != null) {
                    dropTarget.onShow();
                    this.dragSource.onOpen();
                    needsLayout = false;
                    // Entering a LockerTargetView snaps the card: its left edge goes to the
                    // target's screen x and its bottom lines up with the target's bottom, using
                    // screen coordinates as margins.
                    if (dropTarget instanceof LockerTargetView) {
                        LockerTargetView dragTarget = (LockerTargetView) dropTarget;

                        int[] targetLocation = new int[2];
                        dragTarget.getLocationOnScreen(targetLocation);
                        int height = dragTarget.getHeight();
                        RelativeLayout.LayoutParams targetLp = (RelativeLayout.LayoutParams) currentView.getLayoutParams();
                        targetLp.leftMargin = targetLocation[0];
                        targetLp.topMargin = targetLocation[1] + height - currentView.getHeight();
                        requestLayout();
                    }
                } else if ((this.dropTarget != null && dropTarget != null) && this.dropTarget == dropTarget) {
                    needsLayout = false;
                } else if ((this.dropTarget != null && dropTarget != null)) {
                    this.dropTarget.onHide();
                    dropTarget.onShow();

                    this.dragSource.onOpen();
                    needsLayout = false;
                }
                this.dropTarget = dropTarget;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Bounce progress is written first. If scroller is also running, its value below
        // overwrites it, so the linear run wins.
        if (bounceScroller.computeScrollOffset()) {
            scrollProgress = bounceScroller.getCurrX();
            invalidate();
        }

        if (scroller.computeScrollOffset()) {
            scrollProgress = scroller.getCurrX();
            invalidate();
            // When the linear run reaches its final x of 30, a bounce from 30 back to 6 over 700
            // ms starts, so the cards settle at a 6 degree tilt.
            if (scroller.getCurrX() == scroller.getFinalX()) {
                int startX = 30;
                int dx = -24;
                bounceScroller.startScroll(startX, 0, dx, 0, 700);
            }

        }
    }

    /**
     * Message 1, posted 200 ms after attach, starts the tilt from 0 to 30 over 400 ms.
     * computeScroll chains the bounce after it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (bounceScroller != null) {
                        int startX = 0;
                        int dx = 30;
                        scroller.startScroll(startX, 0, dx, 0, 400);
                        invalidate();
                    }
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Logger.debug("CardDragLayer", "-----------drawChild------------");

        boolean result = true;
        // Above API 15, the tilt matrix is built in this layer's coordinates and concatenated onto
        // the canvas around the child's draw. restoreToCount stops it from reaching the next
        // child. Lower API levels use getChildStaticTransformation instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            float angle = scrollProgress;
            cardTransform.clear();
            applyCardTransform(child, cardTransform, angle);
            int saveCount = canvas.save();
            canvas.concat(cardTransform.getMatrix());
            result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saveCount);
        } else {
            result = super.drawChild(canvas, child, drawingTime);
        }

        return result;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        Logger.debug("CardDragLayer", "----getChildStaticTransformation------");
        boolean ret = true;
        // Returning false above API 15 means no static transformation, because drawChild already
        // applies the tilt there; applying both would rotate the card twice.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ret = false;
        } else {
            float angle = scrollProgress;
            ret = true;
            applyCardTransform(child, t, angle);
        }

        return ret;
    }

    /**
     * 卡片翻转变换
     * 
     * @param t android.view.animation.Transformation
     * @param rotation 旋转角
     * @param centerX 中心点
     * @param centerY 中心点
     */
    private void applyCameraRotation(Transformation t, float rotation, float centerX,
            float centerY) {
        // save and restore stop the camera's rotation from building up across calls; only the
        // matrix it produced is kept.
        camera.save();
        final Matrix matrix = t.getMatrix();
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        camera.restore();

        // The pre and post translations move the pivot to (centerX, centerY): the point is shifted
        // to the origin, rotated about the Y axis, then shifted back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * 按卡片类型与拖动状态设置卡片的旋转变换
     * 
     * @param child 子 view
     * @param t android.view.animation.Transformation
     * @param angle 卡片角度
     */
    private void applyCardTransform(View child, Transformation t, float angle) {
        float leftMargin = 0.0f;
        float centerY = 0.0f;

        // Children that are not BaseCursorView get no change to t.
        if (child instanceof BaseCursorView) {
            BaseCursorView tempView = (BaseCursorView) child;
            // Contact, sms and call cards pivot on their left edge and take the tilt as it is:
            // with scrollProgress 6 they turn 6 degrees, and they are flat while being dragged.
            if (tempView.item.action.equals("contacts") || tempView.item.action.equals("sms") 
                    || tempView.item.action.equals("call")) {
                Logger.debug("CardDragLayer", "contacts sms call left:" + 0.0f);
                if (tempView.dragging) {
                    angle = 0.0f;
                }
            } else if (tempView.item.action.equals("camera")) {
                Logger.debug("CardDragLayer", "camera :"+0.0);
                leftMargin = child.getWidth();
                if (tempView.dragging) {
                    angle = 0.0f;
                } else {
                    angle = cardOffset - angle;
                }

            } else if (tempView.item.action.equals("browser")) {
                if (tempView.dragging) {
                    leftMargin = child.getWidth() - 15;
                    angle = 0.0f;
                } else {
                    leftMargin = child.getWidth() - 25;
                    if (tempView.dragging) {
                        angle = 0.0f;
                    } else {
                        angle = cardOffset - angle;
                    }
                }
                Logger.debug("CardDragLayer", "brower:"+leftMargin);
            } else {
                angle = 0.0f;
            }
            centerY = child.getMeasuredHeight() / 2;
            // In drawChild the matrix is in this layer's coordinates, so the pivot needs the
            // child's left and top. A static transformation is in the child's own coordinates.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                applyCameraRotation(t, angle, child.getLeft() + leftMargin, child.getTop() + centerY);
            } else {
                applyCameraRotation(t, angle, leftMargin, centerY);
            }
        }
    }

    @Override
    public final void onPageSelected(ToggleListener dragSource, int offsetX, int offsetY) {
        this.dragSource = dragSource;
        // A new drag starts over no target; the last drag's target is not carried over.
        this.dropTarget = null;
        // A null source starts no drag, but the offsets below are still stored.
        if (dragSource != null) {
            ResourceUtils.dragState = 1;
            this.dragging = true;
            for (PageChangeListener.PageScrollCallback callback : this.dragCallbacks) {
                callback.onPageScrolled(dragSource);
            }
            ((BaseCursorView) this.dragSource).dragging = true;
            // Drag start bounces the tilt from 6 to 36 degrees over 600 ms; the dragged card
            // itself is drawn flat.
            int startX = 6;
            int dx = 30;
            bounceScroller.startScroll(startX, 0, dx, 0, 600);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) this.dragSource).getLayoutParams();

            // endDrag restores these start margins on cancel or on a release away from targets.
            if (lp != null) {
                // 保存移动view的位置
                startLeft = lp.leftMargin;
                startTop = lp.topMargin;
            }
            setWallpaperDrawable(pressWallpaper);
            if (listeners != null) {

                // Each message listener gets message 3001 at drag start; endDrag sends 3003.
                for( MsgImageView view : listeners ){
                    view.msgHandler.sendEmptyMessage( 3001 );
                }
            }
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // No source starts no drag, so there is no drag start or height to record.
        if (this.dragSource == null) {
            return;
        }

        ConfigParser.RestrictedAreaItem item = ((BaseCursorView) this.dragSource).item;

        // Stores the grab point in ResourceUtils: the item's configured position converted to
        // pixels, plus the touch offset.
        ResourceUtils.dragStartX = ResourceUtils.toPixels(context, item.xPos) + offsetX;
        ResourceUtils.dragStartY = ResourceUtils.toPixels(context, item.yPos) + offsetY;

        // dragHeight feeds the clamp on the card's bottom in onTouchEvent.
        dragHeight = ((BaseCursorView) this.dragSource).getHeight();
    }

    private int dragHeight = 0;

    @SuppressWarnings("unchecked")
    @Override
    public final void endDrag() {
        Logger.debug("CardDragLayer", "-----------------endDrag-------------------------");
        // These resets run even with no source set. Restoring the margins, the bounce, the
        // wallpaper and the listener messages all need a source.
        ResourceUtils.dragState = 0;
        needsReattach = true;
        dragging = false;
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

            ((BaseCursorView) this.dragSource).dragging = false;

            // The tilt bounces from 40 back to 6 degrees over 600 ms.
            int dx = -34;
            int startX = 40;
            bounceScroller.startScroll(startX, 0, dx, 0, 600);
            this.dragSource = null;
            setWallpaperDrawable(wallpaper);
            if (listeners != null) {

                for( MsgImageView view : listeners ){
                    view.msgHandler.sendEmptyMessage( 3003 );
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the first tilt animation 200 ms after attach; see handler.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private ArrayList<BaseCursorView> cards = new ArrayList<BaseCursorView>();

    /**
     * These views receive 3001 at drag start and 3003 at drag end through their msgHandler.
     */
    private List<MsgImageView> listeners = new ArrayList<MsgImageView>();
    @Override
    public final void addDragListener(MsgImageView view) {

        listeners.add(view);
    }

}
