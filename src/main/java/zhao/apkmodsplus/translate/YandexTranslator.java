/*
 * Translates one text by calling the configured endpoint with the key, the encoded text and a
 * language pair. It then joins every string of the answer's "text" array.
 */
package zhao.apkmodsplus.translate;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhao.apkmodsplus.Utils.AppPrefs;

/**
 * Yandex Translate API v1.5 with the key of the settings; a wrong key ends in HTTP 401, thrown as an IOException.
 */
public class YandexTranslator extends Translator
{

	/**
	 * With "auto" as fromLang, only the target language is sent.
	 */
	private String fromLang = "auto";
	private String toLang = "auto";
	private Context context;

	public YandexTranslator(Context context, String fromLang, String toLang)
	{
		this.fromLang = fromLang;
		this.toLang = toLang;
		this.context = context;
	}

	@Override
	public String translate(String source) throws IOException, JSONException
	{
		// Example: from "en" to "ru" gives "en-ru", and from "auto" to "ru" gives just "ru".
		String lang = fromLang.equals("auto") ? toLang : fromLang + "-" + toLang;
		String u = AppPrefs.getYandexApiUrl(context) + "?key=" + URLEncoder.encode(AppPrefs.getYandexApiKey(context), "UTF-8")
				+ "&text=" + URLEncoder.encode(source, "UTF-8") + "&lang=" + lang;
		// A missing "text" array throws JSONException, and several entries are concatenated
		// without a separator.
		JSONArray texts = new JSONObject(get(u)).getJSONArray("text");
		String translatedText = "";
		for (int i = 0; i < texts.length(); i++)
			translatedText += texts.getString(i);
		return translatedText;
	}

}
