/*
 * Shows a list of download records as rows, each with a progress bar and buttons picked by the
 * record's status: downloading shows pause, paused shows continue, and done shows open, delete and
 * the time. The constructor registers a callback with the shared CDownLoad instance. Its progress,
 * success and error events find a row's holder by download id in a map that getView keeps current,
 * and success and error also set the record's status. Button clicks ask CDownLoad to pause,
 * continue, open or delete, then switch the row's buttons at once. Callers set the records with
 * setDownList and call deleteCallBack to unregister the callback.
 */
package com.dy.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

public class DownListAdapter extends BaseAdapter {
	private LayoutInflater inflate;
	private List<DownLoadInfo> list;
	private Context context;
	private CDownLoad.DownCallBack subCallBack;
	private Map<String, ViewHolder> map;
	/**
	 * Holds the holder of the row that getView bound last; dealDatas reads this field instead of
	 * taking a parameter, so it must run right after getView sets it.
	 */
	private ViewHolder viewHolder;
	public DownListAdapter(Context context){
		this.context = context;
		inflate = LayoutInflater.from(context);
		// Must run before addLookDownCallBack so that a non-null callback is registered.
		initCallBack();
		map = new HashMap<String, ViewHolder>();
		CDownLoad.getInstance(context).addLookDownCallBack(subCallBack);
	}

	/**
	 * The adapter works on this list object itself; deletes and status updates change it in place,
	 * and this setter does not refresh the view.
	 */
	public void setDownList(List<DownLoadInfo> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? position : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is given to reuse; a reused row gets its holder
		// back from the tag set below.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflate.inflate(R.layout.item_download, null);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.btn_pause_down = (Button) convertView.findViewById(R.id.btn_pause_down);
			viewHolder.btn_continue_down = (Button) convertView.findViewById(R.id.btn_continue_down);
			viewHolder.btn_open_down = (Button) convertView.findViewById(R.id.btn_open_down);
			viewHolder.btn_delete_down = (Button) convertView.findViewById(R.id.btn_delete_down);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		dealDatas(position);
		return convertView;
	}

	private void dealDatas(int position){
		DownLoadInfo info = list.get(position);
		int status = info.getStatus();
		// The old entry is removed only if it still points to this holder, since another row may
		// now own that id.
		if (map.get(viewHolder.downloadId)==viewHolder){
			map.remove(viewHolder.downloadId);
		}
		viewHolder.downloadId = info.getDownLoadId();
		// Each download id maps to the holder that shows it now; a reused holder drops its old id.
		// Progress, success and error callbacks update that holder's views.
		map.put(info.getDownLoadId(),viewHolder);
		// Progress is stored as fractional text, so "0.42" becomes 42; text that does not parse
		// shows 50 instead.
		try {
			if (null!=info.getProgress())
				viewHolder.progressBar.setProgress((int)(Float.parseFloat(info.getProgress())*100) );
		} catch (NumberFormatException e) {
			e.printStackTrace();
			viewHolder.progressBar.setProgress(50);
		}
		if(info.getTitle() != null && !"".equals(info.getTitle())){
			viewHolder.tv_title.setText(info.getTitle());
		}else{
			// With no title the row gets a numbered label from its one-based position, so position
			// 0 shows "下载1".
			viewHolder.tv_title.setText("下载"+(position+1));
		}
		viewHolder.progressBar.setVisibility(status == CDownLoad.STATUS_DONE ? View.GONE : View.VISIBLE);
		viewHolder.btn_pause_down.setVisibility(status == CDownLoad.STATUS_DOWNING ? View.VISIBLE : View.GONE);
		viewHolder.btn_continue_down.setVisibility(status == CDownLoad.STATUS_PAUSE ? View.VISIBLE : View.GONE);
		viewHolder.btn_open_down.setVisibility(status == CDownLoad.STATUS_DONE ? View.VISIBLE : View.GONE);
		viewHolder.btn_delete_down.setVisibility(status == CDownLoad.STATUS_DONE ? View.VISIBLE : View.GONE);
		viewHolder.tv_time.setVisibility(status == CDownLoad.STATUS_DONE ? View.VISIBLE : View.GONE);
		viewHolder.tv_time.setText(CTools.milliseconds2Time(info.getTime(), "yyyy-MM-dd HH:mm:ss"));

		// Listeners are made new on each bind, so a reused row's buttons act on its current
		// position.
		viewHolder.btn_pause_down.setOnClickListener(new DownClickListener(position));
		viewHolder.btn_continue_down.setOnClickListener(new DownClickListener(position));
		viewHolder.btn_open_down.setOnClickListener(new DownClickListener(position));
		viewHolder.btn_delete_down.setOnClickListener(new DownClickListener(position));
	}
	/* The callbacks keep the list's records in step with the rows, so a redraw shows the same. */
	private void setStatus(String downId, int status) {
		for (DownLoadInfo info : list) {
			if (info.getDownLoadId().equals(downId)) {
				info.setStatus(status);
			}
		}
	}
public void deleteCallBack(){
	CDownLoad.getInstance(context).removeDownCallBack(subCallBack);
}
	public class DownClickListener implements View.OnClickListener {
		private int position;
		private CDownLoad download;
		public DownClickListener(int position){
			this.position = position;
			download = CDownLoad.getInstance(context);
		}
		@Override
		public void onClick(View v) {
			// Finds the holder through the button's parent tag, so the buttons must be direct
			// children of the inflated row view.
			ViewHolder viewHolder = (ViewHolder) ((View) v.getParent()).getTag();
			int id = v.getId();
			if (id == R.id.btn_pause_down) {// 暂停下载
				download.pauseDownLoad(list.get(position));
				viewHolder.btn_continue_down.setVisibility(View.VISIBLE);
				viewHolder.btn_pause_down.setVisibility(View.GONE);

			} else if (id == R.id.btn_continue_down) {// 继续下载
				download.continueDownLoad(list.get(position));
				viewHolder.btn_continue_down.setVisibility(View.GONE);
				viewHolder.btn_pause_down.setVisibility(View.VISIBLE);
			} else if (id == R.id.btn_open_down) {// 打开文件
				download.openDownFile(list.get(position).getLocalUrl());
			} else if (id == R.id.btn_delete_down) {// 删除文件

				download.deleteDownFile(list.get(position).getDownLoadId(), list.get(position).getLocalUrl());
				// Removing shifts later positions down; notifyDataSetChanged rebinds the rows so
				// their listeners get the new positions.
				list.remove(position);
				notifyDataSetChanged();
				// When the last record is gone, the context is cast to CDownLoadActivity, so the
				// adapter must be built with that activity.
				if (list.size() == 0) {
					((CDownLoadActivity)context).hideOrShowListView(false);
				}
			}
		}
	}
	/**
	 * downloadId links a holder back to its key in the map, so a reused holder can drop its stale
	 * entry.
	 */
	public static class ViewHolder {
		private ImageView iv_head;
		private TextView tv_title;
		private TextView tv_time;
		private ProgressBar progressBar;
		private Button btn_pause_down;
		private Button btn_continue_down;
		private Button btn_open_down;
		private Button btn_delete_down;
		private String downloadId;
	}
	private void initCallBack() {
		if (subCallBack == null) {
			subCallBack = new CDownLoad.DownCallBack() {
				@Override
				public void onProcess(DlmC dlmc, float speed, final float progress) {
					if (map!=null&&map.get(dlmc.id)!=null){
						// Progress arrives as a fraction, so 0.5 becomes 50 on the bar.
						map.get(dlmc.id).progressBar.setProgress((int) (100*progress));
					}
				}
				@Override
				public void onSuccess(final String downId, String url, String localPath, DlmC dlmc, HResp hResp) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setStatus(downId, CDownLoad.STATUS_DONE);
							if (map!=null&&map.get(downId)!=null){
								map.get(downId).progressBar.setVisibility(View.GONE);
								map.get(downId).tv_time.setVisibility(View.VISIBLE);
								map.get(downId).btn_pause_down.setVisibility(View.GONE);
								map.get(downId).btn_continue_down.setVisibility(View.GONE);
								map.get(downId).btn_open_down.setVisibility(View.VISIBLE);
								map.get(downId).btn_delete_down.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				@Override
				public void onError(final DlmC dlmc, String localPath, Throwable throwable) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed download is marked paused, so a later redraw shows the
							// continue button, the same as the change made here.
							setStatus(dlmc.id, CDownLoad.STATUS_PAUSE);
							if (map!=null&&map.get(dlmc.id)!=null){
								map.get(dlmc.id).btn_pause_down.setVisibility(View.GONE);
								map.get(dlmc.id).btn_continue_down.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
		}

	}
}
