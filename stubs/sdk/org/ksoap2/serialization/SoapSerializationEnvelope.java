// Stand-in (stubs/sdk) for the kSOAP2 library: only what the app calls; see the class comment.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for kSOAP2: a SOAP 1.1 envelope that writes its SoapObject request as XML (toXml,
 * property values as text) and reads the answer back (parse): the element in the Body becomes
 * bodyIn, and getResponse gives its first property. With dotNet the request's properties are in
 * the method's namespace, the way an ASP.NET service reads them. A SOAP Fault is thrown as an
 * IOException with its faultstring.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	boolean marshalDate;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() {
		SoapObject answer = (SoapObject) bodyIn;
		return answer == null || answer.values.isEmpty() ? null : answer.values.get(0);
	}

	public String toXml() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		String tag = dotNet ? call.name : "n0:" + call.name;
		sb.append("<").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(call.namespace)).append("\">");
		for (int i = 0; i < call.names.size(); i++) {
			Object value = call.values.get(i);
			String text;
			if (value instanceof Date && marshalDate) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				text = f.format((Date) value);
			} else {
				text = String.valueOf(value);
			}
			sb.append("<").append(call.names.get(i)).append(">").append(escape(text))
					.append("</").append(call.names.get(i)).append(">");
		}
		sb.append("</").append(tag).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName())) {
				p.nextTag();
				if (p.getEventType() != XmlPullParser.START_TAG) {
					bodyIn = null;
					return;
				}
				boolean fault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
				Object answer = read(p);
				if (!(answer instanceof SoapObject)) {
					answer = new SoapObject(p.getNamespace(), p.getName()).addProperty(p.getName(), answer);
				}
				if (fault) {
					SoapObject f = (SoapObject) answer;
					int i = f.names.indexOf("faultstring");
					// kSOAP2 stores a fault as a SoapFault in bodyIn and throws it from
					// getResponse. This stub throws a plain IOException from parse, so call fails
					// instead.
					throw new IOException("SOAP fault: " + (i < 0 ? f : f.values.get(i)));
				}
				bodyIn = answer;
				return;
			}
		}
		throw new XmlPullParserException("no SOAP Body in the answer");
	}

	/** Reads the element at p (a START_TAG) up to its END_TAG: its text, or a SoapObject. */
	private static Object read(XmlPullParser p) throws XmlPullParserException, IOException {
		SoapObject object = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		boolean children = false;
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				children = true;
				String name = p.getName();
				object.addProperty(name, read(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		// A leaf comes back as a String here, where kSOAP2 gives a SoapPrimitive, so a cast to
		// SoapPrimitive fails here.
		return children ? object : text.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
