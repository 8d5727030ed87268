/*
 * Stand-in web service: one request as WSConnect sends it. Values are not XML-escaped by the
 * client, so the body is read leniently, element by element.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	private static final Pattern METHOD = Pattern.compile("<nn:(\\w+)\\s+xmlns:nn=\"([^\"]*)\"\\s*>(.*)</nn:\\1>", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	String namespace = "", method = "";
	final Map<String, String> values = new HashMap<>();

	static Request parse(String body) {
		Request r = new Request();
		Matcher m = METHOD.matcher(body);
		if (!m.find())
			return r;
		r.method = m.group(1);
		r.namespace = m.group(2).replace('\\', '/');
		Matcher f = FIELD.matcher(m.group(3));
		while (f.find())
			r.values.put(f.group(1), f.group(2));
		return r;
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
