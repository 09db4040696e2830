/*
 * Full-screen pager over a fixed list of photos and videos, where each page can be selected or
 * deselected and an original-image switch can be toggled. The selection starts as the whole list.
 * Each change goes through onClick, which edits mSelectPhotos or mIsPrimitive and then calls
 * updatePage. updatePage redraws the counter and tick for the current page and also rewrites the
 * activity result, so any way of finishing returns the latest state.
 */
package com.dy.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.photopicker.R;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.BitmapUtil;
import com.dy.photopicker.util.CFileTool;

import java.io.File;
import java.util.ArrayList;

/**
 * 逐页查看 "totalPhotos"，从第 "imgIndex" 张开始；每页可取消或重新选中，"原图"可切换。
 * 关闭时以 RESULT_OK 返回仍选中的 "pickPhotoData" 和 "pickPhotoPrimitive"。
 */
public class GalleryActivity extends ThemeActivity implements View.OnClickListener {

    private ArrayList<Photo> mTotalPhotos;
    private boolean mIsPrimitive;
    private ViewPager mViewPager;
    private TextView mIndexTv;
    private View mSelectIv;
    private View mUnselectIv;
    private ImageView mPrimitiveCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // A missing extra gives an empty list; the later reads are guarded or counted, so the
        // pager then just shows no pages.
        mTotalPhotos = (ArrayList<Photo>) getIntent().getSerializableExtra("totalPhotos");
        if (mTotalPhotos == null) {
            mTotalPhotos = new ArrayList<>();
        }
        // Every photo passed in starts out selected.
        mSelectPhotos.addAll(mTotalPhotos);
        mIsPrimitive = getIntent().getBooleanExtra("pickPhotoPrimitive", false);

        findViewById(R.id.titlebar_gallery).setBackgroundResource(mTheme.getTitleBarColor());
        findViewById(R.id.title_left_bt).setOnClickListener(this);
        findViewById(R.id.adapter_gridview_photo_item_btn_scope).setOnClickListener(this);
        findViewById(R.id.activity_select_photo_layout_primitive_layout).setOnClickListener(this);
        mIndexTv = (TextView) findViewById(R.id.activity_select_photo_gallery_title_index);
        mSelectIv = findViewById(R.id.adapter_gridview_photo_item_btn_select);
        ((ImageView) mSelectIv).setImageResource(mTheme.getSelectedIcon());
        mUnselectIv = findViewById(R.id.adapter_gridview_photo_item_btn_unselect);
        mPrimitiveCheck = (ImageView) findViewById(R.id.activity_select_photo_layout_primitive);

        mViewPager = (ViewPager) findViewById(R.id.select_photo_gallery_view_pager);
        mViewPager.setAdapter(new GalleryAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage();
            }
        });
        // updatePage is called directly as well, so the counter, tick and result are set even if
        // no page change is reported for the start page.
        mViewPager.setCurrentItem(getIntent().getIntExtra("imgIndex", 0), false);
        updatePage();
    }

    private void updatePage() {
        int position = mViewPager.getCurrentItem();
        // The counter is one-based: the first of 3 pages shows 1/3.
        mIndexTv.setText((position + 1) + "/" + mTotalPhotos.size());
        // The isEmpty check keeps get(position) from running on an empty list.
        boolean selected = !mTotalPhotos.isEmpty() && mSelectPhotos.contains(mTotalPhotos.get(position));
        mSelectIv.setVisibility(selected ? View.VISIBLE : View.GONE);
        mUnselectIv.setVisibility(selected ? View.GONE : View.VISIBLE);
        mPrimitiveCheck.setSelected(mIsPrimitive);
        // 关闭时（返回键或返回按钮）交回的结果
        Intent data = new Intent();
        data.putExtra("pickPhotoData", mSelectPhotos);
        data.putExtra("pickPhotoPrimitive", mIsPrimitive);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_bt) {
            finish();
        } else if (id == R.id.adapter_gridview_photo_item_btn_scope) {
            if (mTotalPhotos.isEmpty()) {
                return;
            }
            Photo photo = mTotalPhotos.get(mViewPager.getCurrentItem());
            // remove returns false when the photo wasn't selected, and only then is it added back.
            if (!mSelectPhotos.remove(photo)) {
                // 按原来的顺序放回
                ArrayList<Photo> selected = new ArrayList<>();
                // A new list is built by walking mTotalPhotos; e.g. with [A, B, C] and [A, C]
                // selected, tapping B yields [A, B, C], not [A, C, B].
                for (Photo p : mTotalPhotos) {
                    if (p == photo || mSelectPhotos.contains(p)) {
                        selected.add(p);
                    }
                }
                mSelectPhotos = selected;
            }
            updatePage();
        } else if (id == R.id.activity_select_photo_layout_primitive_layout) {
            mIsPrimitive = !mIsPrimitive;
            updatePage();
        } else if (id == R.id.btn_video_play) {
            // The tag is the Photo that instantiateItem set on this page's play button.
            Photo photo = (Photo) v.getTag();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(photo.getDataPath())), "video/*");
            startActivity(intent);
        }
    }


    /**
     * Builds one page per photo on demand. The inflated view is both added to the container and
     * returned as the page key, which is why isViewFromObject compares by identity and destroyItem
     * removes that same view.
     */
    class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTotalPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.activity_gallery_viewpager_item, container, false);
            Photo photo = mTotalPhotos.get(position);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Videos show their thumbnail and photos their file; a video with no thumbnail gets a
            // null path, and its page stays without an image.
            String path = photo.isVideo() ? photo.getThumbnail() : photo.getDataPath();
            // A path type of 3 is handed as a URL to the org.cny.awf ImageView. Any other path is
            // decoded by BitmapUtil against the screen's width and height and the photo's
            // orientation.
            if (path != null && CFileTool.getPathType(path) == 3) {
                ((org.cny.awf.view.ImageView) view.findViewById(R.id.select_photo_gallery_fragment_iv)).setUrl(path);
            } else if (path != null) {
                ((ImageView) view.findViewById(R.id.select_photo_gallery_fragment_iv)).setImageBitmap(
                        BitmapUtil.decodeSampledBitmapFromPath(path, dm.widthPixels, dm.heightPixels, photo.getOrientation()));
            }
            // Videos also get the play button, wired to onClick, and their file size formatted for
            // display.
            if (photo.isVideo()) {
                View play = view.findViewById(R.id.btn_video_play);
                play.setVisibility(View.VISIBLE);
                play.setTag(photo);
                play.setOnClickListener(GalleryActivity.this);
                TextView size = (TextView) view.findViewById(R.id.tv_video_size);
                size.setVisibility(View.VISIBLE);
                size.setText(getString(R.string.select_photo_video_size, Formatter.formatFileSize(GalleryActivity.this, photo.getSize())));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
