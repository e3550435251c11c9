// Stand-in for ksoap2 (not served here): the SOAP version constant the app passes to its envelope.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
