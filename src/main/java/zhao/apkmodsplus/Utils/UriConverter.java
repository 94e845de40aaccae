/*
 * Converts a File to a Uri, and a Uri back to a File.
 */
package zhao.apkmodsplus.Utils;

import android.net.Uri;

import java.io.File;

interface UriConverter {
	
	Uri toUri(File file);

	File toFile(Uri uri);
}
