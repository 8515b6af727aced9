// Stand-in (stubs/sdk) for the kSOAP2 library: only what the app calls; see the class comment.
package org.ksoap2;

/**
 * Stand-in for kSOAP2: a SOAP envelope (only SOAP 1.1 here) with the request body to send
 * (bodyOut) and the answer body received (bodyIn).
 */
public class SoapEnvelope {
	public static final int VER11 = 110;

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
