package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.zendanix.lib.xml.core.serial.SerializationException;
import pl.zendanix.lib.xml.core.serial.codec.Base64Serializer;
import pl.zendanix.lib.xml.core.config.XmlConfigException;
import pl.zendanix.lib.xml.core.document.EncodedDocument;
import pl.zendanix.lib.xml.core.transform.BaseTransform;
import pl.zendanix.lib.xml.core.transform.TransformContext;
import pl.zendato.xml.security.core.elements.params.TokenAttribute;
import pl.calnodor.escape.XmlDocumentHelper;

public class XmlKeyedTransformA extends BaseTransform {
   public static final String rootName;
   private static final String[] strings;

   @Override
   protected EncodedDocument transform(EncodedDocument source, OutputStream output, TransformContext contextObject) throws SerializationException {
      String[] comp = StringTable.getStrings();

      try {
         String token = null;
         if (comp == null || contextObject.compare(strings[0], strings[3]) == 1) {
            Document doc = contextObject.getDocument();
            Node rootNode = doc.getFirstChild();
            Element keyRoot = XmlDocumentHelper.findElement(rootNode, strings[4], strings[2], 0);
            TokenAttribute tokenAttr = new TokenAttribute(keyRoot, contextObject.getSourceTable());
            token = tokenAttr.getTokenString();
         }

         Base64Serializer codec = new Base64Serializer();
         if (comp != null) {
            codec.setPair(this.pair);
            if (output != null) {
               codec.setOutput(output);
            }
         }

         byte[] data = codec.encode(source, token);
         EncodedDocument doc = new EncodedDocument(data);
         if (comp != null) {
            doc.applyPair(this.pair);
            if (output != null) {
               doc.writeTo(output);
            }
         }

         return doc;
      } catch (XmlConfigException cause) {
         throw new SerializationException(strings[1], cause);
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
}
