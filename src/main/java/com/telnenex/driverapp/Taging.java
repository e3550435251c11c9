/*
 * Shows only the manifest title and TileScreen's up button.
 */
package com.telnenex.driverapp;

public class Taging extends TileScreen {
}
