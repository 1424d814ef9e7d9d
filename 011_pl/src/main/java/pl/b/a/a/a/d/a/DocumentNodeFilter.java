/*
 * Implements an XML Security transform that starts at the transform's own element and climbs its
 * ancestors to find an element whose namespace and local name match entries of the decoded string
 * table. It then marks that element as the node to exclude from the signature input and adds a
 * NodeWrapper filter built on it. The lookup depends on the keys shared through
 * ElementContentFilter: when they are null, no match is ever found and the transform fails.
 */
package pl.b.a.a.a.d.a;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class DocumentNodeFilter extends TransformSpi {
   private static final String[] strings;
   public static final String name;

   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput container, OutputStream output, Transform context) throws TransformationException {
      // findDocument either returns a matched element or throws, so the two calls below always
      // receive a non-null node.
      Node document = findDocument(context.getElement());
      container.setExcludeNode(document);
      container.addNodeFilter(new NodeWrapper(document));
      return container;
   }

   /**
    * Returns the nearest ancestor-or-self of node whose namespace URI and local name equal
    * strings[1] and strings[2]. Reaching the document node, starting from null, or finding the
    * shared keys null all leave found false and raise a TransformationException with message
    * strings[3].
    */
   private static Node findDocument(Node node) throws TransformationException {
      int[] keys = ElementContentFilter.getKeys();
      boolean found = false;
      // Walks up the ancestors until the matching element is found or the document root is reached.
      while(node != null) {
         if(keys != null && node.getNodeType() == Node.DOCUMENT_NODE) {
            break;
         }

         Element element = (Element)node;
         if(keys == null) {
            break;
         }

         if(strings[1].equals(element.getNamespaceURI()) && strings[2].equals(element.getLocalName())) {
            found = true;
            break;
         }

         node = node.getParentNode();
      }

      if(!found) {
         throw new TransformationException(strings[3]);
      }

      return node;
   }

   static {
      // Decodes the string table: each source holds length-prefixed entries, XOR-masked per position.
      String[] decoded = new String[4];
      // count runs across both sources, so the second source's entries follow the first source's
      // entries in the table.
      int count = 0;
      String[] sources = {"", ""};
      char[] firstLengths = {'5', '\t'};
      int[] sourceKeys = {104, 26};
      int[] mask = {107, 6, 37, 18, 88, 87, 33};
      for(int part = 0; part < sources.length; part++) {
         String source = sources[part];
         int entryLength = firstLengths[part];
         int position = 0;
         while(true) {
            char[] chars = source.substring(position, position + entryLength).toCharArray();
            int index = 0;
            do {
               chars[index] = (char)(chars[index] ^ (sourceKeys[part] ^ mask[index % 7]));
               index++;
            } while(index < chars.length);

            decoded[count++] = (new String(chars)).intern();
            position += entryLength;
            if(position >= source.length()) {
               break;
            }

            // After the first entry, each entry's length is the char just before it; it is read at
            // position and then skipped.
            entryLength = source.charAt(position);
            position++;
         }
      }

      strings = decoded;
      name = strings[0];
   }

   @Override
   protected String engineGetURI() {
      return name;
   }
}
