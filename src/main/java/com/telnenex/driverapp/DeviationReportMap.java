/*
 * Only TileScreen's up button and manifest title, with no content of its own.
 */
package com.telnenex.driverapp;

public class DeviationReportMap extends TileScreen {
}
