// Stand-in (stubs/sdk) for the kSOAP2 library: only what the app calls; see the class comment.
package org.ksoap2.serialization;

/**
 * Stand-in for kSOAP2: lets an envelope send java.util.Date properties (as xsd:dateTime text,
 * UTC).
 */
public class MarshalDate {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.marshalDate = true;
	}
}
