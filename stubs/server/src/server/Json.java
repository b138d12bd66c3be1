/*
 * Stand-in backend: a small JSON reader and writer (JDK only).
 * Objects are LinkedHashMap<String,Object>, arrays ArrayList<Object>, numbers Long or Double.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value. */
	public static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length())
			throw p.error("trailing text");
		return v;
	}

	/** Builds an object from key, value, key, value… */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	public static List<Object> arr(Object... items) {
		List<Object> l = new ArrayList<>();
		for (Object o : items)
			l.add(o);
		return l;
	}

	// ---------------------------------------------------------------- writer

	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String || v instanceof Character) {
			str(b, v.toString());
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				b.append((long) d).append(".0");
			else
				b.append(d);
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					b.append(',');
				first = false;
				str(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			boolean first = true;
			for (Object o : (Iterable<?>) v) {
				if (!first)
					b.append(',');
				first = false;
				write(b, o);
			}
			b.append(']');
		} else {
			throw new IllegalArgumentException("not JSON: " + v.getClass());
		}
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
		}
		b.append('"');
	}

	// ---------------------------------------------------------------- reader

	private Object value() {
		if (i >= s.length())
			throw error("unexpected end");
		char c = s.charAt(i);
		switch (c) {
		case '{': return object();
		case '[': return array();
		case '"': return string();
		case 't': return word("true", Boolean.TRUE);
		case 'f': return word("false", Boolean.FALSE);
		case 'n': return word("null", null);
		default: return number();
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<>();
		i++;
		ws();
		if (peek('}')) {
			i++;
			return m;
		}
		while (true) {
			ws();
			String k = string();
			ws();
			expect(':');
			ws();
			m.put(k, value());
			ws();
			if (peek(',')) {
				i++;
				continue;
			}
			expect('}');
			return m;
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<>();
		i++;
		ws();
		if (peek(']')) {
			i++;
			return l;
		}
		while (true) {
			ws();
			l.add(value());
			ws();
			if (peek(',')) {
				i++;
				continue;
			}
			expect(']');
			return l;
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			if (i >= s.length())
				throw error("unterminated string");
			char c = s.charAt(i++);
			if (c == '"')
				return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default: b.append(e);
			}
		}
	}

	private Object number() {
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(start, i);
		if (n.isEmpty())
			throw error("unexpected character");
		if (n.indexOf('.') >= 0 || n.indexOf('e') >= 0 || n.indexOf('E') >= 0)
			return Double.valueOf(n);
		return Long.valueOf(n);
	}

	private Object word(String w, Object v) {
		if (!s.startsWith(w, i))
			throw error("unexpected word");
		i += w.length();
		return v;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private boolean peek(char c) {
		return i < s.length() && s.charAt(i) == c;
	}

	private void expect(char c) {
		if (!peek(c))
			throw error("expected '" + c + "'");
		i++;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}
}
