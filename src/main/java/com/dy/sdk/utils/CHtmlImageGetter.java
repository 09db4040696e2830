/*
 * Turns the image sources that Html.fromHtml asks for into drawables sized for a TextView.
 * Resource and file sources are decoded at once. A network source is served from BitmapPool when
 * cached; otherwise it gets an empty URLDrawable placeholder and an EntityTask queued in
 * cacheList. RootRunnable, run by a one-thread executor, downloads queued tasks one at a time and
 * waits on this object's monitor until LoadImageAsync's onSuccess or onError calls notifyAll.
 * Those callbacks put the loaded image, or a logo on error, inside the placeholder and make the
 * TextView redraw. isRun, set by the worker and cleared under cacheList's lock, decides whether
 * getDrawable starts a worker.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.view.CTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.pool.BitmapPool;

public class CHtmlImageGetter  implements Html.ImageGetter {
	private static final String TAG = "IMAGE_GETTER -->";	
	/**
	 * Volatile because getDrawable reads it on the calling thread while the worker thread writes
	 * it.
	 */
	volatile boolean isRun;
	//common width
	private int widthCommon_dp = 100;
	//common height
	private int heightCommon_dp = 100;
	/**
	 * Corner radius passed to BitmapPool.cache lookups; it stays 0 here.
	 */
	private int corner = 0;
	//Drawable左边的距离,默认是距左边0dp
	private int leftMargin = 0;
	//右边的距离,默认是距右为0dp
	private int rightMargin = 0;
	/**
	 * When true, placeholder bounds use the drawable's intrinsic size instead of the common width
	 * and height.
	 */
	private boolean isSetLength;
	private Context context;
	private TextView textView;
	/**
	 * Compared with CTextView.TYPE_RES, TYPE_FILE and TYPE_NET; any other value makes getDrawable
	 * return an empty drawable.
	 */
	private int type;
	/**
	 * Single thread, so only one RootRunnable drains cacheList at a time and downloads run
	 * strictly one after another. The thread ends after a second with nothing to do.
	 */
	Executor executors = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Tasks waiting for download, in request order; the worker takes them from index 0.
	 */
	List<EntityTask> cacheList = Collections.synchronizedList(new ArrayList<EntityTask>());
	/**
	 * Width, height and margins are in dp and are converted to pixels only where bounds are built.
	 */
	public CHtmlImageGetter(Context context,TextView tv,
			int width_dp,int height_dp,int leftMargin, int rightMargin, int type){
		this.context = context;
		this.textView = tv;
		this.widthCommon_dp = width_dp;
		this.heightCommon_dp = height_dp;	
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.type = type;
	}	
	
	public CHtmlImageGetter(Context context, TextView tv, int type) {
		this(context, tv, 100, 100, type);
	}

	/**
	 * isSetLength is read only by URLDrawable's placeholder bounds.
	 */
	public CHtmlImageGetter(Context context, TextView tv, int type , boolean isSetLength) {
		this(context, tv, 100, 100, type);
		this.isSetLength = isSetLength;
	}
	
	public CHtmlImageGetter(Context context, TextView tv, int width_dp,	int height_dp, int type) {
		this(context, tv, width_dp, height_dp,0,0, type);
	}
	
	public TextView getTextView() {
		return textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		BitmapDrawable bitdrawable;
		Drawable softDrawable;
		if(type == CTextView.TYPE_RES){
			// The bitmap is produced at the common size in pixels before getDrawable returns, so
			// no placeholder is needed for local sources.
			Bitmap bmp = CBitmapTool.getRightBitmap(context,CBitmapTool.TYPE_RES,source, CTools
					.dip2px(context, widthCommon_dp), CTools.dip2px(context,
							heightCommon_dp), null);
			
			bitdrawable = new BitmapDrawable(context.getResources(), bmp);
			softDrawable = bitdrawable;
			bitdrawable.setBounds(getImageBounds(softDrawable));
		}else if(type == CTextView.TYPE_FILE){
			Bitmap bmp = CBitmapTool.getRightBitmap(context,CBitmapTool.TYPE_FILE,source, CTools
					.dip2px(context, widthCommon_dp), CTools.dip2px(context,
							heightCommon_dp), null);
			
			bitdrawable = new BitmapDrawable(context.getResources(), bmp);
			softDrawable = bitdrawable;
			bitdrawable.setBounds(getImageBounds(softDrawable));
		}else if(type == CTextView.TYPE_NET){
			
			// Lookup keyed by URL, corner and the dp size; a hit is shown immediately with the
			// same bounds as local images.
			Bitmap img = BitmapPool.cache(source, corner, widthCommon_dp, heightCommon_dp);
			if(img == null){
				// not cached yet: return a placeholder and queue the download
				URLDrawable urlDrawable = new URLDrawable(context,  new BitmapDrawable());
				EntityTask entityTask = new EntityTask(urlDrawable, source);
				// A worker is started only when none is draining the queue. A running worker picks
				// up tasks added while it runs; one that finds the queue empty clears isRun under
				// the same lock and starts again for a task added meanwhile.
				synchronized(cacheList){
					cacheList.add(entityTask);
					if(!isRun)
						executors.execute(new RootRunnable());
				}
				softDrawable = urlDrawable;
			}else{
				softDrawable = new BitmapDrawable(context.getResources(), img);
				softDrawable.setBounds(getImageBounds(softDrawable));
			}
									
		}else{
			// An unknown type gives an empty drawable with no bounds set.
			softDrawable = new BitmapDrawable();
		}
		
		return softDrawable;
	}
	
	/**
	 * Bounds start at the left margin and span the common width and height. For example,
	 * leftMargin 10 and width 100 give left dip2px(10), right dip2px(110) and top 0.
	 */
	public Rect getImageBounds(Drawable drawable){
		return new Rect(CTools.dip2px(context, leftMargin), 0, CTools.dip2px(context, leftMargin + widthCommon_dp), CTools.dip2px(context, heightCommon_dp));
	}
			
	/**
	 * Placeholder whose draw paints the wrapped drawable; the callbacks replace that field, so the
	 * span already in the text shows the new content.
	 */
	protected class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;
		
		public URLDrawable(Context context, Drawable defaultDrawable){
			if (defaultDrawable != null) {
				setBounds(getDefaultImageBounds(context,defaultDrawable));
				this.drawable = defaultDrawable;
				this.drawable.setBounds(getDefaultImageBounds(context,defaultDrawable));
			}
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		/**
		* 默认使用通用宽高，设置了isSetLength时使用图片自身宽高
		* 
		* @return 允许显示的图片大小
		*/
	    public Rect getDefaultImageBounds(Context context, Drawable drawable) {
	    	// For example, with leftMargin 0, isSetLength false and the default 100 dp size, the
	    	// rect is (0, 0, dip2px(100), dip2px(100)).
	    	if(!isSetLength){
	    		int width = CTools.dip2px(context, widthCommon_dp);
				int height =CTools.dip2px(context, heightCommon_dp);
				return new Rect(CTools.dip2px(context, leftMargin), 0, CTools.dip2px(context, leftMargin) + width, height);
	    	}else{
	    		return new Rect(CTools.dip2px(context, leftMargin), 0, CTools.dip2px(context, leftMargin) + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    	}
	    	
	    }  
	}
	
	/**
	 * Pairs a placeholder with the URL whose download will fill it.
	 */
	class EntityTask{
		URLDrawable urlDrawable ;
		String url;
		public EntityTask(URLDrawable urlDrawable, String url) {
			super();
			this.urlDrawable = urlDrawable;
			this.url = url;
		}
		
	}
	
	class RootRunnable implements Runnable{

		@Override
		public void run() {
			isRun = true;
			Log.e("chtmlImageGetter:", "isRunStart");
			try {
				while(!cacheList.isEmpty()){
					// Only this single worker removes entries, so the head is still present after
					// the isEmpty check.
					EntityTask entityTask = cacheList.remove(0);
					// wait until the callback of this download notifies
					synchronized(CHtmlImageGetter.this){
						if(entityTask != null && entityTask.url != null && entityTask.urlDrawable != null){
							// Started under the monitor, so the callback's notifyAll comes only once
							// this waits. A task without a URL starts no download and is not waited for.
							H.doGetNH(context, entityTask.url, Args.A("_hc_","I"), null, new LoadImageAsync(entityTask.urlDrawable));	
							// Released by notifyAll in the finally blocks of onError and onSuccess. An
							// interrupt ends the loop; any remaining tasks go to a fresh worker.
							CHtmlImageGetter.this.wait();
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{
				synchronized(cacheList){
					isRun = false;
					if(!cacheList.isEmpty())
						executors.execute(new RootRunnable());
				}
				Log.e("chtmlImageGetter:", "isRunEnd");
			}
		}		
	}

	/**
	 * Download callback for one placeholder. The width and height getters return the common size
	 * in pixels, and the max getters return the screen size.
	 */
	protected class LoadImageAsync extends HCallback.HBitmapCallback {

        URLDrawable mUrlDrawable;
        public LoadImageAsync(URLDrawable mUrlDrawable) {
            this.mUrlDrawable = mUrlDrawable;
        }

        @Override
		public int getImgHeight() {
			return CTools.dip2px(context, heightCommon_dp);
		}

		@Override
		public int getImgWidth() {
			return CTools.dip2px(context, widthCommon_dp);
		}

		@Override
		public int getImgMaxHeight() {
			// Requires context to be an Activity; any other Context throws ClassCastException
			// here.
			DisplayMetrics dm = new DisplayMetrics();  
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  			 
			return dm.heightPixels;
		}

		@Override
		public int getImgMaxWidth() {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
			return dm.widthPixels;
		}

		@Override
		public void onError(CBase request, Bitmap cache, Throwable err)
				throws Exception {
			try{
	            Resources  resources = context.getResources();
	            // On any download error, the inner drawable becomes the app logo.
	            Drawable bitdrawable = resources.getDrawable(R.drawable.iv_common_logo);


	            // Wrapping the image in a new URLDrawable and then calling setBounds replaces the
	            // bounds its constructor chose with the common image bounds.
	            this.mUrlDrawable.drawable = new URLDrawable(context, bitdrawable);
	            mUrlDrawable.drawable.setBounds(getImageBounds(bitdrawable));
	            ((Activity) context).runOnUiThread(new Runnable() {

	                @Override
	                public void run() {
	                    // Setting the same text again makes the TextView re-render its spans;
	                    // runOnUiThread moves this change to the UI thread.
	                    textView.setText(textView.getText());
	                }
	            });
	            
	        }catch(Resources.NotFoundException e){
	        	e.printStackTrace();
	        }finally{
	        	synchronized(CHtmlImageGetter.this){
					CHtmlImageGetter.this.notifyAll();
				} 
	        }			
		}
		
		@Override
		public void onSuccess(CBase request, HResp response, Bitmap img)
				throws Exception {
			try{
	            // A null bitmap leaves the placeholder unchanged; the finally block still releases
	            // the worker.
	            if(img != null){
	            	Resources resources = context.getResources();
	            	Drawable bitdrawable = new BitmapDrawable(resources, img);
	            	mUrlDrawable.drawable = new URLDrawable(context, bitdrawable);
	            	mUrlDrawable.drawable.setBounds(getImageBounds(bitdrawable));
	            	textView.post(new Runnable() {
	            		
	            		@Override
	            		public void run() {
	            			// Only a redraw is needed, since the outer bounds, and so the layout,
	            			// stay as they were.
	            			textView.invalidate();
	            		}
	            	});
	            }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }finally{
	        	synchronized(CHtmlImageGetter.this){
	        		CHtmlImageGetter.this.notifyAll();
	        	}
	        }			
		}
    }
}
