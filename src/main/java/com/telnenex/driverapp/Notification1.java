/*
 * Only TileScreen's up button and manifest label, nothing else.
 */
package com.telnenex.driverapp;

public class Notification1 extends TileScreen {
}
