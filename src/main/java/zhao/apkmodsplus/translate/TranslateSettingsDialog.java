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
	private CheckBox firstCheckBox;
	CheckBox secondCheckBox;
	Spinner sourceLangSpinner;
	Spinner targetLangSpinner;

	boolean active = true;

	boolean checked = false;

	Context context;

	BitSet flags;

	boolean showOptions = true;

	List sourceList;

	List targetList;

	int position;

	private void populateSpinners(int index)
	{
		List localList = new ArrayList();
		String[] arr = context.getResources().getStringArray(R.array.q92);
		for (int b = 0; b < arr.length; b++)
			if (((b != 1) && (b != 4) && (b != 7) && (b != 22) && (b != 23) && (b != 24) && (b != 29) && (b != 33) && (b != 34)) || (index != 1))
				localList.add(arr[b]);
		ArrayAdapter<CharSequence> localArrayAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, localList);
		localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.sourceLangSpinner.setAdapter(localArrayAdapter);
		this.targetLangSpinner.setAdapter(localArrayAdapter);
		int TranslateSrc = AppPrefs.getTranslateSrc(context);
		if (TranslateSrc >= localList.size())
			TranslateSrc = 0;
		this.sourceLangSpinner.setSelection(TranslateSrc);
		int translateTar = AppPrefs.getTranslateTar(context);
		if (translateTar >= localList.size())
			translateTar = 5;
		this.targetLangSpinner.setSelection(translateTar);
	}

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
	public void show2(int _position)
	{

		this.position = _position;

		final View localView = LayoutInflater.from(context).inflate(R.layout.l76, null);

		AlertDialog localAlertDialog = new AlertDialog.Builder(context).setView(localView).setTitle(R.string.l76).setNegativeButton(R.string.l76, new SettingsDialogButtonListener(this)).create();
		localAlertDialog.show();
		this.sourceLangSpinner = (Spinner) localView.findViewById(R.id.x284);
		this.targetLangSpinner = (Spinner) localView.findViewById(R.id.l285);
		this.engineSpinner = (Spinner) localView.findViewById(R.id.m282);
		this.firstCheckBox = (CheckBox) localView.findViewById(R.id.u288);
		this.secondCheckBox = (CheckBox) localView.findViewById(R.id.u289);
		this.dictLayout = (LinearLayout) localView.findViewById(R.id.g286);
		this.dictSpinner = (Spinner) localView.findViewById(R.id.z287);
		this.apiLayout = (LinearLayout) localView.findViewById(R.id.k283);
		this.engineSpinner.setOnItemSelectedListener(this);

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

		this.firstCheckBox.setVisibility(this.showOptions ? View.VISIBLE : View.GONE);
		this.secondCheckBox.setVisibility(this.showOptions ? View.VISIBLE : View.GONE);
		
		if (hasFlag())
			this.secondCheckBox.setVisibility(View.GONE);
		this.firstCheckBox.setOnCheckedChangeListener(this);
		this.sourceLangSpinner.setOnItemSelectedListener(this);
		this.targetLangSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
	{
		this.checked = paramBoolean;
	}

	@Override
	public void onItemSelected(AdapterView _AdapterView, View _view, int _int, long _long)
	{

		switch (_AdapterView.getId())
		{
			case R.id.m282:
				switch (_int)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						populateSpinners(_int);
						this.dictLayout.setVisibility(View.GONE);
						this.apiLayout.setVisibility(View.VISIBLE);
						return;

					case 4:
						this.dictLayout.setVisibility(View.VISIBLE);
						this.apiLayout.setVisibility(View.GONE);

						List<String> dicts = buildDictNames();
						ArrayAdapter<String> localArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dicts);
						this.dictSpinner.setAdapter(localArrayAdapter);
						localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				}
				break;

			case R.id.x284:
				AppPrefs.setTranslateSrc(context, _int);
				break;

			case R.id.l285:
				AppPrefs.setTranslateTar(context, _int);
				break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView _AdapterView)
	{
	}

}
