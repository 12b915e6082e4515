/*
 * Keeps the sign-in ticket in private shared preferences, and the stored ticket is the sign-in
 * state: isAuthenticated only checks whether one is there. signIn gets a ticket from
 * DirectEntitlementService on the caller's thread. queueAuthenticate and queueReregisterDevice run
 * server calls on the background executor, one at a time, and each may replace the ticket or clear
 * it. The authentication signal fires only when the signed-in state flips.
 */
package com.quaronia.popmovie.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaronia.popmovie.auth.AuthenticationProvider;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.DeviceUtils;
import com.quaronia.popmovie.utils.HttpUtils;
import com.quaronia.popmovie.utils.SharedPreferencesFactory;
import com.quaronia.popmovie.utils.UriUtils;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the entitlement ticket (the auth token) and tells whether the user is signed in.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

	@Inject DirectEntitlementService _directEntitlementService;
	@Inject DirectEntitlementParser _xmlParser;
	@Inject SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject DeviceUtils _deviceUtils;
	@Inject BackgroundExecutor _executor;

	/**
	 * Dispatched from whatever thread changed the ticket, which is an executor thread for the
	 * queued calls.
	 */
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;

	@Inject
	public EntitlementService(SignalFactory signalFactory) {
		_authenticationChangedSignal = signalFactory.createSignal();
	}

	@Override
	public boolean isAuthenticated() {
		// Reads the preferences on every call, so it reflects the latest write from any thread.
		return getTicket() != null;
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	/**
	 * Throws when the server refuses the credentials.
	 */
	public void signIn(String username, String password) throws Exception {
		DirectEntitlementResponse response = _directEntitlementService.getToken(username, password);
		if (response.token == null) {
			// No ticket is written and no signal fires; the message carries the HTTP response
			// code.
			throw new Exception("Sign-in refused, response code " + response.httpResponseCode);
		}
		// Replacing one ticket with another while signed in fires no signal.
		setTicket(response.token);
	}

	public void signOut() {
		setTicket(null);
	}

	/**
	 * Sends the stored ticket to the server in the background: a renewed ticket replaces it, a
	 * refused one signs out.
	 */
	public void queueAuthenticate() {
		queue("/RenewAuthToken", true);
	}

	/**
	 * Registers the device id with the server in the background, with the stored ticket if any.
	 */
	public void queueReregisterDevice() {
		queue("/RegisterDevice", false);
	}

	private void queue(final String call, final boolean needsTicket) {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				send(call, needsTicket);
			}
		});
	}

	/**
	 * One call at a time, so that each sends the ticket that the one before left.
	 */
	private synchronized void send(String call, boolean needsTicket) {
		String ticket = getTicket();
		// A renewal with no stored ticket is dropped without a request; a registration goes ahead
		// without the authToken parameter.
		if (ticket == null && needsTicket) {
			return;
		}
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		if (ticket != null) {
			query.add(new BasicNameValuePair("authToken", ticket));
		}
		query.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
		query.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
		HttpURLConnection conn = null;
		try {
			String endpoint = _settingsService.getString("Endpoints/DirectEntitlement");
			conn = _httpUtils.createConnection(UriUtils.combinePathParts(endpoint, call), query, null, null, null, "GET", 0L);
			int responseCode = conn.getResponseCode();
			// A successful response whose body has no token keeps the current ticket.
			if (HttpUtils.isHttpSuccessful(responseCode)) {
				String token = _xmlParser.parseSignInResponse(conn.getInputStream()).token;
				if (token != null) {
					setTicket(token);
				}
			} else {
				DpsLog.w(DpsLogCategory.ENTITLEMENT, "%s refused with response code %d", call, responseCode);
				// Any refused call clears the ticket, a registration too. Example: a 401 from
				// RenewAuthToken logs a warning, removes the ticket and dispatches false if a
				// ticket was stored.
				signOut();
			}
		} catch (Exception e) {
			// Network and parsing failures end up here and leave the ticket as it was.
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "%s failed", call);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private SharedPreferences getPreferences() {
		return _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
	}

	private String getTicket() {
		return getPreferences().getString("entitlementTicket", null);
	}

	private void setTicket(String ticket) {
		boolean wasAuthenticated;
		// Same lock as send, so reading the old state and writing the new ticket happen with no
		// other ticket change in between.
		synchronized (this) {
			wasAuthenticated = isAuthenticated();
			// A null ticket removes the key, so getTicket then returns null; commit writes
			// synchronously.
			getPreferences().edit().putString("entitlementTicket", ticket).commit();
		}
		// Fires only when the signed-in state flips. Example: signing out while signed in
		// dispatches false; signing out again dispatches nothing.
		if (wasAuthenticated != (ticket != null)) {
			_authenticationChangedSignal.dispatch(ticket != null);
		}
	}
}
