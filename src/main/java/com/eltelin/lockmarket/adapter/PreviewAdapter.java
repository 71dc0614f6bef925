/*
 * Shows preview images as the pages of a pager, one page per bitmap. The constructor loads all the
 * bitmaps once through ResourceUtils. It inflates a preview_page layout for each one, puts the
 * bitmap into that page's image view, and then tells the listener it has finished. The page count
 * comes from the bitmap list. instantiateItem and destroyItem add and remove the matching prebuilt
 * view by position, so the two lists must stay the same length and order.
 */
package com.eltelin.lockmarket.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.unlock.aoteman.independent.R;

import java.util.LinkedList;
import java.util.List;

public class PreviewAdapter extends PagerAdapter {
    /**
     * 数据
     */
    private List<Bitmap> bitmaps;
    /**
     * Pages built once in the constructor, in the same order as bitmaps. This stays null when
     * nothing loads, and getCount is then 0.
     */
    private LinkedList<View> pageViews;

    public interface PreviewLoadListener {
        void onLoaded();
    }

    public PreviewAdapter(Context context, final PreviewLoadListener listener, Resources resources) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            List<Bitmap> result = ResourceUtils.loadPreviewBitmaps(resources);
            // A null or empty result creates no pages, but it is still stored in bitmaps below.
            if (result != null && result.size() > 0) {
                pageViews = new LinkedList<View>();
                for (Bitmap bitmap : result) {
                    RelativeLayout page = (RelativeLayout) inflater.inflate(R.layout.preview_page, null);
                    ((ImageView) page.findViewById(R.id.preview_imageview)).setImageBitmap(bitmap);
                    pageViews.add(page);
                }
            }
            bitmaps = result;
            notifyDataSetChanged();
            // Reached only if loading and inflating did not throw. On an exception the listener is
            // never told, and the error is only logged.
            listener.onLoaded();

        } catch (Exception e) {
            Logger.log("run", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return bitmaps != null ? bitmaps.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so checking identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Index 0 puts the page first among the container's children. The same prebuilt view is
        // reused each time its position comes back.
        container.addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }
}
