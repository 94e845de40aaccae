/*
 * Reads and writes the app's settings in the default shared preferences, with one static getter or
 * setter per setting. Each getter passes its own default, which is returned while the key has
 * never been stored. Each setter uses commit(), so the write reaches disk before the call returns.
 * Keys are either the constants at the end or inline strings, and a getter and its setter see each
 * other's value only because they use the same key string.
 */
package zhao.apkmodsplus.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class AppPrefs {
    /**
     * 获取所设置的主题
     */
    public static String getTheme(Context context) {
        // The default depends on the running platform: API level 21 or later gets
        // "material_black", older versions get "theme_new".
        return getPreferences(context).getString(KEY_PERF_THEME, Build.VERSION.SDK_INT >= 21 ? "material_black" : "theme_new");
    }

    public static String getYandexApiKey(Context context) {
        return getPreferences(context).getString("yandexApi_key", "YOUR_YANDEX_API_KEY");
    }

    /**
     * 设置主题
     */
    public static void setTheme(Context context, String theme) {
        getPreferences(context).edit().putString(KEY_PERF_THEME, theme).commit();
    }

    /**
     * 是否随机主题
     */
    public static boolean isRandomTheme(Context context) {
        return getPreferences(context).getBoolean(KEY_PREF_RANDOM_THEME, false);
    }

    /**
     * 获取所设置的主题色
     */
    public static int getThemeColor(Context context) {
        // Returns 0 when no colour has been stored, so a caller cannot tell an unset colour from a
        // stored 0.
        return getPreferences(context).getInt(KEY_PREF_THEME_COLOR, 0);
    }

    /**
     * 设置主题色
     */
    public static void setThemeColor(Context context, int color) {
        getPreferences(context).edit().putInt(KEY_PREF_THEME_COLOR, color).commit();
    }

    /**
     * 获取所设置的默认编码
     */

    public static String getDefaultEncoding(Context context) {
        return getPreferences(context).getString(KEY_PREF_DEFAULT_ENCODING, "UTF-8");
    }

    /**
     * 是否每次都启用签名 签名重签
     */
    public static boolean isAutoSign(Context context) {
        return getPreferences(context).getBoolean(KEY_PREF_AUTO_SIGN, false);
    }

    /**
     * 获取排序方法
     */
    public static String getSortMethod(Context context) {
        return getPreferences(context).getString("pref_key_sort_method", "sort_by_name");
    }

    /**
     * 是否显示大小
     */
    public static boolean isShowSize(Context context) {
        return getPreferences(context).getBoolean(KEY_PREF_SHOW_SIZE, true);
    }

    public static boolean isShowHide(Context context) {
        return getPreferences(context).getBoolean("pref_key_show_hide", true);
    }

    /**
     * 是否显示修改时间
     */
    public static boolean isShowTime(Context context) {
        return getPreferences(context).getBoolean(KEY_PREF_SHOW_TIME, true);
    }

    /**
     * 是否显示缩略图
     */
    public static boolean isShowThumb(Context context) {
        return getPreferences(context).getBoolean(KEY_PREF_SHOW_THUMB, true);
    }

    /**
     * 获取自定义key
     */
    public static int getCustomKey(Context context) {
        // The value is stored as a string and parsed here. An unset key yields 0, and a stored
        // string that is not a decimal integer makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(getPreferences(context).getString("pref_key_customKey", "0"));
    }

    /**
     * 获取默认路径
     */
    public static String getDefaultPath(Context context) {
        // Falls back to AppPaths.defaultPath until setDefaultPath has stored a path.
        return getPreferences(context).getString(KEY_PREF_DEFAULT_PATH, AppPaths.defaultPath);
    }

    /**
     * 设置默认路径
     */
    public static void setDefaultPath(Context context, String path) {
        getPreferences(context).edit().putString(KEY_PREF_DEFAULT_PATH, path).commit();
    }

    /**
     * 是否显示修改方式
     */
    public static boolean isShowMethod(Context context) {
        return getPreferences(context).getBoolean(KEY_PERF_SHOW_METHOD, true);
    }

    /**
     * 获得每页项目最大数
     */
    public static int getPageEntries(Context context) {
        // Read with getInt, so the value must have been written as an int. A value saved as a
        // string under "page_entries" would make getInt throw ClassCastException. The default is
        // 30.
        return getPreferences(context).getInt("page_entries", 30);
    }

    /**
     * 获得上一次搜索的内容
     */
    public static String getLastSearched(Context context) {
        return getPreferences(context).getString(KEY_LAST_SEARCHED, "");
    }

    /**
     * 设置上一次搜索的内容
     */
    public static void setLastSearched(Context context, String text) {
        getPreferences(context).edit().putString(KEY_LAST_SEARCHED, text).commit();
    }

    /**
     * 是否按id搜索
     */
    public static boolean isSearchById(Context context) {
        return getPreferences(context).getBoolean(KEY_SEARCH_BY_ID, false);
    }

    /**
     * 设置按id搜索
     */
    public static void setSearchById(Context context, boolean search) {
        getPreferences(context).edit().putBoolean(KEY_SEARCH_BY_ID, search).commit();
    }

    /**
     * 获得字体大小
     */
    public static int getFontSize(Context context) {
        // Also an int key: 15 is returned until an int is stored, and a value of another type
        // under this key makes getInt throw.
        return getPreferences(context).getInt(KEY_FONT_SIZE, 15);
    }

    /**
     * 获得icon
     */
    public static String getIcon(Context context) {
        return getPreferences(context).getString(KEY_ICON, "old");
    }

    public static int getItemWidth(Context context, boolean oldTheme) {
        // The old and new layouts keep separate widths under two keys, with defaults of 44 and 60.
        // oldTheme selects which key is read, so setting one width leaves the other unchanged.
        return !oldTheme ? getPreferences(context).getInt("item_width", 60) : getPreferences(context).getInt("item_width_old", 44);
    }

    public static String getTranslator(Context context) {
        return getPreferences(context).getString(KEY_TRANSLATOR, "google");
    }

    public static void setTranslator(Context context, String trans) {
        getPreferences(context).edit().putString(KEY_TRANSLATOR, trans).commit();
    }

    public static int getTranslateTar(Context context) {
        // The target and source are plain ints, defaulting to 5 and 0. Each pairs with a setter on
        // the same key.
        return getPreferences(context).getInt(KEY_TRANSLATE_TAR, 5);
    }

    public static void setTranslateTar(Context context, int tar) {
        getPreferences(context).edit().putInt(KEY_TRANSLATE_TAR, tar).commit();
    }

    public static int getTranslateSrc(Context context) {
        return getPreferences(context).getInt(KEY_TRANSLATE_SRC, 0);
    }

    public static void setTranslateSrc(Context context, int src) {
        getPreferences(context).edit().putInt(KEY_TRANSLATE_SRC, src).commit();
    }

    public static String getPageStyle(Context context) {
        return getPreferences(context).getString("page_style", "vertical");
    }

    public static String getBingApiId(Context context) {
        // Each translation service has its own id, key and URL entries. When nothing is stored,
        // the URL getters below return the endpoint written in their call.
        return getPreferences(context).getString("bingApi_id", "YOUR_BING_API_ID");
    }

    public static String getBaiduApiId(Context context) {
        return getPreferences(context).getString("baiduApi_id", "YOUR_BAIDU_API_ID");
    }

    public static String getBaiduApiKey(Context context) {
        return getPreferences(context).getString("baiduApi_key", "YOUR_BAIDU_API_KEY");
    }

    public static String getBaiduApiUrl(Context context) {
        return getPreferences(context).getString("baiduApi_url", "http://api.fanyi.baidu.com/api/trans/vip/translate");
    }

    public static String getGoogleApiUrl(Context context) {
        return getPreferences(context).getString("googleApi_url", "https://translate.googleapis.com/translate_a/single");
    }

    public static String getBingApiUrl(Context context) {
        return getPreferences(context).getString("bingApi_url", "http://api.microsofttranslator.com/V2/Http.svc/Translate");
    }

    public static String getYandexApiUrl(Context context) {
        return getPreferences(context).getString("yandexApi_url", "https://translate.yandex.net/api/v1.5/tr.json/translate");
    }

    /**
     * Fetched afresh on every access. PreferenceManager returns the app-wide default preferences
     * file, the same one any other code using getDefaultSharedPreferences reads and writes.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * These strings are what is stored on disk. Renaming one makes values saved under the old key
     * unreachable, and the getter falls back to its default.
     */
    private static final String KEY_PREF_RANDOM_THEME = "pref_key_random_theme";
    private static final String KEY_PERF_THEME = "pref_key_theme";
    private static final String KEY_PREF_THEME_COLOR = "pref_key_theme_color";
    private static final String KEY_PREF_DEFAULT_ENCODING = "pref_key_default_encoding";
    private static final String KEY_PREF_AUTO_SIGN = "pref_key_auto_sign";
    private static final String KEY_PREF_DEFAULT_PATH = "pref_key_default_path";
    private static final String KEY_PERF_SHOW_METHOD = "pref_key_show_method";
    private static final String KEY_SEARCH_BY_ID = "search_by_id";
    private static final String KEY_LAST_SEARCHED = "last_searched";
    private static final String KEY_FONT_SIZE = "fontsize";
    private static final String KEY_ICON = "pref_key_icon";
    private static final String KEY_TRANSLATOR = "pref_key_translator";
    private static final String KEY_TRANSLATE_TAR = "pref_key_translate_tar";
    private static final String KEY_TRANSLATE_SRC = "pref_key_translate_src";
    private static final String KEY_PREF_SHOW_SIZE = "pref_key_show_size";
    private static final String KEY_PREF_SHOW_TIME = "pref_key_show_time";
    private static final String KEY_PREF_SHOW_THUMB = "pref_key_show_thumb";
}
