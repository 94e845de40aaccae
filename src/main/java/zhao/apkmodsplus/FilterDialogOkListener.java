package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class FilterDialogOkListener implements DialogInterface.OnClickListener
{
	final StringPool browser;
	private final EditText filterInput;
	private final CheckBox searchByIdBox;
	
	FilterDialogOkListener(StringPool activity,EditText filterInput,CheckBox searchByIdBox)
	{
		this.browser=activity;
		this.filterInput=filterInput;
		this.searchByIdBox=searchByIdBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String query=filterInput.getText().toString();
		// Same first step as the search dialog, then filters the list instead of moving to a
		// match; the search-by-id box state is passed along.
		browser.saveSearchOptions(query,searchByIdBox);
		browser.stringFilter(query,searchByIdBox.isChecked());
	}
}
