package zhao.apkmodsplus.translate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import zhao.apkmodsplus.BaseActivity;
import zhao.apkmodsplus.R;
import zhao.apkmodsplus.StringPool;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileEntry;

/**
 * Runs the chosen engine over the rows in the background, writing each translation into targetList,
 * then redraws the editor. Cancel stops the run through disable().
 */
class SettingsDialogButtonListener implements DialogInterface.OnClickListener, Runnable {
	// engine spinner order
	private static final String[] ENGINES = { "google", "baidu", "bing", "yandex", "dict" };
	// Baidu's codes for the languages the dialog lists for Baidu, in R.array.q92's order
	private static final String[] BAIDU_LANGS = { "auto", "ara", "bul", "zh", "cht", "cs", "dan", "nl", "en", "est", "fin",
			"fra", "de", "el", "hu", "it", "jp", "kor", "pl", "pt", "rom", "ru", "slo", "spa", "swe", "th", "vie" };

	final TranslateSettingsDialog dialog;
	private Translator translator;
	private List<Integer> rows;
	private ProgressDialog progress;

	SettingsDialogButtonListener(TranslateSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		if (di == progress) {
			dialog.disable();
			return;
		}
		Context context = dialog.context;
		int engine = dialog.engineSpinner.getSelectedItemPosition();
		AppPrefs.setTranslator(context, ENGINES[engine]);
		if (engine == 1) {
			translator = new BaiduTranslator(context, BAIDU_LANGS[dialog.sourceLangSpinner.getSelectedItemPosition()],
					BAIDU_LANGS[dialog.targetLangSpinner.getSelectedItemPosition()]);
		} else if (engine == 4 && dialog.dictSpinner.getSelectedItemPosition() >= 0) {
			translator = new DictTranslator(((FileEntry) dialog.dictList.get(dialog.dictSpinner.getSelectedItemPosition())).path);
		} else {
			BaseActivity.showMessage(context, context.getString(R.string.translate_not_available, ENGINES[engine])).show();
			return;
		}
		// One row from the row menu; otherwise the selected rows, or all of them
		rows = new ArrayList<Integer>();
		for (int i = 0; i < dialog.sourceList.size(); i++)
			if (dialog.showOptions ? !dialog.hasFlag() || dialog.flags.get(i) : i == dialog.position)
				rows.add(i);
		progress = new ProgressDialog(context);
		progress.setMessage(context.getString(R.string.l76));
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.h186), this);
		progress.show();
		new Thread(this).start();
	}

	@Override
	public void run() {
		String error = null;
		boolean skipPlain = dialog.secondCheckBox.isChecked();
		try {
			for (int i : rows) {
				if (!dialog.active)
					break;
				String text = (String) dialog.sourceList.get(i);
				// edited rows are kept unless the first option asks to translate them again
				if (dialog.showOptions && !dialog.checked && !dialog.targetList.get(i).equals(""))
					continue;
				if (skipPlain && !text.matches("(?s).*\\p{L}.*"))
					continue;
				String result = translator.translate(text);
				if (!result.equals(""))
					dialog.targetList.set(i, result);
			}
		} catch (Exception e) {
			error = e.toString();
		}
		final String message = error;
		((Activity) dialog.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				((StringPool) dialog.context).mAdapter.refresh();
				if (message != null)
					BaseActivity.showMessage(dialog.context, message).show();
			}
		});
	}
}
