/*
 * Lists the allowed cipher suite names and maps a name to its number by position in two parallel
 * arrays.
 */
package com.dranotia.android;

/**
 * The TLS 1.2 cipher suites the SDK allows, with their IANA numbers.
 */
class MistSSLCipherSuite {
    private static final String[] SUITES = {
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"};
    /**
     * IDS[i] is the number of SUITES[i], so both arrays must keep the same length and order.
     */
    private static final int[] IDS = {0xC02C, 0xC030, 0xC02B, 0xC02F};

    /**
     * Returns a copy, so callers can't reorder the shared list.
     */
    static String[] getCipherSuites() {
        return SUITES.clone();
    }

    static int getCipher(String name) throws Exception {
        for (int i = 0; i < SUITES.length; i++) {
            if (SUITES[i].equals(name)) {
                return IDS[i];
            }
        }
        throw new Exception("Unsupported cipher suite " + name);
    }
}
