/*
 * Builds the settings screen and applies preferences that need more than a stored value. Theme and
 * list-width changes restart the app through changeTheme, the icon choice enables one of two
 * launcher components, and the auto-sign switch enables the key list. Other activities also call
 * setTheme before their own onCreate; it picks a style from THEMES_ID using the stored theme name
 * and color index, or random ones. The key list is refilled from KeyManager.loadKeyStores on every
 * resume. The color picker and default-path browser pass their results to ThemeClickListener and
 * PathPickListener.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.GridView;

import java.util.List;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileBrowserDialog;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;

@TargetApi(11)
public class MainSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private ListPreference keys;
    /**
     * Holds nineteen entries, the same count as the rows of THEMES_ID and the 0 to 18 range of the
     * random index in setTheme.
     */
    public static final String[] colors = new String[]{ "#F44336", "#e91e63", "#9c27b0", "#673ab7", "#3f51b5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8bc34a", "#cddc39", "#ffeb3b", "#FFC107", "#FF9800", "#FF5722", "#795548", "#9e9e9e", "#607d8b" };
    /**
     * The row is the stored color index; column 1 is the light variant and column 0 the dark one.
     * setTheme never selects the third column.
     */
    public static final int[][] THEMES_ID = new int[][]{ 
		{ R.style.u530, R.style.h531, R.style.l532 }, 
		{ R.style.h533, R.style.o534, R.style.a535 }, 
		{ R.style.l536, R.style.h537, R.style.n538 }, 
		{ R.style.s539, R.style.k540, R.style.h541 }, 
		{ R.style.v542, R.style.z543, R.style.n544 }, 
		{ R.style.l545, R.style.v546, R.style.v547 }, 
		{ R.style.q548, R.style.h549, R.style.f550 }, 
		{ R.style.x551, R.style.l552, R.style.w553 }, 
		{ R.style.r554, R.style.y555, R.style.y556 }, 
		{ R.style.w557, R.style.a558, R.style.g559 }, 
		{ R.style.h560, R.style.a561, R.style.j562 }, 
		{ R.style.r563, R.style.b564, R.style.u565 }, 
		{ R.style.p566, R.style.h567, R.style.d568 }, 
		{ R.style.b569, R.style.r570, R.style.h571 }, 
		{ R.style.w572, R.style.v573, R.style.h574 }, 
		{ R.style.t575, R.style.z576, R.style.z577 }, 
		{ R.style.e578, R.style.s579, R.style.b580 }, 
		{ R.style.c581, R.style.v582, R.style.z583 }, 
		{ R.style.m584, R.style.e585, R.style.d586 } };

    /**
     * Starts the launcher activity matching the icon setting, then finishes this screen and every
     * stacked activity so the whole UI is rebuilt with the new theme or width. The fade replaces
     * the default transition.
     */
    final void changeTheme() {
        if (AppPrefs.getIcon(this).equals("new")) {
            ComponentName ac = new ComponentName("zhao.apkmodsplus", "zhao.apkmodsplus.secondLuncherActivity");
            Intent newL = new Intent();
			newL.setComponent(ac);
			startActivity(newL);
        } else {
			startActivity(new Intent(this, ApkModifier.class));
        }
        finish();
        ((MyApplication)getApplication()).activityStack.finishAllActivities();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private static void disableComponent(Context context, ComponentName componentName) {
        // DONT_KILL_APP, so toggling a component doesn't stop the running app.
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private static void enableComponent(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void refreshKeys() {
        List<FileEntry> items = KeyManager.loadKeyStores();
        CharSequence[] entries = new CharSequence[items.size()];
        CharSequence[] entryValues = new CharSequence[items.size()];
		int i = 0;
        for (FileEntry item : items) {
            // Entry values are positions in loadKeyStores order, stored as strings. For example,
            // the built-in key plus a.keystore gives entries {"default", "a.keystore"} and values
            // {"0", "1"}, so the saved value is an index, not a file name.
            entryValues[i] = String.valueOf(i);
            entries[i] = item.name;
            i++;
        }
        keys.setEntries(entries);
        keys.setEntryValues(entryValues);
        keys.setDefaultValue(0);
        // With only the built-in key present, the selection is forced to it.
        if (entries.length == 1) {
            keys.setValueIndex(0);
        }
    }

    /**
     * true enables ApkModifier and disables secondLuncherActivity, and false does the reverse, so
     * exactly one of the two launcher components is enabled after each call.
     */
    public static void setIcon(boolean state, Context context) {
		if (state) {
			enableComponent(context, new ComponentName(context, "zhao.apkmodsplus.ApkModifier"));
			disableComponent(context, new ComponentName(context, "zhao.apkmodsplus.secondLuncherActivity"));
		} else {	
			disableComponent(context, new ComponentName(context, "zhao.apkmodsplus.ApkModifier"));
			enableComponent(context, new ComponentName(context, "zhao.apkmodsplus.secondLuncherActivity"));
		}
    }

    /**
     * Maps a stored list value to its summary string; a value not listed here leaves the summary
     * unchanged.
     */
    private void setSummary(Preference p, Object v) {
        if (v.equals("sort_by_name")) {
            p.setSummary(R.string.k431);
        } else if (v.equals("sort_by_size")) {
            p.setSummary(R.string.i433);
        } else if (v.equals("sort_by_time")) {
            p.setSummary(R.string.k432);
        } else if (v.equals("sort_by_type")) {
            p.setSummary(R.string.r434);
        } else if (v.equals("theme_old")) {
            p.setSummary(R.string.t87);
        } else if (v.equals("theme_new")) {
            p.setSummary(R.string.c303);
        } else if (v.equals("material_light")) {
            p.setSummary(R.string.p304);
        } else if (v.equals("material_black")) {
            p.setSummary(R.string.d305);
        } else if (v.equals("holo_light")) {
            p.setSummary(R.string.z509);
        } else if (v.equals("holo_black")) {
            p.setSummary(R.string.f510);
        }
    }

    @TargetApi(21)
    public static void setTheme(Context context, boolean def) {
        // def forces Theme_Black on any API level; below API 21 without def, no theme is set here.
        if (def) {
            context.setTheme(android.R.style.Theme_Black);
        } else  if (Build.VERSION.SDK_INT >= 21) {
            String theme = AppPrefs.getTheme(context);
			if (theme.equals("holo_light")) {
				context.setTheme(android.R.style.Theme_Holo_Light);
			} else if (theme.equals("holo_black")) {
				context.setTheme(android.R.style.Theme_Holo);
			} else {
				boolean random = AppPrefs.isRandomTheme(context);
				// Column of THEMES_ID: 1 for light, 0 for black
				int column = 0;
				int theme_index;
				if (random) {
					// Random mode picks column 0 or 1 and a row from 0 to 18, then saves both as
					// the current theme name and color so later reads agree.
					column = (int)(Math.random() * 2); 
					theme_index = (int)(Math.random() * 19);
					if (column == 1) {
						AppPrefs.setTheme(context, "material_light");
					} else {
						AppPrefs.setTheme(context, "material_black");
					}
					AppPrefs.setThemeColor(context, theme_index);
				} else {
					theme_index = AppPrefs.getThemeColor(context);
					// Only "material_light" chooses column 1; any other name, such as
					// "material_black" or "theme_new", keeps column 0. For example, color 5 with
					// "material_light" applies THEMES_ID[5][1].
					if (theme.equals("material_light")) {
						column = 1;
					}
				}	
				context.setTheme(THEMES_ID[theme_index][column]);
			}
        }
    }

	@SuppressLint("InflateParams")
	private void showColorPicker() {
		int def = AppPrefs.getThemeColor(this);
		GridView grid = (GridView)getLayoutInflater().inflate(R.layout.q64, null);
		// The adapter starts on the saved color, and ThemeClickListener receives the same adapter.
		ColorPickerAdapter adapter = new ColorPickerAdapter(this, def);
		grid.setAdapter(adapter);
		new AlertDialog.Builder(this)
			.setTitle(R.string.a301)
			.setView(grid)
			.setPositiveButton(R.string.p318, new ThemeClickListener(this, adapter))
			.setNegativeButton(R.string.h186, null)
			.create().show();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String theme = AppPrefs.getTheme(this);
        if (theme.equals("theme_old")) {
            setTheme(this, true);
        } else {
            setTheme(this, false);
        }
        super.onCreate(savedInstanceState);
        setTitle(R.string.e356);
		Preference itemWidth;
		// Both the preference XML and the key of the width preference depend on API level and on
		// whether an action bar exists, which is why onPreferenceChange checks both keys.
		if (Build.VERSION.SDK_INT >= 21 && getActionBar() != null) { 
			addPreferencesFromResource(R.xml.r81);
			itemWidth = findPreference("item_width");
		} else if (Build.VERSION.SDK_INT >= 11 && getActionBar() != null) {
			addPreferencesFromResource(R.xml.q79);
			itemWidth = findPreference("item_width_old");
		} else {	
			addPreferencesFromResource(R.xml.v80);
			itemWidth = findPreference("item_width_old");
		}
		
        Preference defaultPath = findPreference("pref_key_default_path");
        ListPreference encoding = (ListPreference)findPreference("pref_key_default_encoding");
        ListPreference sort = (ListPreference)findPreference("pref_key_sort_method");
        ListPreference themes = (ListPreference)findPreference("pref_key_theme");
        ListPreference icon = (ListPreference)findPreference("pref_key_icon");
        keys = (ListPreference)findPreference("pref_key_customKey");
        Preference autoSign = findPreference("pref_key_auto_sign");
        Preference keyManager = findPreference("pref_key_keyManager");
        // The color picker is looked up only for non-old themes on API 21 and up. Under holo
        // themes, it and the random-theme switch are disabled, because setTheme ignores both for
        // holo.
        if (!theme.equals("theme_old") && Build.VERSION.SDK_INT >= 21) {
            Preference colorPicker = findPreference("pref_key_default_theme_color");
            if (theme.contains("holo")) {
                Preference randomTheme = findPreference("pref_key_random_theme");
                colorPicker.setEnabled(false);
                randomTheme.setEnabled(false);
            }
            colorPicker.setOnPreferenceClickListener(this);
        }
        // The key list is usable only while auto-signing is on; onPreferenceChange keeps the two
        // in step.
        if (AppPrefs.isAutoSign(this)) {
            keys.setEnabled(true);
        } else {
            keys.setEnabled(false);
        }
        autoSign.setOnPreferenceChangeListener(this);
        encoding.setOnPreferenceChangeListener(this);
        sort.setOnPreferenceChangeListener(this);
        themes.setOnPreferenceChangeListener(this);
        icon.setOnPreferenceChangeListener(this);
		itemWidth.setOnPreferenceChangeListener(this);
		
        setSummary(sort, AppPrefs.getSortMethod(this));
        encoding.setSummary(AppPrefs.getDefaultEncoding(this));
        defaultPath.setSummary(AppPrefs.getDefaultPath(this));
        defaultPath.setOnPreferenceClickListener(this);
        keyManager.setOnPreferenceClickListener(this);
        keys.setOnPreferenceClickListener(this);
        setSummary(themes, AppPrefs.getTheme(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object n) {
        // The summary is set from the new value before anything else; returning true lets the
        // preference save it.
        setSummary(p, n);
        if (p.getKey().equals("pref_key_theme")) {
            changeTheme();
        } else if (p.getKey().equals("pref_key_icon")) {
            MainSettings.setIcon(n.equals("old"), this);
		} else if (p.getKey().equals("pref_key_auto_sign")) {
			// The new value of the auto-sign preference arrives as a Boolean.
			keys.setEnabled((Boolean)n);
        } else if (p.getKey().equals("item_width") || p.getKey().equals("item_width_old")) {
			changeTheme();
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        if (p.getKey().equals("pref_key_default_path")) {
            PathPickListener listener = new PathPickListener(this, p);
            new FileBrowserDialog(this, FileOperation.SELECT_INIT, null, listener).show();
        } else if (p.getKey().equals("pref_key_default_theme_color")) {
            showColorPicker();
        } else if (p.getKey().equals("pref_key_keyManager")) {
            startActivity(new Intent(this, KeyManager.class));
        } else {
            p.getKey().equals("pref_key_customKey");
        }
        // Returning true marks the click as handled, including for keys with no action.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled here so keys created or removed in KeyManager show up after returning.
        refreshKeys();
    }
}
