/*
 * Maps bracketed emoticon tags such as "[爱你]" to PNG files under the app's assets, decodes each
 * one and scales it to a square of the emotion_size dimension. Everything goes through the single
 * eager instance and uses the context in H.CTX, which must be set before any bitmap is decoded.
 * Single lookups through getEmoticonBitmap are cached by tag, and a miss is cached as null.
 * getSortedEmoticonBitmap builds an ordered map per pack once, reading that cache but never
 * writing to it. The lazy fields are created without synchronization.
 */
package com.dy.sdk.view.emoticon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dy.sdk.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;

/**
 * 表情包
 */
public class Emoticon {

	/**
	 * The only pack: it is the key in the sorted map and also the asset subdirectory name.
	 */
	public static final String EMOTICON_TYPE_KUXIAO = "kuxiao";
	/** 表情包路径 */
	public static final String EMOTICON_DIRECTORY_NAME = "emotion";
	
	/**
	 * Cache keyed by tag. A key can map to null, which records an unknown tag or a failed decode.
	 */
	private HashMap<String, Bitmap> mEmoticonBitmap;

	/**
	 * Outer key is the pack type. The inner map keeps the insertion order of the pack's tag table.
	 */
	private HashMap<String, LinkedHashMap<String, Bitmap>> mSortedEmoticonBitmap;

	/**
	 * Created when the class loads. The constructor does no work, so no assets are read until a
	 * bitmap is requested.
	 */
	private static Emoticon sInstance = new Emoticon();

	public static Emoticon getInstance() {
		return sInstance;
	}
	
	public Context getApplication(){
		return H.CTX;
	}

	private Emoticon() {
	}

	/**
	 * 获取表情
	 * 
	 * @param emotionName
	 *            表情名称
	 */
	public Bitmap getEmoticonBitmap(String emotionName) {
		// A cached null and a missing key both return null from get, so containsKey tells them
		// apart. For example, the first call with "[xyz]" stores null, and a second call returns
		// null without touching the assets.
		Bitmap bt = getEmoticonMap().get(emotionName);

		if (bt == null && !getEmoticonMap().containsKey(emotionName)) {
			// 缓存不存在，重新生成
			bt = generateEmoticonBitmap(emotionName);
			getEmoticonMap().put(emotionName, bt);
		}

		return bt;
	}

	private HashMap<String, Bitmap> getEmoticonMap() {
		if (mEmoticonBitmap != null) {
			return mEmoticonBitmap;
		} else {
			mEmoticonBitmap = new HashMap<String, Bitmap>();
			return mEmoticonBitmap;
		}
	}

	/**
	 * 获取已经排序 好 的表情包数据
	 */
	public HashMap<String, LinkedHashMap<String, Bitmap>> getSortedEmoticonBitmap() {
		if (mSortedEmoticonBitmap != null) {
			return mSortedEmoticonBitmap;
		} else {
			mSortedEmoticonBitmap = new HashMap<String, LinkedHashMap<String, Bitmap>>();

			// Built only on the first call. Later calls return the same map, with no further
			// decoding.
			mSortedEmoticonBitmap
					.put(Emoticon.EMOTICON_TYPE_KUXIAO,
							generateEmoticonBitmap(getKuxiaoEmoticon(),
									getEmoticonDirectoryName(Emoticon.EMOTICON_TYPE_KUXIAO)));
			return mSortedEmoticonBitmap;
		}
	}

	/**
	 * 获取表情包路径
	 * 
	 * @param emoticonType
	 *            表情包类型
	 */
	private String getEmoticonDirectoryName(String emoticonType) {
		// Gives "emotion/kuxiao/" with Android's "/" separator. With "a_aini.png" appended, the
		// asset path becomes "emotion/kuxiao/a_aini.png".
		return Emoticon.EMOTICON_DIRECTORY_NAME + File.separator
				+ emoticonType + File.separator;
	}

	/**
	 * @param emotionName
	 *            表情形容
	 */
	private Bitmap generateEmoticonBitmap(String emotionName) {
		String fileFullName = null;
		String emotionDirectoryName = null;

		// Only the kuxiao table is consulted. A tag missing from it leaves both values null, and
		// the method returns null.
		if ((fileFullName = getKuxiaoEmoticon().get(emotionName)) != null) {
			emotionDirectoryName = getEmoticonDirectoryName(Emoticon.EMOTICON_TYPE_KUXIAO);
		}

		return (fileFullName == null || emotionDirectoryName == null) ? null
				: generateEmoticonBitmap(fileFullName, emotionDirectoryName);
	}

	/**
	 * 
	 * @param fileFullName
	 *            表情文件名
	 * @param rootDirectory
	 *            表情的根目录 {@link #getEmoticonDirectoryName(String)}
	 */
	private Bitmap generateEmoticonBitmap(String fileFullName,
			String rootDirectory) {
		AssetManager am = getApplication().getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = am.open(rootDirectory + fileFullName);
			// decodeStream returns null for data it cannot decode, and then the scaling step is
			// skipped.
			bitmap = BitmapFactory.decodeStream(is);
			if (null != bitmap) {
				int size = getApplication().getResources().getDimensionPixelSize(R.dimen.emotion_size);
				Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, size,
						size, true);
				// createScaledBitmap can return the source itself when the size already matches.
				// Recycling only a distinct source avoids recycling the bitmap being returned.
				if (bitmap != resizeBitmap) {
					bitmap.recycle();
				}
				bitmap = resizeBitmap;
			}
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * 
	 * @param emotions
	 *            {emotionName, emotionFileName}
	 * @param rootDirectory
	 */
	private LinkedHashMap<String, Bitmap> generateEmoticonBitmap(
			Map<String, String> emotions, String rootDirectory) {
		List<String> keyList = new ArrayList<String>();
		// The keys come from a LinkedHashMap, so the list follows the table's insertion order,
		// which becomes the display order.
		keyList.addAll(emotions.keySet());

		LinkedHashMap<String, Bitmap> emotionBitmap = new LinkedHashMap<String, Bitmap>();
		for (String key : keyList) {
			// A null from the cache is treated as absent and the file is decoded again. New
			// results are not stored in the single-name cache.
			Bitmap bt = getEmoticonMap().get(key);
			if (bt == null) {
				// 缓存不存在，重新生成
				String fileFullName = emotions.get(key);
				bt = generateEmoticonBitmap(fileFullName, rootDirectory);
			}
			// Failed decodes are left out, so the result can have fewer entries than the table.
			if (null != bt)
				emotionBitmap.put(key, bt);
		}

		return emotionBitmap;
	}
	
	/**
	 * Tag-to-file-name table for the kuxiao pack. Keys include the square brackets.
	 */
	private LinkedHashMap<String, String> mKXEmoticon;
	
	private LinkedHashMap<String, String> getKuxiaoEmoticon() {
			if (mKXEmoticon != null) {
				return mKXEmoticon;
			} else {
				mKXEmoticon = new LinkedHashMap<String, String>();
					mKXEmoticon.put("[爱你]", "a_aini.png");
					mKXEmoticon.put("[拜拜]", "a_baibai.png");
					mKXEmoticon.put("[白眼]", "a_baiyan.png");
					mKXEmoticon.put("[悲伤]", "a_beishang.png");
					mKXEmoticon.put("[鄙视]", "a_bishi.png");
					mKXEmoticon.put("[闭嘴]", "a_bizui.png");
					mKXEmoticon.put("[馋嘴]", "a_chanzui.png");
					mKXEmoticon.put("[吃惊]", "a_chijing.png");
					mKXEmoticon.put("[打哈气]", "a_dahaqi.png");
					mKXEmoticon.put("[打脸]", "a_dalian.png");
					mKXEmoticon.put("[顶]", "a_ding.png");
					mKXEmoticon.put("[感冒]", "a_ganmao.png");
					mKXEmoticon.put("[鼓掌]", "a_guzhang.png");
					mKXEmoticon.put("[哈哈]", "a_haha.png");
					mKXEmoticon.put("[害羞]", "a_haixiu.png");
					mKXEmoticon.put("[呵呵]", "a_hehe.png");
					mKXEmoticon.put("[哼]", "a_heng.png");
					mKXEmoticon.put("[黑线]", "a_hexian.png");
					mKXEmoticon.put("[花]", "a_hua.png");
					mKXEmoticon.put("[怀疑]", "a_huaiyi.png");
					mKXEmoticon.put("[坏笑]", "a_huaixiao.png");
					mKXEmoticon.put("[花心]", "a_huaxin.png");
					mKXEmoticon.put("[挤眼]", "a_jiyan.png");
					mKXEmoticon.put("[可爱]", "a_keai.png");
					mKXEmoticon.put("[可怜]", "a_kelian.png");
					mKXEmoticon.put("[酷]", "a_ku.png");
					mKXEmoticon.put("[困]", "a_kun.png");
					mKXEmoticon.put("[累]", "a_lei.png");
					mKXEmoticon.put("[流汗]", "a_liuhan.png");
					mKXEmoticon.put("[礼物]", "a_liwu.png");
					mKXEmoticon.put("[怒]", "a_nu.png");
					mKXEmoticon.put("[怒骂]", "a_numa.png");
					mKXEmoticon.put("[拍手]", "a_paishou.png");
					mKXEmoticon.put("[钱]", "a_qian.png");
					mKXEmoticon.put("[亲亲]", "a_qinqin.png");
					mKXEmoticon.put("[傻眼]", "a_shayan.png");
					mKXEmoticon.put("[生病]", "a_shengbing.png");
					mKXEmoticon.put("[思考]", "a_shikao.png");
					mKXEmoticon.put("[失望]", "a_shiwang.png");
					mKXEmoticon.put("[睡觉]", "a_shuijiao.png");
					mKXEmoticon.put("[太开心]", "a_taikaixin.png");
					mKXEmoticon.put("[舔]", "a_tian.png");
					mKXEmoticon.put("[偷笑]", "a_touxiao.png");
					mKXEmoticon.put("[吐]", "a_tu.png");
					mKXEmoticon.put("[挖鼻屎]", "a_wabishi.png");
					mKXEmoticon.put("[委屈]", "a_weiqu.png");
					mKXEmoticon.put("[污]", "a_wu.png");
					mKXEmoticon.put("[笑哭]", "a_xiaoku.png");
					mKXEmoticon.put("[嘻嘻]", "a_xixi.png");
					mKXEmoticon.put("[嘘]", "a_xu.png");
					mKXEmoticon.put("[淫笑]", "a_yinxiao.png");
					mKXEmoticon.put("[疑问]", "a_yiwen.png");
					mKXEmoticon.put("[晕]", "a_yun.png");
					mKXEmoticon.put("[赞]", "a_zan.png");
					mKXEmoticon.put("[抓狂]", "a_zhuakuang.png");
					mKXEmoticon.put("[猪头]", "a_zhutou.png");
					mKXEmoticon.put("[最右]", "a_zuiyou.png");
			}
			return mKXEmoticon;
	}
}
