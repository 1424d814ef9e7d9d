package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class XmlKeyedTransformB extends TransformSpi {
   public static final String typeName;
   private static final String[] strings;

   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput source, OutputStream output, Transform contextObject) throws CanonicalizationException {
      String[] comp = StringTable.getKeys();

      try {
         String token = null;
         if (comp == null || contextObject.length(strings[5], strings[2]) == 1) {
            Element doc = contextObject.getElement();
            Node rootNode = doc.getFirstChild();
            Element keyRoot = XMLUtils.selectNode(rootNode, strings[0], strings[3], 0);
            InclusiveNamespaces tokenAttr = new InclusiveNamespaces(keyRoot, contextObject.getBaseURI());
            token = tokenAttr.getInclusiveNamespaces();
         }

         Canonicalizer20010315ExclWithComments codec = new Canonicalizer20010315ExclWithComments();
         codec.setSecureValidation(this.secureValidation);
         if (comp != null) {
            if (output != null) {
               codec.setWriter(output);
            }
         }

         byte[] data = codec.engineCanonicalize(source, token);
         XMLSignatureInput doc = new XMLSignatureInput(data);
         doc.setSecureValidation(this.secureValidation);
         return doc;
      } catch (XMLSecurityException cause) {
         throw new CanonicalizationException(strings[4], cause);
      }
   }

   static {
      // decodes the packed string table: parts of the first block use key 124, parts of the second key 115
      String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = '\'';
      int position = -1;
      int key = 124;
      boolean secondBlock = false;

      while (true) {
         ++position;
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
                  mask = 1;
                  break;
               case 1:
                  mask = 18;
                  break;
               case 2:
                  mask = 'C';
                  break;
               case 3:
                  mask = '0';
                  break;
               case 4:
                  mask = 'c';
                  break;
               case 5:
                  mask = 3;
                  break;
               default:
                  mask = 'i';
            }

            innerChars[index] = (char)(innerChars[index] ^ (key ^ mask));
            ++index;
         }

         decoded[count++] = new String(innerChars).intern();
         position += partLength;
         if (position < packedLength) {
            partLength = packed.charAt(position);
         } else if (!secondBlock) {
            packed = "";
            packedLength = "".length();
            partLength = '\u0005';
            position = -1;
            key = 115;
            secondBlock = true;
         } else {
            break;
         }
      }

      strings = decoded;
      typeName = strings[1];
   }

    @Override
    protected String engineGetURI() {
        return typeName;
    }
}
