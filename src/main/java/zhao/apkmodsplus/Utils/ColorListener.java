/*
 * Receives the chosen color as an int once a picker dialog is confirmed.
 */
package zhao.apkmodsplus.Utils;

public interface ColorListener {
	void onColorPicked(int color);
}
