/*
 * Holds a CertificateInfo header, an AlgorithmIdentifier, a BIT STRING and an optional certificate
 * array, built either from those parts or from BER bytes decoded by the shared BundleDecoder. An
 * instance built from bytes keeps the input bytes and, with the flag cleared, writes them back
 * unchanged on encode. An instance built from parts is re-encoded as a SEQUENCE, with the
 * certificates under an explicit [0] tag.
 */
package pl.com.galmelix.asn1.values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class PkcsBundle implements org.mozilla.jss.asn1.ASN1Value {
   private byte[] data = null;
   private CertificateInfo header = null;
   private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate = null;
   private org.mozilla.jss.asn1.BIT_STRING keyInfo = null;
   private org.mozilla.jss.pkix.cert.Certificate[] entries = null;
   private static final Tag tag;
   private static final BundleDecoder decoder;

   @Override
   public Tag getTag() {
      return tag;
   }

   @Override
   public void encode( Tag type, OutputStream ostream ) throws IOException {
      boolean initialized = FlagDecoder.isInitialized();

      // The original encoding is written back unchanged when it is known.
      if (!initialized && this.data != null) {
         ostream.write(this.data);
         return;
      }

      // With the flag cleared, the rebuilt sequence holds the header, algorithm and bit string,
      // followed by the [0] list only when entries is non-null, matching the template order in
      // BundleDecoder.
      SEQUENCE filler = new SEQUENCE();
      filler.addElement(this.header);
      filler.addElement(this.certificate);
      if (!initialized) {
         filler.addElement(this.keyInfo);
         if (this.entries != null) {
            SEQUENCE seq = new SEQUENCE();
            org.mozilla.jss.asn1.ASN1Value[] unused = null;
            for (org.mozilla.jss.pkix.cert.Certificate ent : this.entries) {
               seq.addElement(ent);
            }

            // An empty array still produces an explicit [0] holding an empty sequence, which is
            // not the same as leaving the field out.
            filler.addElement(new EXPLICIT(new Tag(0L), seq));
         }
      }

      filler.encode(type, ostream);
   }

   @Override
   public void encode( OutputStream ostream ) throws IOException {
      this.encode(tag, ostream);
   }

   public OCTET_STRING getContent() {
      return null;
   }

   public CertificateInfo getHeader() {
      return this.header;
   }

   public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
      return this.certificate;
   }

   public org.mozilla.jss.asn1.BIT_STRING getKeyInfo() {
      return this.keyInfo;
   }

   public int getEntryCount() {
      boolean initialized = FlagDecoder.isInitialized();
      // A bundle without the optional list reports zero instead of reading the length of a null
      // array.
      if (!initialized && this.entries == null) {
         return 0;
      }

      return this.entries.length;
   }

   public org.mozilla.jss.pkix.cert.Certificate[] getEntries() {
      return this.entries;
   }

   public org.mozilla.jss.pkix.cert.Certificate getEntry( int index ) {
      boolean notInitialized = FlagDecoder.isNotInitialized();
      // With the flag cleared, a missing list gives null for every index; otherwise an index
      // outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
      if (notInitialized && this.entries == null) {
         return null;
      }

      return this.entries[index];
   }

   public static BundleDecoder getDecoder() {
      return decoder;
   }

   static Tag getDefaultTag() {
      return tag;
   }

   public PkcsBundle( CertificateInfo info, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate, org.mozilla.jss.asn1.BIT_STRING keyInfo, org.mozilla.jss.pkix.cert.Certificate[] entries ) {
      this.header = info;
      this.certificate = certificate;
      this.keyInfo = keyInfo;
      this.entries = entries;
   }

   public PkcsBundle( OCTET_STRING content ) throws InvalidBERException, IOException {
      this(content.toByteArray());
   }

   /**
    * Decodes data with the shared decoder and copies the parts out of the temporary bundle. The
    * array itself is kept by reference for encode, so later changes to it alter what is written.
    */
   public PkcsBundle( byte[] data ) throws InvalidBERException, IOException {
      this.data = data;
      PkcsBundle b = (PkcsBundle)getDecoder().decode(new ByteArrayInputStream(data));
      this.header = b.getHeader();
      this.certificate = b.getCertificate();
      this.keyInfo = b.getKeyInfo();
      this.entries = b.getEntries();
   }

   static {
      tag = SEQUENCE.TAG;
      decoder = new BundleDecoder();
   }
}
