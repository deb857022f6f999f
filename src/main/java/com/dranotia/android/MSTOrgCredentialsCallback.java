package com.dranotia.android;

/**
 * Result of enrolling a device with a token. On success error is null; on failure name, orgId and
 * secret are null. envKey is the environment the token belongs to.
 */
public interface MSTOrgCredentialsCallback {

    void onReceivedSecret(String name, String orgId, String secret, String error, String envKey);
}
