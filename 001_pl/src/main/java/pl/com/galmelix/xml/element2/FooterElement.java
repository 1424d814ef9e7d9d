package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class FooterElement extends SignerBase {
public byte[] encrypt(String vG1, String vG2) {
return buildMessage(names[2], vG1, vG2);
}

private static final String[] names;
public static final String name;
static {
// decodes the packed name table
String[] decoded = new String[5];
int count = 0;
String packed = "";
int packedLength = packed.length();
char chunkLength = '\u0003';
int pos = -1;
int key = 59;
boolean lastPart = false;
while (true) {
pos++;
char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
int index = 0;
do {
int mask;
switch (index % 7) {
case 0:
mask = 99;
break;
case 1:
mask = 116;
break;
case 2:
mask = 99;
break;
case 3:
mask = 76;
break;
case 4:
mask = 45;
break;
case 5:
mask = 92;
break;
default:
mask = 73;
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
packed = "";
packedLength = packed.length();
chunkLength = '\r';
pos = -1;
key = 15;
lastPart = true;
}
names = decoded;
name = names[3];
}

public static FooterElement parse(Node node) throws XmlException {
FooterElement element = new FooterElement();
element.setNode(node);
NodeList childNodes = node.getChildNodes();
for (int i = 0; i < childNodes.getLength(); i++) {
String localName = childNodes.item(i).getLocalName();
if (localName == null) {
continue;
}
// only the first matching child is read
if (localName.equals(names[0])) {
element.setEncryptor(ResourceElement.parseResource(childNodes.item(i)));
return element;
}
if (localName.equals(names[4])) {
element.setSigner(BinaryResource.fromNode(childNodes.item(i)));
return element;
}
}
if (childNodes.getLength() == 0) {
throw new XmlException(names[1]);
}
return element;
}
}
