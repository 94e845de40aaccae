/*
 * Translates text with an HTTP GET to a configurable Baidu endpoint and returns the joined
 * translations from its JSON reply. translate stores the input in sourceText and clears
 * translatedText. requestTranslation then builds a signed query from stored preferences, reads the
 * whole response and appends each result's dst field to translatedText. Because this state is kept
 * in fields, one instance must not run two translations at once.
 */
package zhao.apkmodsplus.translate;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileUtils;

public class BaiduTranslator extends Translator
{

	private String translatedText = "";
	private String sourceText = null;
	private String fromLang = "auto";
	private String toLang = "auto";
	private Context context;

	public BaiduTranslator(Context context, String fromLang, String toLang)
	{
		this.fromLang = fromLang;
		this.toLang = toLang;
		this.context = context;
	}

	@Override
	public String translate(String source) throws IOException, NoSuchAlgorithmException, JSONException
	{
		sourceText = source;
		translatedText = "";
		requestTranslation();

		return translatedText;
	}

	public void requestTranslation() throws IOException, NoSuchAlgorithmException, JSONException
	{
		String q = URLEncoder.encode(sourceText, "UTF-8");

		//随机数
		String salt = String.valueOf((int) (Math.random() * 100000));

		String appId = AppPrefs.getBaiduApiId(context);

		String appKey = AppPrefs.getBaiduApiKey(context);

		// fall back to built-in credentials when none are configured
		if (appId.trim().equals("") || appKey.trim().equals(""))
		{
			appId = "YOUR_BAIDU_APP_ID";
			appKey = "YOUR_BAIDU_APP_KEY";
		}

		// The signature is the MD5 hex of appId, the raw unencoded source, the salt and appKey,
		// joined in that order.
		String sign = FileUtils.md5Hex((appId + sourceText + salt + appKey).getBytes());

		String u = AppPrefs.getBaiduApiUrl(context) + "?q=" + q + "&from=" + fromLang + "&to=" + toLang + "&appid=" + appId + "&salt=" + salt + "&sign=" + sign;

		URL url = new URL(u);
		URLConnection urlConnection = url.openConnection();
		InputStream inputstream = urlConnection.getInputStream();
		InputStreamReader inputStreamReader = new InputStreamReader(inputstream);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);

			}
		}
		finally
		{
			// The readers are closed even when reading fails, and any exception still propagates
			// to the caller.
			reader.close();
			inputStreamReader.close();
			inputstream.close();
		}

		String json = sb.toString();
		JSONTokener jsonParser = new JSONTokener(json);
		JSONObject result = (JSONObject) jsonParser.nextValue();
		// A reply without a trans_result array makes getJSONArray throw JSONException.
		JSONArray jsonArray = result.getJSONArray("trans_result");

		Log.i("TAG", url.getProtocol() + "://" + url.getHost() + url.getPath());
		Log.i("TAG", result.toString());

		// Each segment's dst is appended with no separator, so segments "a" and "b" give "ab".
		for (int i = 0; i < jsonArray.length(); i++)
		{

			JSONObject jsonObject = jsonArray.getJSONObject(i);
			translatedText += jsonObject.getString("dst");
		}

	}

}
