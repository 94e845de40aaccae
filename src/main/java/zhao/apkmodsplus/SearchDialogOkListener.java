/*
 * Handles the OK button of the string search dialog. It saves the search options, then either
 * starts a new search or moves to the next match, depending on whether the text changed.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class SearchDialogOkListener implements DialogInterface.OnClickListener
{
	final StringPool browser;
	private final EditText searchInput;
	private final CheckBox searchByIdBox;
	
	/**
	 * The query from the previous search, compared against the new text to tell a new search from
	 * "find next".
	 */
	private final String lastQuery;
	
	SearchDialogOkListener(StringPool activity,EditText searchInput,CheckBox searchByIdBox,String lastQuery) {
		
		this.browser=activity;
		this.searchInput=searchInput;
		this.searchByIdBox=searchByIdBox;
		this.lastQuery=lastQuery;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onClick(DialogInterface dialog, int which)
	{
		String query = searchInput.getText().toString();
		// Runs before searchString with the same text and search-by-id box.
		browser.saveSearchOptions(query,searchByIdBox);
		// 如果搜索字符串与上一次不同，则认为是新的搜索请求，否则就是要转入下一个匹配项。
		browser.searchString(query, searchByIdBox.isChecked(), !lastQuery.trim()
				.toLowerCase().equals(query.trim().toLowerCase()));
	}
}
