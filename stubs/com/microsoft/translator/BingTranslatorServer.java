package com.microsoft.translator;

import java.util.Map;

import standin.ApiStandIn;

/**
 * Stand-in for Microsoft Translator V2 (api.microsofttranslator.com/V2/Http.svc/Translate) on 127.0.0.1. It
 * checks appId against the one it was started with (else HTTP 400, as the service answers a wrong app id) and
 * answers in the service's XML form. It does no real translation: the text is "to:" followed by text reversed.
 */
public class BingTranslatorServer extends ApiStandIn {
	private final String appId;

	public BingTranslatorServer(String appId) {
		super("/V2/Http.svc/Translate", "application/xml;charset=utf-8");
		this.appId = appId;
	}

	@Override
	protected int answer(Map<String, String> p, StringBuilder body) {
		String text = p.get("text"), to = p.get("to");
		if (!appId.equals(p.get("appId"))) {
			body.append("<html><body><h1>Argument Exception</h1><p>Parameter: appId</p><p>Message: Invalid appId</p></body></html>");
			return 400;
		}
		if (text == null || to == null) {
			return 400;
		}
		String escaped = translation(to, text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		body.append("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">").append(escaped).append("</string>");
		return 200;
	}
}
