/*
 * Read-only view over the launching server's JSON, built only inside this package.
 */
package com.pridalio.android.launching;

import org.json.JSONObject;

/**
 * The project's launch information from the launching server.
 */
public class LaunchInfo {

    private final JSONObject json;

    LaunchInfo(JSONObject json) {
        this.json = json;
    }

    public String getProjectId() {
        // Empty string when projectId is absent; the boolean below is false when absent.
        return json.optString("projectId");
    }

    /**
     * Whether the project chose which indicators the app may collect.
     */
    public boolean isPoliciesEnabled() {
        return json.optBoolean("policiesEnabled");
    }
}
