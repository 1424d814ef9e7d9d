package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The status and, when present, the response bytes under tag [0], as FlagDecoder reads them.
 */
public class OcspResponse implements org.mozilla.jss.asn1.ASN1Value {
   private static final Tag TAG = SEQUENCE.TAG;
   private static final FlagDecoder TEMPLATE = new FlagDecoder();
   private EnumeratedValue status;
   private AttributeTypeValue responseBytes;
   private SEQUENCE encoder = new SEQUENCE();

   public OcspResponse( EnumeratedValue status, AttributeTypeValue responseBytes ) {
      this.status = status;
      this.responseBytes = responseBytes;
      // The encoder is filled once here, so encode always writes the values given to the
      // constructor. The response bytes go under explicit [0], and only when non-null.
      encoder.addElement(status);
      if (responseBytes != null) {
         encoder.addElement(new EXPLICIT(new Tag(0L), responseBytes));
      }
   }

   public AttributeTypeValue getResponseBytes() {
      return responseBytes;
   }

   public static FlagDecoder getTemplate() {
      return TEMPLATE;
   }

   static Tag getDefaultTag() {
      return TAG;
   }

   @Override
   public Tag getTag() {
      return TAG;
   }

   @Override
   public void encode( OutputStream ostream ) throws IOException {
      encode(TAG, ostream);
   }

   @Override
   public void encode( Tag tag, OutputStream ostream ) throws IOException {
      // The given tag replaces the outer SEQUENCE tag; encode(OutputStream) passes SEQUENCE.TAG.
      encoder.encode(tag, ostream);
   }
}
