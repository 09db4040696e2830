/*
 * Shows up to three side-by-side ListViews as a cascading picker over a tree of BeanSelectKeyValue
 * items, where each item's getSubList feeds the next list and isSelect marks the chosen path.
 * setDatas walks the tree to find the preselected path, and dealShowLayerCount shows and fills as
 * many lists as layerCount asks for. Each click clears the old selection on that layer and below,
 * marks the new item and refills the deeper lists. When the clicked item has no children, its name
 * and the comma-joined path go to ClickLayerListener. The position, name and lastLayer fields
 * carry state between these steps.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;

import java.util.List;

import org.cny.awf.net.http.H;

public class SelectMultiLayerView<T extends BeanSelectKeyValue> extends RelativeLayout implements AdapterView.OnItemClickListener {

	private Context context;
	/** 第一层 */
	public ListView lv_one;
	/** 第二层 */
	public ListView lv_two;
	/** 第三层 */
	public ListView lv_three;
	/** 第一层、第二层、第三层的adpater */
	private ClickLayerAdapter adapter_one, adapter_two, adapter_three;
	/** 第一层，第二层，第三层的名称 */
	private String oneLayerName, twoLayerName, threeLayerName;
	/**
	 * Index of the selected row in each layer, which clearLayerSelectValue uses to unmark the
	 * previous choice; each is 0 when nothing is preselected.
	 */
	private int one_lastPosition, two_lastPosition, three_lastPosition;
	/** 三层的listener，点击最后一层后返回要拼装成用户要的key的勾选项 */
	private ClickLayerListener clickLayerListener;
	/** 所有的数据源 */
	private List<T> twoList, threeList, oneList;
	/** 最后点击的是第几层 */
	private int lastLayer;
	/** 显示的层数 */
	protected int layerCount;

	public SelectMultiLayerView(Context context) {
		this(context, null);
	}

	public SelectMultiLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	protected void initViews() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_select_multi_layer, this);
		lv_one = (ListView) rootView.findViewById(R.id.lv_select_one);
		lv_two = (ListView) rootView.findViewById(R.id.lv_select_two);
		lv_three = (ListView) rootView.findViewById(R.id.lv_select_three);
		lv_one.setOnItemClickListener(this);
		lv_two.setOnItemClickListener(this);
		lv_three.setOnItemClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Resets the path state before a new data set; oneList and lastLayer are not touched here.
		one_lastPosition = 0;
		two_lastPosition = 0;
		three_lastPosition = 0;
		oneLayerName = null;
		twoLayerName = null;
		threeLayerName = null;
		twoList = null;
		threeList = null;

	}

	public void setDatas(List<T> list) {
		// Passes 0, which dealShowLayerCount matches to no case, so this overload fills and shows
		// no list.
		setDatas(list, 0);
	}

	/**
	 * 一开始进来时就初始化数据源
	 * 
	 * @param list
	 *            第一层的数据
	 */
	public void setDatas(List<T> list, int layerCount) {
		initDatas();
		oneList = list;
		this.layerCount = layerCount;
		if (oneList != null) {
			// Takes the first selected first-level item, then the first selected child under it,
			// then the first selected grandchild; lastLayer ends at the depth reached, for example
			// 2 when a second-level item is selected but none of its children are.
			for (int i = 0; i < oneList.size(); i++) {
				if (oneList.get(i).isSelect()) {
					one_lastPosition = i;
					lastLayer = 1;
					oneLayerName = oneList.get(i).getName();
					twoList = oneList.get(i).getSubList();
					// A selected first-level item with no child list ends the search at depth 1.
					if (twoList == null) {
						break;
					}
					for (int j = 0; j < twoList.size(); j++) {
						if (twoList.get(j).isSelect()) {
							two_lastPosition = j;
							lastLayer = 2;
							twoLayerName = twoList.get(j).getName();
							threeList = twoList.get(j).getSubList();
							if (threeList != null) {
								for (int x = 0; x < threeList.size(); x++) {
									if (threeList.get(x).isSelect()) {
										threeLayerName = threeList.get(x).getName();
										three_lastPosition = x;
										lastLayer = 3;
										break;
									}
								}
								// Ends the second-level scan after a selected item that has a
								// child list; when that child list is null the scan continues.
								break;
							}
						} else {
							threeList = null;
						}
					}
					break;
				} else {
					twoList = null;
				}
			}

			dealShowLayerCount(layerCount);
		} else {
			// With a null list all three ListViews are hidden and a short toast is shown.
			lv_one.setVisibility(GONE);
			lv_two.setVisibility(GONE);
			lv_three.setVisibility(GONE);
			CToastUtil.toastShort(H.CTX, "暂无数据");
		}
	}

	/**
	 * 处理数据时对于初始化进来，以及用户点击时的钩选
	 * 
	 * @param curLayerCount
	 *            设置是几层的条件，则从第一层开始到第几层为止
	 */
	private void dealShowLayerCount(int curLayerCount) {
		// Cases 2 and 3 tint the deepest shown list green, and case 3 also sets the middle one
		// white; setSelection scrolls each list to its preselected row.
		switch (curLayerCount) {
		case 1:
			setListViewWithLayer(View.VISIBLE, View.GONE, View.GONE, true);
			adapter_one = setEveryAdapter(lv_one, adapter_one, oneList, 1);
			lv_one.setSelection(one_lastPosition);
			break;
		case 2:
			setListViewWithLayer(View.VISIBLE, View.VISIBLE, View.GONE, false);
			lv_two.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
			adapter_one = setEveryAdapter(lv_one, adapter_one, oneList, 1);
			adapter_two = setEveryAdapter(lv_two, adapter_two, twoList, 2);
			lv_one.setSelection(one_lastPosition);
			lv_two.setSelection(two_lastPosition);
			break;
		case 3:
			setListViewWithLayer(View.VISIBLE, View.VISIBLE, View.VISIBLE, false);
			lv_two.setBackgroundColor(getResources().getColor(R.color.color_white));
			lv_three.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
			adapter_one = setEveryAdapter(lv_one, adapter_one, oneList, 1);
			adapter_two = setEveryAdapter(lv_two, adapter_two, twoList, 2);
			adapter_three = setEveryAdapter(lv_three, adapter_three, threeList, 3);
			lv_one.setSelection(one_lastPosition);
			lv_two.setSelection(two_lastPosition);
			lv_three.setSelection(three_lastPosition);
			break;

		default:
			break;
		}
	}

	/**
	 * 当只有一层的时候，要处理的
	 * 
	 * @param isOnlyOneLayer
	 */
	protected void setListViewWithLayer(int one, int two, int three, boolean isOnlyOneLayer) {

		// A single list gets 1 px dividers and a 10 dp left inset; stacked lists get neither.
		if (isOnlyOneLayer) {
			lv_one.setDividerHeight(1);
			lv_one.setPadding(CTools.dip2px(H.CTX, 10.0F), 0, 0, 0);
		} else {
			lv_one.setDividerHeight(0);
			lv_one.setPadding(0, 0, 0, 0);
		}
		lv_one.setVisibility(one);
		lv_two.setVisibility(two);
		lv_three.setVisibility(three);
	}

	/**
	 * 为每一层的listview的adapter赋值
	 * 
	 * @param lv
	 *            哪层的listview
	 * @param adapter
	 *            哪层的adapter
	 * @param list
	 *            哪层的集合
	 * @param curLayer
	 *            1，2，3：表示第几层
	 */
	protected ClickLayerAdapter setEveryAdapter(ListView lv, ClickLayerAdapter adapter, List<T> list, int curLayer) {
		lv.setVisibility(View.VISIBLE);
		// Creates the adapter on first use and otherwise swaps its list, then always re-attaches
		// it and returns it so the caller can keep the reference; a null list shows as zero rows.
		if (adapter == null) {
			adapter = new ClickLayerAdapter(context, list, curLayer);
		} else {
			adapter.setCurList(list);
		}
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		return adapter;
	}

	/**
	 * 处理点了之后的样式,每次只能钩选一个
	 */
	private void dealClick(List<T> list, int position, ClickLayerAdapter adapter, int layer) {
		// Clearing has to run before the new item is marked, since it unmarks the row at the
		// stored last position, which may be the same row.
		clearLayerSelectValue(layer);
		T bean = list.get(position);
		bean.setSelect(true);// 勾选
		adapter.setCurList(list);
		adapter.notifyDataSetChanged();

		// Only a leaf, meaning a null or empty child list, is reported. Example: clicking leaf B
		// on layer 2 under A gives the path A,B, the name B and curLayer 2.
		if ((bean.getSubList() == null || bean.getSubList().size() == 0) && clickLayerListener != null) {
			StringBuilder sbLayerName = new StringBuilder();
			sbLayerName.append(oneLayerName);
			if (twoLayerName != null && !"".equals(twoLayerName)) {
				sbLayerName.append(",").append(twoLayerName);
				if (threeLayerName != null && !"".equals(threeLayerName)) {
					sbLayerName.append(",").append(threeLayerName);
				}
			}
			clickLayerListener.click(bean.getName(), sbLayerName.toString(), layer, oneList);
		}
	}

	/**
	 * 对于在一个列表里面单击了一个新的项，之前上一项钩选的要去掉,
	 * 
	 * @param curLayer
	 *            当前要清空的是第几层的钩选项
	 */
	private void clearLayerSelectValue(int curLayer) {
		switch (curLayer) {
		// Unmarks the old first-level item and the stored second- and third-level choices under
		// it; the size checks skip positions past the end of a shorter list.
		case 1: {
			BeanSelectKeyValue bean = oneList.get(one_lastPosition);
			bean.setSelect(false);
			if (twoList != null && twoList.size() > two_lastPosition) {
				BeanSelectKeyValue twoBean = twoList.get(two_lastPosition);
				twoBean.setSelect(false);
				if (threeList != null && threeList.size() > three_lastPosition) {
					BeanSelectKeyValue threeBean = threeList.get(three_lastPosition);
					threeBean.setSelect(false);
				}
			}
			if (layerCount == 2)
				lv_two.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
			break;
		}
		case 2:
			// When lastLayer is below 2, no second-level choice is recorded, so nothing is
			// unmarked.
			if (lastLayer >= 2) {
				BeanSelectKeyValue twoBean = twoList.get(two_lastPosition);
				twoBean.setSelect(false);
				if (threeList != null && threeList.size() > three_lastPosition) {
					BeanSelectKeyValue threeBean = threeList.get(three_lastPosition);
					threeBean.setSelect(false);// 将三级的钩选状态去掉
				}
				if (layerCount == 3)
					lv_three.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
			}
			break;
		case 3:
			if (lastLayer >= 3) {
				BeanSelectKeyValue threeBean = threeList.get(three_lastPosition);
				threeBean.setSelect(false);// 将三级的钩选状态去掉
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		if (parentView == lv_one) {
			// Names are set before dealClick so the reported path includes the clicked item, and
			// the deeper names are dropped because those layers are being replaced.
			oneLayerName = oneList.get(position).getName();
			twoLayerName = null;
			threeLayerName = null;
			dealClick(oneList, position, adapter_one, 1);
			// Stored only after dealClick, which still needs the previous position to unmark it.
			one_lastPosition = position;
			if (layerCount > 1) {
				// Refills the second list with the clicked item's children and empties the third
				// by giving it a null list.
				twoList = oneList.get(position).getSubList();
				setEveryAdapter(lv_two, adapter_two, twoList, 2);
				if (layerCount > 2)
					setEveryAdapter(lv_three, adapter_three, null, 3);
			}
			// Records the depth reached, so the next click on a deeper layer knows whether a
			// previous choice exists there.
			lastLayer = 1;
		} else if (parentView == lv_two) {
			twoLayerName = twoList.get(position).getName();
			threeLayerName = null;
			dealClick(twoList, position, adapter_two, 2);
			two_lastPosition = position;
			if (layerCount > 2) {
				threeList = twoList.get(position).getSubList();
				setEveryAdapter(lv_three, adapter_three, threeList, 3);
			}
			lastLayer = 2;
		} else {
			threeLayerName = threeList.get(position).getName();
			dealClick(threeList, position, adapter_three, 3);
			three_lastPosition = position;
			lastLayer = 3;
		}
	}

	/**
	 * The list passed is the whole first-level list, whose isSelect flags now mark the chosen
	 * path.
	 */
	public interface ClickLayerListener<T extends BeanSelectKeyValue> {
		/**
		 * 
		 * @param selectTrueOfValue
		 *            点击项的名称
		 * @param clickName
		 *            返回所有的名称
		 * @param curLayer
		 *            返回点击的第几层
		 * @param list
		 *            返回所有的数据
		 */
		public void click(String selectTrueOfValue, String clickName, int curLayer, List<T> list);
	}

	public void setClickLayerListener(ClickLayerListener listener) {
		this.clickLayerListener = listener;
	}

	/**
	 * 三层菜单的adapter
	 */
	public class ClickLayerAdapter extends BaseAdapter {

		private Context context;
		private List<T> curList;
		private int curLayer;

		public ClickLayerAdapter(Context context, List<T> list, int curLayer) {
			this.context = context;
			this.curList = list;
			this.curLayer = curLayer;
		}

		public void setCurList(List<T> list) {
			this.curList = list;
		}

		@Override
		public int getCount() {
			// A null list, as set when a deeper layer is emptied, counts as zero rows.
			return curList != null ? curList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return curList != null && curList.size() > position ? curList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles row views through a ViewHolder kept in the tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_select_text, null);
				holder = new ViewHolder();
				holder.lin_select_text = (LinearLayout) convertView.findViewById(R.id.lin_select_text);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_select_name);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select_true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			dealDatas(holder, position);
			return convertView;
		}

		/**
		 * 先设置名称名称跟相对应的数据
		 * 
		 * @param holder
		 * @param position
		 */
		private void dealDatas(ViewHolder holder, int position) {
			T bean = curList.get(position);
			holder.tv_name.setText(bean.getName());

			// Rows on layers before the last shown one never show the check icon; on the last
			// layer an unselected row uses INVISIBLE, so the icon keeps its space and the text
			// does not shift when the row is checked.
			if (bean.isSelect()) {
				if (curLayer < layerCount)
					holder.iv_select.setVisibility(View.GONE);
				else
					holder.iv_select.setVisibility(View.VISIBLE);
				holder.lin_select_text.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
				holder.tv_name.setTextColor(getResources().getColor(R.color.color_green_default));
			} else {
				if (curLayer < layerCount) {
					holder.iv_select.setVisibility(View.GONE);
					holder.lin_select_text.setBackgroundColor(getResources().getColor(R.color.color_white));
				} else {
					holder.iv_select.setVisibility(View.INVISIBLE);
					holder.lin_select_text.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
				}
				holder.tv_name.setTextColor(getResources().getColor(R.color.color_font_grey));
			}

			// In single-layer mode every row is white and left-aligned, which overrides the
			// backgrounds chosen above.
			if (layerCount == 1) {
				holder.lin_select_text.setBackgroundColor(getResources().getColor(R.color.color_white));
				holder.tv_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}

		class ViewHolder {
			private LinearLayout lin_select_text;
			private TextView tv_name;
			private ImageView iv_select;
		}
	}

}
