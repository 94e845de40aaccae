/*
 * Holds the app's working folders as static fields shared by all screens.
 */
package zhao.apkmodsplus.Utils;

import android.os.Environment;

/**
 * Folders the app works in. Not final, so another storage root can be set.
 */
public class AppPaths {
	public static String rootPath = "/";
	public static String defaultPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Built from defaultPath once, when the class loads. Assigning defaultPath later does not move
	 * dataPath, keyStoreDir or dictPath.
	 */
	public static String dataPath = defaultPath + "/ApkModifier/temp";
	public static String keyStoreDir = defaultPath + "/ApkModifier/keys";
	/**
	 * Starts out as the key folder.
	 */
	public static String workDir = keyStoreDir;
	public static String dictPath = defaultPath + "/ApkModifier/dict";
}
