/*
 * Represents an element with an optional URI attribute, a required body and a required footer.
 * serialize starts the element with writeIndented and adds the URI attribute when it is set. It
 * then calls writeBlankLine with the inherited dirty flag, appends the body and footer bytes, and
 * closes. parse reads the URI from an attribute, wrapping syntax errors in XmlException, and scans
 * direct children, delegating to SectionWriter.fromNode and Footer2.parse. Element and attribute
 * names come from the strings table built in the static block, which also sets elementName.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Resource extends pl.com.galmelix.xml.AbstractXmlNode {
public static final String elementName;
/**
 * Optional; when null, no attribute is written.
 */
private java.net.URI uri = null;
/**
 * body and footer are both serialized without null checks, so both must be set first.
 */
private SectionWriter body = null;
private Footer2 footer = null;
public java.net.URI getUri() {
return uri;
}
public void setUri(java.net.URI x) {
uri = x;
}
public Footer2 getFooter() {
return footer;
}
public void setFooter(Footer2 x) {
footer = x;
}
public SectionWriter getBody() {
return body;
}
public void setBody(SectionWriter x) {
body = x;
}
public byte[] serialize(String prefix, String namespaceURI, String charsetName) {
java.lang.StringBuilder _sb = new java.lang.StringBuilder();
pl.com.galmelix.xml.XmlWriter _xml = new pl.com.galmelix.xml.XmlWriter(namespaceURI, charsetName);
_xml.writeIndented(_sb.append(prefix).append(strings[1]).toString());
if (uri != null) {
// toASCIIString percent-encodes any non-ASCII characters, so the attribute value is pure ASCII
// whatever the charset.
_xml.writeAttribute(strings[4], uri.toASCIIString());
}
_xml.writeBlankLine(dirty);
_xml.writeRawBytes(body.serialize(prefix, namespaceURI + "", charsetName));
_xml.writeRawBytes(footer.serialize(prefix, namespaceURI + "", charsetName));
_xml.writeOpenTag(prefix + strings[0]);
return _xml.getOutput();
}
public static Resource parse(Node node, int index) throws pl.com.galmelix.xml.XmlException {
Resource e = new Resource();
e.setNode(node);
e.setIndex(index);
// node must be an element: getAttributes returns null for other DOM node types, and the next line
// would then fail.
NamedNodeMap attributes = node.getAttributes();
Node t = node;
Node a = attributes.getNamedItem(strings[2]);
if (a != null) {
try {
e.setUri(new java.net.URI(attributes.getNamedItem(strings[4]).getNodeValue()));
} catch (java.net.URISyntaxException ex) {
// Keeps the original message and cause, so callers handle a single exception type for bad input.
throw new pl.com.galmelix.xml.XmlException(ex.getMessage(), ex);
}
}
NodeList nodes = t.getChildNodes();
for (int i = 0; i < nodes.getLength(); ++i) {
String name = nodes.item(i).getLocalName();
// Children without a local name are ignored.
if (name == null)
continue;
if (name.equals(strings[5]))
e.setBody(SectionWriter.fromNode(nodes.item(i), index));
if (nodes.item(i).getLocalName().equals(strings[3]))
e.setFooter(Footer2.parse(nodes.item(i), index));
}
return e;
}
private static final java.lang.String[] strings;
// Decode the XOR-encoded string table: two length-prefixed data blocks, each with its own key
static {
String[] decoded = new String[6];
int count = 0;
String data = "";
int dataLength = data.length();
int chunkLength = 14;
int pos = -1;
int key = 123;
boolean secondPart = false;
while (true) {
pos++;
char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
int j = 0;
do {
int mask;
switch (j % 7) {
case 0:
mask = 72;break;
case 1:
mask = 94;break;
case 2:
mask = 52;break;
case 3:
mask = 119;break;
case 4:
mask = 18;break;
case 5:
mask = 51;break;
default:
mask = 35;break;
}
chars[j] ^= key ^ mask;
j++;
} while (j < chars.length);
decoded[count++] = new String(chars).intern();
pos += chunkLength;
if (pos < dataLength) {
chunkLength = data.charAt(pos);
continue;
}
if (secondPart) {
break;
}
data = "";
dataLength = data.length();
// The second block has its own first chunk length and key.
chunkLength = 3;
pos = -1;
key = 77;
secondPart = true;
}
strings = decoded;
elementName = strings[0];
}
} // Resource
