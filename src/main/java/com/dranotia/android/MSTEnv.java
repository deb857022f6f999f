package com.dranotia.android;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Static class to hold information about various environments
 *
 */

public class MSTEnv {
    /**
     * One-character environment keys. MSTOrgCredentialsManager takes the first character of an
     * enrollment token and looks it up against these, so each value must stay a single, distinct
     * character.
     */
    final static String PRODUCTION = "P";
    final static String STAGING = "S";
    final static String DEV = "D";
    final static String EU = "E";
    final static String KALAM = "K";

    /**
     * Topic, log, static collection and walk names share one pattern: a fixed prefix plus an
     * environment suffix. For example, TOPIC_EU is "mobile-client-" followed by "eu". Keep the
     * suffixes consistent when adding an environment.
     */
    final static String TOPIC_PRODUCTION = "mobile-client-production";
    final static String TOPIC_STAGING = "mobile-client-staging";
    final static String TOPIC_DEV = "mobile-client-dev";
    final static String TOPIC_EU = "mobile-client-eu";
    final static String TOPIC_KALAM = "mobile-client-kalam";

    final static String WS_URL_PRODUCTION = "wss://ws-production.example:443/ws";
    final static String WS_URL_STAGING = "wss://ws-staging.example:443/ws";
    final static String WS_URL_DEV = "wss://ws-dev.example:443/ws";
    final static String WS_URL_EU = "wss://ws-eu.example:443/ws";
    final static String WS_URL_KALAM = "wss://ws-kalam.example:443/ws";

    final static String CERT_PRODUCTION = "client_production_ca_cert";
    final static String CERT_STAGING = "client_staging_ca_cert";
    final static String CERT_KALAM = "client_kalam_ca_cert";
    final static String CERT_EU = "client_eu_ca_cert";

    final static String LOG_PRODUCTION = "mobile-logs-production";
    final static String LOG_STAGING = "mobile-logs-staging";
    final static String LOG_DEV = "mobile-logs-dev";
    final static String LOG_EU = "mobile-logs-eu";
    final static String LOG_KALAM = "mobile-logs-kalam";


    final static String MOBILE_STATIC_COLLECTION_DEV = "mobile-static-collection-dev";
    final static String MOBILE_STATIC_COLLECTION_EU = "mobile-static-collection-eu";
    final static String MOBILE_STATIC_COLLECTION_KALAM = "mobile-static-collection-kalam";
    final static String MOBILE_STATIC_COLLECTION_PRODUCTION = "mobile-static-collection-production";
    final static String MOBILE_STATIC_COLLECTION_STAGING = "mobile-static-collection-staging";


    final static String MOBILE_WALK_DEV = "mobile-walk-about-dev";
    final static String MOBILE_WALK_EU = "mobile-walk-about-eu";
    final static String MOBILE_WALK_KALAM = "mobile-walk-about-kalam";
    final static String MOBILE_WALK_PRODUCTION = "mobile-walk-about-production";
    final static String MOBILE_WALK_STAGING = "mobile-walk-about-staging";

    /**
     * Each host must equal the host part of the matching WS_URL_* constant, so change both
     * together.
     */
    final static String WS_URL_PRODUCTION_HOST = "ws-production.example";
    final static String WS_URL_STAGING_HOST = "ws-staging.example";
    final static String WS_URL_DEV_HOST = "ws-dev.example";
    final static String WS_URL_EU_HOST = "ws-eu.example";
    final static String WS_URL_KALAM_HOST = "ws-kalam.example";

    /**
     * The one place each environment's servers are chosen, by environment key: websocket URL,
     * CA certificate resource, trust-store alias of that CA, and enrolment API base URL.
     */
    private static final Map<String, String[]> SERVERS = new HashMap<>();

    static {
        SERVERS.put(PRODUCTION, new String[]{WS_URL_PRODUCTION, CERT_PRODUCTION, "production", "https://api-production.example"});
        SERVERS.put(STAGING, new String[]{WS_URL_STAGING, CERT_STAGING, "staging", "https://api-staging.example"});
        SERVERS.put(DEV, new String[]{WS_URL_DEV, CERT_STAGING, "staging", "https://api-staging.example"});
        SERVERS.put(EU, new String[]{WS_URL_EU, CERT_EU, "eu", "https://api-eu.example"});
        SERVERS.put(KALAM, new String[]{WS_URL_KALAM, CERT_KALAM, "kalam", "https://api-kalam.example"});
    }

    /**
     * Points an environment at other servers, e.g. ones on this machine; takes effect for managers
     * and enrolments started afterwards.
     */
    public static synchronized void setServer(String env, String wsUrl, String apiUrl) {
        String[] server = SERVERS.get(env).clone();
        server[0] = wsUrl;
        server[3] = apiUrl;
        SERVERS.put(env, server);
    }

    static synchronized String wsUrl(String env) {
        return SERVERS.get(env)[0];
    }

    /**
     * The enrolment API base URL, or null for an unknown environment key.
     */
    static synchronized String apiUrl(String env) {
        String[] server = SERVERS.get(env);
        return server != null ? server[3] : null;
    }

    /**
     * The CA certificate resource of the environment with this websocket URL; production's for
     * any other URL.
     */
    static synchronized String certificate(String wsUrl) {
        for (String[] server : SERVERS.values()) {
            if (server[0].equals(wsUrl)) {
                return server[1];
            }
        }
        return CERT_PRODUCTION;
    }

    /**
     * The trust-store alias of the CA for the environment whose websocket is on this host, or
     * null if no environment is.
     */
    static synchronized String trustAlias(String host) {
        for (String[] server : SERVERS.values()) {
            if (host.equals(URI.create(server[0]).getHost())) {
                return server[2];
            }
        }
        return null;
    }
}
