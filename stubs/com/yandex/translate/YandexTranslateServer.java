package com.yandex.translate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import standin.ApiStandIn;

/**
 * Stand-in for Yandex Translate API v1.5 (translate.yandex.net/api/v1.5/tr.json/translate) on 127.0.0.1. It
 * checks key against the one it was started with (else HTTP 401 and the service's error JSON) and answers in the
 * service's JSON form. It does no real translation: the text is the target code, ":" and text reversed.
 */
public class YandexTranslateServer extends ApiStandIn {
	private final String key;

	public YandexTranslateServer(String key) {
		super("/api/v1.5/tr.json/translate", "application/json;charset=utf-8");
		this.key = key;
	}

	@Override
	protected int answer(Map<String, String> p, StringBuilder body) throws Exception {
		String text = p.get("text"), lang = p.get("lang");
		if (!key.equals(p.get("key"))) {
			body.append(new JSONObject().put("code", 401).put("message", "API key is invalid"));
			return 401;
		}
		if (text == null || lang == null) {
			body.append(new JSONObject().put("code", 502).put("message", "Invalid parameter: text or lang"));
			return 400;
		}
		// Echoes lang as given; for a lone target such as "ru", the service reports the detected
		// pair, such as "en-ru".
		String to = lang.substring(lang.indexOf('-') + 1);
		body.append(new JSONObject().put("code", 200).put("lang", lang).put("text", new JSONArray().put(translation(to, text))));
		return 200;
	}
}
