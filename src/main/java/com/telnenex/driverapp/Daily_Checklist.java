/*
 * A screen that adds nothing to TileScreen's up navigation and title.
 */
package com.telnenex.driverapp;

public class Daily_Checklist extends TileScreen {
}
