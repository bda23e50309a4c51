/*
 * Theme choices passed to the action bar's setThemeType.
 */
package com.velrelor.util;

/**
 * The bar's themes; only WEB_VIEW changes the bar in setThemeType.
 */
public enum ActionBarControl$ThemeType {
	WEB_VIEW,
	DATA_VIEW,
	PLAYER_VIEW
}
