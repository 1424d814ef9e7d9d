package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public abstract class BaseElement extends XmlNodeHolder {
	public static final String keyE;
	public static final String keyG;
	public static final String keyH;
	public static final String keyI;
	public static final String keyF;

	private static final String[] strings;
	
	// Decodes the string constants of this class
	static {
		
		String[] values = new String[7];
		int idx = 0;
		String str = "";
		int len = "".length();
		char ch = '\t';
				
		int pos = -1;
		decode: while (true) {
			int key = 65;
			++pos;
			String chunk = str.substring(pos, pos + ch);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int chLength = chars.length;
				int i = 0;
				int y = key;
				boolean ready = chLength > 1;
				while (true) {
					if (ready) {
						if (chLength <= i) {
							String output = new String(chars).intern();
							switch (mode) {
							case 0:
								values[idx++] = output;
								if ((pos += ch) < len) {
									ch = str.charAt(pos);
									break;
								}
								strings = values;
								String[] decoded = BaseElement.strings;
								keyE = decoded[0];
								keyG = decoded[6];
								keyH = decoded[4];
								keyI = decoded[1];
								keyF = decoded[3];
								break decode;
							default:
								values[idx++] = output;
								if ((pos += ch) < len) {
									ch = str.charAt(pos);
									continue decode;
								}
								str = "";
								len = "".length();
								ch = '\u000f';
								pos = -1;
								break;
							}
							key = 110;
							++pos;
							chunk = str.substring(pos, pos + ch);
							mode = 0;
							break;
						}
						ready = false;
						continue;
					}
					int x = i;
					int mask = y;
					while (true) {
						int salt;
						switch (i % 7) {
						case 0:
							salt = 111;
							break;
						case 1:
							salt = 88;
							break;
						case 2:
							salt = 115;
							break;
						case 3:
							salt = 68;
							break;
						case 4:
							salt = 93;
							break;
						case 5:
							salt = 43;
							break;
						default:
							salt = 117;
							break;
						}
						chars[x] = (char) (chars[x] ^ (mask ^ salt));
						++i;
						if (y != 0) {
							ready = true;
							break;
						}
						mask = y;
						x = y;
					}
				}
			}
		}
	}

	private String label = null;
	private BerInteger margin = null;
	private BerIssuerName layout = null;
	private ExtrasBlock footer = null;
	private AttachmentElement alignment = null;
	private PaddingSpec padding = null;
	private BorderSpec body = null;
	private LayoutSpec header = null;
	private ElementValue border = null;
	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ElementValue getBorder() {
		return border;
	}

	public void setBorder(ElementValue border) {
		this.border = border;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public AttachmentElement getAlignment() {
		return alignment;
	}

	public void setAlignment(AttachmentElement alignment) {
		this.alignment = alignment;
	}
	
	public BerIssuerName getLayout() {
		return layout;
	}

	public void setLayout(BerIssuerName layout) {
		this.layout = layout;
	}

	public ExtrasBlock getFooter() {
		return footer;
	}

	public void setFooter(ExtrasBlock footer) {
		this.footer = footer;
	}

	public BerInteger getMargin() {
		return margin;
	}

	public void setMargin(BerInteger margin) {
		this.margin = margin;
	}

	public PaddingSpec getPadding() {
		return padding;
	}

	public void setPadding(PaddingSpec padding) {
		this.padding = padding;
	}

	public BorderSpec getBody() {
		return body;
	}

	public void setBody(BorderSpec body) {
		this.body = body;
	}

	public LayoutSpec getHeader() {
		return header;
	}

	public void setHeader(LayoutSpec header) {
		this.header = header;
	}

	public byte[] toBytes(String tag, String enc, String ver) {
		int flag = Profile2.getFlag();
		XmlWriter writer = new XmlWriter(enc, ver);
		writer.writeStartTag(tag);
		String value = label;
		if (flag != 0) {
			if (value != null) {
				writer.writeAttribute(strings[5], label);
			}
			value = name;
		}
		if (value != null) {
			writer.writeAttribute(strings[2], "" + name);
		}
		writer.writeRawBytes(active);
		writer.writeRawBytes(margin.encode(enc, ver));
		writer.writeRawBytes(layout.encode(enc, ver));
		writer.writeRawBytes(footer.encode(enc, ver));
		// optional parts are written only while the flag is set
		if (flag != 0) {
			if (header != null) {
				writer.writeRawBytes(header.encode(enc, ver));
			}
			if (padding != null) {
				writer.writeRawBytes(padding.encode(enc, ver));
			}
			if (body != null) {
				writer.writeRawBytes(body.encode(enc, ver));
			}
			if (alignment != null) {
				writer.writeRawBytes(alignment.encode(enc, ver));
			}
		}
		if (flag != 0 && border == null) {
			writer.writeOpenTag(tag);
			return writer.getOutput();
		}
		String text = border.getValue();
		if (flag != 0) {
			if (text == null) {
				writer.writeOpenTag(tag);
				return writer.getOutput();
			}
			text = border.getValue();
		}
		if (!text.isEmpty()) {
			writer.writeRawBytes(border.encode(enc, ver));
		}
		writer.writeOpenTag(tag);
		return writer.getOutput();
	}
}
