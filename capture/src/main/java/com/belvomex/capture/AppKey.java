package com.belvomex.capture;

import com.belvomex.json.JsonObject;
import com.belvomex.utils.TextUtils;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * The app's credentials for the capture service, sent as the params of the openclient request.
 */
public final class AppKey implements JsonObject {

    private final String appId;
    private final String developerId;
    private final String key;

    /**
     * The appId has the form "<platform>:<applicationId>"; nulls are accepted and make the key
     * incomplete.
     */
    public AppKey(@Nullable String appId, @Nullable String developerId, @Nullable String key) {
        this.appId = appId;
        this.developerId = developerId;
        this.key = key;
    }

    public boolean isIncomplete() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(developerId) || TextUtils.isEmpty(key);
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        out.put("appId", appId);
        out.put("developerId", developerId);
        out.put("appKey", key);
        return out;
    }
}
