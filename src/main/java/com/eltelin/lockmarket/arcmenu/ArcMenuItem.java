/*
 * Holds the state of one item in an arc-shaped menu: a position and icon fixed when the item is
 * built, plus the icon and label views, the show, hide and move animations and the final
 * coordinates. Classes in the same package attach these later through package-private setters.
 * Public callers can only read the position, slot and icon, so the views and animations stay under
 * the control of the package that lays the menu out.
 */
package com.eltelin.lockmarket.arcmenu;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class ArcMenuItem {
    private int position;
    private int slot;
    private Drawable icon;
    private ImageView iconView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private int finalX;
    private int finalY;
    private ImageView labelView;
    private Animation moveAnimation;

    /** position: 条目在ArcMenu中的位置 */
    public ArcMenuItem(int position, Drawable icon) {
        this.icon = icon;
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final int getSlot() {
        return slot;
    }

    public final Drawable getIcon() {
        return icon;
    }

    /**
     * Package-private, like every setter here, so only code in this package can bind the ImageView
     * that draws this item's icon.
     */
    final void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    final ImageView getIconView() {
        return iconView;
    }

    final void setShowAnimation(Animation animation) {
        this.showAnimation = animation;
    }

    final Animation getShowAnimation() {
        return showAnimation;
    }

    final void setHideAnimation(Animation animation) {
        this.hideAnimation = animation;
    }

    final Animation getHideAnimation() {
        return this.hideAnimation;
    }

    final void setFinalX(int finalX) {
        this.finalX = finalX;
    }

    final void setFinalY(int finalY) {
        this.finalY = finalY;
    }

    final void setLabelView(ImageView labelView) {
        this.labelView = labelView;
    }
    
    final ImageView getLabelView() {
        return labelView;
    }

    final void setMoveAnimation(Animation moveAnimation) {
        this.moveAnimation = moveAnimation;
    }
    
    final Animation getMoveAnimation() {
        return moveAnimation;
    }
}
