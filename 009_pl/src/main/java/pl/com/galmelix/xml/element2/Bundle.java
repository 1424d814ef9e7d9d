/*
 * Holds a content part, an optional header and an optional trailer, and converts them to bytes or
 * reads them back from a DOM node. serialize uses one XmlWriter: it writes the start markup,
 * appends each child's own serialized bytes in the order content, header, trailer, then writes the
 * closing tag. parse walks the node's direct children and passes each matching element to that
 * child type's parse method. Element names come from the private strings table, which the static
 * block fills before either method can run; it also sets groupName.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.element4.AzList;
import pl.com.galmelix.xml.element4.BaseElement;
import pl.com.galmelix.xml.element4.Certificate;
import pl.com.galmelix.xml.element4.Footer3;

public class Bundle extends BaseElement {
public static final String groupName;
/**
 * Required by serialize, which calls it without a null check; header and trailer may stay null and
 * are then left out.
 */
private Certificate content = null;
private Footer3 header = null;
private AzList trailer = null;
public Footer3 getHeader() {
return header;
}
public void setHeader(Footer3 x) {
header = x;
}
public AzList getTrailer() {
return trailer;
}
public void setTrailer(AzList x) {
trailer = x;
}
public Certificate getContent() {
return content;
}
public void setContent(Certificate x) {
content = x;
}
/**
 * Child bytes are copied in unchanged, so each child gets the same prefix, namespace and charset
 * to keep the output consistent.
 */
public byte[] serialize(String prefix, String namespaceURI, String charsetName) {
pl.com.galmelix.xml.XmlWriter _xml = new pl.com.galmelix.xml.XmlWriter(namespaceURI, charsetName);
do {
_xml.writePrefixed(prefix + strings[1], valid);
_xml.writeRawBytes(content.serialize(prefix, namespaceURI + "", charsetName));
Bundle t = this;
if (t.header != null) {
_xml.writeRawBytes(header.serialize(prefix, namespaceURI + "", charsetName));
t = this;
}
if (t.trailer != null) {
_xml.writeRawBytes(trailer.serialize(prefix, namespaceURI + "", charsetName));
}
_xml.writeOpenTag(prefix + strings[3]);
} while (false);
return _xml.getOutput();
}
public static Bundle parse(Node node, int index) throws pl.com.galmelix.xml.XmlException {
Bundle r = new Bundle();
r.setNode(node);
r.setIndex(index);
NodeList nodes = node.getChildNodes();
// Only direct children are examined; a repeated name replaces the earlier result because the
// setter runs again.
for (int i = 0; i < nodes.getLength(); ++i) {
String name = nodes.item(i).getLocalName();
// Text and comment nodes, and elements built without namespace awareness, have no local name and
// are skipped.
if (name == null)
continue;
if (name.equals(strings[0]))
r.setContent(Certificate.parse(nodes.item(i), index));
if (nodes.item(i).getLocalName().equals(strings[2]))
r.setHeader(Footer3.parse(nodes.item(i), index));
if (nodes.item(i).getLocalName().equals(strings[4]))
r.setTrailer(AzList.parse(nodes.item(i), index));
}
return r;
}
private static final java.lang.String[] strings;
// Decode the XOR-encoded string table: two length-prefixed data blocks, each with its own key
static {
String[] decoded = new String[5];
int count = 0;
String data = "";
int dataLength = data.length();
int chunkLength = 10;
int pos = -1;
int key = 7;
boolean secondPart = false;
while (true) {
pos++;
char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
int j = 0;
do {
int mask;
switch (j % 7) {
case 0:
mask = 41;break;
case 1:
mask = 82;break;
case 2:
mask = 61;break;
case 3:
mask = 9;break;
case 4:
mask = 85;break;
case 5:
mask = 41;break;
default:
mask = 2;break;
}
// The mask cycles with period seven and is combined with the current block's key.
chars[j] ^= key ^ mask;
j++;
} while (j < chars.length);
decoded[count++] = new String(chars).intern();
pos += chunkLength;
if (pos < dataLength) {
// The char after each chunk gives the next chunk's length; the increment at the loop top steps
// past it.
chunkLength = data.charAt(pos);
continue;
}
if (secondPart) {
break;
}
// The second block is read the same way but with its own first length and key.
data = "";
dataLength = data.length();
chunkLength = 16;
pos = -1;
key = 110;
secondPart = true;
}
strings = decoded;
groupName = strings[3];
}
} // Bundle
