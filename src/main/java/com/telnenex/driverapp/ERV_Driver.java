/*
 * Reuses Map unchanged, so it shows whatever Map.Place, title and route hold.
 */
package com.telnenex.driverapp;

public class ERV_Driver extends Map {
}
