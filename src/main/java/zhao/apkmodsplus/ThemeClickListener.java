/*
 * On a dialog click, stores the adapter's selected position as the theme color and applies it with
 * changeTheme. Which button was pressed is not checked.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.AppPrefs;

class ThemeClickListener implements DialogInterface.OnClickListener {
    final MainSettings settings;
    private final ColorPickerAdapter adapter;

    ThemeClickListener(MainSettings settings, ColorPickerAdapter adapter) {
        this.settings = settings;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPrefs.setThemeColor(settings.getApplicationContext(), adapter.selectedPosition);
        settings.changeTheme();
    }
}
