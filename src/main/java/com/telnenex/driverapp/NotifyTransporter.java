/*
 * A bare TileScreen: up navigation and the manifest title only.
 */
package com.telnenex.driverapp;

public class NotifyTransporter extends TileScreen {
}
