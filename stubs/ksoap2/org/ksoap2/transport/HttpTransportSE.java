// Stand-in for ksoap2 (not served here): posts a SOAP 1.1 envelope over HTTP and reads the result text.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpTransportSE {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final int TIMEOUT_MS = 20000;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	// Throws IOException for an unreachable host, an HTTP status other than 200, a reply that is
	// not a SOAP envelope, or a SOAP Fault (a 500 carrying a Fault is reported as the fault).
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(request.length);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request);
			}
			int status = conn.getResponseCode();
			Element body = null;
			if (status == 200 || status == 500) {
				try (InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream()) {
					body = soapBody(in);
				}
			}
			Element first = body == null ? null : firstChild(body);
			if (first != null && SOAP_NS.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
				Element reason = child(first, "faultstring");
				throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
			}
			if (status != 200) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			if (body == null) {
				throw new IOException("No SOAP Body in the reply from " + url);
			}
			Element result = first == null ? null : firstChild(first);
			envelope.setResponse(result == null ? null : result.getTextContent());
		} finally {
			conn.disconnect();
		}
	}

	// The soap:Body of the reply, or null if there is no reply or it is not a SOAP envelope.
	private static Element soapBody(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Never fetch external DTDs or entities named by the reply.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Element root = builder.parse(in).getDocumentElement();
			if (!SOAP_NS.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
				return null;
			}
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && SOAP_NS.equals(n.getNamespaceURI()) && "Body".equals(n.getLocalName())) {
					return (Element) n;
				}
			}
			return null;
		} catch (SAXException e) {
			return null;
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}
}
