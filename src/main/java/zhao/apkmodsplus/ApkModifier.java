/*
 * Runs a file browser screen that lists one directory, opens files by their extension and offers
 * per-file actions for APK, dex, archive and other files. openDirectory sets currentDir and
 * reloads the adapter, and init, onResume, back navigation and item taps all go through it.
 * createClickMenu builds the context menu and keeps it, so that showClickMenu can later choose
 * actions by that menu's size. Actions open dialogs whose listeners are separate classes given
 * this activity, start other activities, or start ApkOperationTask threads. Results for request
 * codes 8 and 11 also start ApkOperationTask with REPLACE_ENTRY_BYTE, and leaving the screen
 * deletes the AppPaths.dataPath tree before finishing.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.DesDecryptor;
import zhao.apkmodsplus.Utils.ErrorLogger;
import zhao.apkmodsplus.Utils.FileBrowserDialog;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.PackageHelper;
import zhao.apkmodsplus.adapter.FileBrowserAdapter;

public class ApkModifier extends BaseActivity {

	/**
	 * Directory being shown; null until openDirectory first runs, and onBackPressed and refresh
	 * dereference it.
	 */
	File currentDir;
	/**
	 * Static, so it is shared by every instance; filled from ArchiveManager.data when request 8
	 * returns, before the replace task starts.
	 */
	public static byte[] back_data;
	/**
	 * Last menu built by createClickMenu; showClickMenu reads its size, so a menu must have been
	 * built before any action is chosen.
	 */
	private ContextMenu mContextMenu;
	/**
	 * Dispatcher bound to this activity, passed to each FileBrowserDialog for cut, copy and
	 * extract-to operations.
	 */
	private FileOperationListener sCallBack = new OperationDispatcher(this);

	/**
	 * Deletes the data directory tree, then finishes; a failed delete is only logged, so the
	 * screen still closes.
	 */
	private void cleanAndExit() {
		try {
			FileUtils.deleteRecursively(new File(AppPaths.dataPath), null);
		} catch (IOException e) {
			ErrorLogger.logException(e);
		}
		finish();
	}

	/**
	 * currentDir is assigned before listing, so if listing throws, currentDir already holds the
	 * new path while the list and title keep their old contents.
	 */
	final void openDirectory(String path) {
		try {
			currentDir = new File(path);
			// The false argument is passed through to FileUtils.listFileItems unchanged.
			mAdapter.setEntries(FileUtils.listFileItems(ApkModifier.this, currentDir, false));
			mAdapter.notifyDataSetChanged();
			title.setText(path);
		} catch (Exception e) {
			showMessage(ApkModifier.this, e.toString()).show();
		}
	}

	@SuppressLint("InflateParams")
	final void showApkInfoDialog(final LocalFileEntry e) {
		// The positive button has a null listener, so it only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.a331).setPositiveButton(R.string.p318, null);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View layout = inflater.inflate(R.layout.o57, null);

		final ImageView iconv = (ImageView) layout.findViewById(R.id.a85);
		final TextView labelv = (TextView) layout.findViewById(R.id.o187);
		final TextView packagev = (TextView) layout.findViewById(R.id.i188);
		final TextView versionv = (TextView) layout.findViewById(R.id.u189);
		final TextView sizev = (TextView) layout.findViewById(R.id.d202);
		final TextView sigAlgv = (TextView) layout.findViewById(R.id.u89);
		final TextView sigOidv = (TextView) layout.findViewById(R.id.d203);
		final TextView issuerv = (TextView) layout.findViewById(R.id.v205);
		final TextView typev = (TextView) layout.findViewById(R.id.l204);
		final TextView publicKeyv = (TextView) layout.findViewById(R.id.p206);
		final TextView serialv = (TextView) layout.findViewById(R.id.s207);
		final TextView notBeforev = (TextView) layout.findViewById(R.id.p208);
		final TextView notAfterv = (TextView) layout.findViewById(R.id.u209);
		// The progress dialog cannot be cancelled, so the user stays on it while the loader thread
		// works.
		final ProgressDialog dialog = new ProgressDialog(ApkModifier.this);
		dialog.setMessage(getString(R.string.b486));
		dialog.setCancelable(false);
		dialog.show();
		// The loader thread gets the builder, layout and every view so the reading happens off the
		// UI thread; note typev comes before issuerv and notAfterv before notBeforev here, so the
		// order must match InfoLoaderThread's constructor, not the lookup order above.
		new InfoLoaderThread(ApkModifier.this, e, dialog, builder, layout, iconv, labelv, packagev, versionv, sizev, sigAlgv, sigOidv, typev, issuerv, publicKeyv, serialv, notAfterv, notBeforev).start();
	}

	@SuppressLint("InflateParams")
	private void showApkActionDialog(LocalFileEntry e) {
		Dialog dialog = new Dialog(this, R.style.m525);
		LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
		final View layout = inflater.inflate(R.layout.v56, null);
		ImageButton closeButton = (ImageButton) layout.findViewById(R.id.h186);
		Button openWithButton = (Button) layout.findViewById(R.id.b190);
		Button openArchiveButton = (Button) layout.findViewById(R.id.w191);
		Button permissionsButton = (Button) layout.findViewById(R.id.r192);
		Button signButton = (Button) layout.findViewById(R.id.q193);
		Button infoButton = (Button) layout.findViewById(R.id.z194);
		Button editDexButton = (Button) layout.findViewById(R.id.g195);
		Button editArscButton = (Button) layout.findViewById(R.id.o196);
		Button editXmlButton = (Button) layout.findViewById(R.id.t197);
		Button cloneButton = (Button) layout.findViewById(R.id.v198);
		Button zipalignButton = (Button) layout.findViewById(R.id.l199);
		Button obfuscateButton = (Button) layout.findViewById(R.id.w200);
		Button decompileDexButton = (Button) layout.findViewById(R.id.u201);
		final ImageView iconv = (ImageView) layout.findViewById(R.id.a85);
		final TextView namev = (TextView) layout.findViewById(R.id.f185);
		final TextView labelv = (TextView) layout.findViewById(R.id.o187);
		final TextView packagev = (TextView) layout.findViewById(R.id.i188);
		final TextView verv = (TextView) layout.findViewById(R.id.u189);

		// The header is filled synchronously on the UI thread; if parsing the APK throws,
		// onItemClick catches it and opens the file as an archive instead.
		namev.setText(e.name);
		PackageHelper ph = new PackageHelper(this);
		PackageInfo pi = ph.getPackageInfo(e.path);
		ApplicationInfo ai = ph.withSourceDir(pi, e.path);
		iconv.setImageDrawable(ph.loadIconDrawable(e.path, ai));
		labelv.setText(ph.getAppLabel(ai));
		packagev.setText(ph.getPackageName(ai));
		verv.setText(ph.getVersionName(pi));
		DisplayMetrics dm = new DisplayMetrics();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Button widths come from the screen width less 2 pixels, split with integer division: at
		// 1080 pixels wide, n_width is 1078, the top row gets 269 each and the other rows 539
		// each.
		int n_width = dm.widthPixels - 2;
		openWithButton.getLayoutParams().width = n_width / 4;
		openArchiveButton.getLayoutParams().width = n_width / 4;
		permissionsButton.getLayoutParams().width = n_width / 4;
		signButton.getLayoutParams().width = n_width / 4;
		infoButton.getLayoutParams().width = n_width / 2;
		editDexButton.getLayoutParams().width = n_width / 2;
		editArscButton.getLayoutParams().width = n_width / 2;
		editXmlButton.getLayoutParams().width = n_width / 2;
		cloneButton.getLayoutParams().width = n_width / 2;
		zipalignButton.getLayoutParams().width = n_width / 2;
		obfuscateButton.getLayoutParams().width = n_width / 2;
		decompileDexButton.getLayoutParams().width = n_width / 2;
		dialog.setContentView(layout);
		dialog.show();
		// One listener serves every button, including close; it is given the dialog and entry so
		// it can tell buttons apart and act on this file.
		ApkDialogClickListener listener = new ApkDialogClickListener(this, dialog, e);
		closeButton.setOnClickListener(listener);
		openWithButton.setOnClickListener(listener);
		openArchiveButton.setOnClickListener(listener);
		permissionsButton.setOnClickListener(listener);
		signButton.setOnClickListener(listener);
		infoButton.setOnClickListener(listener);
		editDexButton.setOnClickListener(listener);
		editArscButton.setOnClickListener(listener);
		editXmlButton.setOnClickListener(listener);
		cloneButton.setOnClickListener(listener);
		zipalignButton.setOnClickListener(listener);
		obfuscateButton.setOnClickListener(listener);
		decompileDexButton.setOnClickListener(listener);
	}

	@SuppressLint("InflateParams")
	final void showCloneDialog(final LocalFileEntry e) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.g63, null);
		EditText nameEdit = (EditText) layout.findViewById(R.id.i253);
		TextView stat = (TextView) layout.findViewById(R.id.v252);
		// The positive listener reads nameEdit later, when the user confirms, not at creation
		// time.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.c326).setView(layout).setPositiveButton(R.string.p318, new CloneClickListener(this, nameEdit, e)).create();
		dialog.show();
		// getButton is called after show() because an AlertDialog's buttons exist only once it has
		// been created.
		Button p = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// OK and the name field stay disabled and the status shows a loading text until
		// PackageNameThread, which receives all three, has worked on the entry.
		p.setEnabled(false);
		nameEdit.setEnabled(false);
		stat.setText(R.string.b486);
		new PackageNameThread(ApkModifier.this, e, stat, p, nameEdit).start();
	}

	private void showCompileDialog(final LocalFileEntry e) {
		// Shown for directories ending in _smali; the chosen item is handled by
		// CompileItemListener with the entry.
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(R.array.y99, new CompileItemListener(this, e)).create();
		dialog.show();
	}

	@SuppressLint("InflateParams")
	private void showCreateArcDialog(final LocalFileEntry e) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.h61, null);
		EditText nameEdit = (EditText) layout.findViewById(R.id.v235);
		EditText commentEdit = (EditText) layout.findViewById(R.id.a239);
		EditText passwordEdit = (EditText) layout.findViewById(R.id.l237);
		Spinner levelSpinner = (Spinner) layout.findViewById(R.id.g101);
		Spinner methodSpinner = (Spinner) layout.findViewById(R.id.e100);
		CheckBox passwordCheck = (CheckBox) layout.findViewById(R.id.b236);
		CheckBox commentCheck = (CheckBox) layout.findViewById(R.id.w238);
		// Defaults: first method entry, fourth level entry and the name new.zip.
		methodSpinner.setSelection(0);
		levelSpinner.setSelection(3);
		nameEdit.setText("new.zip");
		int[] methodValues = new int[] { 8, 0 };
		// Each checkbox listener is handed the edit field that goes with that checkbox: password,
		// then comment.
		passwordCheck.setOnCheckedChangeListener(new CheckedChangeListener(this, passwordEdit));
		commentCheck.setOnCheckedChangeListener(new ArcCheckedChangeListener(this, commentEdit));
		// The listener gets every field, both spinners, methodValues and the entry, and reads them
		// only when OK is pressed.
		new AlertDialog.Builder(this)
			.setTitle(R.string.q430)
			.setView(layout)
			.setPositiveButton(R.string.p318, new CompressDialogListener(this, nameEdit, commentCheck, commentEdit, passwordCheck, passwordEdit, levelSpinner, methodValues, methodSpinner, e))
			.setNegativeButton(R.string.h186, null)
			.create()
			.show();
	}

	/**
	 * The bare EditText is handed to the listener, which reads the typed folder name on OK.
	 */
	private void showCreateDirDialog() {
		EditText ed = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.m355).setView(ed).setPositiveButton(R.string.p318, new CreateFolderListener(this, ed)).create().show();
	}

	private void showDeleteDialog(LocalFileEntry e) {
		// The delete action sits on the negative button slot under the OK label. The Cancel button
		// only dismisses.
		new AlertDialog.Builder(this).setMessage(R.string.v337).setNegativeButton(R.string.p318, new DeleteListener(this, e)).setPositiveButton(R.string.h186, null).create().show();
	}

	/**
	 * Used for .oat, .vdex, .odex and .art files; OK runs DeodexClickListener on the entry and
	 * Cancel only dismisses.
	 */
	private void showOdexAndOatDialog(final LocalFileEntry e) {
		new AlertDialog.Builder(this).setTitle(R.string.z319).setMessage(R.string.k361).setPositiveButton(R.string.p318, new DeodexClickListener(this, e)).setNegativeButton(R.string.h186, null).create().show();
	}

	/**
	 * The field starts with the current name; as in the delete dialog, the rename action sits on
	 * the negative slot under the OK label.
	 */
	private void showRenameDialog(final LocalFileEntry e) {
		EditText ed = new EditText(this);
		ed.setText(e.name);
		new AlertDialog.Builder(this).setTitle(R.string.t320).setView(ed).setNegativeButton(R.string.p318, new RenameClickListener(this, ed, e)).setPositiveButton(R.string.h186, null).create().show();
	}

	/**
	 * Each item's id and order equal its index in mt, and showClickMenu's cases follow that
	 * numbering.
	 */
	protected void createClickMenu(LocalFileEntry entry, ContextMenu menu) {
		menu.clear();
		int[] mt = { R.string.r323, R.string.a82, R.string.t320, // 2
				R.string.w321, R.string.x322, R.string.b190, // 5
				R.string.q193, R.string.r192, R.string.o325, // 8
				R.string.c326, R.string.a327, R.string.a331, // 11
				R.string.u201, R.string.m328, R.string.c329, // 14
				R.string.j324, };
		for (int i = 0; i < mt.length; i++) {
			// In select mode with a count other than one, only indices 0, 1, 3 and 4 remain,
			// giving four items.
			if ((selectMode && selectedCount != 1) && (i == 2 || i == 5 || i > 5)) continue;
			// Indices 5 to 11 appear only for names ending in .apk; the check is case-sensitive,
			// so APP.APK is treated as an other file.
			if (i >= 5 && i <= 11 && !entry.name.endsWith(".apk")) continue;
			if (i == 12 && !entry.name.endsWith(".apk") && !entry.name.endsWith(".dex")) continue;
			// Outside multi-select, item counts follow the extension: .apk gets all 16, .zip gets
			// 8 (0 to 4, 13, 14, 15), .dex gets 7 (0 to 4, 12, 15) and other files get 6 (0 to 4,
			// 15).
			if (i >= 13 && i <= 14 && !entry.name.endsWith(".zip") && !entry.name.endsWith(".apk")) continue;
			menu.add(0, i, i, getResources().getString(mt[i]));
		}
		mContextMenu = menu;
	}

	@Override
	protected void createClickMenu(FileEntry entry, ContextMenu menu) {
		// Casts to LocalFileEntry; any other FileEntry subtype makes the cast throw
		// ClassCastException.
		createClickMenu((LocalFileEntry) entry, menu);
	}

	@Override
	protected void init(Object... o) {
		super.init(o);
		try {
		    // The adapter is built and the start directory listed before the adapter is attached;
		    // openDirectory catches its own failures, so this catch covers the other steps.
		    mAdapter = new FileBrowserAdapter(listView, ckCallBack, this);
			openDirectory(AppPrefs.getDefaultPath(this));
			listView.setAdapter(mAdapter);
		} catch (Exception e) {
			showMessage(ApkModifier.this, getString(R.string.m427)).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; code 11 comes from PermissionManager started in
		// showClickMenu.
		if (resultCode == RESULT_OK) switch (requestCode) {
			case 8:
				back_data = ArchiveManager.data;
				// back_data is set on the line above before this task starts; the extras name the
				// APK and the entry to replace.
				new ApkOperationTask(ApkModifier.this, FileOperation.REPLACE_ENTRY_BYTE, data.getStringExtra("Path"), data.getStringExtra("resourceFile")).start();
				break;
			case 11:
				new ApkOperationTask(ApkModifier.this, FileOperation.REPLACE_ENTRY_BYTE, data.getStringExtra("apkFile"), "AndroidManifest.xml").start();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (selectMode) {
			unSelectedAll();
		} else if (main_view.getVisibility() == View.VISIBLE && !currentDir.toString().equals(AppPaths.rootPath)) {
			openDirectory(currentDir.getParent());
		} else if (progress_view.getVisibility() != View.VISIBLE) {
			cleanAndExit();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click routed here opens the new-folder dialog whatever v is.
		showCreateDirDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.i594, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public void onItemClick(AdapterView av, View view, int pos, long id) {
		LocalFileEntry e = (LocalFileEntry) mAdapter.getEntry(pos);
		// In select mode, tapping .. does nothing: it neither navigates nor toggles.
		if (e.name.equals("..")) {
			if (!selectMode) openDirectory(currentDir.getParent());
			return;
		}
		if (selectMode) {
			mAdapter.toggleSelection(pos);
			return;
		}
		if (e.file.isDirectory()) {
			// An unreadable directory shows a message only on API 24 and above; on older systems
			// the tap is silently ignored.
			if (!e.file.canRead()) {
				if (Build.VERSION.SDK_INT >= 24) showMessage(ApkModifier.this, getString(R.string.m427)).show();
				return;
			}
			// Directories ending in _smali open the compile dialog instead of being entered.
			if (e.name.endsWith("_smali")) showCompileDialog(e);
			else openDirectory(e.path);
			return;
		}
		try {
			// All extension checks are case-sensitive endsWith tests, tried in this order, so the
			// first match wins.
			if (e.name.endsWith(".zip") || e.name.endsWith(".jar")) {
				Intent intent = new Intent(ApkModifier.this, ArchiveManager.class);
				intent.putExtra("Path", e.path);
				intent.putExtra("openInApk", false);
				startActivity(intent);
			} else if (e.name.endsWith(".apk")) {
				try {
					// If the APK cannot be parsed for the action dialog, it opens as an archive
					// instead.
					showApkActionDialog(e);
				} catch (Exception ex) {
					Intent intent = new Intent(ApkModifier.this, ArchiveManager.class);
					intent.putExtra("Path", e.path);
					intent.putExtra("openInApk", true);
					startActivity(intent);
				}
			} else if (e.name.endsWith(".oat") || e.name.endsWith(".vdex") || e.name.endsWith(".odex") || e.name.endsWith(".art")) {
				showOdexAndOatDialog(e);
			} else if (e.name.endsWith(".arsc") || e.name.endsWith(".xml") || e.name.endsWith(".dex") || e.name.endsWith(".so")) {
				Intent intent = new Intent(ApkModifier.this, StringPool.class);
				intent.putExtra("resourceFile", e.path);
				startActivity(intent);
			} else {
				// Other files open only if they are over 2048 bytes and ELF files. The size check
				// runs first, so small files skip the ELF check, and smaller or other files do
				// nothing on tap.
				if (e.file.length() > 2048 && FileUtils.isElfFile(e.path)) {
					Intent intent = new Intent(ApkModifier.this, StringPool.class);
					intent.putExtra("resourceFile", e.path);
					startActivity(intent);
				}
			}
		} catch (IOException ex) {
			showMessage(ApkModifier.this, ex.toString()).show();
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.w294:
				((MyApplication) getApplication()).activityStack.pushActivity(this);
				startActivity(new Intent(this, MainSettings.class));
				break;
			case R.id.t295:
				startActivity(new Intent(this, DictManager.class));
				break;
			case R.id.v296:
			// Both menu ids share one branch and open the same web page through an ACTION_VIEW
			// intent.
			case R.id.w297:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse("https://modding-blog.example/?m=1");
				intent.setData(uri);
				startActivity(intent);
				break;
			case R.id.b298:
				try {
					// The asset text is passed through decrypt before being shown; a read failure
					// is only logged and no dialog appears.
					String result = FileUtils.readAsset(this, "about.txt");
					showMessage(this, new DesDecryptor().decrypt(result), getString(R.string.u359)).show();
				} catch (IOException e) {
					ErrorLogger.logException(e);
				}
				break;
			case R.id.q290:
				showCreateDirDialog();
				break;
			case R.id.y299:
				cleanAndExit();
				break;
			default:
				break;
		}
		// Every item, handled or not, reports true.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made in other screens show up.
		refresh(false);
	}

	@Override
	protected void refresh(boolean isCache) {
		// isCache is ignored; the current directory is always listed again.
		openDirectory(currentDir.toString());
	}

	protected void showClickMenu(LocalFileEntry entry, int index) {
		// the menu size tells whether it was built for an archive (8 items) or a dex file (7 items)
		int len = mContextMenu.size();
		switch (index) {
			case 0:
				try {
					showCreateArcDialog(entry);
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 1:
				try {
					showDeleteDialog(entry);
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 2:
				try {
					showRenameDialog(entry);
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 3:
				try {
					// Select mode with a count other than one, including zero, takes the
					// multi-file operation.
					if (selectMode && selectedCount != 1) {
						new FileBrowserDialog(this, FileOperation.MULTI_CUT, entry, sCallBack).show();
						break;
					}
					new FileBrowserDialog(this, FileOperation.CUT, entry, sCallBack).show();
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 4:
				try {
					if (selectMode && selectedCount != 1) {
						new FileBrowserDialog(this, FileOperation.MULTI_COPY, entry, sCallBack).show();
						break;
					}
					new FileBrowserDialog(this, FileOperation.COPY, entry, sCallBack).show();
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 5:
				try {
					if (len == 8) {
						new ApkOperationTask(ApkModifier.this, FileOperation.UNCOMPRESS, entry.path, currentDir.toString()).start();
					} else if (len == 7) {
						new ApkOperationTask(ApkModifier.this, FileOperation.DECOMPILE_DEX, entry.path).start();
					} else {
						// Any other size falls through to opening the file directly.
						FileUtils.openFile(entry.file, ApkModifier.this);
					}
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 6:
				try {
					if (len == 8) {
						new FileBrowserDialog(this, FileOperation.UNCOMPRESS_T, entry, sCallBack).show();
					} else if (len == 7) {
						FileUtils.openFile(entry.file, ApkModifier.this);
					} else {
						// Reached with the full APK menu, where index 6 is the sign action.
						showSignDialog(entry.file);
					}
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 7:
				try {
					if (len == 8) {
						FileUtils.openFile(entry.file, ApkModifier.this);
					} else {
						Intent intent  = new Intent(ApkModifier.this, PermissionManager.class);
						intent.putExtra("apkFile", entry.path);
						startActivityForResult(intent, 11);
					}
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 8:
				try {
					// The aligned copy goes next to the source: /sdcard/app.apk becomes
					// /sdcard/app_aligned.apk, cutting the name at its last dot.
					new ApkOperationTask(ApkModifier.this, FileOperation.ZIPALIGN, entry.path, entry.file.getParent() + "/" + entry.name.substring(0, entry.name.lastIndexOf(".")) + "_aligned.apk").start();
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 9:
                try {
                    showCloneDialog(entry);
                } catch (Exception e) {
                    showMessage(ApkModifier.this, e.toString()).show();
                }
				break;
			case 10:
                try {
                    // Operates on the APK in place; no output path is passed.
                    new ApkOperationTask(ApkModifier.this, FileOperation.CONFUSE, entry.path).start();
                } catch (Exception e) {
                    showMessage(ApkModifier.this, e.toString()).show();
                }
				break;
			case 11:
				try {
					showApkInfoDialog(entry);
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 12:
                try {
                    new ApkOperationTask(ApkModifier.this, FileOperation.DECOMPILE_DEX, entry.path).start();
                } catch (Exception e) {
                    showMessage(ApkModifier.this, e.toString()).show();
                }
				break;
			case 13:
				try {
					// Extracts into the directory being shown.
					new ApkOperationTask(ApkModifier.this, FileOperation.UNCOMPRESS, entry.path, currentDir.toString()).start();
				} catch (Exception e) {
					showMessage(ApkModifier.this, e.toString()).show();
				}
				break;
			case 14:
                try {
                    // Lets the user pick a target directory through the browser dialog before
                    // extracting.
                    new FileBrowserDialog(this, FileOperation.UNCOMPRESS_T, entry, sCallBack).show();
                } catch (Exception e) {
                    showMessage(ApkModifier.this, e.toString()).show();
                }
				break;
			case 15:
                try {
                    FileUtils.openFile(entry.file, this);
                } catch (Exception e) {
                    showMessage(ApkModifier.this, e.toString()).show();
                }
				break;
			default:
				break;
		}
	}

	@Override
	protected void showClickMenu(FileEntry entry, int index) {
		showClickMenu((LocalFileEntry) entry, index);
	}

	@SuppressLint("InflateParams")
	public void showSignDialog(final File to) {
		LayoutInflater inflater = LayoutInflater.from(ApkModifier.this);
		final View layout = inflater.inflate(R.layout.y58, null);
		final Spinner algorithmSpinner = (Spinner) layout.findViewById(R.id.u89);
		final Spinner keySpinner = (Spinner) layout.findViewById(R.id.l211);

		// Key names are loaded from KeyManager each time the dialog opens, while the algorithm
		// spinner keeps its layout entries.
		final ArrayAdapter keyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, KeyManager.getKeyNames());
		keyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		keySpinner.setAdapter(keyAdapter);
		// The sign listener reads the chosen key and algorithm on confirm, and the negative button
		// opens the key manager instead of cancelling.
		new AlertDialog.Builder(this).setView(layout).setTitle(R.string.q193).setPositiveButton(R.string.q193, new SignDialogListener(ApkModifier.this, to, keySpinner, algorithmSpinner)).setNegativeButton(R.string.c491, new OpenKeyManagerListener(ApkModifier.this)).create().show();
	}
}
