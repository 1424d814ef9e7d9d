/*
 * Runs inclusive XML canonicalization 1.1 without comments as a signature transform step, using no
 * parameters from the transform element. The shared encoding from SignedElementWriter decides
 * whether the canonicalizer writes to the caller's stream and whether that stream is attached to
 * the returned input. The static label is computed once by XORing each character with a
 * position-dependent mask.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;

public class TransformStepThree extends TransformSpi
{
   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput nodeSource, final OutputStream os, final Transform context)
         throws CanonicalizationException
   {
      Canonicalizer11_OmitComments transform3 = new Canonicalizer11_OmitComments();
      String encoding = SignedElementWriter.getEncoding();
      {
         transform3.setSecureValidation(secureValidation);
         // With an encoding set, only a non-null os is used as the writer; without one, os is set
         // even if it is null.
         if (encoding != null)
         {
            if (os != null)
            {
               transform3.setWriter(os);
            }
         }
         else
         {
            transform3.setWriter(os);
         }
      }
      byte[] res = transform3.engineCanonicalize(nodeSource);
      nodeSource = new XMLSignatureInput(res);
      nodeSource.setSecureValidation(secureValidation);
      // Without an encoding the result is returned bare; otherwise a non-null os is attached to
      // it.
      if (encoding == null)
      {
         return nodeSource;
      }
      if (os != null)
      {
         nodeSource.setOutputStream(os);
      }
      return nodeSource;
   }

   public static final String label;

   static
   {
      char[] chars = "".toCharArray();
      int i = 0;
      do
      {
         // Each char is XORed with 19 ^ mask(i), for i 0 that is 19 ^ 6 = 21, and the mask repeats
         // every 7 positions.
         chars[i] = (char) (chars[i] ^ (19 ^ mask(i)));
         i++;
      }
      while (i < chars.length);
      // Interning makes this label share its instance with any equal string.
      label = new String(chars).intern();
   }

   private static int mask(int index)
   {
      switch (index % 7)
      {
         case 0:
            return 6;
         case 1:
            return 108;
         case 2:
            return 56;
         case 3:
            return 82;
         case 4:
            return 69;
         case 5:
            return 68;
         default:
            return 24;
      }
   }

   @Override
   protected String engineGetURI()
   {
      // Reports the algorithm URI under which the library chooses this transform.
      return org.apache.xml.security.transforms.Transforms.TRANSFORM_C14N11_OMIT_COMMENTS;
   }
}
