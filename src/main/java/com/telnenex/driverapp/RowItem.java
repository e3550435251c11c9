package com.telnenex.driverapp;

/**
 * One row of CustomListViewAdapter: title is the rank, desc the points and address the
 * transporter's name.
 */
public class RowItem {
    private String title;
    private String desc;
    private String address;

    public RowItem(String title, String desc, String address) {
        this.title = title;
        this.desc = desc;
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getAddress() {
        return address;
    }
}
