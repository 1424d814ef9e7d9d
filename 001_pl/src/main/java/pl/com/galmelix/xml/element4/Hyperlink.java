package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Hyperlink extends NodeBase {
    public static final String tagName;
    private Footer3 sequence = null;
    private Header pattern = null;
    private Ornament ornament = null;
    private Annotation annotation = null;
    private URI location = null;
    private static final String[] LABELS;

    public Footer3 getSequence() {
        return this.sequence;
    }

    public void setSequence(final Footer3 sequence) {
        this.sequence = sequence;
    }

    public Annotation getAnnotation() {
        return this.annotation;
    }

    public void setAnnotation(final Annotation annotation) {
        this.annotation = annotation;
    }

    public Ornament getOrnament() {
        return this.ornament;
    }

    public void setOrnament(final Ornament ornament) {
        this.ornament = ornament;
    }

    public Header getPattern() {
        return this.pattern;
    }

    public void setPattern(final Header pattern) {
        this.pattern = pattern;
    }

    public URI getLocation() {
        return this.location;
    }

    public void setLocation(final URI location) {
        this.location = location;
    }

    public byte[] encode(final String tagPrefix, final String prefix, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        xmlWriter.writeIndented(String.valueOf(tagPrefix) + Hyperlink.LABELS[5]);
        final NodeBase[] registry = RegistryElement.getRegistry();
        final String asciiString = this.location.toASCIIString().replace("", Hyperlink.LABELS[3]);
        xmlWriter.writeAttribute(Hyperlink.LABELS[9], asciiString);
        xmlWriter.writeBlankLine(this.valid);
        Hyperlink hyperlink = this;
        if (registry != null) {
            if (hyperlink.sequence != null) {
                xmlWriter.writeRawBytes(this.sequence.encode(tagPrefix, new StringBuilder(String.valueOf(prefix)).toString(), encoding));
            }
            hyperlink = this;
        }
        if (registry != null) {
            if (hyperlink.pattern != null) {
                xmlWriter.writeRawBytes(this.pattern.encode(tagPrefix, new StringBuilder(String.valueOf(prefix)).toString(), encoding));
            }
            hyperlink = this;
        }
        if (registry != null) {
            if (hyperlink.ornament != null) {
                xmlWriter.writeRawBytes(this.ornament.encode(tagPrefix, new StringBuilder(String.valueOf(prefix)).toString(), encoding));
            }
            hyperlink = this;
        }
        if (hyperlink.annotation != null) {
            xmlWriter.writeRawBytes(this.annotation.encode(tagPrefix, new StringBuilder(String.valueOf(prefix)).toString(), encoding));
        }
        xmlWriter.writeOpenTag(new StringBuilder(String.valueOf(tagPrefix)).append(Hyperlink.tagName).toString());
        return xmlWriter.getOutput();
    }

    public static Hyperlink fromNode(final Node node, final int index) throws XmlEngineException {
        final Hyperlink hyperlink = new Hyperlink();
        hyperlink.setNode(node);
        hyperlink.setIndex(index);
        final NamedNodeMap attributes = node.getAttributes();
        final Node namedItem = attributes.getNamedItem(Hyperlink.LABELS[4]);
        if (namedItem != null) {
            String replace = attributes.getNamedItem(Hyperlink.LABELS[9]).getNodeValue();
            if (replace.contains(Hyperlink.LABELS[0])) {
                replace = replace.replace(Hyperlink.LABELS[3], "");
            }
            try {
                hyperlink.setLocation(new URI(replace));
            }
            catch (URISyntaxException ex) {
                // Not a valid URI as written: let the URI constructor quote it as a path
                try {
                    hyperlink.setLocation(new URI(null, null, replace, null));
                }
                catch (URISyntaxException ex2) {
                    throw new XmlEngineException(ex2.getMessage(), ex2);
                }
            }
        }
        final NodeList childNodes = node.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            final String localName = childNodes.item(n).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(Hyperlink.LABELS[1])) {
                hyperlink.setSequence(Footer3.parse(childNodes.item(n), index));
            }
            if (localName.equals(Hyperlink.LABELS[7])) {
                hyperlink.setPattern(Header.parse(childNodes.item(n), index));
            }
            if (localName.equals(Hyperlink.LABELS[2])) {
                hyperlink.setOrnament(Ornament.parse(childNodes.item(n), index));
            }
            if (localName.equals(Hyperlink.LABELS[8])) {
                hyperlink.setAnnotation(Annotation.parse(childNodes.item(n), index));
            }
        }
        return hyperlink;
    }

    static {
        // Decodes the label table from two encoded sources, each a run of length-prefixed parts
        final String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 92;
        boolean lastSource = false;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < sourceLength) {
                partLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = source.length();
            partLength = '\b';
            position = -1;
            key = 28;
            lastSource = true;
        }
        LABELS = decoded;
        tagName = LABELS[6];
    }
}
