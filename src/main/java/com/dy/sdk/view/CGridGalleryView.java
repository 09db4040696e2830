/*
 * Shows a list of image urls or local file paths as a gallery of org.cny.awf ImageViews and opens
 * CPhotoViewActivity when one is tapped. setData stores the list as this view's tag, sets the cell
 * count and width, installs a HandleData that makes placeholder cells and fills each one through
 * handleImageView, sets the click listener, then calls reset. Strings that look like storage paths
 * and exist on disk are decoded on SingleThread, kept in BitmapUtil's memory cache and posted back
 * through the static Handler. Other strings go to setUrl. An optional HandleUrl turns each string
 * into a preview form for cells and a detail form for the viewer.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.photopicker.util.BitmapUtil;
import com.dy.sdk.utils.SingleThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CGridGalleryView extends GridGalleryView{

    public static final String sourcePattern = "storage";
    public static final String sdCardPattern = "sdcard";

    Drawable defaultDrawable;

    /**
     * The no-arg Handler binds to the Looper of the thread that first loads this class, and every
     * decoded bitmap is set on that thread.
     */
    public static Handler mHandler = new Handler();
    public CGridGalleryView(Context context) {
        super(context);
    }

    public CGridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGridGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loaded once per view and shared as the placeholder by every cell this view creates.
     */
    private Drawable getDrawable() {
        if (defaultDrawable == null) {
            defaultDrawable = getContext().getResources().getDrawable(R.drawable.photo_picker_default_image_1);
        }
        return defaultDrawable;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        super.setOnItemLongClickListener(onItemLongClickListener);
    }

    public void setData(final Context context, final List<String> urls, int maxWidth) {
        // Cells keep no copy of the list; the click listener reads it back from this tag through
        // the cell's own tag.
        setTag(urls);
        setMaxWidth(maxWidth);
        setGridCount(urls.size());
        setHandleData(new HandleData() {
            @Override
            public ImageView getImageView() {
                org.cny.awf.view.ImageView iv = new org.cny.awf.view.ImageView(context);
                iv.setBackgroundColor(getResources().getColor(R.color.gray));
                iv.setImageDrawable(getDrawable());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // onItemClick only reacts to views with NO_ID and reads the url list from the tag
                // of this tag, so both settings must stay in step with it.
                iv.setTag(CGridGalleryView.this);
                iv.setId(ImageView.NO_ID);
                return iv;
            }

            @Override
            public void handleChildItem(ImageView imageView, int index) {
                final org.cny.awf.view.ImageView iv = (org.cny.awf.view.ImageView)imageView;
                String url = urls.get(index);

                handleImageView(iv, url);
            }

        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(view.getId() == ImageView.NO_ID) {
                    GridLayout layout = (GridLayout) view.getTag();
                    ArrayList<String> photoUrls = (ArrayList<String>) layout.getTag();
                    if (photoUrls == null || photoUrls.isEmpty()) return;

                    // Each entry is mapped through getDetailUrl, so the viewer receives the detail
                    // forms while cells show the preview forms.
                    if (getHandleUrl() != null) {
                        ArrayList<String> urls = new ArrayList<>();
                        for (String photo : photoUrls) {
                            urls.add(getHandleUrl().getDetailUrl(photo));
                        }
                        photoUrls = urls;
                    }

                    Intent intent = new Intent(context, CPhotoViewActivity.class);
                    intent.putExtra("PhotoUrlList", photoUrls);
                    // Position is the tapped index, which matches the index in the list passed
                    // under "PhotoUrlList".
                    intent.putExtra("Position", position);
                    context.startActivity(intent);
                }
            }
        });

        reset();
    }

    public void handleImageView(final org.cny.awf.view.ImageView iv, String url) {
        try {
            // Example: "/storage/emulated/0/a.jpg" that exists is decoded locally, while a remote
            // name that merely contains "sdcard" fails exists() and goes to setUrl.
            if(isFilePath(url) && new File(url).exists()) {
                Bitmap bitmap = BitmapUtil.getInstance().getBitmapFromMemoryCache(url);
                if(bitmap == null) {
                    final String path = url;
                    SingleThread.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams params = iv.getLayoutParams();
                            // The bitmap is decoded to the cell's layout width and height, so the
                            // cached copy fits cells of that size.
                            final Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromPath(path, params.width, params.height, null);
                            if (bitmap != null) {
                                // It is cached by path before being posted, so later binds of the
                                // same path take the synchronous branch below.
                                BitmapUtil.getInstance().addBitmapToMemoryCache(path, bitmap);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    });
                }else {
                    iv.setImageBitmap(bitmap);
                }

            }else {
                iv.setUrl(getHandleUrl() != null ? getHandleUrl().getPreviewUrl(url) : url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFilePath(String url) {
        // Plain substring test: "storage" or "sdcard" anywhere in the string counts, not only as a
        // path prefix.
        if(!TextUtils.isEmpty(url) && (url.contains(sourcePattern) || url.contains(sdCardPattern))) {
            return true;
        }
        return false;
    }

    private HandleUrl mHandleUrl;
    public HandleUrl getHandleUrl() {
        return mHandleUrl;
    }

    public void setHandleUrl(HandleUrl handleUrl) {
        mHandleUrl = handleUrl;
    }

    public interface HandleUrl {
        public String getPreviewUrl(String url);
        public String getDetailUrl(String url);
    }
}
