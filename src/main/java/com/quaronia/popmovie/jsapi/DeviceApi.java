/*
 * A state service named deviceService whose update holds the application id, device id and
 * marketing version from the injected DeviceUtils.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.utils.DeviceUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends StateApiService {

    @Inject DeviceUtils _deviceUtils;

    @Inject
    public DeviceApi() {
    }

    @Override
    public String getName() {
        return "deviceService";
    }

    @Override
    protected void putState(JSONObject update) throws JSONException {
        // org.json's put drops a key whose value is null, so a null id leaves that key out.
        update.put("applicationId", _deviceUtils.getApplicationId())
                .put("deviceId", _deviceUtils.getDeviceId())
                .put("marketingVersion", _deviceUtils.getMarketingVersion());
    }
}
