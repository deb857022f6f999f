package com.dranotia.android.model;

import java.util.Set;

/**
 * The Eddystone UIDs heard, for asking the cloud which sites they belong to.
 */
public class SiteSearchRequest {
    private final Set<String> eddystoneUids;

    public SiteSearchRequest(Set<String> eddystoneUids) {
        this.eddystoneUids = eddystoneUids;
    }

    public Set<String> getEddystoneUids() {
        return eddystoneUids;
    }
}
