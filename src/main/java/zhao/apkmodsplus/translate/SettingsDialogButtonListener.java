/*
 * Handles the translate dialog's OK button by building the chosen engine, collecting the rows to
 * translate, and starting itself on a worker thread behind a progress dialog. The same object then
 * serves that progress dialog's Cancel button. The worker reads and writes the dialog's lists
 * directly. It posts the dismissal, the editor refresh and any error back to the UI thread.
 * Spinner positions index the code tables directly, so the spinner lists must keep the tables'
 * order.
 */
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
	// Google's codes in R.array.q92's order; Bing and Yandex differ only in Chinese
	private static final String[] GOOGLE_LANGS = { "auto", "af", "ar", "bg", "ca", "zh-CN", "zh-TW", "hr", "cs", "da", "nl", "en",
			"et", "fi", "fr", "de", "el", "hu", "it", "ja", "ko", "pl", "hi", "id", "lv", "pt", "ro", "ru", "sl", "sr", "es", "sv",
			"th", "tr", "uk", "vi" };
	/**
	 * Both tables are cloned, so the Chinese edits below leave GOOGLE_LANGS unchanged.
	 */
	private static final String[] BING_LANGS = GOOGLE_LANGS.clone(), YANDEX_LANGS = GOOGLE_LANGS.clone();
	static {
		// Positions 5 and 6 hold Google's zh-CN and zh-TW.
		BING_LANGS[5] = "zh-CHS";
		BING_LANGS[6] = "zh-CHT";
		YANDEX_LANGS[5] = YANDEX_LANGS[6] = "zh";
	}

	final TranslateSettingsDialog dialog;
	private Translator translator;
	private List<Integer> rows;
	private ProgressDialog progress;

	SettingsDialogButtonListener(TranslateSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		// Cancel on the progress dialog also comes through here, and it only stops the running
		// loop.
		if (di == progress) {
			dialog.disable();
			return;
		}
		Context context = dialog.context;
		int engine = dialog.engineSpinner.getSelectedItemPosition();
		int from = dialog.sourceLangSpinner.getSelectedItemPosition(), to = dialog.targetLangSpinner.getSelectedItemPosition();
		// The engine choice is saved before its availability is checked, so an unavailable engine
		// is still remembered.
		AppPrefs.setTranslator(context, ENGINES[engine]);
		if (engine == 0) {
			translator = new GoogleTranslator(context, GOOGLE_LANGS[from], GOOGLE_LANGS[to]);
		} else if (engine == 1) {
			translator = new BaiduTranslator(context, BAIDU_LANGS[from], BAIDU_LANGS[to]);
		} else if (engine == 2) {
			translator = new BingTranslator(context, BING_LANGS[from], BING_LANGS[to]);
		} else if (engine == 3) {
			translator = new YandexTranslator(context, YANDEX_LANGS[from], YANDEX_LANGS[to]);
		} else if (engine == 4 && dialog.dictSpinner.getSelectedItemPosition() >= 0) {
			translator = new DictTranslator(((FileEntry) dialog.dictList.get(dialog.dictSpinner.getSelectedItemPosition())).path);
		} else {
			BaseActivity.showMessage(context, context.getString(R.string.translate_not_available, ENGINES[engine])).show();
			return;
		}
		// One row from the row menu; otherwise the selected rows, or all of them
		rows = new ArrayList<Integer>();
		// hasFlag() decides between taking every row and taking only rows whose flag is true.
		// dialog.position is the single row chosen from the row menu.
		for (int i = 0; i < dialog.sourceList.size(); i++)
			if (dialog.showOptions ? !dialog.hasFlag() || dialog.flags.get(i) : i == dialog.position)
				rows.add(i);
		progress = new ProgressDialog(context);
		progress.setMessage(context.getString(R.string.l76));
		// The dialog is not cancelable, so the back key cannot dismiss it and only the Cancel
		// button stops the run.
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.h186), this);
		progress.show();
		// The engines do network and database work, so they run off the UI thread.
		new Thread(this).start();
	}

	@Override
	public void run() {
		String error = null;
		boolean skipPlain = dialog.skipPlainCheckBox.isChecked();
		try {
			for (int i : rows) {
				// This is checked once per row, so a request already under way still finishes.
				if (!dialog.active)
					break;
				String text = (String) dialog.sourceList.get(i);
				// edited rows are kept unless the first option asks to translate them again
				if (dialog.showOptions && !dialog.redo && !dialog.targetList.get(i).equals(""))
					continue;
				// (?s) lets the dot cross newlines. "12:30" or "%d%%" has no letter and is
				// skipped, while "a\n1" is translated.
				if (skipPlain && !text.matches("(?s).*\\p{L}.*"))
					continue;
				String result = translator.translate(text);
				// An empty answer leaves the row as it was.
				if (!result.equals(""))
					dialog.targetList.set(i, result);
			}
		} catch (Exception e) {
			// The first failure ends the run, and rows translated before it keep their results.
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
