/*
 * Builds a Properties2 from a DOM element: fromNode accepts the element only when its local name
 * matches one decoded tag name, walks its direct children, turns each child whose local name
 * matches another decoded name into a key/value pair through Attribute.parse, and gathers the
 * pairs in a map. The names it compares against, and ENTRY_TAG, are filled into lookups once by
 * the static block when the class loads, so they are fixed before any call.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Properties2 extends XmlElement {

public static final String ENTRY_TAG;

private HashMap<String, String> entries = new HashMap<>();

public HashMap<String, String> getEntries() {
return entries;}

public void setEntries(HashMap<String, String> entries) {
this.entries = entries;}

public static Properties2 fromNode(Node node) throws Exception {
	
{
XmlElement[] _finalizers = Attribute.getParts();
HashMap<String, String> lst_entries = new HashMap<>();
if (node.getLocalName().equals(lookups[1]))
{  
Properties2 result = new Properties2();
NodeList children = node.getChildNodes();
for (int i = 0; i < children.getLength(); i++)
{
	
String cname = children.item(i).getLocalName();
// Nodes with no local name, such as whitespace text, are skipped so that equals below is never
// called on null.
if (cname == null){
continue;
}
cname = children.item(i).getLocalName();
if(cname.equals(lookups[3]))
{	
Attribute tmp = Attribute.parse(children.item(i));
// HashMap.put replaces, so when two children share a key the later child's value wins.
lst_entries.put(tmp.getKey(), tmp.getValue());
}
}
result.setEntries(lst_entries);
return result;
}
// An element with any other local name is rejected instead of being returned as an empty map.
throw new XmlException(lookups[2]);
}}

private static                                           Exception unwrap(Exception ex){return ex;}

	
private static final String[] lookups;
// decodes the packed tag names into lookups
static{
 String[] aux = new String[4];
 int count = 0;
 String packed = "";
 int packedLength = packed.length();
 char chunkLength = '\u0011';
 int seed = 111;
 boolean lastPart = false;
 int pos = -1;
 // Each pass cuts a chunk whose length is the char just after the previous chunk, XORs every char
 // with seed ^ a mask picked by position mod 7, and interns it into aux; a second pass with a new
 // seed and first length runs before the loop ends.
 while (true) {
  pos++;
  char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
  int index = 0;
  do {
   int mask;
   switch (index % 7) {
    case 0:
     mask = 53;
     break;
    case 1:
     mask = 81;
     break;
    case 2:
     mask = 61;
     break;
    case 3:
     mask = 109;
     break;
    case 4:
     mask = 116;
     break;
    case 5:
     mask = 93;
     break;
    default:
     mask = 120;
     break;
   }
   chars[index] = (char) (chars[index] ^ (seed ^ mask));
   index++;
  } while (index < chars.length);
  aux[count++] = new String(chars).intern();
  pos += chunkLength;
  if (pos < packedLength) {
   chunkLength = packed.charAt(pos);
   continue;
  }
  if (lastPart) {
   break;
  }
  packed = "";
  packedLength = packed.length();
  chunkLength = '.';
  seed = 14;
  lastPart = true;
  pos = -1;
 }
lookups = aux;
ENTRY_TAG = lookups[0];}

}
