/*
 * Holds a user's account fields, filled from a JSON string or left at defaults.
 */
package com.lorletec.gamepad.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class U {
	public String accessToken;
	public String uuid;
	public String nickName;
	public int dwbMoney;
	public int redPacketMoney;
	public String hasGainedDwbMoney;
	public String avatar;

	/**
	 * Missing keys become empty strings or 0 through the opt calls, so only malformed JSON throws;
	 * avatar is never filled here.
	 */
	public U(String json) throws JSONException {
		JSONObject mJson = new JSONObject(json);
		uuid = mJson.optString("uuid");
		nickName = mJson.optString("nickName");
		accessToken = mJson.optString("accessToken");
		dwbMoney=mJson.optInt("dwbMoney");
		redPacketMoney=mJson.optInt("redPacketMoney");
		hasGainedDwbMoney=mJson.optString("hasGainedDwbMoney");
	}
	public U(){}
}
