package com.torrirex.nav.location.sharing;

/** Where the user's location may be reported: always, only inside the campus, or only indoors. */
public enum ReportLimitation {
	ALWAYS, IN_CAMPUS, INDOOR
}
