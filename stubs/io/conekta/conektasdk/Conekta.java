/*
 * Stand-in for Conekta's Android SDK, which no registry serves, and for its payment service: it keeps
 * the settings that ConektaPlugin gives. No network is reached and nothing is charged.
 */
package io.conekta.conektasdk;

import android.app.Activity;

import java.util.UUID;

public class Conekta {

    static String publicKey;
    static String apiVersion;
    static String deviceSessionId;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static void setApiVersion(String version) {
        apiVersion = version;
    }

    /** Keeps a session id for this device; no fraud service is rebuilt. */
    public static void collectDevice(Activity activity) {
        deviceSessionId = UUID.randomUUID().toString().replace("-", "");
    }
}
