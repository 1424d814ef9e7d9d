/*
 * Wraps a required Resource and an optional SimpleElement, writing them as nested markup and
 * reading them back from a DOM node. serialize writes the start with writeLine and appends the
 * resource's bytes. It then appends the meta's bytes from its encode method when meta is set, and
 * closes with a tag name from the strings table. parse matches each direct child's local name
 * against the table and delegates to Resource.parse or SimpleElement.parse. The static block fills
 * the table and childName before any of this is used.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Container extends pl.com.galmelix.xml.AbstractXmlNode {
public static final String childName;
private SimpleElement meta = null;
/**
 * Must be set before serialize, which calls it without a null check.
 */
private Resource resource = null;
public Resource getResource() {
return resource;
}
public void setResource(Resource x) {
resource = x;
}
public SimpleElement getMeta() {
return meta;
}
public void setMeta(SimpleElement x) {
meta = x;
}
public byte[] serialize(String prefix, String namespaceURI, String charsetName) {
pl.com.galmelix.xml.XmlWriter _xml = new pl.com.galmelix.xml.XmlWriter(namespaceURI, charsetName);
_xml.writeLine(prefix + strings[2], valid);
// Output order is always resource then meta, whatever order the children had in the parsed
// document.
_xml.writeRawBytes(resource.serialize(prefix, namespaceURI + "", charsetName));
if (meta != null) {
_xml.writeRawBytes(meta.encode(prefix, namespaceURI + "", charsetName));
}
_xml.writeOpenTag(prefix + strings[0]);
return _xml.getOutput();
}
public static Container parse(Node node, int index) throws pl.com.galmelix.xml.XmlException {
Container e = new Container();
e.setNode(node);
e.setIndex(index);
NodeList nodes = node.getChildNodes();
for (int i = 0; i < nodes.getLength(); ++i) {
String name = nodes.item(i).getLocalName();
// Nodes without a local name, such as text or comments, are skipped.
if (name == null)
continue;
if (name.equals(strings[3]))
e.setMeta(SimpleElement.parse(nodes.item(i), index));
// If several matching children exist, the last one parsed is kept.
if (nodes.item(i).getLocalName().equals(strings[1]))
e.setResource(Resource.parse(nodes.item(i), index));
}
return e;
}
private static final java.lang.String[] strings;
// Decode the XOR-encoded string table: two length-prefixed data blocks, each with its own key
static {
String[] decoded = new String[4];
int count = 0;
String data = "";
int dataLength = data.length();
int chunkLength = 7;
int pos = -1;
int key = 74;
boolean secondPart = false;
while (true) {
pos++;
char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
int j = 0;
do {
int mask;
switch (j % 7) {
case 0:
mask = 55;break;
case 1:
mask = 99;break;
case 2:
mask = 112;break;
case 3:
mask = 99;break;
case 4:
mask = 98;break;
case 5:
mask = 40;break;
default:
mask = 12;break;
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
// The second block starts with its own fixed chunk length and key.
chunkLength = 7;
pos = -1;
key = 50;
secondPart = true;
}
strings = decoded;
childName = strings[0];
}
} // Container
