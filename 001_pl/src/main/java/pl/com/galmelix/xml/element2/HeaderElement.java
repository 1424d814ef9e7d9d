/*
 * Represents an XML element read from a DOM node that builds an encrypted message through the
 * inherited buildMessage, naming it with the third entry of a string table filled once by a static
 * initializer. parse looks for a child whose local name equals another table entry, sets it as the
 * encryptor via ResourceElement.parseResource, and throws XmlException only when the node has no
 * children.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class HeaderElement extends SignerBase {
public byte[] encrypt(String vID, String vSP) {
return buildMessage(names[2], vID, vSP);
}

private static final String[] names;
public static final String name;
static {
// decodes the packed name table
String[] decoded = new String[4];
int count = 0;
String packed = "";
int packedLength = packed.length();
char chunkLength = '\'';
int pos = -1;
int key = 99;
boolean lastPart = false;
while (true) {
pos++;
char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
int index = 0;
do {
int mask;
switch (index % 7) {
case 0:
mask = 18;
break;
case 1:
mask = 80;
break;
case 2:
mask = 78;
break;
case 3:
mask = 103;
break;
case 4:
mask = 114;
break;
case 5:
mask = 48;
break;
default:
mask = 108;
break;
}
chars[index] = (char) (chars[index] ^ (key ^ mask));
index++;
} while (index < chars.length);
decoded[count++] = new String(chars).intern();
if ((pos += chunkLength) < packedLength) {
chunkLength = packed.charAt(pos);
continue;
}
if (lastPart) {
break;
}
// When the first string runs out, the loop runs once more over a second string with its own key
// and first chunk length, and lastPart ends the loop after that pass.
packed = "";
packedLength = packed.length();
chunkLength = '\n';
pos = -1;
key = 74;
lastPart = true;
}
names = decoded;
name = names[3];
}

public static HeaderElement parse(Node node) throws XmlException {
HeaderElement element = new HeaderElement();
element.setNode(node);
NodeList childNodes = node.getChildNodes();
for (int i = 0; i < childNodes.getLength(); i++) {
String localName = childNodes.item(i).getLocalName();
// Nodes without a local name, such as text nodes, are skipped.
if (localName == null) {
continue;
}
if (localName.equals(names[1])) {
element.setEncryptor(ResourceElement.parseResource(childNodes.item(i)));
// only the first matching child is read
return element;
}
}
if (childNodes.getLength() == 0) {
throw new XmlException(names[0]);
}
return element;
}
}
