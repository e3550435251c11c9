// Stand-in for ksoap2 (not served here): holds the request of a SOAP 1.1 call and the text of its result.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
	// Accepted for the callers; the request is always written in the .NET (ASMX) form.
	public boolean dotNet;
	private SoapObject request;
	private Object response;

	// Only SOAP 1.1 is written, whatever the version.
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	// The text of the result element of the last successful call, or null if the reply had none.
	public Object getResponse() {
		return response;
	}

	// Used by HttpTransportSE: the request as a SOAP 1.1 document. The request is left as it is,
	// so the envelope can be sent again.
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (PropertyInfo p : request.properties) {
			String value = p.value == null ? "" : escape(String.valueOf(p.value));
			xml.append('<').append(p.name).append('>').append(value).append("</").append(p.name).append('>');
		}
		xml.append("</").append(request.name).append('>');
		xml.append("</soap:Body></soap:Envelope>");
		return xml.toString();
	}

	// Used by HttpTransportSE: stores the result text of a successful call.
	public void setResponse(Object response) {
		this.response = response;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
