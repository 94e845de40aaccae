/*
 * onProgress takes overall counts, and onFileProgress adds a file name.
 */
package zhao.apkmodsplus.Utils;

public interface ProgressListener {

	void onProgress(int total, int current);
	
	void onFileProgress(int total, int current, String name);
}
