/*
 * Answers in the endpoint's nested array form, but the text comes from translation(tl, q), not a
 * real translation.
 */
package com.google.translate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import standin.ApiStandIn;

/**
 * Stand-in for Google's keyless translate endpoint (translate.googleapis.com/translate_a/single?client=gtx) on
 * 127.0.0.1. It needs no key and answers in the endpoint's JSON form, [[["translated","original",null,null,1]],null,"sl"].
 * It does no real translation: the text is "tl:" followed by q reversed.
 */
public class GoogleTranslateServer extends ApiStandIn {
	public GoogleTranslateServer() {
		super("/translate_a/single", "application/json;charset=utf-8");
	}

	@Override
	protected int answer(Map<String, String> p, StringBuilder body) throws Exception {
		String q = p.get("q"), tl = p.get("tl");
		if (q == null || tl == null || !"gtx".equals(p.get("client"))) {
			return 400;
		}
		JSONArray segment = new JSONArray().put(translation(tl, q)).put(q).put(JSONObject.NULL).put(JSONObject.NULL).put(1);
		body.append(new JSONArray().put(new JSONArray().put(segment)).put(JSONObject.NULL).put(p.get("sl")));
		return 200;
	}
}
