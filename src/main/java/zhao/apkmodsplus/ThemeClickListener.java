package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.AppPrefs;

class ThemeClickListener implements DialogInterface.OnClickListener {
    final MainSettings settings;
    private final ColorPickerAdapter theme;

    ThemeClickListener(MainSettings settings, ColorPickerAdapter theme) {
        this.settings = settings;
        this.theme = theme;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is stored first so changeTheme runs with the preference already updated.
        AppPrefs.setThemeColor(settings.getApplicationContext(), theme.selectedPosition);
        settings.changeTheme();
    }
}
