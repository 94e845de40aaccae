/*
 * Checks parameters, appid and sign the way the Baidu translate API does, but here dst comes from
 * translation(to, q) rather than a real translation.
 */
package com.baidu.fanyi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import standin.ApiStandIn;

/**
 * Stand-in for Baidu's translate API (api.fanyi.baidu.com/api/trans/vip/translate) on 127.0.0.1.
 * It checks appid, salt and sign = md5(appid + q + salt + key) as the API does and answers in the
 * API's JSON form. It does no real translation: dst is "to:" followed by q reversed.
 */
public class TranslateApiServer extends ApiStandIn {
	private final String appId;
	private final String key;

	public TranslateApiServer(String appId, String key) {
		super("/api/trans/vip/translate", "application/json;charset=utf-8");
		this.appId = appId;
		this.key = key;
	}

	@Override
	protected int answer(Map<String, String> p, StringBuilder body) throws Exception {
		JSONObject answer = new JSONObject();
		String q = p.get("q"), salt = p.get("salt");
		if (q == null || q.isEmpty() || p.get("from") == null || p.get("to") == null || salt == null) {
			answer.put("error_code", "54000").put("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
		} else if (!appId.equals(p.get("appid"))) {
			answer.put("error_code", "52003").put("error_msg", "UNAUTHORIZED USER");
		} else if (!md5(appId + q + salt + key).equals(p.get("sign"))) {
			answer.put("error_code", "54001").put("error_msg", "Invalid Sign");
		} else {
			answer.put("from", p.get("from")).put("to", p.get("to")).put("trans_result",
					new JSONArray().put(new JSONObject().put("src", q).put("dst", translation(p.get("to"), q))));
		}
		body.append(answer);
		return 200;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
