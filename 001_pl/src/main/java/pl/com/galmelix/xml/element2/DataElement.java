/*
 * Represents an XML element that is read from a DOM node and can produce an encrypted message
 * through the inherited buildMessage. A static initializer fills a private string table before any
 * other use. parse compares child local names against one table entry, passes the first match to
 * ResourceElement.parseResource as the encryptor, and rejects a node with no children.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class DataElement extends SignerBase {
public byte[] encrypt(String vSer, String vDoc) {
return buildMessage(names[0], vSer, vDoc);
}

private static final String[] names;
public static final String name;
static {
// decodes the packed name table
String[] decoded = new String[4];
int count = 0;
String packed = "";
int packedLength = packed.length();
char chunkLength = '\t';
int pos = -1;
int key = 69;
boolean lastPart = false;
while (true) {
pos++;
char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
int index = 0;
do {
int mask;
switch (index % 7) {
case 0:
mask = 91;
break;
case 1:
mask = 125;
break;
case 2:
mask = 17;
break;
case 3:
mask = 46;
break;
case 4:
mask = 120;
break;
case 5:
mask = 67;
break;
default:
mask = 114;
break;
}
// Each char is XORed with the key combined with a mask chosen by position, and the seven masks
// repeat, so index 7 uses the same mask as index 0.
chars[index] = (char) (chars[index] ^ (key ^ mask));
index++;
} while (index < chars.length);
decoded[count++] = new String(chars).intern();
// The char right after a chunk gives the length of the next chunk.
if ((pos += chunkLength) < packedLength) {
chunkLength = packed.charAt(pos);
continue;
}
if (lastPart) {
break;
}
packed = "";
packedLength = packed.length();
chunkLength = '&';
pos = -1;
key = 38;
lastPart = true;
}
names = decoded;
name = names[1];
}

public static DataElement parse(Node node) throws XmlException {
DataElement element = new DataElement();
element.setNode(node);
NodeList childNodes = node.getChildNodes();
for (int i = 0; i < childNodes.getLength(); i++) {
String localName = childNodes.item(i).getLocalName();
if (localName == null) {
continue;
}
if (localName.equals(names[3])) {
element.setEncryptor(ResourceElement.parseResource(childNodes.item(i)));
// only the first matching child is read
return element;
}
}
// Children that exist but never match leave the encryptor unset and raise no error.
if (childNodes.getLength() == 0) {
throw new XmlException(names[2]);
}
return element;
}
}
