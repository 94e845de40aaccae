/*
 * An offline engine that loads a dictionary database's word list into memory once. It answers each
 * text with an exact lookup of the whole text.
 */
package zhao.apkmodsplus.translate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The "dict" engine: a text that is a word of the dictionary's Words table gets its explain.
 * Words are stored lowercased, so the lookup ignores case.
 */
class DictTranslator extends Translator {
	private final Map<String, String> words = new HashMap<String, String>();

	/**
	 * The whole Words table is read here and the database closed, so each translate call is only a
	 * map lookup. If two words differ only in case, the later row wins.
	 */
	DictTranslator(String dictPath) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dictPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT word, explain FROM Words", null);
		while (cursor.moveToNext())
			words.put(cursor.getString(0).toLowerCase(), cursor.getString(1));
		cursor.close();
		db.close();
	}

	@Override
	public String translate(String source) {
		// "Hello" and "HELLO" both find the entry stored as "hello". A text that is not one stored
		// word, such as a sentence, gets "", and the caller keeps the row.
		String explain = words.get(source.toLowerCase());
		return explain == null ? "" : explain;
	}
}
