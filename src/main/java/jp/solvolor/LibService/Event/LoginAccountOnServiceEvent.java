package jp.solvolor.LibService.Event;

import jp.solvolor.LibBase.LoginAPIResponse;

/** The play service got the user's account (userinfo); the UI takes it over. */
public class LoginAccountOnServiceEvent {
	private final LoginAPIResponse loginAPIResponse;

	public LoginAccountOnServiceEvent(LoginAPIResponse loginAPIResponse) {
		this.loginAPIResponse = loginAPIResponse;
	}

	public LoginAPIResponse getLoginAPIResponse() {
		return loginAPIResponse;
	}
}
