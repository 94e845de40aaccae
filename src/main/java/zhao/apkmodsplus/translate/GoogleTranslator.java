/*
 * Translates one text by calling the configured endpoint with the language codes and the encoded
 * text. It then joins the translated part of every segment in the JSON answer.
 */
package zhao.apkmodsplus.translate;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

import zhao.apkmodsplus.Utils.AppPrefs;

/**
 * Google's keyless translate endpoint: the answer's first element lists the segments, each [translated, original, ...].
 */
public class GoogleTranslator extends Translator
{

	private String fromLang = "auto";
	private String toLang = "auto";
	private Context context;

	public GoogleTranslator(Context context, String fromLang, String toLang)
	{
		this.fromLang = fromLang;
		this.toLang = toLang;
		this.context = context;
	}

	@Override
	public String translate(String source) throws IOException, JSONException
	{
		// Only the text is URL-encoded, and an "auto" source is passed on as it is.
		String u = AppPrefs.getGoogleApiUrl(context) + "?client=gtx&sl=" + fromLang + "&tl=" + toLang + "&dt=t&q=" + URLEncoder.encode(source, "UTF-8");
		// Example: an answer starting [[["Hallo ","Hello "],["Welt","World"]]] yields "Hallo
		// Welt", and an empty first array yields "".
		JSONArray segments = new JSONArray(get(u)).getJSONArray(0);
		String translatedText = "";
		for (int i = 0; i < segments.length(); i++)
			translatedText += segments.getJSONArray(i).getString(0);
		return translatedText;
	}

}
