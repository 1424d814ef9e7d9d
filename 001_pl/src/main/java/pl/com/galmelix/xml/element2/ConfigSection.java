package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigSection extends NodeBase {

    public static final int HEADER_KIND = 0;
    public static final int BODY_KIND = 1;
    public static final int FOOTER_KIND = 2;
    public static final int TRAILER_KIND = 3;
    public static final String tagName;

    private HeaderPart header = null;
    private BodyPart body = null;
    private FooterPart footer = null;
    private ListItem trailer = null;
    private int activeKind = HEADER_KIND;
    private static final String[] strings;

    public BodyPart getBody() {
	return body;
    }

    public void setBody(BodyPart body) {
	this.body = body;
	this.activeKind = BODY_KIND;
    }

    public FooterPart getFooter() {
	return footer;
    }

    public void setFooter(FooterPart footer) {
	String sessionKey = SignerBase.getSessionKey();
	if (sessionKey == null) {
	    this.footer = footer;
	    if (footer == null) {
		return;
	    }
	}
	this.activeKind = FOOTER_KIND;
    }

    public int getActiveKind() {
	return activeKind;
    }

    public void setActiveKind(int activeKind) {
	this.activeKind = activeKind;
    }

    public HeaderPart getHeader() {
	return header;
    }

    public void setHeader(HeaderPart header) {
	String sessionKey = SignerBase.getSessionKey();
	if (sessionKey == null) {
	    this.header = header;
	    if (header == null) {
		return;
	    }
	}
	this.activeKind = HEADER_KIND;
    }

    public byte[] serialize(String indent, String encoding) {
	String sessionKey = SignerBase.getSessionKey();
	XmlWriter writer = new XmlWriter(indent, encoding);
	writer.writePrefixed(strings[6], valid);

	if (sessionKey == null) {
	    switch (this.getActiveKind()) {
	    case HEADER_KIND:
		writer.writeRawBytes(this.header.serialize(indent + "", encoding));
		break;
	    case BODY_KIND:
		writer.writeRawBytes(this.body.serialize(indent + "", encoding));
		break;
	    case FOOTER_KIND:
		writer.writeRawBytes(this.footer.serialize(indent + "", encoding));
		break;
	    case TRAILER_KIND:
		writer.writeRawBytes(this.trailer.serialize(indent + "", encoding));
	    }

	    writer.writeOpenTag(strings[1]);
	}
	return writer.getOutput();
    }

    public static ConfigSection parse(Node node) throws XmlEngineException {
	ConfigSection section = new ConfigSection();
	section.setNode(node);
	NodeList children = node.getChildNodes();

	// only the first recognised child is read
	for (int i = 0; i < children.getLength(); i++) {
	    String localName = children.item(i).getLocalName();
	    if (localName == null) {
		continue;
	    }

	    if (localName.equals(strings[3])) {
		BodyPart bodyPart = BodyPart.parse(children.item(i));
		section.setBody(bodyPart);
		section.setActiveKind(1);
		break;
	    }

	    if (localName.equals(strings[2])) {
		HeaderPart headerPart = HeaderPart.parse(children.item(i));
		section.setHeader(headerPart);
		section.setActiveKind(0);
		break;
	    }

	    if (localName.equals(strings[4])) {
		FooterPart footerPart = FooterPart.parse(children.item(i));
		section.setFooter(footerPart);
		section.setActiveKind(2);
		break;
	    }

	    if (localName.equals(strings[0])) {
		ListItem listItem = ListItem.parse(children.item(i));
		section.setTrailer(listItem);
		section.setActiveKind(3);
		break;
	    }
	}

	if (children.getLength() == 0) {
	    throw new XmlEngineException(strings[5]);
	}
	return section;
    }

    public ListItem getTrailer() {
	return this.trailer;
    }

    public void setTrailer(ListItem trailer) {
	this.trailer = trailer;
	this.activeKind = 3;
    }

    private static XmlEngineException wrapError(XmlEngineException error) {
	return error;
    }

    static {
	String[] decoded = new String[7];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	int partLength = '\u000b';
	int pos = -1;
	int key = 15;
	boolean lastBlock = false;
	while (true) {
	    pos++;
	    char[] chars = packed.substring(pos, pos + partLength).toCharArray();
	    int p = 0;
	    do {
		int mask;
		switch (p % 7) {
		case 0:
		    mask = 34;
		    break;
		case 1:
		    mask = 3;
		    break;
		case 2:
		    mask = 73;
		    break;
		case 3:
		    mask = 118;
		    break;
		case 4:
		    mask = 116;
		    break;
		case 5:
		    mask = 98;
		    break;
		default:
		    mask = 115;
		    break;
		}
		chars[p] = (char) (chars[p] ^ (key ^ mask));
		p++;
	    } while (p < chars.length);
	    decoded[count++] = new String(chars).intern();
	    // each following part is preceded by its length
	    pos += partLength;
	    if (pos < packedLength) {
		partLength = packed.charAt(pos);
		continue;
	    }
	    if (lastBlock) {
		break;
	    }
	    // the second block is decoded with another key
	    packed = "";
	    packedLength = "".length();
	    partLength = '\'';
	    pos = -1;
	    key = 83;
	    lastBlock = true;
	}
	strings = decoded;
	tagName = strings[1];
    }
}
