package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

/**
 * A time-stamp response (RFC 3161): its status and, where granted, the time-stamp token (a CMS
 * SignedData whose content is the token's information).
 */
public class Container extends EncodedValue {

    public static final Tag TAG = SEQUENCE.TAG;

    private static final ExtensionDecoder DECODER = new ExtensionDecoder();

    private final ExtensionType header;

    private ContentInfo body;

    public Container(ExtensionType header) {
        super(new SEQUENCE());
        this.header = header;
        ((SEQUENCE) form).addElement(header);
    }

    public void setBody(ContentInfo body) {
        this.body = body;
        ((SEQUENCE) form).addElement(body);
    }

    public ExtensionType getHeader() {
        return header;
    }

    public ContentInfo getBody() {
        return body;
    }

    public SignedData getBodyTree() throws InvalidBERException {
        return (SignedData) body.getInterpretedContent();
    }

    /** The information of the token this response carries. */
    public TbsCertList decodeBody() throws InvalidBERException {
        return decodeTstInfo(getBodyTree());
    }

    /** The information of a time-stamp token: the content its SignedData encapsulates. */
    public static TbsCertList decodeTstInfo(SignedData token) throws InvalidBERException {
        byte[] info = ((OCTET_STRING) token.getContentInfo().getContent()
                .decodeWith(OCTET_STRING.getTemplate())).toByteArray();
        return (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), info);
    }

    public static ExtensionDecoder getDecoder() {
        return DECODER;
    }
}
