/*
 * Holds the parsed parts of one XML element, one field per kind of child, and exposes them through
 * the Container getters. parse checks the element's local name against a static string table,
 * walks its children and hands each recognised child to that type's own parser, storing the result
 * in the matching field. A child whose name matches none is ignored, and when two children share a
 * name the later one overwrites the earlier. Fields for children that never appear stay null. The
 * table is filled once by the static initializer before parse can run.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class Config extends NodeHolder implements Container {
	
	/**
	 * Set to table entry 11, a value parse itself never compares against.
	 */
	public static final String label;
	
	private Attributes3 header;
	
	private Footer2 footer;
	
	private PropertyMap body;
	
	private TextElement layout;
	
	private Footer style;
	
	private Script script;
	
	private CaptionElement resource;
	
	private Bundle bundle;
	
	private Section4 info;
	
	/**
	 * Twelve entries filled by the static initializer; parse uses indices 0 to 10 as child names,
	 * the root name and the error message.
	 */
	private static final String[] strings;

	@Override
	public Section4 getInfo() {
		return info;
	}

	public void setInfo(Section4 info) {
		this.info = info;
	}

	@Override
	public TextElement getLayout() {
		return layout;
	}

	public void setLayout(TextElement layout) {
		this.layout = layout;
	}

	@Override
	public Footer getStyle() {
		return style;
	}

	public void setStyle(Footer style) {
		this.style = style;
	}

	@Override
	public Script getScript() {
		return script;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	@Override
	public CaptionElement getResource() {
		return resource;
	}

	public void setResource(CaptionElement resource) {
		this.resource = resource;
	}

	@Override
	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public Attributes3 getHeader() {
		return header;
	}

	public void setHeader(Attributes3 header) {
		this.header = header;
	}

	@Override
	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	@Override
	public PropertyMap getBody() {
		return body;
	}

	public void setBody(PropertyMap body) {
		this.body = body;
	}

	/**
	 * Builds a Config from a DOM element; the node's local name must be non-null, since equals is
	 * called on it directly.
	 */
	public static Config parse(Node node) throws Exception {
		final int[] state = Guard.getState();
		// The root must match table entry 10; otherwise nothing is built and entry 3 becomes the
		// exception message.
		if (node.getLocalName().equals(strings[10])) {
			Config rootUnit = new Config();
			NodeList childs = node.getChildNodes();
			for (int i = 0; i < childs.getLength(); ++i) {
				final Node n = childs.item(i);
				if (state == null) {
					// without a guard state only the first child is examined
					if (n.getLocalName().equals(strings[2])) {
						// On this path entry 2 is parsed as a PropertyMap into body, while the
						// full loop below parses the same name as a TextElement into layout.
						rootUnit.setBody(PropertyMap.parse(n));
					}
					// The break runs whether or not the first child matched, so later children are
					// never examined.
					break;
				}
				// Text and comment children have no local name; skipping them keeps the equals
				// calls below from failing on null.
				if (n.getLocalName() == null) {
					continue;
				}
				// Each recognised name maps to one parser and one setter; for example a child
				// named by entry 4 goes to Bundle.parse and is stored with setBundle.
				if (n.getLocalName().equals(strings[2])) {
					rootUnit.setLayout(TextElement.parse(n));
				} else if (n.getLocalName().equals(strings[6])) {
					rootUnit.setStyle(Footer.parse(n));
				} else if (n.getLocalName().equals(strings[8])) {
					rootUnit.setScript(Script.parse(n));
				} else if (n.getLocalName().equals(strings[1])) {
					rootUnit.setResource(CaptionElement.parse(n));
				} else if (n.getLocalName().equals(strings[4])) {
					rootUnit.setBundle(Bundle.parse(n));
				} else  if (n.getLocalName().equals(strings[7])) {
					// Section4 is the only child type here built through fromNode rather than
					// parse.
					rootUnit.setInfo(Section4.fromNode(n));
				} else  if (n.getLocalName().equals(strings[9])) {
					rootUnit.setHeader(Attributes3.parse(n));
				} else  if (n.getLocalName().equals(strings[5])) {
					rootUnit.setFooter(Footer2.parse(n));
				} else if (n.getLocalName().equals(strings[0])) {
					// Entry 0 is a second name that also fills body, so body can come from either
					// this child or, on the null-state path, from entry 2.
					Node nx = n;
					rootUnit.setBody(PropertyMap.parse(nx));
				}
			}
			return rootUnit;
		} else {
			throw new XmlException(strings[3]);
		}
	}

	static {
		// Fills the twelve-entry table: chunks of the encoded text are copied, each character is
		// XORed with the current seed and a salt chosen by position modulo 7, and the result is
		// interned and stored in order.
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0017';
		int position = -1;
		outer: while (true) {
			int seed = 56;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int segment = mode;
				int segmentCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int currentLimit = limit;
						char[] currentBuffer = buffer;
						int currentKey = key;
						limit = currentLimit;
						if (currentLimit <= index) {
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (segment) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									label = Config.strings[11];
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '\u0012';
									position = -1;
									break;
							}
							// The second pass restarts with seed 72 and mode 0, so its values are
							// handled by case 0, which publishes strings and label once the text
							// is used up.
							seed = 72;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int mask = key;
					char[] target = buffer;
					int offset = index;
					while (true) {
						char[] targetRef = target;
						int targetIndex = offset;
						int maskValue = mask;
						char original = target[offset];
						int salt;
						// The seven salts repeat every seven characters, so index 7 gets the same
						// salt as index 0.
						switch (index % 7) {
							case 0:
								salt = 62;
								break;
							case 1:
								salt = 67;
								break;
							case 2:
								salt = 101;
								break;
							case 3:
								salt = 46;
								break;
							case 4:
								salt = 45;
								break;
							case 5:
								salt = 39;
								break;
							default:
								salt = 74;
								break;
						}
						targetRef[targetIndex] = (char) (original ^ (maskValue ^ salt));
						index++;
						// The key is the pass seed and is never zero here, so each character is
						// transformed once before control returns to the limit check above.
						if (key != 0) {
							pending = 1;
							break;
						}
						mask = key;
						target = buffer;
						offset = key;
					}
				}
			}
		}
	}

	private static Exception rethrow(Exception exception) {
		return exception;
	}
}
