/*
 * Holds the OpenID Connect token set as plain mutable fields behind getters and setters, with no
 * checks or derivation between them, so expires_in and expiredDate stay whatever callers last set.
 * clear() returns every field to the state of a new instance.
 */
package jp.solvolor.LibBase;

import java.util.Date;

/** The OpenID Connect tokens of the signed-in user. */
public class OIDCToken {
	private String accessToken;
	private String refreshToken;
	private String idToken;
	private String scope;
	private String tokenType;
	private int expires_in;
	private Date expiredDate;

	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String v) { accessToken = v; }
	public String getRefreshToken() { return refreshToken; }
	public void setRefreshToken(String v) { refreshToken = v; }
	public String getIdToken() { return idToken; }
	public void setIdToken(String v) { idToken = v; }
	public String getScope() { return scope; }
	public void setScope(String v) { scope = v; }
	public String getTokenType() { return tokenType; }
	public void setTokenType(String v) { tokenType = v; }
	public int getExpires_in() { return expires_in; }
	public void setExpires_in(int v) { expires_in = v; }
	public Date getExpiredDate() { return expiredDate; }
	public void setExpiredDate(Date v) { expiredDate = v; }

	/** Forgets every token (logout). */
	public void clear() {
		// Every field goes back to its default, so afterwards the object reads like a freshly
		// built one.
		accessToken = null;
		refreshToken = null;
		idToken = null;
		scope = null;
		tokenType = null;
		expires_in = 0;
		expiredDate = null;
	}
}
