/*
 * Defines a transform that walks up from the Transform's own element to the nearest element
 * matching a namespace and local name taken from the string table. It marks that node as excluded
 * on the input, adds a node filter wrapping it, and returns the same input object. The search
 * reads SignedElementWriter's shared static encoding value, so its outcome depends on whatever was
 * last set there. The table is decoded at class load from two blocks, each with its own key, and
 * entry 2 is reported as the URI.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.signature.XMLSignatureInput;

public class ParentElementWriter extends TransformSpi
{
  private static final String[] names;
  public static final String tagName;

  // Decodes the packed string table; the second block uses its own key.
  static
  {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 34;
    int pos = -1;
    int key = 90;
    // This flag is set once the first block ends. The second block then restarts pos at -1 with a
    // new key, and finishing that block ends the loop.
    boolean lastBlock = false;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        chars[index] = (char) (chars[index] ^ (key ^ (
                index % 7 == 0 ? 60 :
                index % 7 == 1 ? 103 :
                index % 7 == 2 ? 73 :
                index % 7 == 3 ? 46 :
                index % 7 == 4 ? 61 :
                index % 7 == 5 ? 104 :
                50
          )));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos = pos + chunkLength;
      if (pos < packedLength)
      {
        // The char after each chunk gives the next chunk's length; the pos++ at the top of the
        // loop steps past it.
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 53;
      pos = -1;
      key = 75;
      lastBlock = true;
    }
    names = decoded;
    tagName = names[2];
  }

  @Override
  protected XMLSignatureInput enginePerformTransform(XMLSignatureInput data, OutputStream out, Transform descr) throws TransformationException
  {
    Node parent = findElement (descr.getElement());
    // The exclusion and the filter both refer to the same found node, which is the start element
    // itself if that element already matches.
    data.setExcludeNode (parent);

    data.addNodeFilter (new pl.b.a.a.a.d.a.NodeWrapper (parent));
    return data;
  }

  // Walks up to the nearest element with the expected namespace and local name, stopping at the document node.
  private static Node findElement (Node node) throws TransformationException
  {
    String encoding = SignedElementWriter.getEncoding ();
    boolean found = false;
    // When encoding is null, the loop breaks on the first node before any match test, so found
    // stays false and the method throws. When encoding is set, the walk stops at the document
    // node.
    while (node != null)
    {
      if (encoding != null && node.getNodeType() == Node.DOCUMENT_NODE)
        break;
      Element element = (Element) node;
      if (encoding == null)
        break;
      // Both the namespace URI and the local name must match, names[0] and names[1] respectively.
      if (element.getNamespaceURI().equals(names[0]) && element.getLocalName().equals(names[1]))
      {
        found = true;
        break;
      }
      node = node.getParentNode();
    }
    // names[3] is the message key used when no matching element lies between the start node and
    // the document node.
    if (!found) throw new TransformationException (names[3]);

    return node;
  }

  @Override
  protected String engineGetURI()
  {
    return tagName;
  }
}
