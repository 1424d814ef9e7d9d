/*
 * Runs exclusive XML canonicalization without comments as a signature transform step. It reads an
 * optional inclusive-namespace prefix list from the transform element, canonicalizes the input
 * node set with it and wraps the bytes in a new XMLSignatureInput. The shared encoding from
 * SignedElementWriter controls when the prefix list is read and whether the caller's stream is
 * used, both by the canonicalizer and on the returned input. Names used for lookup come from a
 * string table built once in the static initializer.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.w3c.dom.Element;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class ElementTransformStepB extends TransformSpi
{
   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput nodeSource, final OutputStream os, final Transform context)
         throws CanonicalizationException
   {
      String encoding = SignedElementWriter.getEncoding();
      try
      {
         String tokenList = null;
         {
            // If no encoding is set the list is always read; otherwise it is read only when
            // exactly one child matching the looked-up namespace and name exists, and any other
            // count leaves tokenList null.
            if (encoding == null || context.length(strings[2], strings[0]) == 1)
            {
               final Element tokenListElement = XMLUtils.selectNode(
                     context.getElement().getFirstChild(), strings[4], strings[3], 0);
               tokenList = new InclusiveNamespaces(tokenListElement, context.getBaseURI()).getInclusiveNamespaces();
            }
         }
         Canonicalizer20010315ExclOmitComments transform4 = new Canonicalizer20010315ExclOmitComments();
         {
            // The inherited secure-validation flag is handed to the canonicalizer and again to the
            // result, keeping both stages under the same limits.
            transform4.setSecureValidation(secureValidation);
            if (encoding != null)
            {
               // The stream is used only when an encoding is set and os is non-null.
               if (os != null)
               {
                  transform4.setWriter(os);
               }
            }
         }
         byte[] res = transform4.engineCanonicalize(nodeSource, tokenList);
         // From here on the input is the canonical byte form, not the original node set.
         nodeSource = new XMLSignatureInput(res);
         nodeSource.setSecureValidation(secureValidation);
         if (encoding != null)
         {
            if (os != null)
            {
               // Under the same two conditions the result also carries os, which
               // ElementTransformStepA does not do.
               nodeSource.setOutputStream(os);
            }
         }
         return nodeSource;
      }
      catch (XMLSecurityException e)
      {
         // Security errors from the library are rethrown as CanonicalizationException with the
         // message at index 1, keeping the cause.
         throw new CanonicalizationException(strings[1], e);
      }
   }

   public static final String label;
   private static final String[] strings;

   static
   {
      String[] decoded = new String[5];
      int count = unpack("", 19, 28, decoded, 0);
      unpack("", 19, 24, decoded, count);
      strings = decoded;
      label = strings[4];
   }

   // Splits a packed string into length-prefixed chunks and decodes each chunk
   private static int unpack(String packed, int firstLength, int key, String[] target, int count)
   {
      // Example: the first chunk spans 19 chars from position 0, the char at position 19 gives the
      // next length, and the next chunk begins at 20; the loop stops once pos reaches the end.
      int chunkLength = firstLength;
      int pos = 0;
      while (true)
      {
         target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
         pos += chunkLength;
         if (pos >= packed.length())
         {
            return count;
         }
         chunkLength = packed.charAt(pos);
         pos++;
      }
   }

   private static String decode(String chunk, int key)
   {
      char[] chars = chunk.toCharArray();
      int i = 0;
      do
      {
         // Each char is XORed with key ^ mask(i); with key 28 and i 0 that gives 28 ^ 33 = 61, and
         // the mask cycle is 7 long.
         chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
         i++;
      }
      while (i < chars.length);
      return new String(chars).intern();
   }

   private static int mask(int index)
   {
      switch (index % 7)
      {
         case 0:
            return 33;
         case 1:
            return 60;
         case 2:
            return 105;
         case 3:
            return 94;
         case 4:
            return 79;
         case 5:
            return 11;
         default:
            return 71;
      }
   }

   @Override
   protected String engineGetURI()
   {
      // Reports the algorithm URI by which the library picks this implementation.
      return org.apache.xml.security.transforms.Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS;
   }
}
