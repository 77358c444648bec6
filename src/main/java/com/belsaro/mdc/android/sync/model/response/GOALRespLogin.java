/*
 * Top-level login response grouping a session and extra data. No code here assigns either field,
 * so each getter may return null.
 */
package com.belsaro.mdc.android.sync.model.response;

import com.belsaro.android.lib.model.JSONModel;

public final class GOALRespLogin extends JSONModel {
    private GOALRespLoginSession session;
    private GOALRespLoginExtraData loginExtraData;

    public GOALRespLoginSession getSession() {
        return session;
    }

    public GOALRespLoginExtraData getLoginExtraData() {
        return loginExtraData;
    }
}
