/*
 * Extends the photo picker's grid view so it can hold network images as well as local files. All
 * data lives in the parent's private mPhotos list, which every method reaches through reflection.
 * Callers add or replace paths or Photo objects; each path is wrapped in a Photo, and local paths
 * (type 2) that don't exist are left out. updatePhotos rebuilds every child view from mPhotos and
 * then calls the parent's private updateAddPhotoBtn. Clicks open the picker or gallery activity or
 * remove a row, and handleResult merges the picker's result back while keeping network photos.
 */
package com.dy.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.photopicker.activity.GalleryActivity;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.BitmapUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.sdk.R;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.ImageService;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cny.awf.view.ImageView;

public class PickPhotoNetView extends PickPhotoView {
	private ArrayList<String> list;
	/**
	 * Limit compared with ImageService.getCacheSize() and passed to ImageService.clearCacheMin.
	 */
	private long cache_size = 10*1000;

	public PickPhotoNetView(Context context) {
		this(context, null);
	}

	public PickPhotoNetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PickPhotoNetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs during construction, so this check always uses the default limit of 10000; a later
		// setCache_size call cannot affect it.
		judgeCacheImageSize();
	}

	public void setCache_size(long cache_size) {
		this.cache_size = cache_size;
		// Clears unconditionally, unlike judgeCacheImageSize, which clears only when the size is
		// over the limit.
		ImageService.clearCacheMin(cache_size);
	}

	private void judgeCacheImageSize() {
		long size = ImageService.getCacheSize();
		// A size equal to the limit is kept; only a larger one triggers clearing.
		if (size > cache_size) {
			ImageService.clearCacheMin(cache_size);
		}
	}

	/**
	 * 带有路径的图片列表
	 * @param list
	 *            图片地址列表(路径+URL)
	 */
	public void setArrayDataPath(ArrayList<String> list) {
		// Replaces the whole list; while the item size is still unknown the call is retried (see
		// setArrayPath).
		this.setArrayPath(list);
	}

	/**
	 * 带有 Photo 实体类的数据
	 * @param list
	 */
	public void setArrayDataPhoto(ArrayList<Photo> list) {
		this.setArrayPhoto(list);
	}

	/**
	 * URL 地址或者是是文件路径
	 * 
	 * @param path
	 *            图片地址路径
	 */
	public void addDataPath(String path) {
		// false makes the path redraw at once, and the max count check in addSingleDataPhoto still
		// applies.
		this.addSingleDataPhoto(path, false);
	}

	/**
	 * 带有 PHoto 实体类,构建成字段
	 * 
	 * @param photo
	 */
	public void addDataPhoto(Photo photo) {
		// The Photo overload adds without checking mItemMaxCount, unlike the path overload.
		this.addSingleDataPhoto(photo);
	}

	/**
	 * 带有路径的图片列表
	 * @param list
	 *            图片地址列表(路径+URL)
	 */
	public void addArrayDataPath(ArrayList<String> list) {
		this.addArrayPath(list);
	}

	/**
	 * 带有 Photo 实体类的数据
	 * @param list
	 */
	public void addArrayDataPhoto(ArrayList<Photo> list) {
		this.addArrayPhoto(list);
	}
	
	/**
	 * 删除图片
	 * @param index 索引
	 * @return 是否删除成功
	 */
	public boolean delectIndexAt(int index){
		return delectPhoto(index);
	}
	
	/**
	 * 直接反射去删除集合中的数据
	 * @param index 删除照片的索引
	 * @return 是否删除成功
	 */
	private boolean delectPhoto(int index){
		// Succeeds only for a non-empty list and an index below getPhotoSize(); the list is
		// changed in place and every row view is rebuilt.
		boolean deleted = false;
		ArrayList<Photo> photos=getmPhotosField();
		if(photos!=null&&!photos.isEmpty()&&index < getPhotoSize()){
			photos.remove(index);
			updatePhotos();
			deleted = true;
		}
		return deleted;
	}
	
	/**
	 * 反射获取 mPhotos
	 * @return mPhotos
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Photo> getmPhotosField(){
		ArrayList<Photo> mPhotos=null;
		try {
			// The field is looked up on the direct superclass of the runtime class, so it is found
			// only while this class itself is the one instantiated.
			Field mPhotosF=this.getClass().getSuperclass().getDeclaredField("mPhotos");
			mPhotosF.setAccessible(true);
			mPhotos=(ArrayList<Photo>) mPhotosF.get(this);
		} catch (Exception e) {
			// Any reflection failure is printed and null is returned, which delectPhoto treats as
			// nothing to delete.
			e.printStackTrace();
		}
		return mPhotos;
	}
	
	@SuppressWarnings("unused")
	private void setmPhotosField(ArrayList<Photo> newMphotos){
		try {
			Field mPhotosF=this.getClass().getSuperclass().getDeclaredField("mPhotos");
			mPhotosF.setAccessible(true);
			mPhotosF.set(this, newMphotos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加多个Photo对象到控件中
	 * 
	 * @param list
	 *            Photo的集合
	 */
	private void addArrayPhoto(ArrayList<Photo> list) {
		// 设置照片的默认显示数组
		if (list != null && !list.isEmpty()) {
			// Each photo goes through addSingleDataPhoto(Photo), so every view is rebuilt once per
			// photo and no max count applies.
			for (int i = 0; i < list.size(); i++) {
				this.addSingleDataPhoto(list.get(i));
			}
		}
	}

	/**
	 * 添加多个路径引用到集合对象
	 * 
	 * @param list
	 *            路径引用集合
	 */
	private void addArrayPath(ArrayList<String> list) {
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				// true suppresses the per-item redraw; the single updatePhotos after the loop
				// rebuilds once, while the max count is still checked per path.
				this.addSingleDataPhoto(list.get(i), true);
			}
			updatePhotos();
		}
	}

	/**
	 * 接受Activity的返回值 重写父类的此方法以扩充自定义的功能
	 * 
	 * @param requestCode 请求码
	 * @param resultCode  结果码
	 * @param data        数据
	 * @return 当前结果码匹配对应的请求码, true、Activity的resultCode结果属于成功操作,返回true；
	 *         否者返回false
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		boolean isSuccess = false;
		try {
			// Any other request code or a non-OK result returns false without touching state.
			if (requestCode == this.getRequestCode() && resultCode == Activity.RESULT_OK) {
				/**
				 * 获取引用 <br>
				 * 首先是 Class字节码<br>
				 * 下面两句是 是否为原始数据的标识字段参数<br>
				 * 下面两句是 mPhotos 数据集合引用<br>
				 */
				Class mClass=this.getClass().getSuperclass();
				Field mIsPrimitiveF=mClass.getDeclaredField("mIsPrimitive");
				mIsPrimitiveF.setAccessible(true);
				// Copies the picker's primitive flag back into the parent before the photo lists
				// are merged.
				mIsPrimitiveF.set(this,data.getBooleanExtra(
						"pickPhotoPrimitive", false));
				
				Field mPhotosF=mClass.getDeclaredField("mPhotos");
				mPhotosF.setAccessible(true);
				ArrayList<Photo> mPhotos=(ArrayList<Photo>) mPhotosF.get(this);
				
				ArrayList<Photo> newPhotos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
				// A missing or empty result leaves mPhotos unchanged and returns false.
				if (newPhotos != null && !newPhotos.isEmpty()) {
					if (mPhotos != null) {
						ArrayList<Photo> deleList = new ArrayList<Photo>();
						// An existing photo whose data path appears in the result is removed from
						// newPhotos, so only new picks remain to append. An unmatched local photo
						// is queued for deletion, while a network photo (type 3) stays. Example:
						// existing [a.jpg, c.jpg, url], result [a.jpg, b.jpg] gives [a.jpg, url,
						// b.jpg].
						for (int i = 0; i < mPhotos.size(); i++) {
							Photo photo = mPhotos.get(i);
							boolean isExists = false;
							for (int j = 0; j < newPhotos.size(); j++) {
								Photo p = newPhotos.get(j);
								if (p.getDataPath().equals(photo.getDataPath())) {
									isExists = true;
									newPhotos.remove(p);
									break;
								}
							}
							// 网络图片不会出现在选择结果中,保留
							if (!isExists && CFileTool.getPathType(photo.getDataPath())!=3) {
								deleList.add(photo);
							}
						}
						// Deletions are applied only after the index loop, so removing items
						// doesn't shift the positions being walked.
						while (!deleList.isEmpty()) {
							Photo pDelect = deleList.remove(0);
							mPhotos.remove(pDelect);
						}
						// Kept photos stay in their old order and the new picks follow in the
						// picker's order.
						mPhotos.addAll(newPhotos);
					} else {
						// With no existing list, the result object itself becomes the parent's
						// list.
						mPhotos = newPhotos;
						mPhotosF.set(this, mPhotos);
					}
					this.updatePhotos();
					isSuccess = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Reset on each updatePhotos and incremented per network photo in generatePhotoView, so after
	 * a rebuild it equals the number of URL rows shown.
	 */
	int urlCount;
	@SuppressWarnings("unchecked")
	@Override
	public void updatePhotos() {
		try {
			removeAllViews();
			urlCount=0;
			Field f = this.getClass().getSuperclass()
					.getDeclaredField("hasAddPhotoBtn");
			f.setAccessible(true);
			// removeAllViews drops every child, and hasAddPhotoBtn is set to false to match before
			// updateAddPhotoBtn runs.
			f.setBoolean(this, false);

			Class m = this.getClass().getSuperclass();// 获取父类字节码
			Field fmPhotos = m.getDeclaredField("mPhotos");
			fmPhotos.setAccessible(true);
			ArrayList<Photo> mPhotos = (ArrayList<Photo>) fmPhotos.get(this);
			if (mPhotos != null && mPhotos.size() != 0) {
				for (int i = 0; i < mPhotos.size(); i++) {
					View itemView = this.generatePhotoView(mPhotos.get(i));
					addView(itemView);
				}

				// 设置 添加图片的按钮
				Method methodUp = m.getDeclaredMethod("updateAddPhotoBtn");
				methodUp.setAccessible(true);
				methodUp.invoke(this);
			} else {
				Method methodUp = m.getDeclaredMethod("updateAddPhotoBtn");
				methodUp.setAccessible(true);
				methodUp.invoke(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ensureItemSize() {
		super.ensureItemSize();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 添加 图片的IMG
	 * 
	 * @param photo
	 *            图片数据实体信息
	 */
	@Override
	public View generatePhotoView(Photo photo) {
		View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.item_pick_photo, null);
		ImageView iv = (ImageView) itemView
				.findViewById(R.id.adapter_gridview_photo_item_img);
		View mVideoSignLayout = itemView
				.findViewById(R.id.adapter_gridview_video_layout);
		TextView mVideoDuration = (TextView) itemView
				.findViewById(R.id.adapter_gridview_video_duration);
		ImageButton delete = (ImageButton) itemView
				.findViewById(R.id.adapter_gridview_photo_item_select_delete);

		// Width is always mItemSize, and height is mHeightCustomSize when mIsHeightCustom is set;
		// the delete button is a square of a quarter of the height, e.g. h=200 gives 50x50.
		int w = this.mItemSize;
		int h = 0;
		if (mIsHeightCustom) {
			h = this.mHeightCustomSize;
		} else {
			h = this.mItemSize;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		itemView.setLayoutParams(lp);
		// Type 3 paths are loaded by URL and counted in urlCount; any other path is decoded
		// locally at mItemSize.
		if(CFileTool.getPathType(photo.getDataPath())==3){
			iv.setUrl(photo.getDataPath());	
			urlCount++;
		}else{
			// 设置图片缩略图
			iv.setImageBitmap(this.loadImage(photo, this.mItemSize));			
		}
		ViewGroup.LayoutParams deleteLP = delete.getLayoutParams();
		deleteLP.width = h / 4;
		deleteLP.height = h / 4;
		delete.setLayoutParams(deleteLP);
		iv.setOnClickListener(this);
		// The photo is stored under different tag keys on the image and delete button, and on the
		// row itself, so onClick can find the row with findViewWithTag.
		iv.setTag(R.id.adapter_gridview_photo_item_img, photo);
		delete.setOnClickListener(this);
		delete.setTag(R.id.adapter_gridview_photo_item_layout, photo);

		itemView.setTag(photo);
		return itemView;
	}

	@Override
	public Bitmap loadImage(Photo photo, int size) {
		String path = "";
		// For a video the thumbnail path serves as both source and cache key.
		if (photo.isVideo()) {
			path = photo.getThumbnail();
		} else {
			path = photo.getDataPath();
		}
		Bitmap thumbnail = null;
		if (path != null) {
			// The memory cache is keyed by path and filled only when decoding returns a bitmap; a
			// null path yields null.
			thumbnail = BitmapUtil.getInstance().getBitmapFromMemoryCache(path);
			if (thumbnail == null) {
				thumbnail = BitmapUtil.decodeSampledBitmapFromPath(path, size,
						size, photo.getOrientation());// 返回采样的位图
				if (thumbnail != null) {
					BitmapUtil.getInstance().addBitmapToMemoryCache(path, thumbnail);
				}
			}
		}
		return thumbnail;
	}

	@SuppressWarnings("unchecked")
	private void addSingleDataPhoto(Photo photo) {
		try {
			Field f = this.getClass().getSuperclass()
					.getDeclaredField("mPhotos");
			f.setAccessible(true);
			ArrayList<Photo> mPhotos = (ArrayList<Photo>) f.get(this);
			// A null list is created here; either way every view is rebuilt after the add.
			if (mPhotos == null) {
				mPhotos = new ArrayList<Photo>();
				mPhotos.add(photo);
				f.set(this, mPhotos);
			} else {
					mPhotos.add(photo);
			}
			updatePhotos();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void addSingleDataPhoto(String path, boolean addArray) {
		try {
			File file = new File(path);
			// The FileNotFoundException is caught below, so a missing local file is only printed:
			// nothing is added or redrawn.
			if(CFileTool.getPathType(path)==2&&!file.exists()){
				throw new FileNotFoundException("文件未找到");
			}
			Photo photo = new Photo();
			photo.setDataPath(path);
			// File.length() is 0 for a path that is not an existing file, so URL photos get size
			// 0.
			photo.setSize(file.length());

			Field f = this.getClass().getSuperclass()
					.getDeclaredField("mPhotos");
			f.setAccessible(true);
			// 不超过设定的最大数量
			ArrayList<Photo> mPhotos = (ArrayList<Photo>) f.get(this);
			if (mPhotos == null) {
				mPhotos = new ArrayList<Photo>();
				mPhotos.add(photo);
				f.set(this, mPhotos);
			} else {
				// The limit is only checked against an existing list; the first photo into a null
				// list is always added.
				if (mPhotos.size() < mItemMaxCount) {
					mPhotos.add(photo);
				}
			}
			// With addArray true, the caller redraws once after its loop.
			if (!addArray) {
				updatePhotos();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setArrayPhoto(final ArrayList<Photo> list) {
		try {
			// While mItemSize is still -1, the public setter is reposted every 50 ms, so views are
			// built only once an item size exists.
			if (this.mItemSize == -1) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						PickPhotoNetView.this.setArrayDataPhoto(list);
					}
				}, 50L);
			} else {
				if (list != null && !list.isEmpty()) {
					Field f = this.getClass().getSuperclass()
							.getDeclaredField("mPhotos");
					f.setAccessible(true);
					// The caller's list object becomes mPhotos itself, so later changes through
					// either reference affect both; a null or empty list leaves the current photos
					// as they are.
					f.set(this, list);
					updatePhotos();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setArrayPath(final ArrayList<String> list) {
		try {
			if (this.mItemSize == -1) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						PickPhotoNetView.this.setArrayDataPath(list);
					}
				}, 50L);
			} else {
				if (list != null && !list.isEmpty()) {
					// 将路径变成图片Photo 对象
					ArrayList<Photo> photos = new ArrayList<Photo>();
					for (int i = 0; i < list.size(); i++) {
						Photo p = new Photo();
						String path = list.get(i);
						long size = 0;
						// Missing local files are skipped and other paths keep size 0, with no max
						// count: [url, missing.jpg, a.jpg] yields two photos.
						if(CFileTool.getPathType(path)==2){
							File file=new File(path);
							if(!file.exists()){
								continue;
							}
							size = file.length();
						}
						p.setDataPath(path);
						p.setSize(size);
						photos.add(p);
					}
								
					Field f = this.getClass().getSuperclass()
							.getDeclaredField("mPhotos");
					f.setAccessible(true);
					f.set(this, photos);
					updatePhotos();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		try {
			Class m = this.getClass().getSuperclass();// 获取父类字节码
			int id = v.getId();
			Field fmPhotos = m.getDeclaredField("mPhotos");
			fmPhotos.setAccessible(true);
			ArrayList<Photo> mPhotos = (ArrayList<Photo>) fmPhotos.get(this);
			if (id == R.id.btn_add_photo) {// 添加按钮
				Field fMIsPrimitive = m.getDeclaredField("mIsPrimitive");
				fMIsPrimitive.setAccessible(true);
				boolean mIsPrimitive = fMIsPrimitive.getBoolean(this);

				Intent photoIntent = new Intent(this.getContext(),
						PhotoPickerActivity.class);
				// The picker receives the current list, the primitive flag and a theme whose
				// maximum excludes network photos.
				photoIntent.putExtra("pickPhotoData", mPhotos);
				photoIntent.putExtra(
						"pickPhotoPrimitive",
						mIsPrimitive);
				BaseTheme theme=this.getTheme();
				int urls=getUrlCount(mPhotos);
				// Network photos count against the view's maximum (maxSize, 9 by default), e.g. 3
				// URLs of 9 leave 6 picks. This changes the shared theme, which addDataPath does not
				// read.
				theme.setMaxSelectImageSize(mItemMaxCount-urls);
				photoIntent.putExtra("custom_theme", theme);
				// The context must be an Activity; otherwise the cast fails, the exception is
				// printed and nothing starts.
				Activity fatherActivity = (Activity) this.getContext();
				fatherActivity.startActivityForResult(photoIntent,
						this.getRequestCode());

			} else if (id == R.id.adapter_gridview_photo_item_select_delete) {// 删除

				Photo selectedPhoto = (Photo) v
						.getTag(R.id.adapter_gridview_photo_item_layout);
				// The row is found through the photo tag set on it in generatePhotoView.
				View photoView = this.findViewWithTag(selectedPhoto);
				if (photoView != null) {
					this.removeView(photoView);
					Field mItemCountF = m.getDeclaredField("mItemMaxCount");
					mItemCountF.setAccessible(true);
					int mItemCount = mItemCountF.getInt(this);
				
						// The size is read before deletePhoto shrinks the list, so
						// updateAddPhotoBtn is invoked only when the list was at mItemMaxCount.
						if (mPhotos.size() == mItemCount) {
							Method methodUp = m
									.getDeclaredMethod("updateAddPhotoBtn");
							methodUp.setAccessible(true);
							methodUp.invoke(this);
						}
						this.deletePhoto(selectedPhoto);
						if (this.getOnDeletePhotoListener() != null) {
							this.getOnDeletePhotoListener().onDeletePhoto(
									photoView, selectedPhoto);
						}
					
							
				}
			} else if (id == R.id.adapter_gridview_photo_item_img) {// 图片
				Photo data = (Photo) v
						.getTag(R.id.adapter_gridview_photo_item_img);
				// indexOf matches by equals; a photo not in mPhotos opens nothing.
				int postion = mPhotos.indexOf(data);
				if (postion == -1)
					return;
				Intent intent = new Intent(getContext(), GalleryActivity.class);
				intent.putExtra("totalPhotos", mPhotos);
				intent.putExtra("imgIndex", postion);
				Field fmIsPrimitive = m.getDeclaredField("mIsPrimitive");
				fmIsPrimitive.setAccessible(true);
				boolean mIsPrimitive = fmIsPrimitive.getBoolean(this);
				intent.putExtra("pickPhotoPrimitive",mIsPrimitive);
				intent.putExtra("custom_theme", this.getTheme());
				Activity fatherActivity = (Activity) this.getContext();
				// The gallery is started with request code 6 rather than getRequestCode().
				fatherActivity.startActivityForResult(intent, 6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取网络数量
	 * @param mPhotos 数据结合
	 * @return 网络图片数量
	 */
	private int getUrlCount(ArrayList<Photo> mPhotos){
		int count=0;
		// A null list counts as zero network photos.
		if(mPhotos==null){
			mPhotos=new ArrayList<Photo>();
		}
		for(int i=0; i<mPhotos.size(); i++){
			Photo p=mPhotos.get(i);
			if(CFileTool.getPathType(p.getDataPath())==3){
				count++;
			}
		}
		return count;
	}
}
