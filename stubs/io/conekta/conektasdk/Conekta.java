/*
 * Stand-in for Conekta's Android SDK, which no registry serves, and for its payment service: it keeps
 * the public key that Token checks. No network is reached and nothing is charged.
 */
package io.conekta.conektasdk;

import android.app.Activity;

public class Conekta {

    static String publicKey;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    /** No versioned service is rebuilt, so the version is not kept. */
    public static void setApiVersion(String version) {
    }

    /** No fraud service is rebuilt, so no device data is collected. */
    public static void collectDevice(Activity activity) {
    }
}
