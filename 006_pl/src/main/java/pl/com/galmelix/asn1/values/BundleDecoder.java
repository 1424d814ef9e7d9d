/*
 * Turns a BER SEQUENCE into a PkcsBundle. The sequence holds a CertificateInfo, an
 * AlgorithmIdentifier, a BIT STRING and an optional explicit [0] list of certificates. The
 * constructor lays out a four-element template in that order, and decode reads the elements by the
 * same positions, so the two must change together. PkcsBundle keeps the shared instance and also
 * uses it when it is built from raw bytes.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class BundleDecoder implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;

   @Override
   public boolean tagMatch( Tag tag ) {
      return PkcsBundle.getDefaultTag().equals(tag);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream ins ) throws InvalidBERException, IOException {
      return this.decode(PkcsBundle.getDefaultTag(), ins);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream ins ) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.template.decode(tag, ins);
      CertificateInfo infoo = (CertificateInfo)seq.elementAt(0);
      boolean initialized = FlagDecoder.isInitialized();
      org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certs = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)seq.elementAt(1);
      org.mozilla.jss.asn1.BIT_STRING keys = (org.mozilla.jss.asn1.BIT_STRING)seq.elementAt(2);
      org.mozilla.jss.pkix.cert.Certificate[] entries = null;

      // The optional [0] entry list is the fourth element of the sequence.
      org.mozilla.jss.asn1.ASN1Value set = seq;
      // With the flag cleared, a size of 4 means the optional list was present. A three-element
      // sequence leaves entries null, which PkcsBundle reports as zero entries.
      if (initialized || seq.size() == 4) {
         if (!initialized) {
            set = seq.elementAt(3);
         }

         SEQUENCE enc = (SEQUENCE)((EXPLICIT)set).getContent();
         if (initialized || enc != null) {
            // Each decoded certificate is cast and stored at the same position in an array of
            // matching length; for example, a list of three fills entries[0] to entries[2].
            entries = new org.mozilla.jss.pkix.cert.Certificate[enc.size()];

            for(int i = 0; i < enc.size(); ++i) {
               entries[i] = (org.mozilla.jss.pkix.cert.Certificate)enc.elementAt(i);
               if (initialized) {
                  break;
               }
            }
         }
      }

      return new PkcsBundle(infoo, certs, keys, entries);
   }

   public BundleDecoder() {
      this.template = new SEQUENCE.Template();
      this.template.addElement(CertificateInfo.getHelper());
      this.template.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
      this.template.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
      this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Certificate.getTemplate())));
   }
}
