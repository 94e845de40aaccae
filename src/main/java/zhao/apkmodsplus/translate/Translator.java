/*
 * The base of the translation engines: each subclass turns one text into its translation, and the
 * web-based ones fetch their answer with get.
 */
package zhao.apkmodsplus.translate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import zhao.apkmodsplus.Utils.FileUtils;

/**
 * One translation engine: gives the translation of one text, or "" when it has none.
 */
public abstract class Translator {
	/**
	 * "" means no translation, and callers then leave the row unchanged.
	 */
	public abstract String translate(String source) throws IOException, NoSuchAlgorithmException, JSONException;

	/** The body of a GET of url, as UTF-8 text; an HTTP error is thrown as an IOException. */
	static String get(String url) throws IOException {
		// try-with-resources closes the stream even when reading fails. URL.openStream throws
		// IOException on an HTTP error status.
		try (InputStream in = new URL(url).openStream()) {
			return new String(FileUtils.readAllBytes(in), "UTF-8");
		}
	}
}
