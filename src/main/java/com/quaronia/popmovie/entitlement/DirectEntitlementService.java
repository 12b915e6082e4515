/*
 * Signs a user in against the configured entitlement endpoint and returns the outcome as a
 * DirectEntitlementResponse. getToken picks the request shape from a version setting, adds device
 * identity query parameters, and opens a connection through HttpUtils to the endpoint's
 * /SignInWithCredentials path. It hands a successful reply body to DirectEntitlementParser.
 * Missing input, a missing endpoint or no connection return a token-less response, while I/O and
 * parser exceptions propagate to the caller.
 */
package com.quaronia.popmovie.entitlement;

import com.google.common.base.Strings;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.DeviceUtils;
import com.quaronia.popmovie.utils.HttpUtils;
import com.quaronia.popmovie.utils.UriUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService {

	private HttpUtils _httpUtils;
	private SettingsService _settingsService;
	private DeviceUtils _deviceUtils;
	private DirectEntitlementParser _xmlParser;
	
	@Inject
	public DirectEntitlementService(
			SignalFactory signalFactory,
			HttpUtils httpUtils,
			SettingsService settingsService,
			DeviceUtils deviceUtils,
			DirectEntitlementParser xmlParser) {
		this._httpUtils = httpUtils;
		this._settingsService = settingsService;
		this._deviceUtils = deviceUtils;
		this._xmlParser = xmlParser;
	}
	

	/**
	 * Never returns null. Any exception from connecting or parsing reaches the caller after the
	 * connection is disconnected.
	 */
	public DirectEntitlementResponse getToken(String username, String password) throws Exception {
		HttpURLConnection conn = null;
		DirectEntitlementResponse response = new DirectEntitlementResponse();
		
		if (Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
			return response;
		}

		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		String httpVerb = "GET";
		String payload = null;
		String contentType = "application/xml";
		
		// Version 1 sends a form-encoded POST, version 2 sends an XML POST, and any other value
		// sends a bodyless GET declaring application/xml.
		int version = this._settingsService.getInteger("Endpoints/DirectEntitlementVersion");
		if (version == 1) {
			httpVerb = "POST";
			contentType = "application/x-www-form-urlencoded";
			// URL-encoding escapes the separators; for example, user "a b@x" and password "p&q"
			// give "emailAddress=a+b%40x&password=p%26q".
			payload = "emailAddress=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
		}
		else if (version == 2) {
			httpVerb = "POST";
			payload = this._xmlParser.createCredentialsPayload(username, password);
		}

		// Device identity parameters are added for every version, including the GET form.
		queryParams.add(new BasicNameValuePair("appId", this._deviceUtils.getApplicationId()));
		queryParams.add(new BasicNameValuePair("appVersion", this._deviceUtils.getMarketingVersion()));
		queryParams.add(new BasicNameValuePair("uuid", this._deviceUtils.getDeviceId()));
		
		try {
			String directEntitlementEndpoint = this._settingsService.getString("Endpoints/DirectEntitlement");
			
			if (Strings.isNullOrEmpty(directEntitlementEndpoint)) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted." );
				return response;
			}
	
			List<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("Accept", "application/xml"));
			
			conn = this._httpUtils.createConnection(
					UriUtils.combinePathParts(directEntitlementEndpoint, "/SignInWithCredentials"), 
					queryParams, 
					payload, 
					headers, 
					contentType,
					httpVerb, 
					0L);

			// A null connection is logged and reported as a token-less response with code -1.
			if (conn == null) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", directEntitlementEndpoint);
				return response;
			}
			
			conn.connect();
			
			int respCode = conn.getResponseCode();
			// Only a success code reaches the parser; the parsed response then carries the code
			// from the XML result element, not the HTTP status.
			if (HttpUtils.isHttpSuccessful(respCode)) {
				response = this._xmlParser.parseSignInResponse(conn.getInputStream());
			}
			else {
				// no token on failure; only the response code is reported back
				response.httpResponseCode = respCode;
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", respCode);
			}
		} 
		finally {
			// Disconnects on every path, including early returns and thrown exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Keeps the never-null guarantee in case the parser returns nothing.
		if (response == null) { response = new DirectEntitlementResponse(); }
		return response;
	}
}
