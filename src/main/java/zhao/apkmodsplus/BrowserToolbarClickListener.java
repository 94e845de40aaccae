/*
 * Dispatches clicks on the string browser's toolbar by view id to actions on the shared
 * `StringPool` activity. These are previous and next page, add or translate, jump, toggling the
 * string filter, and picking a value or key filter from lists built at click time.
 */
package zhao.apkmodsplus;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import zhao.apkmodsplus.translate.TranslateSettingsDialog;

class BrowserToolbarClickListener implements View.OnClickListener
{
	final StringPool browser;
	
	BrowserToolbarClickListener(StringPool b)
	{
		browser=b;
	}
		
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.c275:
			browser.mAdapter.prevPage(browser.viewHolder.nameView);
			break;
		case R.id.o276:
			browser.mAdapter.nextPage(browser.viewHolder.nameView);
			break;
		// Database content gets an add dialog, and read-only content only gets a toast. Otherwise
		// a translation settings dialog opens over the current texts, flags and checked bits.
		case R.id.t277:
			if(browser.type==FileType.DATABASE)
			{
				browser.showAddDialog();
			}
			else if(browser.onlyRead)
			{
				Toast.makeText(browser,R.string.m381,Toast.LENGTH_LONG).show();
			}
			else
			{
				TranslateSettingsDialog tsDialog= new TranslateSettingsDialog(browser.listHolder.texts,browser.listHolder.flags,true,browser,browser.isChecked);
				tsDialog.show(0);
			}
			break;
		case R.id.r278:// 跳转
			browser.showGotoDialog();
			break;
		case R.id.y279:// 字符过滤
			// A non-null tag on `arrowIcon` marks an active filter, so the same button either
			// cancels the filter or opens the search dialog.
			if (browser.viewHolder.arrowIcon.getTag()!=null)
				browser.cancelStringFilter();
			else
				browser.showSearchDialog();
			break;
		case R.id.s280:// 值过滤
			// Items are the current names list, copied to an array at click time.
			new AlertDialog.Builder(browser)
					.setTitle(R.string.f383).setNegativeButton(R.string.h186, null)
					.setItems(browser.listHolder.names.toArray(new String[browser.listHolder.names.size()]),
						new GroupSelectClickListener(this)).create().show();
			break;
		case R.id.j281://键过滤
			// The choices are the current `listHolder.selected` strings, copied into an array when
			// clicked, and a pick goes to `ConfigSelectClickListener`.
			new AlertDialog.Builder(browser)
					.setTitle(R.string.v382).setNegativeButton(R.string.h186, null)
					.setItems(browser.listHolder.selected.toArray(new String[browser.listHolder.selected.size()]),
						new ConfigSelectClickListener(this)).create().show();
			
			break;
		}
		
	}
}
