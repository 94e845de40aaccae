package zhao.apkmodsplus.translate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * One translation engine: gives the translation of one text, or "" when it has none.
 */
public abstract class Translator {
	public abstract String translate(String source) throws IOException, NoSuchAlgorithmException, JSONException;
}
