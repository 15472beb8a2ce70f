/*
 * Stand-in back end (test support, not part of the app): a plain XML element tree used by the
 * stand-in server in place of the real back end's entity classes. Names are local names (namespaces
 * are dropped), lookups ignore case, and output is compact XML without empty elements, as the app's
 * pull parsers need.
 */
package stubs.backend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class El {
	final String name;
	String text;
	final List<El> kids = new ArrayList<>();

	El(String name) {
		this.name = name;
	}

	El(String name, Object text) {
		this.name = name;
		this.text = text == null ? null : String.valueOf(text);
	}

	El child(String n) {
		for (El k : kids) {
			if (k.name.equalsIgnoreCase(n)) return k;
		}
		return null;
	}

	List<El> all(String n) {
		List<El> list = new ArrayList<>();
		for (El k : kids) {
			if (k.name.equalsIgnoreCase(n)) list.add(k);
		}
		return list;
	}

	/** All elements of that name at any depth below this one, in document order. */
	List<El> find(String n) {
		List<El> list = new ArrayList<>();
		for (El k : kids) {
			if (k.name.equalsIgnoreCase(n)) list.add(k);
			list.addAll(k.find(n));
		}
		return list;
	}

	String get(String n) {
		El k = child(n);
		return k == null || k.text == null || k.text.isEmpty() ? null : k.text;
	}

	double num(String n, double dflt) {
		try {
			return Double.parseDouble(get(n));
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	boolean flag(String n) {
		return "true".equalsIgnoreCase(get(n));
	}

	/** Sets a leaf child (replacing the first of that name); null removes it. */
	El set(String n, Object v) {
		El k = child(n);
		if (v == null) {
			if (k != null) kids.remove(k);
		} else if (k == null) {
			kids.add(new El(n, v));
		} else {
			k.text = String.valueOf(v);
			k.kids.clear();
		}
		return this;
	}

	El add(El e) {
		if (e != null) kids.add(e);
		return this;
	}

	/** Replaces every child of the same name with the children of that name in the other element. */
	void merge(El other) {
		List<String> done = new ArrayList<>();
		for (El k : other.kids) {
			String key = k.name.toLowerCase();
			if (!done.contains(key)) {
				done.add(key);
				kids.removeIf(x -> x.name.equalsIgnoreCase(k.name));
			}
			kids.add(k.copy());
		}
	}

	El copy() {
		El c = new El(name, text);
		for (El k : kids) c.kids.add(k.copy());
		return c;
	}

	boolean isEmpty() {
		return kids.isEmpty() && (text == null || text.isEmpty());
	}

	String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		if (isEmpty()) return;
		sb.append('<').append(name).append('>');
		if (kids.isEmpty()) {
			sb.append(escape(text));
		} else {
			for (El k : kids) k.write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Parses a document; returns null when it is not well-formed XML. */
	static El parse(String xml) {
		if (xml == null || xml.trim().isEmpty()) return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
			return from(root);
		} catch (Exception e) {
			return null;
		}
	}

	private static El from(Element e) {
		El el = new El(e.getLocalName() != null ? e.getLocalName() : e.getTagName());
		StringBuilder text = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				el.kids.add(from((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (el.kids.isEmpty()) el.text = text.toString();
		return el;
	}
}
