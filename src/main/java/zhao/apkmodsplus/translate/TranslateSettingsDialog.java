/*
 * Shows a dialog for choosing the translation engine and the source and target languages, or a
 * dictionary, and saves language choices to AppPrefs as they change. show inflates the layout,
 * binds the widgets to fields and selects the engine from the stored translator name. The engine
 * spinner's selection callback then fills either the language spinners or the dictionary spinner,
 * so the widget fields stay null until show has run. The redo checkbox is mirrored in the redo
 * field, and the flags passed in by the caller decide whether the skip option is offered.
 */
package zhao.apkmodsplus.translate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import zhao.apkmodsplus.DictManager;
import zhao.apkmodsplus.R;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileEntry;

public class TranslateSettingsDialog implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
	private LinearLayout apiLayout;
	private LinearLayout dictLayout;
	List dictList;
	Spinner dictSpinner;
	Spinner engineSpinner;
	private CheckBox redoCheckBox;
	CheckBox skipPlainCheckBox;
	Spinner sourceLangSpinner;
	Spinner targetLangSpinner;

	boolean active = true;

	boolean redo = false;

	Context context;

	/**
	 * Caller's bit set; any set bit hides the skip option in show.
	 */
	BitSet flags;

	boolean showOptions = true;

	List sourceList;

	List targetList;

	/**
	 * Index passed to the most recent show call.
	 */
	int position;

	private void populateSpinners(int engine)
	{
		List langs = new ArrayList();
		String[] arr = context.getResources().getStringArray(R.array.q92);
		// For engine 1 the entries at indices 1, 4, 7, 22, 23, 24, 29, 33 and 34 are left out, so
		// every later entry moves to a lower position; other engines use the whole array.
		for (int b = 0; b < arr.length; b++)
			if (((b != 1) && (b != 4) && (b != 7) && (b != 22) && (b != 23) && (b != 24) && (b != 29) && (b != 33) && (b != 34)) || (engine != 1))
				langs.add(arr[b]);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, langs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.sourceLangSpinner.setAdapter(adapter);
		this.targetLangSpinner.setAdapter(adapter);
		// Stored indices are positions in the filtered list. One that is out of range falls back
		// to 0 for the source and 5 for the target; for example, a saved target of 40 on a
		// 35-entry list becomes 5.
		int translateSrc = AppPrefs.getTranslateSrc(context);
		if (translateSrc >= langs.size())
			translateSrc = 0;
		this.sourceLangSpinner.setSelection(translateSrc);
		int translateTar = AppPrefs.getTranslateTar(context);
		if (translateTar >= langs.size())
			translateTar = 5;
		this.targetLangSpinner.setSelection(translateTar);
	}

	/**
	 * True when the bit set is non-null and has at least one set bit, scanning indices below
	 * size().
	 */
	final boolean hasFlag()
	{
		boolean result = false;
		if (this.flags != null)
		{
			for (int i = 0; i < this.flags.size(); ++i)
			{
				if (this.flags.get(i))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public TranslateSettingsDialog(List sourceList, List targetList, boolean showOptions, Context context, BitSet flags)
	{
		this.sourceList = sourceList;
		this.targetList = targetList;
		this.showOptions = showOptions;
		this.flags = flags;
		this.context = context;
	}

	private List buildDictNames()
	{
		// The dictionary list is loaded once and cached for later calls; names keep its order, so
		// spinner positions match dictList indices.
		if (dictList == null)
		{
			dictList = DictManager.ListDicts();
		}

		List items = new ArrayList();
		for (FileEntry item : ((List<FileEntry>) dictList))
		{
			items.add(item.name);
		}

		return items;

	}

	public synchronized void disable()
	{
		active = false;
	}

	@SuppressLint("InflateParams")
	public void show(int position)
	{

		this.position = position;

		final View view = LayoutInflater.from(context).inflate(R.layout.l76, null);

		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setTitle(R.string.l76).setNegativeButton(R.string.l76, new SettingsDialogButtonListener(this)).create();
		dialog.show();
		this.sourceLangSpinner = (Spinner) view.findViewById(R.id.x284);
		this.targetLangSpinner = (Spinner) view.findViewById(R.id.l285);
		this.engineSpinner = (Spinner) view.findViewById(R.id.m282);
		this.redoCheckBox = (CheckBox) view.findViewById(R.id.u288);
		this.skipPlainCheckBox = (CheckBox) view.findViewById(R.id.u289);
		this.dictLayout = (LinearLayout) view.findViewById(R.id.g286);
		this.dictSpinner = (Spinner) view.findViewById(R.id.z287);
		this.apiLayout = (LinearLayout) view.findViewById(R.id.k283);
		this.engineSpinner.setOnItemSelectedListener(this);

		// A stored name other than the five known ones leaves the spinner on its initial
		// selection. The selection reaches onItemSelected, which fills the remaining spinners.
		String translator = AppPrefs.getTranslator(context);
		if (translator.equals("google"))
			engineSpinner.setSelection(0);
		else if (translator.equals("baidu"))
			engineSpinner.setSelection(1);
		else if (translator.equals("bing"))
			engineSpinner.setSelection(2);
		else if (translator.equals("yandex"))
			engineSpinner.setSelection(3);
		else if (translator.equals("dict"))
			engineSpinner.setSelection(4);

		// Both options are hidden when showOptions is false, and the skip option is also hidden
		// whenever any flag is set.
		this.redoCheckBox.setVisibility(this.showOptions ? View.VISIBLE : View.GONE);
		this.skipPlainCheckBox.setVisibility(this.showOptions ? View.VISIBLE : View.GONE);
		
		if (hasFlag())
			this.skipPlainCheckBox.setVisibility(View.GONE);
		this.redoCheckBox.setOnCheckedChangeListener(this);
		this.sourceLangSpinner.setOnItemSelectedListener(this);
		this.targetLangSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		this.redo = isChecked;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{

		switch (parent.getId())
		{
			// Engines 0 to 3 use the language spinners, filtered by engine index, and the API
			// panel; engine 4 shows the dictionary panel with names from buildDictNames.
			case R.id.m282:
				switch (position)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						populateSpinners(position);
						this.dictLayout.setVisibility(View.GONE);
						this.apiLayout.setVisibility(View.VISIBLE);
						return;

					case 4:
						this.dictLayout.setVisibility(View.VISIBLE);
						this.apiLayout.setVisibility(View.GONE);

						List<String> dicts = buildDictNames();
						ArrayAdapter<String> dictAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dicts);
						this.dictSpinner.setAdapter(dictAdapter);
						dictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				}
				break;

			case R.id.x284:
				// The saved value is the position in the current, possibly filtered list, which
				// populateSpinners reads back.
				AppPrefs.setTranslateSrc(context, position);
				break;

			case R.id.l285:
				AppPrefs.setTranslateTar(context, position);
				break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{
	}

}
