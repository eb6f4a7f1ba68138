/*
 * Parses a JSON object of identity claims into plain public fields. decodeJSON returns null for
 * null input or any parse failure. Absent string claims stay null, and absent exp or iat become 0.
 */
package jp.solvolor.LibBase;

import java.util.TreeSet;

import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoAPIResponse
{
	static public UserInfoAPIResponse decodeJSON(String my_apikeys)
	{
		if (my_apikeys == null)
			return null;

		try
		{
			JSONObject json = new JSONObject(my_apikeys);
			UserInfoAPIResponse ui = new UserInfoAPIResponse();

			ui.email = TextUtil.optString(json, "email", null);
			ui.birthdate = TextUtil.optString(json, "birthdate", null);
			ui.gender = TextUtil.optString(json, "gender", null);
			ui.member_type = TextUtil.optString(json, "https://solvolor.jp/oidc/claims/member_type", null);
			// True only when the claim reads as the text "1"; any other value, or a missing claim,
			// gives false, never null.
			ui.areafree = "1".equals(TextUtil.optString(json, "https://solvolor.jp/oidc/claims/privs/areafree", null));
			{
				JSONArray arr = json.optJSONArray("https://solvolor.jp/oidc/claims/providers");
				if (arr != null)
				{
					int n = arr.length();
					for (int i = 0; i < n; ++i)
					{
						String key = TextUtil.optString(arr, i, null);
						if (key != null)
							ui.providers.add(key);
					}
				}
			}
			ui.paymentMethod = TextUtil.optString(json, "https://solvolor.jp/oidc/claims/payment_method", null);
			ui.contractExpiresAt = TextUtil.optString(json, "https://solvolor.jp/oidc/claims/contract_expires_at", null);

			ui.iss = TextUtil.optString(json, "iss", null);
			ui.sub = TextUtil.optString(json, "sub", null);
			{
				// aud may be an array or a single string. Both forms end up in the same set, and
				// null array elements are skipped.
				JSONArray arr = json.optJSONArray("aud");
				if (arr != null)
				{
					int n = arr.length();
					for (int i = 0; i < n; ++i)
					{
						String key = TextUtil.optString(arr, i, null);
						if (key != null)
							ui.aud.add(key);
					}
				}
				else if (json.opt("aud") instanceof String)
					ui.aud.add((String) json.opt("aud"));
			}
			ui.exp = json.optInt("exp");
			ui.iat = json.optInt("iat");
			ui.sHash = TextUtil.optString(json, "s_hash", null);

			return ui;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Not set by decodeJSON; it stays 0 unless the caller assigns it.
	 */
	public int httpStatus;
	public String iss;
	public String sub;
	public int exp;
	public int iat;
	public String sHash;
	public String email;
	public String birthdate;
	public String gender;
	public String member_type;
	public Boolean areafree;
	/**
	 * TreeSet keeps providers and audiences sorted and drops duplicates.
	 */
	public final TreeSet<String> providers = new TreeSet<String>();
	public final TreeSet<String> aud = new TreeSet<String>();
	public String paymentMethod;
	public String contractExpiresAt;
}
