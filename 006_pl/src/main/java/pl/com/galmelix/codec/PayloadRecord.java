/*
 * Pairs a header with an optional PKCS#7 ContentInfo body and encodes them as a SEQUENCE in that
 * order, the layout PayloadDecoder reads back. buildBody reads the body as SignedData. parseBody
 * goes further: it reads the SignedData's inner content as an OCTET STRING and decodes those bytes
 * as a TaggedBlock. The static parse does the same, starting from a SignedData already in hand.
 */
package pl.com.galmelix.codec;

public class PayloadRecord implements org.mozilla.jss.asn1.ASN1Value {
    static final org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;
    
   public void setHeader(pl.com.galmelix.cert.ExtensionType header) {
        this.header = header;
    }

    public pl.com.galmelix.cert.ExtensionType getHeader() {
        return header;
    }
    

    /**
     * Null is refused here, so a body can be absent only when a constructor left it so.
     */
    public void setBody(org.mozilla.jss.pkcs7.ContentInfo body) {
        checkNotNull(body);
        this.body = body;
    }
 
    public org.mozilla.jss.pkcs7.ContentInfo getBody() {
        return body;
    }


    public boolean hasBody() {
        return body != null;
    }
    
    /**
     * Returns null when there is no body. Otherwise, each decodeWith step throws
     * InvalidBERException if its bytes do not match the expected type.
     */
    public TaggedBlock parseBody() throws org.mozilla.jss.asn1.InvalidBERException {
 
        if (body == null ) {
            return null;
        } else {

            org.mozilla.jss.pkcs7.SignedData ed =  (org.mozilla.jss.pkcs7.SignedData)
                   body
                    .getContent()
                    .decodeWith(new org.mozilla.jss.pkcs7.SignedData.Template());
            org.mozilla.jss.asn1.OCTET_STRING udt =  (org.mozilla.jss.asn1.OCTET_STRING)
                    ed .getContentInfo()
                    .getContent()
                    .decodeWith(new org.mozilla.jss.asn1.OCTET_STRING.Template());
            // The octet string's bytes are wrapped in an ANY so that the TaggedBlock template can
            // decode them as a complete encoding.
            return (TaggedBlock) new org.mozilla.jss.asn1.ANY(udt.toByteArray())
                    .decodeWith(new TaggedBlockTemplate());
        }
    }


    /**
     * Performs the same unwrapping as the second half of parseBody, for callers that already hold
     * the SignedData.
     */
    public static TaggedBlock parse(org.mozilla.jss.pkcs7.SignedData ed) throws org.mozilla.jss.asn1.InvalidBERException {
        org.mozilla.jss.asn1.OCTET_STRING udt =  (org.mozilla.jss.asn1.OCTET_STRING)
                    ed
                    .getContentInfo()
                    .getContent()
                    .decodeWith(new org.mozilla.jss.asn1.OCTET_STRING.Template());
        return (TaggedBlock) new org.mozilla.jss.asn1.ANY(udt.toByteArray())
                .decodeWith(new TaggedBlockTemplate());
    }

        /**
         * Returns the body decoded as SignedData without reading into its content, or null when
         * there is no body.
         */
        public org.mozilla.jss.pkcs7.SignedData buildBody() throws org.mozilla.jss.asn1.InvalidBERException {
 
        if (body == null ) {
            return null;
        } else {

            return (org.mozilla.jss.pkcs7.SignedData) body
                    .getContent()
                    .decodeWith(new org.mozilla.jss.pkcs7.SignedData.Template());
        }
    }


    public PayloadRecord(pl.com.galmelix.cert.ExtensionType header) {
        this.header = header;
        this.body = null;
    }

    public PayloadRecord(pl.com.galmelix.cert.ExtensionType header, org.mozilla.jss.pkcs7.ContentInfo content) {
        this.header = header;
        this.body = content;
    }

    @Override
    public void encode(java.io.OutputStream ostream) throws java.io.IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, java.io.OutputStream ostream) throws java.io.IOException {

            org.mozilla.jss.asn1.SEQUENCE seq = new org.mozilla.jss.asn1.SEQUENCE();
            seq.addElement(header);
            // Leaving out a null body matches the optional ContentInfo in the decoder template.
            if (body != null) {
                seq.addElement(body);
            }
            seq.encode(tag, ostream);

    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }
    private void checkNotNull(Object o) {
        if (o == null) throw new NullPointerException();
    }

    public static PayloadDecoder getDecoder() { return DECODER;}
    private static final PayloadDecoder DECODER = new PayloadDecoder();

    private pl.com.galmelix.cert.ExtensionType header;
    private org.mozilla.jss.pkcs7.ContentInfo body;
}
