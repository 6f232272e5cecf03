/*
 * Holds shared SDK state as public mutable fields on one lazily created instance; GameSdkImpl
 * reads debugMode when deciding on crash collection and loggedIn before allowing a payment.
 */
package app.sdk.core;

import app.data.model.RoleInfo;
import app.login.model.Session;

public class SdkConfig {

    public RoleInfo userInfo;

    public boolean debugMode = false;

    public Session loginInfo;

    public boolean loggedIn = false;

    public boolean initFinished = false;

    public boolean paymentReady = false;

    public boolean initialized;

    private SdkConfig() {
    }

    private static class SingletonHolder {
        private static final SdkConfig INSTANCE = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
