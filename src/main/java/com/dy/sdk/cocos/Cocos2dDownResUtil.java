/*
 * Tracks and downloads the cocos2d runtime library and the per-experiment resource zips.
 * getCocosResVersion fetches the remote version JSON, setCocosVersion merges it into the shared
 * static cocosVersionMap (loaded from, or first saved to, a local file), and loadCocos2dResFile
 * then starts a download for each entry. Each entry's map holds downId, downState, version
 * (network) and localVersion, and getRequestDownVersion turns the last two into the version to
 * fetch. downCocsExp queues the download through CDownLoad, marks the entry as downloading and
 * records the zip path against its id. The local root folder is resolved once by
 * getLocalCocosFolderPath and cached in CocosFolderPath, which other path helpers read.
 */
package com.dy.sdk.cocos;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadSqlUtil;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cocos2dx.lib.Cocos2dxActivity;

/** cocos2d 素材下载辅助. */
public class Cocos2dDownResUtil {

    //当前使用的文件夹名称
    private static final String CocosFolderName = "cocos";
    private static final String COCOS_SO_NAME = "libcocos.so";
    private static final String COCOS_SO_ZIP_NAME = "libcocos.zip";

    /**
     * Null until getLocalCocosFolderPath succeeds; getCocosLocalFolder reads it directly, so that
     * method must have run first.
     */
    private static String CocosFolderPath;
    private static String ZIP_SUFFIX = ".zip";
    private static final String CocosVersionFileName = "versionConifg.json";
    /**
     * Cached only once the version file is found to exist, so a missing file is looked for again
     * on every call.
     */
    private static String CocosVersionFilePath;


    /*--------------------------------------版本和下载数据map相关--------------------------------------------------------*/
    //key-expId ; value-data(1、HashMap<String,Object> ： "downId"->downId、"downState"->0未下载、1 下载中、2 下载完成、3 下载错误 、)
    //HashMap<String,Object>(2、"localVersion"->int float、"version"->int float 用于比较是否需要重新下载)
    static Map<String, Map<String, Object>> cocosVersionMap;
    static String CocosDownIdKey = "downId";
    static String CocosDownStateKey = "downState";
    static String CocosCourseIdKey = "courseId";
    static String CocosNetVersionKey = "version";
    static String CocosLocalVersionKey = "localVersion";
    static final String CocosSoId = "cocosSo";
    static final String CocosCommonId = "common";


    /**
     * Download states kept under CocosDownStateKey; the numbers are what gets serialized, so they
     * must not change.
     */
    static int CocosDownNO = 0;
    static int CocosDownING = 1;
    static int CocosDownComplete = 2;
    static int CocosDownError = 3;

    private static volatile Cocos2dDownResUtil instance;
    private Cocos2dDownResUtil() {
    }

    //本地下载地址对应的实验id
    private Map<String, String> down_expIdMap;

    /**
     * The method is synchronized as a whole, so every call takes the class lock, and the inner
     * check runs under the same lock a second time.
     */
    public static synchronized Cocos2dDownResUtil getInstance() {
        if (instance == null) {
            synchronized (Cocos2dDownResUtil.class) {
                if (instance == null) {
                    instance = new Cocos2dDownResUtil();
                }
            }
        }
        return instance;
    }

    private static String getDownCocosDomainUrl() {
        String domainUrl;
        // Chooses the production address key "cocosUrl" only for that exact environment value, and
        // "cocosTestUrl" for any other, including null.
        if ("aikexue".equals(CConfigUtil.getSRRELAddr())) {
            domainUrl = CConfigUtil.getAddress("cocosUrl");
        } else {
            domainUrl = CConfigUtil.getAddress("cocosTestUrl");
        }
        return domainUrl;
    }

    /**
     * 获取静态实验版本文件下载地址,需要根据环境类型变化。
     */
    public static String getCocosVersionConfigUrl() {
        return getDownCocosDomainUrl() + "base_android.json";
    }

    /**
     * 获取静态实验资源包下载地址,需要根据环境类型变化。
     */
    public static String getDownCocosResUrl(String experimentId, int downExpVersion) {
        // For expId "e1" and version 3 this yields domain + "res_android/e1/3/e13.zip", and
        // getCocosLocalResPath names the local file the same way.
        return getDownCocosDomainUrl() + "res_android/" + experimentId + "/" + downExpVersion + "/" + experimentId + downExpVersion + ZIP_SUFFIX;
    }

    /**
     * 下载cocos so 库的url。
     */
    public static String getCocosSoDownUrl() {
        // The so zip path depends on the device's primary ABI, and it carries no version number.
        return CConfigUtil.getAddress("cocosSoUrl") + Build.CPU_ABI + File.separator + COCOS_SO_ZIP_NAME;
    }

    /**
     * 获取本地静态实验素材文件的 父文件夹即实验ID。
     */
    public static String getCocosLocalFolder(String expId) {
        return CocosFolderPath + File.separator + expId;
    }

    /*cocos 所有版本信息*/
    public static Map<String, Map<String, Object>> getCocosVersionMap() {
        if (null == cocosVersionMap) {
            cocosVersionMap = new HashMap<>();
        }
        return cocosVersionMap;
    }

    //本地下载地址 对应的 expId
    public Map<String, String> getDown_expIdMap() {
        if (down_expIdMap == null) {
            down_expIdMap = new HashMap<>();
        }
        return down_expIdMap;
    }

    /**
     * 获取cocos2dx 素材版本信息，并下载资源。
     */
    public void getCocosResVersion(final Context context) {
        getCocosResVersion(context, true);
    }

    /**
     * 获取cocos2dx 素材版本信息，isAutoDown 为 true 时下载资源。
     */
    public void getCocosResVersion(final Context context, final boolean isAutoDown) {
        if (CConfigUtil.isSrrelAikeXue()) {
            // Only runs in the environment reported by isSrrelAikeXue; otherwise nothing is
            // fetched and cocosVersionMap is left as it was.
            H.doGet(Cocos2dDownResUtil.getCocosVersionConfigUrl(), new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase req, String cache, Throwable t) throws Exception {
                    // On failure the cached body is used, so versions still merge offline, but no
                    // download is started.
                    setCocosVersion(context, cache);
                }

                @Override
                public void onCache(CBase req, HResp resp, String cache) throws Exception {
                    super.onCache(req, resp, cache);
                }

                @Override
                public void onSuccess(CBase req, HResp resp, String data) throws Exception {
                    // The map must be merged before loadCocos2dResFile runs, because that method
                    // reads cocosVersionMap.
                    setCocosVersion(context, data);
                    if (isAutoDown){
                        loadCocos2dResFile(context, true);
                    }

                }
            });
        }
    }

    void setCocosVersion(Context context, String data){
        try {
            Log.i("CocosVersion", "get cocos version file");
            Map<String, Map<String, Object>> versionMap = null;
            // Empty or null text leaves versionMap null, so only the local file's data is used.
            if (data != null && !"".equals(data)) {
                versionMap = GsonUtil.getInstance().fromJson(data, new TypeToken<Map<String, Map<String, Object>>>() {
                }.getType());
            }

            // A stored local map wins: its states and local versions stay, and only network
            // versions are merged in.
            cocosVersionMap = getLocalVersionMap(context);
            if (cocosVersionMap != null) {
                if(versionMap != null && versionMap.size() > 0){
                    putAllVersionMap(cocosVersionMap, versionMap);
                }
            } else {
                // With no local file, the network map becomes the state and its raw JSON is
                // written as the first local file. The merged map is written again only through
                // saveCocosVersionMapTxt.
                cocosVersionMap = versionMap;
                String savePath = getLocalCocosFolderPath(context) + File.separator + CocosVersionFileName;
                CFileTool.saveTxtToFile(data, savePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Map<String, Map<String, Object>> getLocalVersionMap(Context context){
        String cocosVersionFilePath = getCocosVersionLocalFile(context);
        Map<String, Map<String, Object>> vMap = null;
        // A null path means the file does not exist yet, and the method then returns null rather
        // than an empty map.
        if (cocosVersionFilePath != null){
            String cocosVersionTxt = CFileTool.getTxtFileContent(cocosVersionFilePath);
            vMap = GsonUtil.getInstance().fromJson(cocosVersionTxt, new TypeToken<Map<String, Map<String, Object>>>() {}.getType());
        }
        return vMap;
    }

    private static void putAllVersionMap(Map<String, Map<String, Object>> target, Map<String, Map<String, Object>> newMap){
        // An empty target takes every entry whole; otherwise existing ids get only their "version"
        // replaced, keeping downState and localVersion, while new ids are added whole.
        if( target.size() < 1){
            target.putAll(newMap);
        }else{
            Set<String> keySet = newMap.keySet();
            Iterator<String> it = keySet.iterator();
            while(it.hasNext()){
                String key = it.next();
                Map<String, Object> targetSubMap = target.get(key);
                if (target.containsKey(key)){
                    targetSubMap.put(CocosNetVersionKey, newMap.get(key).get(CocosNetVersionKey));
                }else{
                    target.put(key, newMap.get(key));
                }
            }
        }
    }

    private void loadCocos2dResFile(Context context, boolean isSrrelAikexue) {
        // Needs the auto-download setting on and a non-empty map; the so library entry is skipped
        // here and handled elsewhere.
        if (isSrrelAikexue && CConfigUtil.getIsAutoDownloadApp() && cocosVersionMap != null && cocosVersionMap.size() > 0) {
            Set<String> keySet = cocosVersionMap.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (CocosSoId.equals(key)) {
                    continue;
                }
                Map<String, Object> expMap = cocosVersionMap.get(key);
                int downVersion;
                if (expMap.containsKey(CocosDownStateKey)) {
                    //下载状态网络请求和本地序列化，非数值类型转换成了double类型
                    int downState;
                    if (expMap.get(CocosDownStateKey) instanceof Double) {
                        downState = ((Double) expMap.get(CocosDownStateKey)).intValue();
                    } else {
                        downState = (int) expMap.get(CocosDownStateKey);
                    }

                    if (downState == CocosDownNO) {
                        downVersion = getRequestDownVersion(expMap);
                        downCocsExp(context, key, downVersion, false);
                    } else if (downState == CocosDownING) {
                        downVersion = getRequestDownVersion(expMap);
                        downCocsExp(context, key, downVersion, false);
                    } else if (downState == CocosDownComplete) {
                        downVersion = getRequestDownVersion(expMap);
                        //版本号有效时重新下载
                        if (downVersion > 0) {
                            downCocsExp(context, key, downVersion, false);
                        }
                    } else if (downState == CocosDownError) {
                        downVersion = getRequestDownVersion(expMap);
                        downCocsExp(context, key, downVersion, false);
                    }
                } else {
                    downVersion = getRequestDownVersion(expMap);
                    downCocsExp(context, key, downVersion, false);
                }
            }
        }
    }

    static int getRequestDownVersion(Map<String, Object> expMap) {
        int downVersion = 0;
        // Example: local 2 and net 4 gives 3, so versions are fetched one step at a time; local 2
        // and net 2 gives 2; net 1 gives 0. An entry with no localVersion key gives 1.
        if (expMap.containsKey(CocosLocalVersionKey)) {
            // A version not known is taken as 1 locally, and as the local one on the network.
            int localVersion = expMap.get(CocosLocalVersionKey) == null ? 1 : ((Number) expMap.get(CocosLocalVersionKey)).intValue();
            int versionNet = expMap.get(CocosNetVersionKey) == null ? localVersion : ((Number) expMap.get(CocosNetVersionKey)).intValue();
            if (versionNet > localVersion) {
                downVersion = localVersion + 1;
            } else if (versionNet == localVersion) {
                downVersion = localVersion;
            } else {
                downVersion = 0;
            }
        } else {
            downVersion = 1;
        }
        return downVersion;
    }

    /**
     * Unknown ids default to version 1, and a missing map is created empty as a side effect.
     */
    static int getDownVersion(String idKey) {
        if (cocosVersionMap == null) {
            cocosVersionMap = new HashMap<>();
        }
        int downVersion;
        if (cocosVersionMap.containsKey(idKey)) {
            Map<String, Object> mapExp = cocosVersionMap.get(idKey);
            downVersion = getRequestDownVersion(mapExp);
        } else {
            downVersion = 1;
        }

        return downVersion;
    }

    private DownCocosCallBack downCocosCallBack;

    /**
     * Same as the public overload, except that the version is supplied by the caller instead of
     * being computed by getDownVersion.
     */
    private void downCocsExp(Context context, String expId, int downVersion, boolean isPriority) {
        String url = getDownCocosResUrl(expId, downVersion);
        String expZipFilePath = getCocosLocalResPath(context, expId, downVersion);
        CDownLoad cDownLoad = CDownLoad.getInstance(context);
        // One DownCocosCallBack is created and registered on first use and then shared by every
        // later download.
        if (downCocosCallBack == null) {
            downCocosCallBack = new DownCocosCallBack();
            cDownLoad.registerDownCallBack(downCocosCallBack);
        }
        cDownLoad.downLoad(url, expZipFilePath, isPriority);
        // Marks the entry as downloading and maps the zip path to expId, so a finished download's
        // path can be traced back to its entry.
        setCocosVersionMap(expId, null, expZipFilePath, CocosDownING, true);
    }

    public void downCocsExp(Context context, String expId, boolean isPriority) {
        int downVersion = getDownVersion(expId);
        String url = getDownCocosResUrl(expId, downVersion);
        String expZipFilePath = getCocosLocalResPath(context, expId, downVersion);
        CDownLoad cDownLoad = CDownLoad.getInstance(context);
        if (downCocosCallBack == null) {
            downCocosCallBack = new DownCocosCallBack();
            cDownLoad.registerDownCallBack(downCocosCallBack);
        }
        cDownLoad.downLoad(url, expZipFilePath, isPriority);
        setCocosVersionMap(expId, null, expZipFilePath, CocosDownING, true);
    }

    /**
     * 暂停所有下载任务。
     */
    static void pauseAllDown(Context context) {
        CDownLoad.getInstance(context).pauseDownAll();
    }

    /**
     * 暂停指定任务之外的其他下载任务。
     */
    static void pauseAllOther(Context context, String... pauseIds) {
        CDownLoad.getInstance(context).pauseDownOther(pauseIds);
    }


    private String getCocosLocalResPath(Context context, String expId, int downVersion) {
        String localExpFolder = getLocalCocosFolderPath(context) + File.separator + expId;
        // Creates the experiment folder before the download is queued; a mkdirs failure is not
        // checked.
        File f = new File(localExpFolder);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The file name is expId followed by version, for example "e1" at version 2 gives
        // "<root>/e1/e12.zip".
        return f.getAbsolutePath() + File.separator + expId + downVersion + ZIP_SUFFIX;
    }

    /**
     * @param expId             实验Id
     * @param downId            请求下载返回的downId
     * @param down_locAddr      下载后的本地存储地址
     * @param downState         下载状态：0未下载、1 下载中、2 下载完成、3 下载错误
     * @param isSetDown_expMap  是否设置本地下载数据{本地地址-expId}
     */
    synchronized void setCocosVersionMap(String expId, String downId, String down_locAddr, int downState, boolean isSetDown_expMap) {
        if (cocosVersionMap == null) {
            cocosVersionMap = new HashMap<>();
        }
        if (cocosVersionMap.containsKey(expId)) {
            // An empty or null downId never overwrites one that is already stored.
            if (isStringNotNull(downId)) {
                cocosVersionMap.get(expId).put(CocosDownIdKey, downId);
            }
            // Stored here as an Integer, but after a Gson round trip the value comes back as a
            // Double, which is why readers handle both.
            cocosVersionMap.get(expId).put(CocosDownStateKey, downState);
            if (downState == CocosDownComplete) {
                // A resource zip is the version getRequestDownVersion asked for; the so zip's address has no version.
                cocosVersionMap.get(expId).put(CocosLocalVersionKey, CocosSoId.equals(expId) ? cocosVersionMap.get(expId).get(CocosNetVersionKey)
                        : (double) getRequestDownVersion(cocosVersionMap.get(expId)));
            }
        } else {
            Map<String, Object> mapExp = new HashMap<>();
            if (isStringNotNull(downId)) {
                mapExp.put(CocosDownIdKey, downId);
            }
            if (downState == CocosDownComplete) {
                // A new entry that completes is taken to be at local version 1.0, stored as a
                // double to match values parsed by Gson.
                mapExp.put(CocosLocalVersionKey, 1.0d);
            }
            mapExp.put(CocosDownStateKey, downState);
            cocosVersionMap.put(expId, mapExp);
        }
        if (isSetDown_expMap) {
            if (isStringNotNull(down_locAddr)) {
                getDown_expIdMap().put(down_locAddr, expId);
            }
        }
    }

    private static boolean isStringNotNull(String strValue) {
        return !(strValue == null || "".equals(strValue));

    }

    /**
     * 根据实验ID判断ZIP文件是否下载完成。
     */
    public static boolean isExpDowned(Context context, String expId) {
        // Looks up the version that would be requested now, so once the network version moves
        // ahead, an older finished zip no longer counts.
        int downVersion = getDownVersion(expId);
        String expUrl = getDownCocosResUrl(expId, downVersion);
        return CDownLoad.isHasDownFile(context, expUrl);
    }


    /*保存CocosVersionMap到本地。*/
    public static synchronized void saveCocosVersionMapTxt(Context context, Map<String, Map<String, Object>> map) {
        try {
            // Writes the whole map including download states, and replaces the file that
            // getLocalVersionMap reads on the next start.
            String cocosConfigTxt = GsonUtil.getInstance().toJson(map);
            String savePath = getLocalCocosFolderPath(context) + File.separator + CocosVersionFileName;
            CFileTool.saveTxtToFile(cocosConfigTxt, savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回本地Cocos素材版本文件地址。
     */
    public static String getCocosVersionLocalFile(Context context) {
        if (CocosVersionFilePath == null) {
            String cocosDirPath = getLocalCocosFolderPath(context);
            if (cocosDirPath == null) {
                CocosVersionFilePath = null;
            } else {
                CocosVersionFilePath = cocosDirPath + File.separator + CocosVersionFileName;
                File mFile = new File(CocosVersionFilePath);
                if (!mFile.exists()) {
                    CocosVersionFilePath = null;
                }
            }
        }
        return CocosVersionFilePath;
    }

    /**
     * 获取本地cocos素材根目录，目录不存在时创建目录，创建不了时返回null。
     */
    public static String getLocalCocosFolderPath(Context context) {
        // The result is cached after the first success; a failed creation leaves it null, so the
        // next call tries again.
        if (CocosFolderPath == null || "".equals(CocosFolderPath)) {
            // Prefers the app's external files dir and falls back to internal storage when that is
            // unavailable or absent.
            File dir = context.getExternalFilesDir(null);
            if (dir == null || !dir.exists()) {
                String folderPath = context.getFilesDir().getAbsolutePath() + File.separator + CocosFolderName;
                CocosFolderPath = folderPath;
                Log.i("cocos file", CocosFolderPath);
                File f = new File(CocosFolderPath);

                if (!f.exists() && !f.mkdirs()) {
                    CocosFolderPath = null;
                }
            } else {
                String folderPath = dir.getAbsolutePath() + File.separator + CocosFolderName;
                CocosFolderPath = folderPath;
                Log.i("cocos file", CocosFolderPath);
                File f = new File(folderPath);

                if (!f.exists() && !f.mkdirs()) {
                    CocosFolderPath = null;
                }
            }

        }
        return CocosFolderPath;
    }

    /**
     * 根据下载地址 和 本地文件地址返回下载id。
     */
    public String getDownLoadId(Context mContext, String down_url, String down_locAddr) {
        DownLoadSqlUtil sqlUtil = DownLoadSqlUtil.getInstance(mContext);
        return sqlUtil.getDownLoadInfo(down_url, down_locAddr);
    }

    /**
     * 检查是否有cocos so 库，如果有则检查是否需要更新{获取object转换数值会有精度丢失，注意检查}。
     */
    public static boolean haveCocos2dSoFile(Context context) {
        boolean isHave = false;
        String fullPath = Cocos2dxActivity.getSoFolderPath(context) + File.separator + COCOS_SO_NAME;
        File soFile = new File(fullPath);
        // An empty or missing file always counts as absent.
        if (soFile.exists() && soFile.length() > 0) {
            // With no version map loaded this returns false even when the file exists.
            if (cocosVersionMap != null) {

                Map<String, Object> cocosSo_config = cocosVersionMap.get(CocosSoId);
                if (cocosSo_config != null) {
                    // The casts expect Gson-parsed doubles; a missing value counts as version 1,
                    // so for example local 1.0 and net 2.0 gives false, meaning an update is
                    // needed.
                    Double l_version_d = ((Double) cocosSo_config.get(CocosLocalVersionKey));
                    Double net_version_d = ((Double) cocosSo_config.get(CocosNetVersionKey));
                    int l_version = l_version_d == null ? 1 : l_version_d.intValue();
                    int net_version = net_version_d == null ? 1 : net_version_d.intValue();
                    if (net_version <= l_version) {
                        isHave = true;
                    }
                } else {
                    isHave = true;
                }
            }

        }
        return isHave;
    }

    public static String getCocosLocalZipPath(Context context) {
        String zipPath;
        // Uses the external files dir only when external storage is mounted, otherwise the so
        // folder itself.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            zipPath = context.getExternalFilesDir(null) + File.separator + COCOS_SO_ZIP_NAME;
        } else {
            String localPath = Cocos2dxActivity.getSoFolderPath(context);
            zipPath =  localPath + File.separator + COCOS_SO_ZIP_NAME;
        }

        return zipPath;
    }

}
