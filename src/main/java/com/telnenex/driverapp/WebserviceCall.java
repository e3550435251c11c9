/*
 * Calls operations on a SOAP 1.1 web service and returns each reply as a string. Each public
 * operation method sets the SOAP_ACTION and OPERATION_NAME fields and packs its arguments into
 * named string PropertyInfo parameters. It then passes them to callWebservice together with a
 * primary and a fallback base URL. callWebservice builds the envelope, chooses the endpoint
 * address, tries the primary and then the fallback, and turns the response or error into text.
 * Each call overwrites the two action fields, so afterwards they hold the last operation invoked.
 */
package com.telnenex.driverapp;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceCall {

	Context context;
	public String SOAP_ACTION;
	public  String OPERATION_NAME;
	/**
	 * Namespace given to every request object built in callWebservice, so each operation element
	 * is sent qualified with it.
	 */
	public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	SoapObject request;
	SoapSerializationEnvelope envelope;
	SoapObject objMessages = null;

	/**
	 * Package-private; the SendSMS defaults last only until the first operation method replaces
	 * both fields.
	 */
	WebserviceCall() {
		request = null;
		SOAP_ACTION = "http://tempuri.org/SendSMS";
		OPERATION_NAME = "SendSMS";
	}


	// GET IS BIRTHDAY
	public String IsBirthday(String imeinumber) {
		SOAP_ACTION = "http://tempuri.org/IsBirthday";
		OPERATION_NAME = "IsBirthday";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEInumber");
		p.setValue(imeinumber);
		p.setType(String.class);
		propertyArray[0] = p;

		// DOMAINURL1 is tried first and DOMAINURL2 only if that call throws; most operations below
		// use the same pair.
		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);


	}

	// CHECK DRIVER VALIDITY
	public String CheckIMEI(String imeinumber) {
		SOAP_ACTION = "http://tempuri.org/CheckIMEI";
		OPERATION_NAME = "CheckIMEI";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEInumber");
		p.setValue(imeinumber);
		p.setType(String.class);
		propertyArray[0] = p;

		// PORTALURL is passed as both primary and fallback, so the address is used without the
		// asmx suffix and a failed call is retried once against the same address.
		return callWebservice(Config.PORTALURL, Config.PORTALURL,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

    // CHECK DRIVER VALIDITY
    public String CheckIMEIForNonTotal(String imeinumber) {
        SOAP_ACTION = "http://tempuri.org/CheckIMEIForNonTotal";
        OPERATION_NAME = "CheckIMEIForNonTotal";
        PropertyInfo[] propertyArray = new PropertyInfo[1];
        PropertyInfo p = new PropertyInfo();
        p.setName("IMEInumber");
        p.setValue(imeinumber);
        p.setType(String.class);
        propertyArray[0] = p;

        return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
                OPERATION_NAME, propertyArray, SOAP_ACTION);
    }

	// GET DRIVER POINTS //
	public String GetDriver_Incentives(String imei) {
		SOAP_ACTION = "http://tempuri.org/GetDriverpoints";
		OPERATION_NAME = "GetDriverpoints";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		// The name becomes the element name in the request, so it has to match the remote
		// operation's parameter; these operations use "IMEI" where the two checks above use
		// "IMEInumber".
		p.setName("IMEI");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	// TRANSPOTER POINTS //
	public String GetTransporter_Incentives(String imei) {
		SOAP_ACTION = "http://tempuri.org/GetTransportorpoints";
		OPERATION_NAME = "GetTransportorpoints";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEI");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	// BEST DRIVER INCENTIVES //
	// GetBestDriverByIMEI
	public String BestDriver_Incentives(String imei) {
		SOAP_ACTION = "http://tempuri.org/GetBestDriverByIMEI";
		OPERATION_NAME = "GetBestDriverByIMEI";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEI");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	public String InsertDriverFeedback(String imei, String cc, String latlng,
			String cooperative, String attitude, String clean, String ppe,
			String unloaded, String comments) {
		SOAP_ACTION = "http://tempuri.org/InsertDriverFeedback";
		OPERATION_NAME = "InsertDriverFeedback";
		// Parameters are serialized in array order, and the array index, not the argument
		// position, decides that order: cc is the second argument but is sent third as
		// "customercode", after "latlng".
		PropertyInfo[] propertyArray = new PropertyInfo[9];
		PropertyInfo pv = new PropertyInfo();
		pv.setName("IMEI");
		pv.setValue(imei);
		pv.setType(String.class);
		propertyArray[0] = pv;

		PropertyInfo p1 = new PropertyInfo();
		p1.setName("latlng");
		p1.setValue(latlng);
		p1.setType(String.class);
		propertyArray[1] = p1;

		PropertyInfo p2 = new PropertyInfo();
		p2.setName("customercode");
		p2.setValue(cc);
		p2.setType(String.class);
		propertyArray[2] = p2;

		PropertyInfo p3 = new PropertyInfo();
		p3.setName("cooperative");
		p3.setValue(cooperative);
		p3.setType(String.class);
		propertyArray[3] = p3;

		PropertyInfo p4 = new PropertyInfo();
		p4.setName("attitude");
		p4.setValue(attitude);
		p4.setType(String.class);
		propertyArray[4] = p4;

		PropertyInfo p5 = new PropertyInfo();
		p5.setName("cleanness");
		p5.setValue(clean);
		p5.setType(String.class);
		propertyArray[5] = p5;

		PropertyInfo p6 = new PropertyInfo();
		p6.setName("PPE");
		p6.setValue(ppe);
		p6.setType(String.class);
		propertyArray[6] = p6;

		PropertyInfo p7 = new PropertyInfo();
		p7.setName("unload_procedure");
		p7.setValue(unloaded);
		p7.setType(String.class);
		propertyArray[7] = p7;

		PropertyInfo p8 = new PropertyInfo();
		p8.setName("comments");
		p8.setValue(comments);
		p8.setType(String.class);
		propertyArray[8] = p8;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	public String GetDriver_Language(String imei) {
		SOAP_ACTION = "http://tempuri.org/GetLanguage";
		OPERATION_NAME = "GetLanguage";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEI");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	// GET EMERGENCY VEHICLES
	// GetEmergencyVehiclesNew
	public String GetEmergencyVehicle(String imei) {
		SOAP_ACTION = "http://tempuri.org/GetEmergencyVehiclesNew";
		OPERATION_NAME = "GetEmergencyVehiclesNew";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEI");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	public String KeepActivityLog(String imei, String page, String lat, String lng) {
		SOAP_ACTION = "http://tempuri.org/Keepuseractivitylog";
		OPERATION_NAME = "Keepuseractivitylog";
		PropertyInfo[] propertyArray = new PropertyInfo[4];
		PropertyInfo p = new PropertyInfo();
		p.setName("imei");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		PropertyInfo p1 = new PropertyInfo();
		p1.setName("page");
		// The page value is always sent with "#32" appended, so "Home" is sent as "Home#32".
		p1.setValue(page+"#32");
		p1.setType(String.class);
		propertyArray[1] = p1;

		PropertyInfo p2 = new PropertyInfo();
		p2.setName("lat");
		p2.setValue(lat);
		p2.setType(String.class);
		propertyArray[2] = p2;

		PropertyInfo p3 = new PropertyInfo();
		p3.setName("lng");
		p3.setValue(lng);
		p3.setType(String.class);
		propertyArray[3] = p3;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

	public String GetTotalVehicles() {
		SOAP_ACTION = "http://tempuri.org/GetTotalVehicles";
		OPERATION_NAME = "GetTotalVehicles";

		// A null parameter array makes callWebservice skip its loop, so the request element
		// carries no children.
		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, null, SOAP_ACTION);
	}

	public String GetDestinations(String imei) {
		SOAP_ACTION = "http://tempuri.org/GetRouteSourceDestinationsByIMEI";
		OPERATION_NAME = "GetRouteSourceDestinationsByIMEI";
		PropertyInfo[] propertyArray = new PropertyInfo[1];
		PropertyInfo p = new PropertyInfo();
		p.setName("IMEI");
		p.setValue(imei);
		p.setType(String.class);
		propertyArray[0] = p;

		return callWebservice(Config.DOMAINURL1, Config.DOMAINURL2,
				OPERATION_NAME, propertyArray, SOAP_ACTION);
	}

    public String GetAppVersion(String packagename) {
        SOAP_ACTION = "http://tempuri.org/GetAppCurrentVersion";
        OPERATION_NAME = "GetAppCurrentVersion";
        PropertyInfo[] propertyArray = new PropertyInfo[1];
        PropertyInfo p = new PropertyInfo();
        p.setName("packageName");
        p.setValue(packagename);
        p.setType(String.class);
        propertyArray[0] = p;

        // Uses the portal address for both attempts, as CheckIMEI does.
        return callWebservice(Config.PORTALURL, Config.PORTALURL,
                OPERATION_NAME, propertyArray, SOAP_ACTION);
    }


	// Calls URL first and falls back to URL1 (if not empty) when the first call fails
	public String callWebservice(String URL, String URL1, String OPERATION_NAME,
			PropertyInfo[] propertyArray, String SOAP_ACTION) {
		Object response = null;
		// The request element is named after the operation, for example IsBirthday in the
		// namespace above.
		SoapObject properties = new SoapObject(WSDL_TARGET_NAMESPACE,
				OPERATION_NAME);

		// Null is allowed here and means no parameters; a null entry inside a non-null array is
		// passed through to addProperty as it is.
		if (propertyArray != null) {
			for (int i = 0; i < propertyArray.length; i++) {
				properties.addProperty(propertyArray[i]);
			}
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Makes ksoap2 encode the request in the form .NET ASMX services expect.
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(properties);
		HttpTransportSE androidHttpTransport = null;
		// URL must be non-null because equals is called on it. The portal address is used as
		// given, and any other base gets "/DriverService.asmx" appended, so "base" becomes
		// "base/DriverService.asmx".
		if (URL.equals(Config.PORTALURL)) {
			androidHttpTransport = new HttpTransportSE(URL);
		} else {
			androidHttpTransport = new HttpTransportSE(URL
					+ "/DriverService.asmx");
		}
		try {

			// getResponse returns the body's result, either a primitive value or a SoapObject, and
			// toString at the end flattens either kind into text.
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

			response = soapEnvelope.getResponse();

		} catch (Exception e) {

			// The first failure's text is kept as the result in case the fallback is skipped or
			// also throws, so callers get the exception string rather than an exception.
			response = e.toString();
			try {
				// URL1 must be non-null; an empty string skips the retry. The same envelope is
				// sent again, now to the second endpoint.
				if (!URL1.isEmpty()) {

					if (URL1.equals(Config.PORTALURL)) {
						androidHttpTransport = new HttpTransportSE(URL1);
					} else {
						androidHttpTransport = new HttpTransportSE(URL1
								+ "/DriverService.asmx");
					}
					androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
					response = soapEnvelope.getResponse();

				}

			} catch (Exception e1) {

			}
		}
		// Three outcomes reach the caller: the response text, the first exception's text, or ""
		// when the response was null.
		String result = null;
		if (response != null)
			result = response.toString();
		else {
			result = "";
		}
		return result;

	}

}
