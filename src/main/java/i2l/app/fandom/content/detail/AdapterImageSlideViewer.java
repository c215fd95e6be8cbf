/*
 * Pager adapter that inflates one zoomable image page per URL and caches the pages in a
 * SparseArray keyed by position. instantiateItem reuses a cached page, or inflates, caches and
 * attaches a new one. destroyItem releases the page's ZoomImageView, detaches the page and drops
 * it from the cache, and release does the same for every cached page when the activity ends. Each
 * page shows a placeholder until loading finishes and, depending on a string resource, a button
 * that starts a download service.
 */
package i2l.app.fandom.content.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.lib.widget.ZoomImageView;

import i2l.app.fandom.R;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.controller.SimpleDataDownloader;

import java.util.ArrayList;

public class AdapterImageSlideViewer extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps a position to its attached page view; release sets it to null.
     */
    private SparseArray<View> views;
    private ArrayList<String> dataList;

    public AdapterImageSlideViewer(Context context, ArrayList<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        views = new SparseArray<View>();
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Each page view is returned as its own key object, so identity comparison is enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v;
        // A cached page is still attached to the container, so it is returned without being added
        // again.
        if (views != null && views.get(position) != null) {
            v = views.get(position);
        } else {
            v = getPagerView(position, container);
            views.put(position, v);
            container.addView(v);
        }
        return v;
    }

    /**
     * Activity 종료시에는 모든 View를 close한다.
     */
    public void release() {
        // Keys are read with keyAt before the cache is cleared.
        for (int i=0; i<views.size(); i++) {
            int key = views.keyAt(i);
            destroyView(views.get(key));
        }

        views.clear();
        views = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int idx, Object view) {
        View v = (View) view;
        destroyView(v);
        container.removeView(v);
        // Removing the entry by position makes a later visit inflate a fresh page.
        views.remove(idx);
    }

    private void destroyView(View v) {
        // Only pages whose layout contains zoomImageView hold a ZoomImageView to release.
        if (v.findViewById(R.id.zoomImageView) != null)
            ((ZoomImageView)v.findViewById(R.id.zoomImageView)).destroyView();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private View getPagerView(final int position, ViewGroup container) {
        View v = inflater.inflate(R.layout.zoom_image_viewer, container, false);
        final ViewHolder viewHoloder = new ViewHolder();
        viewHoloder.imgDefault = (ImageView)v.findViewById(R.id.imgDefault);
        viewHoloder.zoomImageView = (ZoomImageView)v.findViewById(R.id.zoomImageView);
        viewHoloder.btnDownload = (ImageView)v.findViewById(R.id.btnDownload);

        viewHoloder.imgDefault.setImageResource(R.drawable.icon_image_2);
        viewHoloder.zoomImageView.setImageUrl(dataList.get(position));

        // The button is shown only when the resource string equals exactly "true".
        if (context.getResources().getString(R.string.show_download_detail_image).equals("true"))
            viewHoloder.btnDownload.setVisibility(View.VISIBLE);
        else
            viewHoloder.btnDownload.setVisibility(View.GONE);

        viewHoloder.zoomImageView.setImageLoadingListener(new ZoomImageView.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(boolean success) {
                // The placeholder is hidden whether or not loading succeeded.
                viewHoloder.imgDefault.setVisibility(View.GONE);
            }
        });

        viewHoloder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position selects the URL when the button is clicked, and the
                // download type is sent as the IMAGE value.
                Intent i = new Intent(context, SimpleDataDownloader.class);
                i.putExtra("DOWNLOAD_URL", dataList.get(position));
                i.putExtra("DOWNLOAD_TYPE", FandomConstant.MULTIPART_TYPE.IMAGE.value());
                context.startService(i);
            }
        });

        return v;
    }

    private class ViewHolder {
        ImageView imgDefault;
        ZoomImageView zoomImageView;
        ImageView btnDownload;
    }
}
