/*
 * Builds a radial pop-out menu from a SatelliteMenuWidget config: a center button, plus an icon
 * view and a label view for each configured item. Item angles come from EvenAngleCalculator and
 * become pixel offsets from the radius. initItems precomputes each item's show, hide and click
 * animations and maps both of its views in itemViewMap. Clicking the center toggles expanded,
 * guarded by the animating flag, which the center button's animation clears when it ends. Clicking
 * a label plays its click animation, whose start may collapse the menu and, for arcType 0, pass a
 * wallpaper drawable to the DrawableListener.
 */
package com.eltelin.lockmarket.arcmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelin.lockmarket.callback.DrawableListener;
import com.eltelin.lockmarket.config.ConfigParser.SatelliteCenterItem;
import com.eltelin.lockmarket.config.ConfigParser.SatelliteItem;
import com.eltelin.lockmarket.config.ConfigParser.SatelliteMenuWidget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.unlock.aoteman.independent.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SatelliteMenu extends RelativeLayout {
    /**
     * One entry per configured item, in config order. Its index matches the angle index and the
     * animation stagger.
     */
    private List<ArcMenuItem> menuItems = new ArrayList<ArcMenuItem>();
    /**
     * Maps both the icon view and the label view of an item to its ArcMenuItem. The click handler
     * and the animation listeners find items through this map.
     */
    private Map<View, ArcMenuItem> itemViewMap = new HashMap<View, ArcMenuItem>();
    /**
     * Result of applyLayout. When it is false the constructor builds nothing else, so
     * centerButton, the animations and the items stay unset.
     */
    private boolean enabled;
    /**
     * 主控按钮
     */
    private MsgImageView centerButton;
    private Animation openAnimation;
    private Animation closeAnimation;
    /**
     * Taken when an open or close starts and released when the center button's animation ends.
     * Clicks and collapse calls in between do nothing.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);
    private MenuClickHandler clickHandler;
    private AngleCalculator angleCalculator = new EvenAngleCalculator();
    /**
     * Holds the target state. It flips as soon as the animations start, not when they finish.
     */
    private boolean expanded = false;
    private int offset = 0;
    /**
     * Defaults that apply until the constructor copies values from the config. The angles are in
     * degrees and animDuration is in milliseconds.
     */
    private float sweepAngle = 30;
    private int radius = 200;//距离中心值
    private int animDuration = 400;
    private boolean autoCollapse = true;
    private int startAngle = 0;
    private Context context;
    public Resources resources;
    public String pkgPath;
    public SatelliteMenuWidget menuData;
    private List<SatelliteItem> itemDataList;
    /**
     * Receives the wallpaper drawable chosen by an arcType 0 item. It may stay null.
     */
    private DrawableListener callback;

    public void setCallback(DrawableListener callback) {
        this.callback = callback;
    }

    public boolean isMenuEnabled() {
        return enabled;
    }

    public SatelliteMenu(Context context, SatelliteMenuWidget data, Resources resources, String pkgPath) {
        super(context);
        this.context = context;
        this.resources = resources;
        this.pkgPath = pkgPath;
        this.menuData = data;
        itemDataList = data.satelliteItems;
        // Everything in the block below depends on applyLayout accepting the config.
        enabled = ResourceUtils.applyLayout(this, data);
        if (enabled) {
            SatelliteCenterItem center = data.centerItem;
            centerButton = new MsgImageView(context, center, resources, pkgPath);
            // The center button is added only if its image loaded. initItems removes it and
            // re-adds it under the same test.
            if (centerButton.isLoaded()) {
                addView(centerButton);
            }
            if (data != null) {
                // satelliteDistance is converted to pixels. The degree and duration values are
                // used as given.
                radius = ResourceUtils.toPixels(context, data.satelliteDistance);
                sweepAngle = data.totalSpacingDegree;
                autoCollapse = data.closeItemsOnClick;
                animDuration = data.expandDuration;
                startAngle = data.startDegree;
            }
            openAnimation = AnimationUtils.loadAnimation(context, R.anim.sat_main_rotate_left);
            closeAnimation = AnimationUtils.loadAnimation(context, R.anim.sat_main_rotate_right);
            // Shared by the open and close animations, so whichever one finishes releases the
            // animating flag.
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating.set(false);
                }
            };
            openAnimation.setAnimationListener(animationListener);
            closeAnimation.setAnimationListener(animationListener);
            centerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // compareAndSet lets only one toggle start at a time. Later clicks are ignored
                    // until the center animation ends.
                    if (animating.compareAndSet(false, true)) {
                        if (!expanded) {
                            centerButton.startAnimation(openAnimation);
                            // Each item plays its own precomputed set. The sets have staggered
                            // start offsets, so the items fan out one after another.
                            for (ArcMenuItem item : menuItems) {
                                ImageView imageView = item.getIconView();
                                imageView.startAnimation(item.getShowAnimation());
                            }
                        } else {
                            centerButton.startAnimation(closeAnimation);
                            for (ArcMenuItem item : menuItems) {
                                ImageView imageView = item.getIconView();
                                imageView.startAnimation(item.getHideAnimation());
                            }
                        }
                        // Flipped right away, so a click during the animation already sees the new
                        // state.
                        expanded = !expanded;//字段中设置值
                    }
                }
            });

            // Label clicks go through this handler, which reaches the menu through a weak
            // reference.
            clickHandler = new MenuClickHandler(this);
            // Must run after radius, startAngle, sweepAngle and animDuration are read, because
            // item positions and animation timings are fixed inside initItems.
            initItems(context, itemDataList, resources, pkgPath);
        }
    }

    /**
     * 初始化子item信息
     *
     * @param context
     * @param items
     */
    private void initItems(Context context, List<SatelliteItem> items, Resources resources, String pkgPath) {
        // The center button is removed here and, when loaded, re-added at the end so it is the
        // last child and draws above the items.
        removeView(centerButton);
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // One angle per item. The loop's index walks this array in step with items.
        final float degrees[] = angleCalculator.computeAngles(startAngle, items.size(), sweepAngle);
        int index = 0;
        for (SatelliteItem item : items) {
            int id = item.id;
            Drawable icon = ResourceUtils.loadDrawable(resources, pkgPath, item.src);
            ArcMenuItem menuItem = new ArcMenuItem(id, icon);
            // Added before its views exist; the views and animations are attached to it near the
            // end of the loop.
            menuItems.add(menuItem);
            // Y is negated because screen Y grows downward, so positive angles place items above
            // the center. Example: radius 200 at 30 degrees gives finalX 173 and finalY -100;
            // the cast truncates toward zero.
            int finalX = (int) (radius * Math.cos(Math.toRadians(degrees[index])));
            int finalY = (int) (radius * -1 * Math.sin(Math.toRadians(degrees[index])));
            Log.i("tavi", "finalX=" + finalX + " finalY=" + finalY + " degrees[index]="
                    + degrees[index] + "index" + index);
            // Both views come from the same item config. The icon is the one that animates, and
            // the label rests at the expanded spot and takes clicks.
            MsgImageView iconView = new MsgImageView(context, item, resources, pkgPath);
            MsgImageView labelView = new MsgImageView(context, item, resources, pkgPath);
            iconView.setTag(menuItem.getPosition());

            // Set Defaults
            labelView.setVisibility(View.GONE);
            // Both views start hidden. ItemAnimationListener switches them when the show and hide
            // animations start and end.
            iconView.setVisibility(View.GONE);
            // Only the label gets the click handler, so items respond to clicks only while
            // expanded and visible.
            labelView.setOnClickListener(clickHandler);
            labelView.setTag(menuItem.getPosition());

            // The label is added after the icon, so it draws above it.
            addView(iconView);
            addView(labelView);
            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
            // The label's margins are the configured position converted to pixels, plus the arc
            // offset. For example, yPos converting to 300 px with finalY -100 gives a topMargin of
            // 200.
            labelParams.topMargin = ResourceUtils.toPixels(context, item.yPos) + finalY;
            labelParams.leftMargin = ResourceUtils.toPixels(context, item.xPos) + finalX;
            labelView.setLayoutParams(labelParams);

            // A positive slot resource wins over the loaded drawable. If there is neither, no
            // image is set here.
            if (menuItem.getSlot() > 0) {
                iconView.setImageResource(menuItem.getSlot());
                labelView.setImageResource(menuItem.getSlot());
            } else if (menuItem.getIcon() != null) {
                iconView.setImageDrawable(menuItem.getIcon());
                labelView.setImageDrawable(menuItem.getIcon());
            }

            // Start the item approaching Animation
            long duration = animDuration;
            long betweenDelay = 30;
            // Item i's show set starts i times 30 ms after the click; index 2, for instance, waits
            // 60 ms.
            long startDelay = index * betweenDelay;
            long itemAnimationDuration = duration;
            long alphaDuration = 60;

            if (itemAnimationDuration < 60) {
                alphaDuration = duration / 4;
            }

            Animation show1 = new AlphaAnimation(0.0F, 1.0F);
            show1.setDuration(alphaDuration);
            show1.setStartOffset(0);
            // Moves the icon from its laid-out spot to the arc offset (finalX, finalY).
            Animation show2 = new TranslateAnimation(0, finalX, 0, finalY);
            show2.setStartOffset(0);
            show2.setDuration(itemAnimationDuration);

            Context context2 = getContext();
            Interpolator interpolator = AnimationUtils.loadInterpolator(context2,
                    R.anim.sat_item_overshoot_interpolator);
            show2.setInterpolator(interpolator);

            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            Interpolator rotateInterpolator = AnimationUtils.loadInterpolator(context2,
                    R.anim.sat_item_out_rotate_interpolator);
            rotate.setInterpolator(rotateInterpolator);
            long rotateDelay = 100;
            long startToRotate = duration / 3;
            if (duration <= 150L) {
                rotateDelay = startToRotate;
            }
            rotate.setDuration(duration - rotateDelay);
            rotate.setStartOffset(rotateDelay);

            // The show set holds the outward translate with the overshoot interpolator.
            // Fill-before with fill enabled applies the first frame during the staggered wait, and
            // fill-after off drops the offset when it ends.
            AnimationSet show = new AnimationSet(false);
            show.setFillAfter(false);
            show.setFillBefore(true);
            show.setFillEnabled(true);
            show.addAnimation(show2);

            show.setStartOffset(startDelay);

            long duration2 = animDuration;
            long fromDegrees = 720;
            long toDegrees = 0;
            long betweenDelay2 = 30;
            long startDelay2;
            // The hide set spins the icon from 720 to 0 degrees over the full duration while it
            // moves back.
            RotateAnimation rotate2 = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            Context context3 = getContext();
            Interpolator rotateInterpolator2 = AnimationUtils.loadInterpolator(context3,
                    R.anim.sat_item_in_rotate_interpolator);
            rotate2.setInterpolator(rotateInterpolator2);

            rotate2.setDuration(duration2);

            // The inward move waits 250 ms, or a third of the duration when the duration is 250 ms
            // or less. With 400 ms it waits 250; with 150 ms it waits 50.
            startDelay2 = 250;
            if (duration2 <= startDelay2) {
                startDelay2 = duration2 / 3;
            }

            long itemAnimationDuration2 = 400L;
            // The move lasts the duration minus that wait, but never less than 400 ms. With 400 ms
            // the difference is 150, so 400 is used and the move ends at 650 ms.
            if (duration2 - startDelay2 > 400L) {
                itemAnimationDuration2 = duration2 - startDelay2;
            }

            Animation hideMove = new TranslateAnimation(finalX, 0, finalY, 0);
            hideMove.setDuration(itemAnimationDuration2);
            hideMove.setStartOffset(startDelay2);

            Interpolator interpolator2 = AnimationUtils.loadInterpolator(context3,
                    R.anim.sat_item_anticipate_interpolator);
            hideMove.setInterpolator(interpolator2);

            // The fade covers the last 10 ms of the move, or a tenth of the duration when that is
            // under 10 ms. With 400 ms it starts at 250 + 400 - 10 = 640 ms.
            long alphaDelay = 10;
            Animation hideFade = new AlphaAnimation(1f, 0);

            if (duration2 < alphaDelay) {
                alphaDelay = duration2 / 10;
            }
            hideFade.setDuration(alphaDelay);
            hideFade.setStartOffset((startDelay2 + itemAnimationDuration2) - alphaDelay);

            AnimationSet hide = new AnimationSet(false);
            hide.setFillAfter(false);
            hide.setFillBefore(true);
            hide.setFillEnabled(true);
            hide.addAnimation(hideFade);
            hide.addAnimation(rotate2);
            hide.addAnimation(hideMove);

            // The hide stagger is also 30 ms per index, so items retract in the same order they
            // opened.
            hide.setStartOffset(index * betweenDelay2);

            hide.start();
            hide.startNow();


            // Played on a label when it is clicked. Its listener carries out the item's action as
            // the animation starts.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sat_item_anim_click);

            menuItem.setIconView(iconView);
            menuItem.setLabelView(labelView);
            menuItem.setShowAnimation(show);
            menuItem.setHideAnimation(hide);
            menuItem.setMoveAnimation(animation);
            menuItem.setFinalX(finalX);
            menuItem.setFinalY(finalY);
            // Both listeners look the item up by the icon view. The put calls below register that
            // view before any click can start these sets.
            hide.setAnimationListener(new ItemAnimationListener(iconView, true, this.itemViewMap));
            show.setAnimationListener(new ItemAnimationListener(iconView, false, this.itemViewMap));
            animation.setAnimationListener(new ItemClickAnimationListener(this, menuItem.getPosition(), this.menuData, resources, pkgPath, item));
            // Both views map to the same item, so a lookup by either view finds it.
            this.itemViewMap.put(iconView, menuItem);
            this.itemViewMap.put(labelView, menuItem);
            index++;
        }
        // Same test as in the constructor, so the button is re-added only if it was added before.
        if (centerButton.isLoaded()) {
            addView(centerButton);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Plays the clicked label's click animation, and ItemClickAnimationListener then acts on it.
     * Does nothing once the menu has been collected.
     */
    private static final class MenuClickHandler implements View.OnClickListener {
        private WeakReference<SatelliteMenu> menuRef;

        public MenuClickHandler(SatelliteMenu pieMenu) {
            this.menuRef = new WeakReference<SatelliteMenu>(pieMenu);
        }

        @Override
        public void onClick(View view) {
            SatelliteMenu pieMenu = menuRef.get();
            if (pieMenu != null) {
                // Each label is put into itemViewMap in initItems, so views with this handler are
                // always found.
                ArcMenuItem menuItem = pieMenu.getItemViewMap().get(view);
                view.startAnimation(menuItem.getMoveAnimation());
            }
        }
    }

    /**
     * Swaps icon and label around item animations. View animations move only the drawing, so the
     * icon is shown while moving. The label, laid out at the expanded spot, is shown once the
     * outward set ends. isHiding is true for the inward set, which leaves both views hidden.
     */
    private static final class ItemAnimationListener implements Animation.AnimationListener {
        private WeakReference<View> viewRef;
        private boolean isHiding;
        private Map<View, ArcMenuItem> itemViewMap;

        public ItemAnimationListener(View view, boolean isHiding, Map<View, ArcMenuItem> map) {
            this.viewRef = new WeakReference<View>(view);
            this.isHiding = isHiding;
            this.itemViewMap = map;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (this.viewRef != null) {
                View view = this.viewRef.get();
                if (view != null) {
                    // The weak reference holds the icon view, which is a key in the map.
                    ArcMenuItem menuItem = this.itemViewMap.get(view);
                    if (this.isHiding) {
                        menuItem.getIconView().setVisibility(View.GONE);
                        menuItem.getLabelView().setVisibility(View.GONE);
                    } else {
                        // After the outward set, only the label stays visible, at its laid-out
                        // spot.
                        menuItem.getLabelView().setVisibility(View.VISIBLE);
                        menuItem.getIconView().setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (this.viewRef != null) {
                View view = this.viewRef.get();
                if (view != null) {
                    ArcMenuItem menuItem = this.itemViewMap.get(view);
                    if (this.isHiding) {
                        // During the inward set, the icon carries the drawing back to the center
                        // while the label is hidden.
                        menuItem.getIconView().setVisibility(View.VISIBLE);
                        menuItem.getLabelView().setVisibility(View.GONE);
                    } else {
                        menuItem.getLabelView().setVisibility(View.GONE);
                        menuItem.getIconView().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * An inner class, not a static one, because it reads the enclosing menu's callback.
     * autoCollapse is read through menuRef.
     */
    private final class ItemClickAnimationListener implements Animation.AnimationListener {
        private WeakReference<SatelliteMenu> menuRef;
        private int tag;
        private SatelliteMenuWidget menuConfig;
        public Resources resources;
        public String pkgPath;
        public SatelliteItem itemConfig;

        public ItemClickAnimationListener(SatelliteMenu satelliteMenu, int tag, SatelliteMenuWidget menuConfig, Resources res, String pkgPath, SatelliteItem config) {
            this.menuRef = new WeakReference<SatelliteMenu>(satelliteMenu);
            this.tag = tag;
            this.menuConfig = menuConfig;
            this.resources = res;
            this.pkgPath = pkgPath;
            this.itemConfig = config;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            SatelliteMenu pieMenu = menuRef.get();
            if (pieMenu != null) {
                // When closeItemsOnClick is set, the menu retracts as soon as the click animation
                // starts.
                if (pieMenu.autoCollapse) {
                    pieMenu.collapse();
                }

                // arcType selects the action. Only 0 does more than logging: it loads the item's
                // wallpaper drawable and passes it to the callback. Values outside 0 to 3 do
                // nothing.
                switch (this.menuConfig.arcType) {
                    case 0:
                        // Skipped when no callback is set, the item has no wallpaper name, or
                        // resources or the package path are missing.
                        if (callback != null && !TextUtils.isEmpty(this.itemConfig.wallpaper) && this.resources != null && this.pkgPath != null) {
                            Drawable drawable = ResourceUtils.loadDrawable(this.resources, this.pkgPath, this.itemConfig.wallpaper);
                            if (SatelliteMenu.this.callback != null) {
                                SatelliteMenu.this.callback.onDrawableReady(drawable);
                            }
                        }

                        Logger.log("tavi","type = "  + this.menuConfig.arcType + "tag:" + this.tag);


                        break;
                    case 1:

                        Logger.log("tavi","type = "  + this.menuConfig.arcType + "tag:" + this.tag);

                        break;
                    case 2:

                        Logger.log("tavi","type = "  + this.menuConfig.arcType + "tag:" + this.tag);

                        break;
                    case 3:

                        Logger.log("tavi","type = "  + this.menuConfig.arcType + "tag:" + this.tag);

                        break;
                }
            }
        }
    }

    public Map<View, ArcMenuItem> getItemViewMap() {
        return itemViewMap;
    }

    /**
     * Shares the animating flag with the center button, so it does nothing while an open or close
     * is running, and nothing while the menu is closed.
     */
    public void collapse() {
        // expanded is checked first, so the flag is taken only when there is something to close.
        // The end of closeAnimation releases it.
        if (expanded && animating.compareAndSet(false, true)) {
            if (expanded) {

                centerButton.startAnimation(closeAnimation);

                for (ArcMenuItem menuItem : menuItems) {
                    ImageView iconView = menuItem.getIconView();
                    iconView.startAnimation(menuItem.getHideAnimation());
                }
            }
            this.expanded = !this.expanded;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Positions and timings were already fixed into the item animations in initItems. Of these
        // restored fields, only expanded and autoCollapse are read again later.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.expanded = expanded;
        ss.sweepAngle = sweepAngle;
        ss.radius = radius;
        ss.offset = offset;
        ss.animDuration = animDuration;
        ss.autoCollapse = autoCollapse;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        this.expanded = ss.expanded;
        this.sweepAngle = ss.sweepAngle;
        this.radius = ss.radius;
        this.offset = ss.offset;
        this.animDuration = ss.animDuration;
        this.autoCollapse = ss.autoCollapse;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    static class SavedState extends BaseSavedState {
        boolean expanded;

        private float sweepAngle;
        private int radius;
        private int offset;
        private int animDuration;
        private boolean autoCollapse;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Booleans are written as strings. The Parcel constructor must read the fields in
            // exactly this order.
            out.writeString(Boolean.toString(expanded));

            out.writeFloat(sweepAngle);
            out.writeInt(radius);
            out.writeInt(offset);
            out.writeInt(animDuration);
            out.writeString(Boolean.toString(autoCollapse));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets the framework rebuild a SavedState from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcel in) {
            super(in);
            // Boolean.valueOf gives true only for "true", ignoring case, and false for anything
            // else, including null.
            this.expanded = Boolean.valueOf(in.readString());

            this.sweepAngle = in.readFloat();
            this.radius = in.readInt();
            this.offset = in.readInt();
            this.animDuration = in.readInt();
            this.autoCollapse = Boolean.valueOf(in.readString());
        }
    }


}
