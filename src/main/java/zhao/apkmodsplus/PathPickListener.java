/*
 * Receives the folder picked for the default path. It shows the chosen file's path as the
 * preference summary and saves the same string through AppPrefs. The entry and operation arguments
 * are not used.
 */
package zhao.apkmodsplus;

import android.preference.Preference;

import java.io.File;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;

class PathPickListener implements FileOperationListener {

    final MainSettings settings;
    private final Preference preference;

    PathPickListener(MainSettings settings, Preference preference) {
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public void onOperation(FileEntry entry, File file, FileOperation operation) {
        preference.setSummary(file.toString());
        AppPrefs.setDefaultPath(settings, file.toString());
    }
}
