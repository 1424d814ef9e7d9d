package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class Attributes extends XmlElement {

public static final String ENTRY_TAG;

private HashMap<String, String> entries = new HashMap<>();

public HashMap<String, String> getEntries() {
return entries;}

public void setEntries(HashMap<String, String> entries) {
this.entries = entries;}

public static Attributes fromNode(Node node) throws Exception {
	
{
XmlElement[] _finalizers = Attribute.getParts();
Attributes result = new Attributes();
HashMap<String, String> lst_entries = new HashMap<>();
if (node.getLocalName().equals(lookups[0]))
{  
NodeList children = node.getChildNodes();
for (int i = 0; i < children.getLength(); i++)
{
	
String cname = children.item(i).getLocalName();
if (cname == null){
continue;
}
cname = children.item(i).getLocalName();
if(cname.equals(lookups[1]))
{	
XmlEntry tmp = XmlEntry.fromNode(children.item(i));
lst_entries.put(tmp.getKey(), tmp.getValue());
}
}
result.setEntries(lst_entries);
return result;
}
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
 char chunkLength = '\u0007';
 int seed = 43;
 boolean lastPart = false;
 int pos = -1;
 while (true) {
  pos++;
  char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
  int index = 0;
  do {
   int mask;
   switch (index % 7) {
    case 0:
     mask = 82;
     break;
    case 1:
     mask = 32;
     break;
    case 2:
     mask = 11;
     break;
    case 3:
     mask = 112;
     break;
    case 4:
     mask = 33;
     break;
    case 5:
     mask = 51;
     break;
    default:
     mask = 70;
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
  chunkLength = '$';
  seed = 23;
  lastPart = true;
  pos = -1;
 }
lookups = aux;
ENTRY_TAG = lookups[3];}

}
