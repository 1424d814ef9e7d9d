/*
 * Implements a node-set transform that reads a ds child of the transform element and takes its
 * text. It adds an ElementWrapper filter holding that element, its content node, the text and a
 * fresh XPathAPI. The class also owns the static keys array that DocumentNodeFilter reads. The
 * keys start as a three-int array, and setKeys can replace them, including with null, which
 * changes which node is used as content and how hasDelimiter decides.
 */
package pl.b.a.a.a.d.a;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.utils.XMLUtils;

public class ElementContentFilter extends TransformSpi {
   private static final String[] strings;
   private static int[] keys;
   public static final String name;

   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput container, OutputStream output, Transform context) throws TransformationException {
      int[] currentKeys = getKeys();

      try {
         // Looks for the first ds-namespace element named strings[4], starting at the first child
         // of the transform's element; null means none was found.
         Element element = XMLUtils.selectDsNode(context.getElement().getFirstChild(), strings[4], 0);
         Node content;
         // With null keys the element itself is the content; otherwise its first child is, and a
         // missing element fails with message strings[7].
         if(currentKeys == null) {
            content = element;
         } else {
            if(element == null) {
               final Object[] arguments = new Object[]{strings[5], strings[2]};
               throw new TransformationException(strings[7], arguments);
            }

            content = element.getFirstChild();
         }

         String text = XMLUtils.getStrFromNode(content);
         container.setNeedsToBeExpanded(this.hasDelimiter(text));
         // A null content ends in a DOMException that the catch below turns into a
         // TransformationException with message strings[1].
         if(content == null) {
            throw new DOMException((short)3, strings[8]);
         }

         XPathAPI config = XPathFactory.newInstance().newXPathAPI();
         container.addNodeFilter(new ElementWrapper(element, content, text, config));
         container.setNodeSet(true);
         return container;
      } catch (DOMException exception) {
         throw new TransformationException(strings[1], exception);
      }
   }

   /**
    * With null keys it returns whether the index of strings[0] is odd: a missing delimiter gives
    * -1, which is odd in two's complement, so the result is true, while a match at index 2 gives
    * false. Otherwise it returns true if either strings[0] or strings[3] occurs in the text.
    */
   private boolean hasDelimiter(String text) {
      int[] currentKeys = getKeys();
      int index = text.indexOf(strings[0]);
      if(currentKeys == null) {
         return (index & 1) != 0;
      }

      if(index != -1) {
         return true;
      }

      return text.indexOf(strings[3]) != -1;
   }

   public static void setKeys(int[] newKeys) {
      keys = newKeys;
   }

   public static int[] getKeys() {
      return keys;
   }

   static {
      // Keys are set before the string table is built, so they are non-null unless setKeys is
      // later called with null.
      setKeys(new int[3]);
      // Decodes the string table: each source holds length-prefixed entries, XOR-masked per position.
      String[] decoded = new String[9];
      int count = 0;
      String[] sources = {"", ""};
      char[] firstLengths = {'\t', '\u0010'};
      int[] sourceKeys = {44, 43};
      int[] mask = {47, 52, 62, 50, 16, 94, 113};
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

            entryLength = source.charAt(position);
            position++;
         }
      }

      strings = decoded;
      name = strings[6];
   }

   @Override
   protected String engineGetURI() {
      return name;
   }
}
