/*
 * Translates one text by building a GET URL from the configured endpoint, app id and language
 * codes. It fetches the URL through Translator.get and reads the text of the XML answer's root
 * element.
 */
package zhao.apkmodsplus.translate;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import zhao.apkmodsplus.Utils.AppPrefs;

/**
 * Microsoft Translator V2 with the app id of the settings; the answer is one &lt;string&gt; element. A wrong app id
 * ends in HTTP 400, thrown as an IOException.
 */
public class BingTranslator extends Translator
{

	/**
	 * The constructor sets both codes, and "auto" for fromLang means no source language is sent.
	 */
	private String fromLang = "auto";
	private String toLang = "auto";
	private Context context;

	public BingTranslator(Context context, String fromLang, String toLang)
	{
		this.fromLang = fromLang;
		this.toLang = toLang;
		this.context = context;
	}

	@Override
	public String translate(String source) throws IOException
	{
		// The app id and text are URL-encoded, but the language codes are inserted unencoded.
		String u = AppPrefs.getBingApiUrl(context) + "?appId=" + URLEncoder.encode(AppPrefs.getBingApiId(context), "UTF-8")
				+ "&text=" + URLEncoder.encode(source, "UTF-8") + (fromLang.equals("auto") ? "" : "&from=" + fromLang) + "&to=" + toLang;
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(get(u)));
			// nextTag moves to the root element and nextText returns its text. A root that holds
			// child elements makes nextText throw.
			parser.nextTag();
			return parser.nextText();
		}
		catch (XmlPullParserException e)
		{
			// Parse errors are rethrown as IOException, so callers handle network and format
			// failures alike.
			throw new IOException(e);
		}
	}

}
