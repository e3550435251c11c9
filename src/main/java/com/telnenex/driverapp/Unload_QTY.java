/*
 * A plain TileScreen: up navigation plus its manifest label.
 */
package com.telnenex.driverapp;

public class Unload_QTY extends TileScreen {
}
