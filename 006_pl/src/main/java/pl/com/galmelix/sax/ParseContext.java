package pl.com.galmelix.sax;

import java.io.InputStream;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The help's contents and page names, read once from the XML files beside this class: the
 * contents tree ({@link ElementTreeHandler}) and the names the pages are found under
 * ({@link AttributeMapHandler}). A file that is missing leaves its part empty.
 */
public class ParseContext {

	private static final String CONTENTS = "help-contents.xml";
	private static final String PAGES = "help-pages.xml";

	private static ParseContext instance;

	private static XmlAttribute2[] xmlAttributes = new XmlAttribute2[1];

	private XmlNode root;
	private TreeMap pages;

	private ParseContext() throws Exception {
		ElementTreeHandler tree = new ElementTreeHandler(this);
		parse(CONTENTS, tree);
		root = tree.getRoot();
		AttributeMapHandler map = new AttributeMapHandler(this);
		parse(PAGES, map);
		pages = map.getAttributes();
	}

	private static void parse(String resource, DefaultHandler handler) throws Exception {
		try (InputStream in = ParseContext.class.getResourceAsStream(resource)) {
			if (in != null) {
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			}
		}
	}

	public static synchronized ParseContext getInstance() {
		if (instance == null) {
			try {
				instance = new ParseContext();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** The obfuscator's switch the handlers test (set, they take their ordinary path). */
	public static XmlAttribute2[] getXmlAttributes() {
		return xmlAttributes;
	}

	public XmlNode getRoot() {
		return root;
	}

	/** The resource path of a page: the name it is listed under, else the name itself. */
	public String resolve(String name) {
		Object path = pages.get(name);
		return path != null ? path.toString() : name;
	}
}
