/*
 * Builds albums from the device's MediaStore images and videos, shows the current album as a grid,
 * and keeps the chosen items in mSelectPhotos. onCreate loads the albums, keeps only the passed-in
 * picks still found on the device, creates both adapters and only then shows the first album; the
 * order matters because showAlbum and updateSelectState notify the adapters. Each grid tap goes
 * through toggleSelect and updateSelectState. Preview opens GalleryActivity with a copy of the
 * picks, and onActivityResult merges its result back. Items are matched by data path throughout,
 * not by object identity.
 */
package com.dy.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.photopicker.R;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从设备（MediaStore）的照片和视频中按相册选择，最多选主题规定的张数，可选"原图"，可在 GalleryActivity 中预览；
 * 完成时以 RESULT_OK 返回 "pickPhotoData"（已选照片）和 "pickPhotoPrimitive"。
 */
public class PhotoPickerActivity extends ThemeActivity implements View.OnClickListener {

    /**
     * Request code for the preview; onActivityResult ignores results carrying any other code.
     */
    private static final int REQUEST_CODE_PREVIEW = 6;

    private boolean mIsPrimitive;
    /**
     * Filled once by loadAlbums; index 0 is always the all-items album.
     */
    private List<Album> mAlbums = new ArrayList<>();
    /**
     * The album whose items the grid shows; set only through showAlbum, and compared by identity
     * in AlbumAdapter to mark the open album.
     */
    private Album mCurrentAlbum;

    private PhotoAdapter mPhotoAdapter;
    private AlbumAdapter mAlbumAdapter;
    private TextView mAlbumName;
    private TextView mNextBtn;
    private TextView mPreviewBtn;
    private ImageView mPrimitiveCheck;
    private TextView mPrimitiveTv;
    private View mAlbumLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        mIsPrimitive = getIntent().getBooleanExtra("pickPhotoPrimitive", false);

        findViewById(R.id.titlebar_photo_pick).setBackgroundResource(mTheme.getTitleBarColor());
        findViewById(R.id.title_left_bt).setOnClickListener(this);
        findViewById(R.id.activity_select_photo_album_layout_click).setOnClickListener(this);
        findViewById(R.id.activity_select_photo_layout_primitive_layout).setOnClickListener(this);
        mAlbumName = (TextView) findViewById(R.id.activity_select_photo_album);
        mNextBtn = (TextView) findViewById(R.id.activity_select_photo_layout_next_btn);
        mNextBtn.setBackgroundResource(mTheme.getNextBtnBg());
        mNextBtn.setOnClickListener(this);
        mPreviewBtn = (TextView) findViewById(R.id.activity_select_photo_layout_preview_btn);
        mPreviewBtn.setOnClickListener(this);
        mPrimitiveCheck = (ImageView) findViewById(R.id.activity_select_photo_layout_primitive);
        mPrimitiveTv = (TextView) findViewById(R.id.activity_select_photo_layout_primitive_tv);
        mAlbumLayout = findViewById(R.id.activity_select_photo_shadow_layout);
        mAlbumLayout.setOnClickListener(this);

        // Must come before the filtering below, which looks the passed-in picks up in the
        // all-items album.
        loadAlbums();
        // 传入的已选照片中只保留设备上有的
        ArrayList<Photo> picked = (ArrayList<Photo>) getIntent().getSerializableExtra("pickPhotoData");
        if (picked != null && !mAlbums.isEmpty()) {
            for (Photo photo : picked) {
                // The lookup is by data path, so deserialized Photo objects from the intent match
                // freshly loaded ones; the object kept is the one from the intent.
                if (indexOf(mAlbums.get(0).photos, photo) != -1) {
                    mSelectPhotos.add(photo);
                }
            }
        }

        GridView gridView = (GridView) findViewById(R.id.activity_photo_gridview);
        mPhotoAdapter = new PhotoAdapter();
        gridView.setAdapter(mPhotoAdapter);
        ListView albumList = (ListView) findViewById(R.id.popupwindow_select_photo_album_listview);
        mAlbumAdapter = new AlbumAdapter();
        albumList.setAdapter(mAlbumAdapter);
        // Choosing an album shows its items and closes the album layer.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbum(mAlbums.get(position));
                mAlbumLayout.setVisibility(View.GONE);
            }
        });
        showAlbum(mAlbums.isEmpty() ? new Album(getString(R.string.select_photo_all_photo)) : mAlbums.get(0));
        // Sets the button texts and the original-image line for the initial picks.
        updateSelectState();
    }

    /**
     * 读出设备的照片和视频（新的在前）：第一个相册是全部，其次是全部视频，然后是各个文件夹
     */
    private void loadAlbums() {
        // all gets every image and video in query order, dates holds each item's DATE_ADDED value
        // for the sort, and buckets groups items by folder name in first-seen order.
        ArrayList<Photo> all = new ArrayList<>();
        Map<Photo, Long> dates = new HashMap<>();
        Map<String, Album> buckets = new LinkedHashMap<>();
        Album videos = new Album(getString(R.string.select_photo_all_video));

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Photo photo = new Photo();
                photo.setDataPath(cursor.getString(0));
                photo.setSize(cursor.getLong(1));
                photo.setOrientation(cursor.getInt(2));
                addPhoto(photo, cursor.getString(3), cursor.getLong(4), all, dates, buckets);
            }
            cursor.close();
        }

        // Video thumbnails are read first into a map keyed by video id, so each video row below
        // can find its thumbnail; a video without one gets null.
        Map<Long, String> thumbnails = new HashMap<>();
        cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                thumbnails.put(cursor.getLong(0), cursor.getString(1));
            }
            cursor.close();
        }
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Photo photo = new Photo();
                photo.setIsVideo(true);
                photo.setThumbnail(thumbnails.get(cursor.getLong(0)));
                photo.setDataPath(cursor.getString(1));
                photo.setSize(cursor.getLong(2));
                photo.setDuration(cursor.getLong(3));
                addPhoto(photo, cursor.getString(4), cursor.getLong(5), all, dates, buckets);
                // Videos go into all and into their folder album through addPhoto, and also into
                // the all-videos album.
                videos.photos.add(photo);
            }
            cursor.close();
        }

        final Map<Photo, Long> addedDates = dates;
        // Compares b to a, so larger DATE_ADDED values come first: items added at 200 and at 100
        // sort as 200, then 100.
        Comparator<Photo> newestFirst = new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                return addedDates.get(b).compareTo(addedDates.get(a));
            }
        };
        Album allAlbum = new Album(getString(R.string.select_photo_all_photo));
        allAlbum.photos = all;
        mAlbums.add(allAlbum);
        // The all-videos album is listed only when at least one video was found.
        if (!videos.photos.isEmpty()) {
            mAlbums.add(videos);
        }
        mAlbums.addAll(buckets.values());
        // Each album is sorted on its own; every item in every album has an entry in dates,
        // because all of them passed through addPhoto.
        for (Album album : mAlbums) {
            Collections.sort(album.photos, newestFirst);
        }
    }

    /**
     * Puts one item into the flat list, the date map and its folder album, creating that album the
     * first time a folder name is seen; a null folder name works as a key like any other in the
     * LinkedHashMap.
     */
    private void addPhoto(Photo photo, String bucket, long date, List<Photo> all, Map<Photo, Long> dates, Map<String, Album> buckets) {
        all.add(photo);
        dates.put(photo, date);
        Album album = buckets.get(bucket);
        if (album == null) {
            album = new Album(bucket);
            buckets.put(bucket, album);
        }
        album.photos.add(photo);
    }

    /**
     * Both adapters are refreshed: the grid for the new items, and the album list to move the
     * current-album marker.
     */
    private void showAlbum(Album album) {
        mCurrentAlbum = album;
        mAlbumName.setText(album.name);
        mPhotoAdapter.notifyDataSetChanged();
        mAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by data path; returns -1 when no item matches.
     */
    private static int indexOf(List<Photo> photos, Photo photo) {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getDataPath().equals(photo.getDataPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 选中或取消一张；超过主题的最多张数时提示，文件已不存在时提示
     */
    private void toggleSelect(Photo photo) {
        // Order of checks: an already picked item can always be removed, even if its file is gone.
        // Only new picks are checked, first for an existing file and then against the theme's
        // limit. E.g. with a limit of 9 and 9 picked, a tenth only shows the limit message.
        int index = indexOf(mSelectPhotos, photo);
        if (index != -1) {
            mSelectPhotos.remove(index);
        } else if (!new File(photo.getDataPath()).exists()) {
            Toast.makeText(this, R.string.select_photo_inexistent, Toast.LENGTH_SHORT).show();
            return;
        } else if (mSelectPhotos.size() >= mTheme.getMaxSelectImageSize()) {
            Toast.makeText(this, getString(R.string.select_photo_image_count_limit, mTheme.getMaxSelectImageSize()), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelectPhotos.add(photo);
        }
        updateSelectState();
    }

    /**
     * Refreshes everything that depends on the picks: the button texts, the preview button's
     * enabled state, the original-image line and the grid's selection marks.
     */
    private void updateSelectState() {
        int count = mSelectPhotos.size();
        mNextBtn.setText(count == 0 ? getString(R.string.select_photo_next_null)
                : getString(R.string.select_photo_next, count, mTheme.getMaxSelectImageSize()));
        mPreviewBtn.setText(getString(R.string.select_photo_preview, count));
        mPreviewBtn.setEnabled(count > 0);
        mPrimitiveCheck.setSelected(mIsPrimitive);
        // The total is shown only with the switch on and something picked; e.g. two items of
        // 1,000,000 and 500,000 bytes give 1,500,000 bytes, formatted by Formatter.formatFileSize.
        if (mIsPrimitive && count > 0) {
            long size = 0;
            for (Photo photo : mSelectPhotos) {
                size += photo.getSize();
            }
            mPrimitiveTv.setText(getString(R.string.select_photo_primitive, Formatter.formatFileSize(this, size)));
        } else {
            mPrimitiveTv.setText(R.string.select_photo_primitive_null);
        }
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_bt) {
            // Leaving by the title button returns no picks.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.activity_select_photo_layout_next_btn) {
            Intent data = new Intent();
            data.putExtra("pickPhotoData", mSelectPhotos);
            data.putExtra("pickPhotoPrimitive", mIsPrimitive);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (id == R.id.activity_select_photo_layout_preview_btn) {
            Intent intent = new Intent(this, GalleryActivity.class);
            // The gallery gets a copy, so its edits reach this list only through onActivityResult;
            // the theme travels as "custom_theme".
            intent.putExtra("totalPhotos", new ArrayList<>(mSelectPhotos));
            intent.putExtra("imgIndex", 0);
            intent.putExtra("pickPhotoPrimitive", mIsPrimitive);
            intent.putExtra("custom_theme", mTheme);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        } else if (id == R.id.activity_select_photo_layout_primitive_layout) {
            mIsPrimitive = !mIsPrimitive;
            updateSelectState();
        } else if (id == R.id.activity_select_photo_album_layout_click) {
            // Toggles the album layer; tapping its shadow area or pressing back also closes it.
            mAlbumLayout.setVisibility(mAlbumLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.activity_select_photo_shadow_layout) {
            mAlbumLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 预览中取消的照片不再选中，原图开关也以预览为准
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data or another result code leaves the picks untouched.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK && data != null) {
            ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
            ArrayList<Photo> kept = new ArrayList<>();
            // Walks the picker's own list so the picks keep their order. An item stays only if the
            // gallery returned one with the same path, and a missing list clears all picks.
            for (Photo photo : mSelectPhotos) {
                if (photos != null && indexOf(photos, photo) != -1) {
                    kept.add(photo);
                }
            }
            mSelectPhotos = kept;
            // Falls back to the current value if the extra is absent.
            mIsPrimitive = data.getBooleanExtra("pickPhotoPrimitive", mIsPrimitive);
            updateSelectState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album layer first and leaves the activity only when the layer is
        // closed; no result is set on this path, so the caller gets the default cancelled result.
        if (mAlbumLayout.getVisibility() == View.VISIBLE) {
            mAlbumLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private Bitmap thumbnail(Photo photo, int size) {
        return BitmapUtil.thumbnail(photo, size);
    }

    /**
     * An album's name with its items; the same Photo objects are shared between the all-items
     * album and the others.
     */
    static class Album {
        String name;
        List<Photo> photos = new ArrayList<>();

        Album(String name) {
            this.name = name;
        }
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero items until showAlbum has set an album.
            return mCurrentAlbum == null ? 0 : mCurrentAlbum.photos.size();
        }

        @Override
        public Photo getItem(int position) {
            return mCurrentAlbum.photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_gridview_photo_item, parent, false);
            }
            final Photo photo = getItem(position);
            // The image height and the thumbnail size are both a third of the screen width; e.g.
            // 1080 px gives 360 px.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            ImageView img = (ImageView) convertView.findViewById(R.id.adapter_gridview_photo_item_img);
            img.getLayoutParams().height = size;
            img.setImageBitmap(thumbnail(photo, size));
            // Selection is looked up by path on every bind, so a reused cell always shows the
            // state of the item it now holds.
            boolean selected = indexOf(mSelectPhotos, photo) != -1;
            ImageView select = (ImageView) convertView.findViewById(R.id.adapter_gridview_photo_item_select_scope);
            select.setImageResource(selected ? mTheme.getSelectedIcon() : R.drawable.compose_photo_preview_default);
            convertView.findViewById(R.id.adapter_gridview_photo_item_shadow_select).setVisibility(selected ? View.VISIBLE : View.GONE);
            View videoLayout = convertView.findViewById(R.id.adapter_gridview_video_layout);
            videoLayout.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
            if (photo.isVideo()) {
                // Duration is in milliseconds; e.g. 125000 ms gives 125 s, shown as 2:05.
                long seconds = photo.getDuration() / 1000;
                ((TextView) convertView.findViewById(R.id.adapter_gridview_video_duration))
                        .setText(String.format("%d:%02d", seconds / 60, seconds % 60));
            }
            // A new listener is set on each bind, since a reused cell must toggle the item it now
            // shows, not the one it was made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect(photo);
                }
            });
            return convertView;
        }
    }

    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Album getItem(int position) {
            return mAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_listview_photo_album_item, parent, false);
            }
            Album album = getItem(position);
            ((TextView) convertView.findViewById(R.id.adapter_listview_photo_album_item_name)).setText(album.name);
            ((TextView) convertView.findViewById(R.id.adapter_listview_photo_album_item_num)).setText(String.valueOf(album.photos.size()));
            ImageView img = (ImageView) convertView.findViewById(R.id.adapter_listview_photo_album_item_img);
            // The cover is the album's first item, which is the newest after sorting; an empty
            // album gets no image.
            img.setImageBitmap(album.photos.isEmpty() ? null : thumbnail(album.photos.get(0), img.getLayoutParams().width));
            // INVISIBLE rather than GONE keeps the row layout the same with or without the marker.
            convertView.findViewById(R.id.adapter_listview_photo_album_item_point)
                    .setVisibility(album == mCurrentAlbum ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
