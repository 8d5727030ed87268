/*
 * Stand-in web service: one request as WSConnect sends it. The body is read element by element;
 * the client XML-escapes each value, and its text is read as an XML reader reads element text
 * (entities resolved, a bare & or < refused).
 */
package standin;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class Request {
	private static final Pattern METHOD = Pattern.compile("<nn:(\\w+)\\s+xmlns:nn=\"([^\"]*)\"\\s*>(.*)</nn:\\1>", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	String namespace = "", method = "";
	final Map<String, String> values = new HashMap<>();

	/** Fails on a body that is no well-formed XML, as a real SOAP server does. */
	static Request parse(String body) throws Exception {
		Request r = new Request();
		Matcher m = METHOD.matcher(body);
		if (!m.find())
			return r;
		r.method = m.group(1);
		r.namespace = m.group(2).replace('\\', '/');
		Matcher f = FIELD.matcher(m.group(3));
		while (f.find())
			r.values.put(f.group(1), text(f.group(2)));
		return r;
	}

	/** An element's text as an XML reader gives it. */
	private static String text(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<t>" + xml + "</t>")))
				.getDocumentElement().getTextContent();
	}

	String function() {
		return namespace + ":" + method;
	}

	/** The action() argument. */
	public String value() {
		return get("value");
	}

	/** A key the client set, "" when it sent none. */
	public String get(String key) {
		String v = values.get(key);
		return v == null ? "" : v;
	}

	/** The user the client signs in with (uid/pwd of every request). */
	public String uid() {
		return get("uid");
	}

	public String pwd() {
		return get("pwd");
	}
}
