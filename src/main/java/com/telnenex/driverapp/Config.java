package com.telnenex.driverapp;

public class Config {

	public static final String ADMINPANELHTTPSURL = "https://adminpanel.example/Forms/Service.asmx";
	public static final String ADMINPANELHTTPURL = "http://adminpanel.example/Forms/Service.asmx";


	public static final String IMAGE_DIRECTORY_NAME = "DriverApp";
	public static final String IMAGE_DIRECTORY_NAME_CHECKLIST = "Checklist";
	public static final String IMAGE_DIRECTORY_NAME_UNLOAD_QTY = "Unload_Qty";
	/**
	 * FILE_UPLOAD_URL is built once from DOMAINURL1 when the class loads, so changing DOMAINURL1
	 * later does not change it.
	 */
	public static String DOMAINURL1 = "https://fleet.example";
	public static String DOMAINURL2 = "http://fleet.example";
	// portal that CheckIMEI and GetAppVersion call; a run or a test points it at this machine
	public static String PORTALURL = "https://portal.example/Forms/Service.asmx";
	// file upload url
	public static final String FILE_UPLOAD_URL = DOMAINURL1 + "/uploadify.ashx";

}
