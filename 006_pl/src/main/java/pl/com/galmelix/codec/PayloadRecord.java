package pl.com.galmelix.codec;

public class PayloadRecord implements org.mozilla.jss.asn1.j {
    static final org.mozilla.jss.asn1.ai TAG = org.mozilla.jss.asn1.ad.d;
    
   public void setHeader(Header header) {
        this.header = header;
    }

    public Header getHeader() {
        return header;
    }
    

    public void setBody(org.mozilla.jss.c.c body) {
        checkNotNull(body);
        this.body = body;
    }
 
    public org.mozilla.jss.c.c getBody() {
        return body;
    }


    public boolean hasBody() {
        return body != null;
    }
    
    /**
     * Returns null when there is no body; otherwise decodes the body in two steps and parses the
     * resulting bytes as a TaggedBlock.
     */
    public TaggedBlock parseBody() throws org.mozilla.jss.asn1.InvalidBERException {
 
        if (body == null ) {
            return null;
        } else {

            org.mozilla.jss.c.u ed =  (org.mozilla.jss.c.u)
                   body
                    .e()
                    .a(new org.mozilla.jss.c.v());
            org.mozilla.jss.asn1.V udt =  (org.mozilla.jss.asn1.V)
                    ed .d()
                    .e()
                    .a(new org.mozilla.jss.asn1.W());
            // The bytes from udt.a_4() are decoded again against TaggedBlockTemplate.
            return (TaggedBlock) new org.mozilla.jss.asn1.e(udt.a_4())
                    .a(new TaggedBlockTemplate());
        }
    }


    /**
     * The same steps as parseBody, starting from an object that has already been decoded once.
     */
    public static TaggedBlock parse(org.mozilla.jss.c.u ed) throws org.mozilla.jss.asn1.InvalidBERException {
        org.mozilla.jss.asn1.V udt =  (org.mozilla.jss.asn1.V)
                    ed
                    .d()
                    .e()
                    .a(new org.mozilla.jss.asn1.W());
        return (TaggedBlock) new org.mozilla.jss.asn1.e(udt.a_4())
                .a(new TaggedBlockTemplate());
    }

        /**
         * Returns only the first decoding step of the body, or null when there is no body.
         */
        public org.mozilla.jss.c.u buildBody() throws org.mozilla.jss.asn1.InvalidBERException {
 
        if (body == null ) {
            return null;
        } else {

            return (org.mozilla.jss.c.u) body
                    .e()
                    .a(new org.mozilla.jss.c.v());
        }
    }


    public PayloadRecord(Header header) {
        this.header = header;
        this.body = null;
    }

    /**
     * Unlike setBody, this constructor accepts a null content, which leaves the record without a
     * body.
     */
    public PayloadRecord(Header header, org.mozilla.jss.c.c content) {
        this.header = header;
        this.body = content;
    }

    @Override
    public void a(java.io.OutputStream ostream) throws java.io.IOException {
        a(TAG, ostream);
    }

    /**
     * The header is always written; the body is added only when present, matching the optional
     * second field in PayloadDecoder.
     */
    @Override
    public void a(org.mozilla.jss.asn1.ai tag, java.io.OutputStream ostream) throws java.io.IOException {

            org.mozilla.jss.asn1.ad seq = new org.mozilla.jss.asn1.ad();
            seq.a(header);
            if (body != null) {
                seq.a(body);
            }
            seq.a(tag, ostream);

    }

    @Override
    public org.mozilla.jss.asn1.ai a_3() {
        return TAG;
    }
    private void checkNotNull(Object o) {
        if (o == null) throw new NullPointerException();
    }

    public static PayloadDecoder getDecoder() { return DECODER;}
    private static final PayloadDecoder DECODER = new PayloadDecoder();

    private Header header;
    private org.mozilla.jss.c.c body;
}
