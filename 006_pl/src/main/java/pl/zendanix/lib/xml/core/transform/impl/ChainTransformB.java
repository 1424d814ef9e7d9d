/*
 * Canonicalizes signature input with Canonical XML 1.1, keeping comments, and wraps the resulting
 * bytes in a new XMLSignatureInput that carries the same secure-validation flag.
 */
package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.Transforms;

public class ChainTransformB extends TransformSpi {
   @Override
   protected XMLSignatureInput enginePerformTransform(XMLSignatureInput source, OutputStream output, Transform contextObject) throws CanonicalizationException {
      String[] comp = StringTable.getKeys();
      Canonicalizer11_WithComments codec = new Canonicalizer11_WithComments();
      codec.setSecureValidation(this.secureValidation);

      // When getKeys() returns null, the writer is set even if output is null; otherwise it is set
      // only for a non-null output.
      if (comp == null || output != null) {
         codec.setWriter(output);
      }

      byte[] data = codec.engineCanonicalize(source);
      XMLSignatureInput ed = new XMLSignatureInput(data);
      ed.setSecureValidation(this.secureValidation);
      // The output stream is attached to the result only when getKeys() and output are both
      // non-null.
      if (comp != null) {
         if (output != null) {
            ed.setOutputStream(output);
         }
      }

      return ed;
   }

    @Override
    protected String engineGetURI() {
        // Reports the library's Canonical XML 1.1 with-comments URI, matching the canonicalizer
        // used above.
        return Transforms.TRANSFORM_C14N11_WITH_COMMENTS;
    }
}
