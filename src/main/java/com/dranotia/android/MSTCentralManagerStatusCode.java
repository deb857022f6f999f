package com.dranotia.android;

/**
 * Status codes passed with the log messages of {@link MSTCentralManagerListener#receivedLogMessageForCode}.
 */
public enum MSTCentralManagerStatusCode {
    MSTCentralManagerStatusCodeSentJSON,
    MSTCentralManagerStatusCodeReceivedLE,
    MSTCentralManagerStatusCodeDownloadingMetaData,
    MSTCentralManagerStatusCodeConnecting,
    MSTCentralManagerStatusCodeConnected,
    MSTCentralManagerStatusCodeDisconnected
}
