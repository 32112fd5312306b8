package com.zenberix.scanditsdk.interfaces;

/**
 * Interface for the ScanSession.
 */
public interface BelritraSDKScanSession {
}
