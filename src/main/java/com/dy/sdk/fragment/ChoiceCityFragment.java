/*
 * Two-level province and city picker shown inside a host activity, which is launched with an
 * intent carrying the choice type, an optional default "province/city" string and, for the city
 * level, a serialized list of candidates. At the province level the list comes from the
 * cities.json asset, parsed once with Gson and cached. Tapping a province that has cities opens
 * the same activity class again at the city level for a result. A province with no cities finishes
 * at once. The city level returns the city name, and the province level joins its remembered
 * province key to it with "/" and passes that string back to its own caller. A list entry matching
 * the default is taken out of the list and shown as a separate header row, and callers read the
 * final string with getChoiceCityResult.
 */
package com.dy.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CFileTool;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 参数
 * public static final String KEY_CHOICE_TYPE = "choice_type";//选择类型:省市
 * public static final String KEY_CHOICE_DEFAULT = "choice_default";//选择默认项
 * public static final String KEY_CHOICE_ACTIVITY_NAME = "choice_activity_name";//承载选择页面的Activity类名
 * public static final String KEY_CHOICE_TARGET = "choice_target";//待选列表
 * <p>
 * 返回
 * public static final String KEY_CHOICE_RESULT = "choice_result";//选择结果
 */
public class ChoiceCityFragment extends Fragment implements View.OnClickListener {


    /**
     * Only these two values select a mode; any other value makes both isChoiceProvince and
     * isChoiceCity false, so getData uses the passed target list and clicks do nothing.
     */
    public static final int CHOICE_PROVINCE = 0x0001;//省
    public static final int CHOICE_CITY = 0x0002;//市

    public static final String KEY_CHOICE_TYPE = "choice_type";//选择类型:省市
    public static final String KEY_CHOICE_DEFAULT = "choice_default";//选择默认项
    public static final String KEY_CHOICE_RESULT = "choice_result";//选择结果
    public static final String KEY_CHOICE_ACTIVITY_NAME = "choice_activity_name";//承载选择页面的Activity类名
    public static final String KEY_CHOICE_TARGET = "choice_target";//待选列表
    /**
     * Shared request code: startChoiceCity and the province level's launch of the city level both
     * use it, and getChoiceCityResult and onActivityResult accept only results carrying it.
     */
    public static final int REQUEST_CODE_CITY = 100;

    private ListView mListView;
    private ChoiceCityAdapter mAdapter;

    /**
     * The same list instance is handed to mAdapter, so removing the default entry in
     * isExistChoiceDefault also changes what the list shows.
     */
    private List<KeyValue> mData;
    private String mChoiceDefault;
    /**
     * Read from the launch intent; it is reused as the component when the city level is opened, so
     * both levels run in the same activity class.
     */
    private String mClassName;//当前Activity名字
    private int mChoiceType = CHOICE_PROVINCE;//默认选择省
    /**
     * Province key stored when the city level is launched; onActivityResult puts it in front of
     * the city name that comes back.
     */
    private String mChoiceResult;//选择结果
    /**
     * Cached "citylist" array from the asset; it stays null when loading fails, so the next call
     * tries again.
     */
    private List<Map> mCities;
    private List<KeyValue> mTarget;
    private Gson mGson = new Gson();


    /**
     * Always starts at the province level; the joined result arrives in the caller's
     * onActivityResult under REQUEST_CODE_CITY.
     */
    public static void startChoiceCity(Activity context, String targetClassName, String choiceDefault) {
        Intent intent = getStartChoiceCityIntent(context, targetClassName, choiceDefault);
        context.startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    /**
     * Each shorter overload fills its missing arguments (province level, no default, no target)
     * and ends in the five-argument version.
     */
    public static Intent getStartChoiceCityIntent(Context context, String targetClassName) {
        return getStartChoiceCityIntent(context, targetClassName, CHOICE_PROVINCE);
    }


    public static Intent getStartChoiceCityIntent(Context context, String targetClassName, String choiceDefault) {
        return getStartChoiceCityIntent(context, targetClassName, CHOICE_PROVINCE, choiceDefault);
    }

    public static Intent getStartChoiceCityIntent(Context context, String targetClassName, int choiceType) {
        return getStartChoiceCityIntent(context, targetClassName, choiceType, null);
    }

    public static Intent getStartChoiceCityIntent(Context context, String targetClassName, int choiceType, String choiceDefault) {
        return getStartChoiceCityIntent(context, targetClassName, choiceType, choiceDefault, null);
    }

    /**
     * The class name is stored both as the component and as an extra so the launched page can open
     * its next level with the same class; a null default or target is left out, so the receiver
     * reads null for it.
     */
    public static Intent getStartChoiceCityIntent(Context context, String targetClassName, int choiceType, String choiceDefault, ArrayList<KeyValue> target) {
        Intent intent = new Intent();
        intent.setClassName(context, targetClassName);
        intent.putExtra(KEY_CHOICE_TYPE, choiceType);
        intent.putExtra(KEY_CHOICE_ACTIVITY_NAME, targetClassName);
        if (choiceDefault != null) intent.putExtra(KEY_CHOICE_DEFAULT, choiceDefault);
        if (target != null) intent.putExtra(KEY_CHOICE_TARGET, target);
        return intent;
    }

    /**
     * Returns the string from the result extra, for example "Guangdong/Shenzhen" or a lone
     * province name, and null when the request code or result code does not match or the extra is
     * absent.
     */
    public static String getChoiceCityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
            String stringExtra = data.getStringExtra(KEY_CHOICE_RESULT);
            if (stringExtra != null) {
                return stringExtra;
            }
        }

        return null;
    }


    /**
     * Must run before initView, because getData and the header choices depend on mChoiceType and
     * mTarget; the target cast is unchecked.
     */
    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        mChoiceType = intent.getIntExtra(KEY_CHOICE_TYPE, CHOICE_PROVINCE);
        mChoiceDefault = intent.getStringExtra(KEY_CHOICE_DEFAULT);
        mTarget = (List<KeyValue>) intent.getSerializableExtra(KEY_CHOICE_TARGET);
        mClassName = intent.getStringExtra(KEY_CHOICE_ACTIVITY_NAME);
    }

    private boolean isChoiceProvince() {
        return mChoiceType == CHOICE_PROVINCE;
    }

    private boolean isChoiceCity() {
        return mChoiceType == CHOICE_CITY;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_city, container, false);
        handleIntent();
        initView(view);
        return view;
    }

    private void initView(View view) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_bg, null);//背景view
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_bg, null);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mAdapter = new ChoiceCityAdapter(getActivity(), getData());
        // Only the province level gets the non-clickable location header at the top.
        if (isChoiceProvince()) {
            View location = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_location_city, null);
            mListView.addHeaderView(location, null, false);
        }
        // This also deletes the default entry from the list data, so it appears only once, as its
        // own header row.
        KeyValue keyValue = isExistChoiceDefault();
        if (keyValue != null) {
            // The city level has no location header, so a background row is placed above the
            // default row instead.
            if (!isChoiceProvince()) {
                final View divider = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_bg, null);//背景view
                mListView.addHeaderView(divider, null, false);
            }
            View choiceDefault = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_city_defalut, null);
            choiceDefault.setTag(keyValue);
            choiceDefault.setOnClickListener(this);
            TextView tvChoiceDefault = (TextView) choiceDefault.findViewById(R.id.tv_choice_default);
            tvChoiceDefault.setText(getChoiceDefault());
            mListView.addHeaderView(choiceDefault, null, false);
        }
        // Resulting headers: province without default is location only; province with default is
        // location, default, background; city with default is divider, default, background; city
        // without default is background only.
        if (!isChoiceProvince() || keyValue != null)
            mListView.addHeaderView(header, null, false);
        mListView.addFooterView(footer, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are counted in position; for example, a city level with a default
                // has three headers, so tapping position 3 selects adapter item 0. Headers and
                // footer were added as not selectable.
                position = position - mListView.getHeaderViewsCount();
                KeyValue kv = mAdapter.getItem(position);
                handleKeyValueClick(kv);
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * The two mode checks are separate ifs, but mChoiceType does not change here, so only one
     * branch runs for a given page.
     */
    public void handleKeyValueClick(KeyValue kv) {
        if (kv != null) {
            if (isChoiceProvince()) {
                // A province's value holds its nested city list from the asset; null or empty
                // means the province itself is the final answer.
                ArrayList<KeyValue> citys = getCitys(kv.value);
                if (citys == null || citys.isEmpty()) {
                    finishChoice(kv);
                    return;
                }
                mChoiceResult = kv.key;
                // mChoiceDefault is passed on so the city level can pick out the second part of
                // the same default string.
                Intent intent = getStartChoiceCityIntent(getActivity(), mClassName, CHOICE_CITY, mChoiceDefault, citys);
                startActivityForResult(intent, REQUEST_CODE_CITY);
            }
            if (isChoiceCity()) {
                finishChoice(kv);
            }
        }
    }

    /**
     * Despite the name, it removes the matching entry from the adapter data and returns it, or
     * returns null when nothing matches; mAdapter must already exist.
     */
    public KeyValue isExistChoiceDefault() {
        int position = isExistKey(mAdapter.getData(), getChoiceDefault());
        return position == -1 ? null : mAdapter.getData().remove(position);
    }


    /**
     * Linear scan that returns -1 for an empty key, a null or empty list, or no match; with
     * duplicate keys the first index wins.
     */
    public int isExistKey(List<KeyValue> data, String key) {
        if (!TextUtils.isEmpty(key) && data != null && !data.isEmpty())
            for (int i = 0; i < data.size(); i++) {
                KeyValue value = data.get(i);
                if (key.equals(value.key)) return i;
            }
        return -1;
    }


    /**
     * Province level takes the part before "/", city level the part after it: "Guangdong/Shenzhen"
     * gives "Guangdong" and then "Shenzhen", while a default of just "Guangdong" gives null at the
     * city level.
     */
    public String getChoiceDefault() {
        if (isChoiceProvince()) {
            if (!TextUtils.isEmpty(mChoiceDefault)) {
                String[] parts = mChoiceDefault.split(getSplit());
                if (parts != null && parts.length != 0) {
                    return parts[0];
                }
            }
        } else if (isChoiceCity()) {
            if (!TextUtils.isEmpty(mChoiceDefault)) {
                String[] parts = mChoiceDefault.split(getSplit());
                if (parts != null && parts.length >= 2) {
                    return parts[1];
                }
            }
        }
        return null;
    }


    /**
     * Key is both the displayed text and the returned result; the city-level list travels as an
     * intent extra, so its values must be serializable too.
     */
    public static class KeyValue implements Serializable {
        private static final long serialVersionUID = 696272844762175408L;
        public String key;
        public Object value;

        public KeyValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "KeyValue{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    '}';
        }
    }


    /**
     * Keeps a reference to the list it is given rather than a copy, so changes to that list show
     * up after notifyDataSetChanged.
     */
    public static class ChoiceCityAdapter extends BaseAdapter {
        private Context mContext;
        private List<KeyValue> mData;

        public ChoiceCityAdapter(Context context, List<KeyValue> data) {
            mContext = context;
            mData = data;
        }

        public List<KeyValue> getData() {
            return mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choice_city, null);
                vh = new ViewHolder();
                vh.content = (TextView) convertView.findViewById(R.id.tv_content);
                vh.divider = convertView.findViewById(R.id.divider_line);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.content.setText(mData.get(position).key);
            // The divider is hidden on the last row only, so no line is drawn against the footer.
            if (position == getCount() - 1) {
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * With null, the current list is cleared in place, which also empties the fragment's
         * mData; otherwise the adapter switches to the new list while mData keeps the old one.
         */
        public void refresh(List<KeyValue> data) {
            if (data == null) {
                mData.clear();
            } else {
                mData = data;
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView content;
            View divider;
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener sits on the default row's root view, so this relies on that root having the
        // id btn_choice_default; its tag is the entry removed by isExistChoiceDefault.
        if (id == R.id.btn_choice_default) {
            KeyValue keyValue = (KeyValue) view.getTag();
            handleKeyValueClick(keyValue);
        }
    }

    /**
     * 选择完成
     */
    private void finishChoice(KeyValue kv) {
        // Hands back only the display key; at the city level the province page then adds the
        // province prefix.
        setResult(kv.key);
        getActivity().finish();
    }

    private void setResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(KEY_CHOICE_RESULT, result);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * The same separator builds the joined result and splits the default, so both must agree.
     */
    public static String getSplit() {
        return "/";
    }

    /**
     * Only the province level opens a child picker, so this receives the city name. If the extra
     * is missing, it finishes without setting a result, which the caller sees as a cancel. A
     * cancelled city level leaves the province list open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
            String stringExtra = data.getStringExtra(KEY_CHOICE_RESULT);
            if (stringExtra != null)
                setResult(mChoiceResult + getSplit() + stringExtra);
            getActivity().finish();
        }
    }


    /**
     * Falls back to an empty list so the adapter never counts a null list, for example when the
     * asset cannot be read.
     */
    private List<KeyValue> getData() {
        if (isChoiceProvince()) {
            mData = getProvinces();
        } else {
            if (mTarget != null)
                mData = mTarget;
        }
        if (mData == null) mData = new ArrayList<KeyValue>();
        return mData;
    }

    /**
     * Parses the whole asset as a Map and takes its "citylist" entry; any exception is printed and
     * leaves mCities null.
     */
    public List<Map> getAllCities() {
        if (mCities != null) return mCities;
        try {
            InputStream is = CFileTool.loadFileFromAsset(getActivity(), "cities.json");
            String str = CFileTool.readString(is);
            mCities = (List<Map>) mGson.fromJson(str, Map.class).get("citylist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCities;
    }


    /**
     * Each asset entry maps "p" to the key and "c" (its city list) to the value; returns null when
     * the asset could not be loaded.
     */
    public ArrayList<KeyValue> getProvinces() {
        List<Map> datas = getAllCities();
        if (datas == null) return null;
        ArrayList<KeyValue> list = new ArrayList<>();
        for (Map m : datas) {
            String key = (String) m.get("p");
            Object value = m.get("c");
            list.add(new KeyValue(key, value));
        }
        return list;
    }

    /**
     * jsonCitys is a province's "c" value; each city maps "n" to the key and "a" to the value. It
     * returns null when the asset is unavailable, the list is null or empty, or an element has an
     * unexpected type, which is caught and printed.
     */
    public ArrayList<KeyValue> getCitys(Object jsonCitys) {
        List<Map> datas = getAllCities();
        if (datas == null) return null;
        try {
            List<Map> cities = (List<Map>) jsonCitys;
            if (cities == null || cities.isEmpty()) return null;
            ArrayList<KeyValue> list = new ArrayList<>();
            for (Map m : cities) {
                String key = (String) m.get("n");
                Object value = m.get("a");
                list.add(new KeyValue(key, value));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
