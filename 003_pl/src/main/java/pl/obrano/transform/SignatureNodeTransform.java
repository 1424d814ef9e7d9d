/*
 * Registers a transform under the URI in messages[0] that cuts an enclosing element out of the
 * signed input. Starting at the transform's own DOM element, it walks up the parent chain to the
 * first element whose namespace and local name equal messages[1] and messages[2]. It then marks
 * that node excluded on the input and adds a node filter wrapping it. The walk depends on the
 * table from ElementTransform.getStrings, and a failed search throws messages[3].
 */
package pl.obrano.transform;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;

import pl.b.a.a.a.d.a.NodeWrapper;

public class SignatureNodeTransform
  extends TransformSpi
{
  public static final String typeName;
  private static final String[] messages;
  
  // Decodes the string table in two passes with different keys.
  static
  {
    // Same chunk scheme as the other transforms, filling four slots; the second pass restarts at
    // position 0 with key 36.
    String[] decoded = new String[4];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '5';
    int key = 121;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 120;
          break;
        case 1: 
          mask = 5;
          break;
        case 2: 
          mask = 45;
          break;
        case 3: 
          mask = 83;
          break;
        case 4: 
          mask = 52;
          break;
        case 5: 
          mask = 91;
          break;
        default: 
          mask = 11;
          break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '\t';
      pos = -1;
      key = 36;
      lastPart = true;
    }
    messages = decoded;
    typeName = messages[0];
  }
  
  @Override
  protected XMLSignatureInput enginePerformTransform(XMLSignatureInput writer, OutputStream output, Transform context)
    throws TransformationException
  {
    Node node = findSignatureElement(context.getElement());
    
    // The exclusion and the filter use the same node and are set on the input, which is returned
    // itself.
    writer.setExcludeNode(node);
    writer.addNodeFilter(new NodeWrapper(node));
    
    return writer;
  }
  
  private static Node findSignatureElement(Node node)
    throws TransformationException
  {
    String[] strings = ElementTransform.getStrings();
    boolean found = false;
    while (node != null)
    {
      // Reaching the document node means no ancestor matched, so the loop ends with found still
      // false.
      if ((strings == null) && (node.getNodeType() == Node.DOCUMENT_NODE)) {
        break;
      }
      Element element = (Element)node;
      // When the shared strings are set, the walk stops at its first node without testing it,
      // which leads to the exception below.
      if (strings != null) {
        break;
      }
      if ((messages[1].equals(element.getNamespaceURI())) && (messages[2].equals(element.getLocalName())))
      {
        found = true;
        break;
      }
      node = node.getParentNode();
    }
    if (!found) {
      throw new TransformationException(messages[3]);
    }
    return node;
  }

  @Override
  protected String engineGetURI() {
    return typeName;
  }
}
