/*
 * Lists the permissions an APK requests, lets the user uncheck some, and builds a rewritten
 * AndroidManifest.xml in which unchecked names are replaced. loadPermissions fills permItems from
 * the package's requested permissions with descriptions from the permission.txt asset, and
 * onCreate gives that list to an ItemAdapter with all rows selected. Checkbox changes arrive
 * through onCheckedChanged; leaving after a change opens a confirmation dialog. writeManifest
 * stores the new manifest bytes in ApkModifier.back_data rather than in a file.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.PermissionItem;
import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;
import zhao.apkmodsplus.adapter.FileAdapter;
import zhao.apkmodsplus.adapter.ItemAdapter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class PermissionManager extends ListActivity implements CheckedStateCallback
{
	//权限列表
	private List permItems;
	String apkFile;
	private FileAdapter adapter;
	/**
	 * Set once any row is unchecked and never cleared here, so rechecking every row still asks for
	 * confirmation on back.
	 */
	private boolean isChanged;

	private BitSet isChecked;

	public PermissionManager()
	{
		super();
		this.permItems = new ArrayList();
	}

	final void writeManifest() throws IOException
	{
		lib.zip.io.ZipReader oZipFile = new lib.zip.io.ZipReader(this.apkFile, "UTF-8");
		try
		{
			//构造AXML
			AxmlEditor axml = AxmlEditor.parse(oZipFile.getInputStream(oZipFile.getEntry("AndroidManifest.xml")));
			//获取权限列表
			ArrayList strings = new ArrayList();
			ArrayList newList = new ArrayList();
			axml.readStrings(strings);
			//开始权限列表复制
			for (Object item : strings)
			{
				newList.add(item);
			}
			// permItems, the adapter and the isChecked bits share indexes. Each unchecked entry gets a
			// distinct name, "android.permission.x" plus its index in requestedPermissions.
			for (int i = 0; i < adapter.getCount(); i++)
			{
				final PermissionItem curItem = (PermissionItem)this.permItems.get(i);
				final String permName = curItem.name;
				// Only the first occurrence of the trimmed name is replaced, and permissions not
				// found in the pool are left alone.
				final int index = strings.indexOf(permName.trim());
				if (index == -1)
				{
					continue;
				}
				if (isChecked.get(i))
				{
					newList.set(index, permName);
				}
				else
				{
					// Example: an unchecked permission at requestedPermissions index 3 becomes
					// "android.permission.x3", which loadPermissions later hides because it
					// matches the placeholder for index 3.
					newList.set(index, "android.permission.x" + curItem.position);
				}
			}

			//打开输出的字节数组
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			axml.replaceStrings(strings, newList, baos);
			baos.close();
			ApkModifier.back_data=baos.toByteArray();
		}
		finally
		{
			oZipFile.close();
		}

	}

	private void loadPermissions(String apkFile) throws IOException
	{
		// Each line of permission.txt must be a name, a space, then the description; the
		// description keeps the leading space because the substring starts at that space.
		InputStreamReader isr = new InputStreamReader(this.getResources().getAssets().open("permission.txt"), "UTF-8");
		Map map = new HashMap();
		BufferedReader oBufferedReader = new BufferedReader(isr);
		String line = null;
		while (true)
		{

			line = oBufferedReader.readLine();
			if (line == null)
			{
				break;
			}
			else
			{
				String name = line.substring(0, line.indexOf(" "));
				String desci = line.substring(line.indexOf(" "), line.length());
				map.put(name, desci);
			}

		}
		oBufferedReader.close();
		try
		{
			PackageManager mPackageManager = this.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageArchiveInfo(apkFile, PackageManager.GET_PERMISSIONS);
			String[] permissions = mPackageInfo.requestedPermissions;
			if (permissions != null)
			{
				for (int i = 0; i < permissions.length; i++)
				{
					String p = permissions[i];
					String description = " ";
					if (map.containsKey(p))
					{
						description = (String)map.get(p);
					}
					// A permission equal to the placeholder for its own index, such as
					// "android.permission.x2" at index 2, was already removed and is not listed;
					// position keeps the original index so later placeholders match.
					if (!p.equals("android.permission.x" + i))
					{
						PermissionItem oPermissionItem = new PermissionItem();
						oPermissionItem.name = p;
						oPermissionItem.description = description;
						oPermissionItem.position = i;
						permItems.add(oPermissionItem);
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseActivity.showMessage(this, e.toString()).show();
		}
	}

	private boolean hasUncheckedPermission()
	{
		boolean uncheckedExist = false;
		for (int i = 0; i < permItems.size(); i++)
		{
			if (!isChecked.get(i))
			{
				uncheckedExist = true;
				break;
			}
		}
		return uncheckedExist;
	}

	private void confirmSave()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder
				.setTitle(R.string.z319)
				.setMessage(R.string.d339)
				.setPositiveButton(R.string.p318, new PermissionSaveListener(this))
				.setNegativeButton(R.string.h186, new PermissionCancelListener(this))
				.create();
		dialog.show();
	}

	@Override
	public void onCheckedChanged(BitSet checkedItems)
	{
		isChecked = checkedItems;
		if (hasUncheckedPermission())
			isChanged = true;
	}

	@SuppressLint("InflateParams") @Override
	public void onBackPressed()
	{
		if (isChanged)
			confirmSave();
		else
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//设置Theme
		if (AppPrefs.getTheme(this).equals("theme_old"))
			MainSettings.setTheme(this, true);
		else
			MainSettings.setTheme(this, false);
		super.onCreate(savedInstanceState);
		setTitle(R.string.r192);
		//装载APK文件名
		Intent intent = getIntent();
		apkFile = intent.getStringExtra("apkFile");
		try
		{
			// An IOException from the asset only logs a stack trace; the screen still opens with
			// whatever rows were loaded.
			loadPermissions(apkFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		adapter = new ItemAdapter(getListView(), this, this);
		adapter.setEntries(permItems);
		adapter.selectAll();

		//设置列表adapter
		setListAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.permission_manager, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Select all / none toggle each row that differs, so onCheckedChanged sees the change.
		boolean none = item.getItemId() == R.id.archive_select_none;
		for (int i = 0; i < adapter.getCount(); i++)
			if ((isChecked == null || isChecked.get(i)) == none)
				adapter.toggleSelection(i);
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		adapter.toggleSelection(position);
	}
}
