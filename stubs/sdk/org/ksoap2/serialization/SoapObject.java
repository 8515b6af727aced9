// Stand-in (stubs/sdk) for the kSOAP2 library: only what the app calls; see the class comment.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for kSOAP2: a SOAP call or answer element (namespace, name) with its named
 * properties in order. A received property is its element's text, or a SoapObject when it has
 * child elements.
 */
public class SoapObject {
	String namespace;
	String name;
	List<String> names = new ArrayList<String>();
	List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append("=").append(values.get(i)).append("; ");
		}
		return sb.append("}").toString();
	}
}
