/*
 * Holds what the member login server returns: the account's claims (email, member type,
 * privileges, providers, audience, expiry, coupon and trial state) together with the member API's
 * own fields and HTTP status. decodeJSON builds an instance from a JSON string. parseLoginResponse
 * decodes an HTTP body with it and then adds member_ukey, paid_member and the error fields.
 * makeError builds an error answer from an empty object, and getSubHash derives a hex SHA-256 of
 * the subject.
 */
package jp.solvolor.LibBase;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeSet;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAPIResponse {
	static final LogCategory log = new LogCategory("LoginSessionInfo");
	/**
	 * 23 × 60 × 60 × 1000 = 82,800,000 ms, which fits in an int before being widened to long.
	 */
	public static final long LOGIN_SESSION_EXPIRE = 23 * 60 * 60 * 1000;// 23時間。
	public static final boolean DEBUG_BG_UPDATE = false;

	/**
	 * decodeJSON replaces this with the exact string it parsed, so the answer can be kept and
	 * decoded again.
	 */
	public String original_json = "{}";//自分でデシリアライズする時には外部から直接はセットしない。
	public String solvolor_session;
	public String email;
	public boolean emailVerified;
	public String birthdate;
	public String gender;
	public String member_type;
	public String memberTypeName;
	public boolean areafree;
	public boolean timefreeplus;
	public boolean unpaid;
	public String unpaid_message;
	/**
	 * A TreeSet keeps the ids sorted and drops duplicates; aud below behaves the same way.
	 */
	public final TreeSet<String> providers = new TreeSet<String>();
	public String paymentMethod;
	public String paymentMethodName;

	public String renewalPaymentMethod;
	public String renewalPaymentMethodName;

	public String contractExpiresAt;

	public String iss;
	public String sub;
	public final TreeSet<String> aud = new TreeSet<String>();
	/**
	 * optInt leaves these at 0 when the claim is missing or cannot be converted to a number.
	 */
	public int exp;
	public int iat;
	public String sHash;

	public String renewalMemberType;
	public String renewalMemberTypeName;
	public boolean isIntermMembersTrial;
	public boolean isTrial;
	public String downgradeMessage;
	public CouponMemberStatus couponMemberStatus;
	public String couponMessage;
	public String trialMessage;

	public int status;
	public void setStatus(int status) {
		this.status = status;
	}

	/** the member login API's answer: the account's key and whether it is a paid member */
	public String member_ukey;
	public boolean paid_member;
	/** the member API's error: its message, the label and link of the button the dialog offers, and its cause ("auth", "login_attempt"...) */
	public String error_message;
	public String button_string;
	public String url;
	public String cause;

	/**
	 * Instances are only built by decodeJSON and the member API's parseLoginResponse / makeError.
	 */
	private LoginAPIResponse() {
	}

	/** An error answer of the member API with the given status and message. */
	public static LoginAPIResponse makeError(int status, String error_message) {
		// Starting from an empty object gives decodeJSON's defaults: null strings, false flags,
		// empty sets, COUPON_PAYMENT_UNNECESSARY, and empty strings for the fields read with
		// root.optString.
		LoginAPIResponse r = decodeJSON("{}");
		r.status = status;
		r.error_message = error_message;
		// cause is empty rather than null, matching the default parseLoginResponse uses.
		r.cause = "";
		return r;
	}

	/**
	 * The member API's answer (JSON) to the request that client made, with its HTTP status:
	 * the account's claims, member_ukey and paid_member when it succeeded, the error's message,
	 * button, link and cause otherwise. Null when nothing came back.
	 */
	public static LoginAPIResponse parseLoginResponse(HTTPClient client, byte[] data, String name) {
		if (data == null) {
			log.e("%s: no response. %s", name, client.last_error);
			return null;
		}
		String json = TextUtil.decodeUTF8(data);
		LoginAPIResponse r = decodeJSON(json);
		// A body that is not JSON still yields an answer rather than null: an error carrying the
		// HTTP status and a fixed message.
		if (r == null) {
			log.e("%s: cannot parse the response. status=%s", name, client.rcode);
			return makeError(client.rcode, "サーバからの応答を読めませんでした");
		}
		// status is always the HTTP code, never a value from the body. The JSON is then parsed a
		// second time for the member API fields, and a failure there is logged while the claims
		// already decoded are still returned.
		r.status = client.rcode;
		try {
			JSONObject root = new JSONObject(json);
			r.member_ukey = TextUtil.optString(root, "member_ukey");
			r.paid_member = TextUtil.optBoolen(root, "paid_member", false);
			r.error_message = TextUtil.optString(root, "error_message");
			r.button_string = TextUtil.optString(root, "button_string");
			r.url = TextUtil.optString(root, "url");
			r.cause = TextUtil.optString(root, "cause", "");
		} catch (Throwable ex) {
			log.e("%s: %s", name, ex);
		}
		return r;
	}

	public static LoginAPIResponse decodeJSON(String json) {
		// Returns null for null input and, through the catch below, for any text that is not a
		// JSON object.
		if (json == null)
			return null;
		try {
			final JSONObject root = new JSONObject(json);
			final LoginAPIResponse ret = new LoginAPIResponse();

			ret.original_json = json;
			// Claims read through TextUtil.optString with a null default stay null when absent.
			// The namespaced claims read further down with root.optString become empty strings
			// instead.
			ret.solvolor_session = TextUtil.optString(root, "solvolor_session", null);

			ret.email = TextUtil.optString(root, "email", null);
			ret.emailVerified = TextUtil.optBoolen(root, "email_verified", false);

			ret.birthdate = TextUtil.optString(root, "birthdate", null);
			ret.gender = TextUtil.optString(root, "gender", null);

			ret.member_type = TextUtil.optString(root, "https://solvolor.jp/oidc/claims/member_type", null);
			ret.memberTypeName = TextUtil.optString(root, "https://solvolor.jp/oidc/claims/member_type_name", null);

			ret.areafree = TextUtil.optBoolen(root, "https://solvolor.jp/oidc/claims/privs/areafree", false);
			ret.timefreeplus = TextUtil.optBoolen(root, "https://solvolor.jp/oidc/claims/privs/timefreeplus", false);
			ret.unpaid = TextUtil.optBoolen(root, "https://solvolor.jp/oidc/claims/unpaid", false);
			ret.unpaid_message = TextUtil.optString(root, "https://solvolor.jp/oidc/claims/unpaid_message", null);
			{
				JSONArray prvs = root.optJSONArray("https://solvolor.jp/oidc/claims/providers");
				if (prvs != null) {
					final int len = prvs.length();
					for (int index = 0; index < len; ++index) {
						String prvid = TextUtil.optString(prvs, index, null);
						if (prvid != null) {
							ret.providers.add(prvid);
						}
					}
				}
			}
			ret.paymentMethod = TextUtil.optString(root, "https://solvolor.jp/oidc/claims/payment_method", null);
			ret.contractExpiresAt = TextUtil.optString(root, "https://solvolor.jp/oidc/claims/contract_expires_at", null);

			ret.iss = TextUtil.optString(root, "iss", null);
			ret.sub = TextUtil.optString(root, "sub", null);
			{
				// aud may be an array or a single string. Any other type leaves the set empty.
				JSONArray aud = root.optJSONArray("aud");
				if (aud != null) {
					final int len = aud.length();
					for (int index = 0; index < len; ++index) {
						String audid = TextUtil.optString(aud, index, null);
						if (audid != null) {
							ret.aud.add(audid);
						}
					}
				} else if (root.opt("aud") instanceof String) {
					ret.aud.add((String) root.opt("aud"));
				}
			}
			ret.exp = root.optInt("exp");
			ret.iat = root.optInt("iat");
			ret.sHash = TextUtil.optString(root, "s_hash", null);

			ret.renewalMemberType = root.optString("https://solvolor.jp/oidc/claims/renewal_member_type");
			ret.renewalMemberTypeName = root.optString("https://solvolor.jp/oidc/claims/renewal_member_type_name");
			ret.paymentMethodName = root.optString("https://solvolor.jp/oidc/claims/payment_method_name");
			ret.renewalPaymentMethod = root.optString("https://solvolor.jp/oidc/claims/renewal_payment_method");
			ret.renewalPaymentMethodName = root.optString("https://solvolor.jp/oidc/claims/renewal_payment_method_name");
			ret.isIntermMembersTrial = root.optBoolean("https://solvolor.jp/oidc/claims/is_interim_member", false);
			ret.isTrial = root.optBoolean("https://solvolor.jp/oidc/claims/is_trial", false);
			ret.downgradeMessage = root.optString("https://solvolor.jp/oidc/claims/downgrade_message");
			// Codes 1 to 4 map to the specific states. 0, a missing claim and any other number,
			// such as 7, give COUPON_PAYMENT_UNNECESSARY.
			switch (root.optInt("https://solvolor.jp/oidc/claims/coupon_member_status", 0)) {
				case 1:
					ret.couponMemberStatus = CouponMemberStatus.COUPON_PAYMENT_UNREGISTER;
					break;
				case 2:
					ret.couponMemberStatus = CouponMemberStatus.COUPON_DOWNGRADE;
					break;
				case 3:
					ret.couponMemberStatus = CouponMemberStatus.COUPON_PAYMENT_INCOMPLETE;
					break;
				case 4:
					ret.couponMemberStatus = CouponMemberStatus.COUPON_PAYMENT_UNPAID;
					break;
				case 0:
				default:
					ret.couponMemberStatus = CouponMemberStatus.COUPON_PAYMENT_UNNECESSARY;
					break;
			}
			ret.couponMessage = root.optString("https://solvolor.jp/oidc/claims/coupon_message");
			ret.trialMessage = root.optString("https://solvolor.jp/oidc/claims/trial_message");
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isAreaFree() {
			return areafree;
	}

	/**
	 * Returns 64 lowercase hex characters, or an empty string when sub is null or empty.
	 */
	public String getSubHash() {
		return sha256(sub);
	}

	private String sha256(final String base) {
		if (TextUtils.isEmpty(base))
			return "";

		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset.
			digest.update(base.getBytes());
			final byte[] hash = digest.digest();
			final StringBuilder hexString = new StringBuilder(hash.length * 2);
			for (byte h : hash) {
				// Masking with 0xFF stops sign extension, so the byte -1 becomes 255 and prints as
				// ff rather than as a negative number.
				hexString.append(String.format("%02x", 0xFF & h));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/***
	 * クーポン状態を示す列挙。レスポンスのcoupon_member_statusに応じて決定する。
	 */
	public enum CouponMemberStatus {
		COUPON_PAYMENT_UNNECESSARY,
		COUPON_PAYMENT_UNREGISTER,
		COUPON_DOWNGRADE,
		COUPON_PAYMENT_INCOMPLETE,
		COUPON_PAYMENT_UNPAID
		;
	}
}
