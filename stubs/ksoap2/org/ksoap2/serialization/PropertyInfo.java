// Stand-in for ksoap2 (not served here): one named parameter of a SOAP operation.
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	// Every value is sent as String.valueOf(value), so the type does not change the request.
	public void setType(Object type) {
	}
}
