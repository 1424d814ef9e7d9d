/*
 * Runs exclusive XML canonicalization with comments as one step of a signature transform chain. It
 * first reads an optional inclusive-namespace prefix list from the transform element, then
 * canonicalizes the incoming node set with it and wraps the resulting bytes in a fresh
 * XMLSignatureInput. A shared encoding value from SignedElementWriter decides two things: whether
 * the prefix list is read unconditionally, and whether the canonicalizer writes to the caller's
 * stream. The string table it looks names up in is filled once by the static initializer.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.w3c.dom.Element;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;

public class ElementTransformStepA extends TransformSpi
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
            // With no encoding set, the prefix list is always read; otherwise it is read only when
            // the transform element has exactly one child with that namespace and name, so zero or
            // several such children leave it null.
            if (encoding == null || context.length(strings[5], strings[2]) == 1)
            {
               final Element tokenListElement = XMLUtils.selectNode(
                     context.getElement().getFirstChild(), strings[4], strings[0], 0);
               tokenList = new InclusiveNamespaces(tokenListElement, context.getBaseURI()).getInclusiveNamespaces();
            }
         }
         Canonicalizer20010315ExclWithComments transform5 = new Canonicalizer20010315ExclWithComments();
         {
            // The secure-validation flag inherited from TransformSpi goes to the canonicalizer
            // here and to the result below, so both apply the same limits.
            transform5.setSecureValidation(secureValidation);
            if (encoding != null)
            {
               // Output is routed to os only when an encoding is set and a stream was actually
               // given.
               if (os != null)
               {
                  transform5.setWriter(os);
               }
            }
         }
         byte[] res = transform5.engineCanonicalize(nodeSource, tokenList);
         // The canonical bytes replace the input, so later steps receive octets rather than the
         // original node set.
         nodeSource = new XMLSignatureInput(res);
         nodeSource.setSecureValidation(secureValidation);
         return nodeSource;
      }
      catch (XMLSecurityException e)
      {
         // Library security errors are rethrown as the declared CanonicalizationException, with
         // the string at index 1 as message and the original as cause.
         throw new CanonicalizationException(strings[1], e);
      }
   }

   public static final String label;
   private static final String[] strings;

   static
   {
      String[] decoded = new String[6];
      int count = unpack("", 19, 33, decoded, 0);
      unpack("", 39, 38, decoded, count);
      strings = decoded;
      label = strings[3];
   }

   // Splits a packed string into length-prefixed chunks and decodes each chunk
   private static int unpack(String packed, int firstLength, int key, String[] target, int count)
   {
      // Example: with firstLength 19 the first chunk is chars 0 to 18, the char at position 19
      // holds the next chunk's length, and that chunk starts at 20; the returned index lets a
      // second call append after the first.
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
         // Each char is XORed with key ^ mask(i); for key 33 and i 0 that is 33 ^ 1 = 32, and the
         // mask repeats every 7 chars.
         chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
         i++;
      }
      while (i < chars.length);
      // Interning lets equal decoded strings share one instance.
      return new String(chars).intern();
   }

   private static int mask(int index)
   {
      switch (index % 7)
      {
         case 0:
            return 1;
         case 1:
            return 94;
         case 2:
            return 25;
         case 3:
            return 40;
         case 4:
            return 51;
         case 5:
            return 94;
         default:
            return 51;
      }
   }

   @Override
   protected String engineGetURI()
   {
      // Reports the algorithm URI under which the library selects this transform implementation.
      return org.apache.xml.security.transforms.Transforms.TRANSFORM_C14N_EXCL_WITH_COMMENTS;
   }
}
