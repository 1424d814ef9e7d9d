/*
 * Performs exclusive XML canonicalization without comments, optionally applying an inclusive
 * namespace prefix list read from a child of the transform element. Its strings come from a table
 * decoded in the static initializer, and strings[4] serves both as the URI this transform reports
 * and as the namespace searched for the prefix-list element. The canonical bytes are returned as a
 * new XMLSignatureInput, and any XMLSecurityException raised while reading the parameters or
 * canonicalizing is wrapped in a CanonicalizationException.
 */
package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class XmlKeyedTransformA extends TransformSpi {
   public static final String rootName;
   /**
    * Five entries decoded from two length-prefixed blocks; the indexes used below decide which
    * entry plays which role.
    */
   private static final String[] strings;

   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput source, OutputStream output, Transform contextObject) throws CanonicalizationException {
      String[] comp = StringTable.getKeys();

      try {
         String token = null;
         // The prefix list is read when getKeys() returns null or when the transform element has
         // exactly one child matching strings[0] and strings[3]; otherwise token stays null and
         // canonicalization runs with no inclusive prefixes.
         if (comp == null || contextObject.length(strings[0], strings[3]) == 1) {
            Element doc = contextObject.getElement();
            Node rootNode = doc.getFirstChild();
            // Picks the first element (index 0) among the transform element's children, starting
            // from its first child, with namespace strings[4] and local name strings[2].
            Element keyRoot = XMLUtils.selectNode(rootNode, strings[4], strings[2], 0);
            InclusiveNamespaces tokenAttr = new InclusiveNamespaces(keyRoot, contextObject.getBaseURI());
            token = tokenAttr.getInclusiveNamespaces();
         }

         Canonicalizer20010315ExclOmitComments codec = new Canonicalizer20010315ExclOmitComments();
         codec.setSecureValidation(this.secureValidation);
         // Unlike the inclusive transforms, the writer is set only when getKeys() and output are
         // both non-null.
         if (comp != null) {
            if (output != null) {
               codec.setWriter(output);
            }
         }

         byte[] data = codec.engineCanonicalize(source, token);
         XMLSignatureInput doc = new XMLSignatureInput(data);
         doc.setSecureValidation(this.secureValidation);
         if (comp != null) {
            if (output != null) {
               doc.setOutputStream(output);
            }
         }

         return doc;
      } catch (XMLSecurityException cause) {
         throw new CanonicalizationException(strings[1], cause);
      }
   }

   static {
      // decodes the packed string table: parts of the first block use key 10, parts of the second key 40
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = '\'';
      int position = -1;
      int key = 10;
      boolean secondBlock = false;

      while (true) {
         ++position;
         // Parts are length-prefixed, and position starts at -1 so that ++ lands on 0. With
         // partLength 3, this reads chars 0 to 2; position then becomes 3, where the next length
         // is stored, and the following ++ moves to 4.
         char[] innerChars = packed.substring(position, position + partLength).toCharArray();
         int innerCount = innerChars.length;
         int index = 0;
         // a part of at most one character is decoded before the bounds check
         boolean decodeFirst = innerCount <= 1;
         while (decodeFirst || index < innerCount) {
            decodeFirst = false;
            char mask;
            switch (index % 7) {
               case 0:
                  mask = 'u';
                  break;
               case 1:
                  mask = 30;
                  break;
               case 2:
                  mask = '=';
                  break;
               case 3:
                  mask = 'U';
                  break;
               case 4:
                  mask = 'M';
                  break;
               case 5:
                  mask = '[';
                  break;
               default:
                  mask = ',';
            }

            // The mask repeats every seven characters and is combined with the current block's
            // key, so the two blocks decode differently.
            innerChars[index] = (char)(innerChars[index] ^ (key ^ mask));
            ++index;
         }

         decoded[count++] = new String(innerChars).intern();
         position += partLength;
         // When the first block runs out, decoding switches to the second block with its own key
         // and starting length; exhausting the second block ends the loop.
         if (position < packedLength) {
            partLength = packed.charAt(position);
         } else if (!secondBlock) {
            packed = "";
            packedLength = "".length();
            partLength = '\u0013';
            position = -1;
            key = 40;
            secondBlock = true;
         } else {
            break;
         }
      }

      strings = decoded;
      rootName = strings[4];
   }

    @Override
    protected String engineGetURI() {
        return rootName;
    }
}
