/*
 * Manages the signing keys the app can use. loadKeyStores builds the list from the key directory,
 * and the activity shows it through an IconToggleAdapter that refreshList reloads on every resume.
 * Each keystore's passwords and alias live in a serialized KeyInfo in a companion ".obj" file,
 * which loadKeyInfo reads back through a class filter. Creating, importing and deleting keys are
 * handed to listener objects. The two form dialogs start with their OK button disabled and give
 * their fields to text watchers. MainSettings uses the static helpers here to fill its key choice.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.ArchiveFileEntry;
import zhao.apkmodsplus.Utils.FileBrowserDialog;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.adapter.IconToggleAdapter;

/**
 * Lists the built-in key and every .keystore file in AppPaths.keyStoreDir. Tapping an entry shows
 * its stored details, the context menu offers to delete a key, and the options menu creates or
 * imports keys.
 */
public class KeyManager extends ListActivity {
    private IconToggleAdapter keyAdapter;
    /**
     * Receives the file picked in the import browser opened from the options menu.
     */
    private FileOperationListener importCallback = new KeyFileCallback(this);

    /**
     * Never returns an empty list: entry 0 is the built-in key with path "inside", and a missing
     * or unreadable directory yields only that entry. For a file, name is the file name and path
     * is the full path, e.g. "a.keystore" and ".../a.keystore".
     */
    public static List loadKeyStores() {
        File root = new File(AppPaths.keyStoreDir);
        List items = new ArrayList<>();
        // The built-in key is always listed first
        FileEntry initItem = new ArchiveFileEntry();
        initItem.name = "default";
        initItem.path = "inside";
        items.add(initItem);
        if (root.exists()) {
            File[] files = root.listFiles();
            // listFiles returns null when the directory can't be read, which leaves only the
            // built-in entry.
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        FileEntry item = new ArchiveFileEntry();
                        String absPath = file.toString();
                        // The suffix test is case-sensitive and runs on the full path, so
                        // companion "a.keystore.obj" files in the same directory are not listed.
                        // Files keep listFiles order, which is unsorted.
                        if (absPath.endsWith(".keystore")) {
                            item.name = file.getName();
                            item.path = absPath;
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }

    @SuppressLint("InflateParams")
    private void showKeyInfo(FileEntry item) throws IOException, ClassNotFoundException {
        // Loading comes first, so a missing or unreadable ".obj" file throws before any view is
        // built; onListItemClick shows that error.
        KeyInfo keyInfo = loadKeyInfo(item);
        View keyInfoView = LayoutInflater.from(this).inflate(R.layout.r70, null);
        TextView storePwView = (TextView)keyInfoView.findViewById(R.id.l244);
        TextView aliasNameView = (TextView)keyInfoView.findViewById(R.id.l245);
        TextView aliasPwView = (TextView)keyInfoView.findViewById(R.id.x246);
        storePwView.setText(keyInfo.storePw);
        aliasNameView.setText(keyInfo.aliasName);
        aliasPwView.setText(keyInfo.aliasPw);
        new AlertDialog.Builder(this)
            .setView(keyInfoView)
            .setTitle(R.string.r70)
            .setPositiveButton(R.string.p318, null)
            .create().show();
    }

    /**
     * Returns names in loadKeyStores order, so index 0 is always "default" and position i matches
     * entry i of that list.
     */
    public static List getKeyNames() {
        List names = new ArrayList<>();
        for (FileEntry item : (List<FileEntry>) loadKeyStores()) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * The built-in entry is recognised only by path "inside"; any other path is taken as a
     * keystore path.
     */
    public static KeyInfo loadKeyInfo(FileEntry item) throws IOException, ClassNotFoundException {
        KeyInfo keyInfo;
        if (item.path.equals("inside")) {
            keyInfo = new KeyInfo();
            keyInfo.aliasName = "androiddebugkey";
            keyInfo.aliasPw = "YOUR_KEYSTORE_PASSWORD";
            keyInfo.storePw = "YOUR_KEYSTORE_PASSWORD";
            keyInfo.path = "inside";
        } else {
            // Key details are stored serialized next to the keystore file
            String objectFile = item.path + ".obj";
            FileInputStream fis = new FileInputStream(objectFile);
            // The file is closed even if the stream header, reading or the cast fails.
            try {
                // The anonymous subclass checks every class named in the stream before it is
                // loaded, so only KeyInfo, its superclasses and String can be deserialized.
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isKeyInfoClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in key info file");
                        }
                        return super.resolveClass(desc);
                    }
                };
                keyInfo = (KeyInfo) ois.readObject();
            } finally {
                fis.close();
            }
        }
        return keyInfo;
    }

    /**
     * Accepts String and every class on KeyInfo's superclass chain, up to and including
     * java.lang.Object. Any other name, including a subclass of KeyInfo, is refused.
     */
    private static boolean isKeyInfoClass(String name) {
        if (String.class.getName().equals(name)) {
            return true;
        }
        for (Class<?> c = KeyInfo.class; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads from disk rather than patching the list, so keys added or removed by the dialogs or
     * by another screen appear on the next call; onResume calls it.
     */
    final void refreshList() {
        keyAdapter.setEntries(loadKeyStores());
        keyAdapter.notifyDataSetChanged();
    }

    private void initList() {
        keyAdapter = new IconToggleAdapter(null, false, this);
        keyAdapter.setEntries(loadKeyStores());
        setListAdapter(keyAdapter);
        // Enables the long-press menu, whose single item is handled in onContextItemSelected.
        registerForContextMenu(getListView());
    }

    @SuppressLint("InflateParams")
    public void showKeyStoreEditDialog(File keyStore) {
        View view = LayoutInflater.from(this).inflate(R.layout.v69, null);
        EditText storePw = (EditText)view.findViewById(R.id.l244);
        EditText alias_name = (EditText)view.findViewById(R.id.l245);
        EditText key_pw = (EditText)view.findViewById(R.id.x246);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(view)
            .setTitle(R.string.j500)
            .setPositiveButton(R.string.p318, new ImportKeyListener(this, alias_name, key_pw, storePw, keyStore))
            .setNegativeButton(R.string.h186, null)
            .create();
        dialog.show();
        // getButton returns null until the dialog is shown, so disabling must come after show().
        // One watcher instance is shared by all three fields.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        ThreeFieldWatcher watcher = new ThreeFieldWatcher(this, storePw, alias_name, key_pw, dialog);
        storePw.addTextChangedListener(watcher);
        alias_name.addTextChangedListener(watcher);
        key_pw.addTextChangedListener(watcher);
    }

    @SuppressLint("InflateParams")
    public void showNewKeyDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.q62, null);
        EditText path = (EditText)view.findViewById(R.id.q242);
        EditText storePw = (EditText)view.findViewById(R.id.l244);
        EditText alias_name = (EditText)view.findViewById(R.id.l245);
        EditText key_pw = (EditText)view.findViewById(R.id.x246);
        EditText validity = (EditText)view.findViewById(R.id.w247);
        Spinner algorithm = (Spinner)view.findViewById(R.id.i240);
        EditText commonName = (EditText)view.findViewById(R.id.x248);
        EditText unit = (EditText)view.findViewById(R.id.g249);
        EditText organization = (EditText)view.findViewById(R.id.w250);
        EditText city = (EditText)view.findViewById(R.id.x251);
        EditText country = (EditText)view.findViewById(R.id.a243);
        // Suggests a file name with a number from 0 to 999. For example, a Math.random() result of
        // 0.4237 gives "mykey423.keystore".
        int number = (int)(Math.random() * 1000.0D);
        path.setText("mykey" + number + ".keystore");
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(view)
            .setTitle(R.string.q62)
            .setPositiveButton(R.string.p318, new CreateKeyListener(this, commonName, unit, organization, city, path, storePw, alias_name, key_pw, algorithm, validity, country))
            .setNegativeButton(R.string.h186, null)
            .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        // The watcher also receives the spinner, validity and country, but listeners are added
        // only to six text fields; unit, organization, city and country get no text listener.
        KeyFormWatcher watcher = new KeyFormWatcher(this, path, storePw, alias_name, key_pw, algorithm, validity, commonName, country, dialog);
        path.addTextChangedListener(watcher);
        storePw.addTextChangedListener(watcher);
        alias_name.addTextChangedListener(watcher);
        key_pw.addTextChangedListener(watcher);
        validity.addTextChangedListener(watcher);
        commonName.addTextChangedListener(watcher);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Only one context item is added, so any selection here asks to confirm deleting the
        // long-pressed entry.
        int position = info.position;
        FileEntry key = keyAdapter.getEntry(position);
        new AlertDialog.Builder(this)
            .setMessage(R.string.v337)
            .setPositiveButton(R.string.p318, new DeleteKeyListener(this, key))
            .create().show();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the window is created with it;
        // "theme_old" selects the fixed default theme.
        if (AppPrefs.getTheme(this).equals("theme_old")) {
            MainSettings.setTheme(this, true);
        } else {
            MainSettings.setTheme(this, false);
        }
        super.onCreate(savedInstanceState);
        setTitle(R.string.c491);
        initList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.a82);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b593, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FileEntry key = keyAdapter.getEntry(position);
        try {
            showKeyInfo(key);
        } catch (Exception e) {
            // Any failure reading the key details, including a rejected class, is shown as a
            // message instead of crashing.
            ApkModifier.showMessage(this, e.toString()).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.q290:
                showNewKeyDialog();
                break;
            case R.id.f293:
                new FileBrowserDialog(this, FileOperation.IMPORT, null, importCallback).show();
                break;
        }
        // Returns true for every item, marking it handled even when the id matches neither case.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }
}
