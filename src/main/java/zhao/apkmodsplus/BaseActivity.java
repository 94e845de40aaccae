/*
 * Abstract base for the file-list screens. `onCreate` checks the native library, applies the
 * chosen theme, requests missing runtime permissions, inflates a layout and calls `init` to bind
 * the list and buttons. Selection lives in `isChecked`, indexed by adapter position, with
 * `selectedCount` and `selectMode` recomputed from it. The `..` entry is excluded from
 * multi-selection and from context menus. Subclasses supply `refresh`, `createClickMenu` and
 * `showClickMenu`, and password prompts from zip work reach `AskPassword` through `passCallBack`.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.NativeUtils;
import zhao.apkmodsplus.Utils.PasswordCallback;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.adapter.FileAdapter;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected ListView listView;
	protected FileAdapter mAdapter;
	protected LinearLayout main_view;
	protected LinearLayout progress_view;
	protected ImageView fab_add;
	/**
	 * One bit per adapter position; a set bit means that row is checked.
	 */
	protected BitSet isChecked;
	/**
	 * A single list reused by every `getMultipleCheckedItem` call, so a result held by a caller is
	 * overwritten by the next call.
	 */
	protected List file_checked;

	public TextView title;
	protected int selectedCount;
	protected boolean selectMode;
	/**
	 * `theme_flag` is true when the old theme is in use or the theme name lacks `material`. It is
	 * static, so all instances share the latest value.
	 */
	protected static boolean theme_flag;
	protected static boolean theme_old;
protected PasswordCallback passCallBack = new MainLooperPasswordCallback(this);
	protected CheckedStateCallback ckCallBack = new CheckedStateListener(this);

	private static final int MY_PERMISSIONS_REQUEST = 1;
	/**
	 * If the native library cannot be loaded, the error text is shown in a dialog that has
	 * `ExitOnDismissListener` attached to its dismissal.
	 */
	private void checkNativeLib() {
		try
		{
			NativeUtils.cs(this);
			if (1 != 1) {
				System.exit(-1);
			}
		}catch(UnsatisfiedLinkError e)
		{
			Dialog dialog = BaseActivity.showMessage(this, e.toString());
			dialog.setOnDismissListener(new ExitOnDismissListener(this));	
			dialog.show();
		}
     }
	 
	@TargetApi(23)
	private void handlePermissions(String... perms) {
		// Collects only the permissions not yet granted, and issues the request only if at least
		// one is missing.
		List<String> mPermissionList = new ArrayList<>();
		for(String perm: perms)
		{
			if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(perm);
			}
		}
		if (mPermissionList.size() != 0) {
			requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]),MY_PERMISSIONS_REQUEST);
		}		
	
	}

	/**
	 * 显示带一条消息和一个按钮的对话框
	 * 
	 * @param msg
	 *            消息内容
	 * @param title
	 *            对话框标题
	 * @return 创建的对话框
	 */
	@SuppressLint("InflateParams")
	@TargetApi(11)
	public static Dialog showMessage(Context ctx, String msg, String... title) {

		// With no `title` argument a default string resource is used; otherwise only the first
		// extra argument is used.
		return new AlertDialog.Builder(ctx)
				.setTitle(title.length == 0 ? ctx.getText(R.string.z319) : title[0])
				.setMessage(msg).setNegativeButton(R.string.p318, null).create();
	}

	/**
	 * 在 UI 线程弹出提示输入密码的对话框
	 * 使用synchronized关键字来保证同步。
	 * @param thread
	 *            阻塞的 Thread 对象
	 * @param manager
	 *            ZipManager 对象
	 */
	protected synchronized void AskPassword(Thread thread, ZipManager manager) {

		// The dialog is built and shown on the calling thread, so this must run on the UI thread,
		// as `AskPasswordTask` arranges. `synchronized` locks on the activity.
		EditText et = new EditText(this);
		et.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et.setHint(R.string.m313);

		// The button listeners receive different state: `PasswordOkListener` gets the field,
		// thread and manager, while `PasswordCancelListener` gets only the thread.
		new AlertDialog.Builder(this).setView(et).setTitle(R.string.a314)
				.setNegativeButton(R.string.p318, new PasswordOkListener(this, et,thread, manager))
				.setPositiveButton(R.string.h186, new PasswordCancelListener(this, thread))
				.create().show();
	}

	protected abstract void createClickMenu(FileEntry entry,
			ContextMenu menu);

	/**
	 * 获取所有选中的文件
	 */
	public List getMultipleCheckedItem() {

		if (file_checked == null) {
			file_checked = new ArrayList();
		}
		file_checked.clear();
		// `BitSet.size()` is the capacity in bits, a multiple of 64, so the loop may run past the
		// last row. `getEntry` is reached only for set bits.
		for (int i = 0; i < isChecked.size(); i++) {
			if (isChecked.get(i)) {
				FileEntry entry = mAdapter.getEntry(i);
				if(!(entry.name .equals("..")))
				{
					file_checked.add(entry);	
				}
			}
		}

		return file_checked;
	}

	/**
	 * 获取选中的文件(只用于单个文件情况)
	 */
	public FileEntry getSingleCheckedItem() {

		// Returns the entry at the lowest set bit, or `null` when nothing is checked. Unlike the
		// multiple version, it does not skip `..`.
		FileEntry entry = null;
		for (int i = 0; i < isChecked.size(); i++) {
			if (isChecked.get(i)) {
				entry = mAdapter.getEntry(i);
				break;
			}
		}
		return entry;
	}

	protected void init(Object... args) {

		listView = (ListView) findViewById(R.id.z261);
		title = (TextView) findViewById(R.id.v260);
		main_view=(LinearLayout) findViewById(R.id.f259);
		progress_view =(LinearLayout) findViewById(R.id.z258);
		
		// The add button is bound only when `theme_flag` is false, so `fab_add` stays null
		// otherwise.
		if (!theme_flag) {
			// 添加文件按钮
			fab_add = (ImageButton) findViewById(R.id.x262);
			fab_add.setOnClickListener(this);
			fab_add.setVisibility(View.VISIBLE);
			fab_add.setAnimation(AnimationUtils.loadAnimation(this,R.anim.k77));
			
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;

		FileEntry entry = mAdapter.getEntry(position);
		showClickMenu(entry, item.getItemId());

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before `super.onCreate` and `setContentView`, so the inflated
		// layout picks it up.
		checkNativeLib();
		//加载对应的主题
		theme_old = AppPrefs.getTheme(this).equals("theme_old");
		if (theme_old) {
			MainSettings.setTheme(this,true);
		} else {
			MainSettings.setTheme(this,false);
		}
		// Below API 21 the old theme is forced, which in turn forces `theme_flag` true.
		theme_old = theme_old || (android.os.Build.VERSION.SDK_INT < 21);
		theme_flag = (theme_old || !AppPrefs.getTheme(this).contains("material"));
		if (android.os.Build.VERSION.SDK_INT >= 23) {
				handlePermissions(     android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.READ_PHONE_STATE,
						android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_COARSE_LOCATION,
						android.Manifest.permission.READ_LOGS,
						android.Manifest.permission.INTERNET,
						android.Manifest.permission.GET_TASKS,
						android.Manifest.permission.ACCESS_WIFI_STATE,
						android.Manifest.permission.ACCESS_NETWORK_STATE);
		}
		super.onCreate(savedInstanceState);
		setContentView(theme_old || theme_flag ? R.layout.d68 : R.layout.h67);
		// The `Path` extra from the launching intent goes to `init`.
		init(getIntent().getStringExtra("Path"));
		registerForContextMenu(listView);
		listView.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// No context menu is created for `..`, nor, while in select mode, for rows that are not
		// checked.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		FileEntry entry = mAdapter.getEntry(position);
		if (!entry.name.equals(".."))
			if (!selectMode || isChecked.get(position))
				createClickMenu(entry, menu);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When `theme_flag` is false the hardware menu key is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU &&!theme_flag ) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当系统内存严重不足时，我们需要优化程序以保证系统稳定
	 */
	@Override
	public void onLowMemory() {

		super.onLowMemory();
		mAdapter.onLowMemory();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The add item is hidden when theme_flag is false; the menu is shown either way.
		if (!theme_flag) {
			menu.findItem(R.id.q290).setVisible(false);
			return true;
		}
		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * 刷新文件列表
	 * 
	 * @param updateNavi
	 *            是否更新导航条
	 */
	protected abstract void refresh(boolean updateNavi);

	/**
	 * Checks every row except `..`. `updateSeletedCount` recounts from the bits on each step, so
	 * the final count and `selectMode` come from that recount.
	 */
	public void selectedAll() {

		selectedCount = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (!(mAdapter.getEntry(i).name.equals("..")))
			{
				isChecked.set(i, true);
				selectedCount += 1;
				updateSeletedCount();
				mAdapter.notifyDataSetInvalidated();
			}
		}
	}

	protected abstract void showClickMenu(FileEntry entry,
			int itemId);

	public void unSelectedAll() {

		// Clears bits only up to the adapter's count. The recount then gives `0`, which turns
		// `selectMode` off.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			isChecked.set(i, false);
		}
		selectedCount = 0;
		updateSeletedCount();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新已选中的文件数量
	 */
	@SuppressLint("NewApi")
	public void updateSeletedCount() {

		// Counts the set bits over the adapter's rows. `selectMode` is on exactly when the count
		// is above zero; for example, 3 checked rows give `selectedCount=3` and `selectMode=true`.
		selectedCount = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (isChecked.get(i)) {
				selectedCount += 1;
			}

		}
		if (selectedCount == 0) {
			selectMode = false;
		} else {
			selectMode = true;
		}
	}

}
