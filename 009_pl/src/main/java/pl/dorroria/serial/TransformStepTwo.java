/*
 * Runs inclusive XML canonicalization with comments as a signature transform, reading no
 * parameters from the transform element; the shared encoding from SignedElementWriter decides how
 * the caller's stream is used.
 */
package pl.dorroria.serial;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;

public class TransformStepTwo extends TransformSpi
{
   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput nodeSource, final OutputStream os, final Transform context)
         throws CanonicalizationException
   {
      String encoding = SignedElementWriter.getEncoding();
      Canonicalizer20010315WithComments transform2 = new Canonicalizer20010315WithComments();
      {
         transform2.setSecureValidation(secureValidation);
         // An encoding limits the writer to a non-null os; with no encoding, os is set as the
         // writer whatever its value.
         if (encoding != null)
         {
            if (os != null)
            {
               transform2.setWriter(os);
            }
         }
         else
         {
            transform2.setWriter(os);
         }
      }
      byte[] res = transform2.engineCanonicalize(nodeSource);
      // The new input holds the canonical bytes and keeps the same secure-validation flag.
      nodeSource = new XMLSignatureInput(res);
      nodeSource.setSecureValidation(secureValidation);
      // Without an encoding the result is returned with no stream; otherwise a non-null os is
      // attached.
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

   @Override
   protected String engineGetURI()
   {
      // Reports the URI the library matches to select this implementation.
      return org.apache.xml.security.transforms.Transforms.TRANSFORM_C14N_WITH_COMMENTS;
   }
}
