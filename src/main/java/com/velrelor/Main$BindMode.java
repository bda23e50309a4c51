/*
 * Chosen by callers of loadCategory; ConnectivityChangeListener, for one, asks for CACHE_1ST.
 */
package com.velrelor;

/**
 * How loadCategory binds a category: CACHE_1ST binds a non-empty cached list or fetches,
 * CACHE_ONLY binds whatever the cache holds and never fetches, SERVER_1ST always fetches.
 */
public enum Main$BindMode {
	CACHE_1ST,
	CACHE_ONLY,
	SERVER_1ST
}
