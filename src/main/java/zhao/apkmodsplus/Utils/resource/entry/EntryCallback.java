/*
 * Receives each listed string from the loaders, one ListEntry per call.
 */
package zhao.apkmodsplus.Utils.resource.entry;

public interface EntryCallback {
	void onEntry(ListEntry entry);
}
