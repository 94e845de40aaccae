/*
 * Declares native entry points; the static block loads the "tools" library when the class is first
 * initialized.
 */
package zhao.apkmodsplus.Utils;

import android.content.Context;

public class NativeUtils
{
	static
	{
		System.loadLibrary("tools");
	}
	
	public static native String calculateTK(String apkPath);

	public static native long ELFHash(String str);
	
	public static native int cs(Context context);
}
