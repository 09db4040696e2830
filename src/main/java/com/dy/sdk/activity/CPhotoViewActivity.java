/*
 * Reads the list, start position and title from the extras that getIntent writes, then shows one
 * ImageView per entry in a ViewPager and keeps a 1-based "n/total" label in step with the current
 * page. The back button just finishes.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dy.sdk.R;

import org.cny.awf.view.ImageView;

import java.util.ArrayList;

/**
 * Pages through photos or a document's page images (network URLs or local paths), starting at the
 * given position, with "n/total" under them.
 */
public class CPhotoViewActivity extends CollectActionActivity {

    private ArrayList<String> urls;
    private TextView tv_index;

    /**
     * Builds the extras that onCreate reads; it takes parameters, so it does not hide Activity's
     * own getIntent(), which onCreate calls.
     */
    public static Intent getIntent(Context context, ArrayList<String> urls, int index, String title) {
        Intent intent = new Intent(context, CPhotoViewActivity.class);
        intent.putExtra("PhotoUrlList", urls);
        intent.putExtra("Position", index);
        intent.putExtra("Title", title);
        return intent;
    }

    /**
     * A document's pages, shown like photos.
     */
    public static Intent getDocIntent(Context context, ArrayList<String> pics, int index, String title) {
        // Same extras and same screen as getIntent; only the name differs.
        return getIntent(context, pics, index, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        urls = getIntent().getStringArrayListExtra("PhotoUrlList");
        if (urls == null) {
            // A missing list becomes empty, so the adapter and the label never see null.
            urls = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("Position", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("Title"));
        tv_index = (TextView) findViewById(R.id.tv_photo_index);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photo);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without animation; ViewPager clamps an out-of-range position to a valid page.
        pager.setCurrentItem(position, false);
        // Set here because moving to the page that is already current, such as 0, fires no
        // onPageSelected.
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // E.g. the third of five pages shows "3/5".
        tv_index.setText((position + 1) + "/" + urls.size());
    }

    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made whenever the pager asks for a page; the view is also the page's
            // key, so isViewFromObject compares by identity.
            ImageView image = new ImageView(CPhotoViewActivity.this);
            image.setScaleType(ScaleType.FIT_CENTER);
            image.setUrl(urls.get(position));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager drops are taken out of the container.
            container.removeView((View) object);
        }
    }
}
