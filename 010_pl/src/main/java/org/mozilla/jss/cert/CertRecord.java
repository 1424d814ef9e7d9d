package org.mozilla.jss.cert;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.crypto.DigestAlgorithm;
import org.mozilla.jss.crypto.SignatureAlgorithm;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.HeaderBlock;
import pl.com.galmelix.asn1.OidConstants;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class CertRecord implements ASN1Value {
    private INTEGER algorithm;
    private HeaderBlock certInfo;
    private AlgorithmIdentifier digest;
    private SET extensions;
    private AlgorithmIdentifier keyParams;
    private OCTET_STRING signature;
    private SET attributes;

    private TaggedSequence context = null;

    private boolean complete = false;

    private ArrayList<CertRecord> children = new ArrayList<>();

    public void setAlgorithm(INTEGER algorithm) {
        this.algorithm = algorithm;
    }

    public void setInfo(HtmlReport info) {
        this.certInfo = new HeaderBlock(info);
    }

    public void setDigest(AlgorithmIdentifier digest) {
        this.digest = digest;
    }
    
    public void setExtensions(SET extensions) {
        this.extensions = extensions;
    }
    
    public void setKeyParams(AlgorithmIdentifier keyParams) {
        this.keyParams = keyParams;
    }
    
    public void setSignature(OCTET_STRING signature) {
        this.signature = signature;
    }

    public ArrayList<CertRecord> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CertRecord> children) {
        this.children = children;
    }
    
    public void addChild(CertRecord record) {
        children.add(record);
    }
    
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public INTEGER getAlgorithm() {
        return algorithm;
    }

    public HtmlReport getInfoContent() {
        return certInfo.getContent();
    }

    public OCTET_STRING getInfoBytes() {
        return certInfo.getEncoded();
    }

    public DigestAlgorithm getDigest() throws NoSuchAlgorithmException {
        return DigestAlgorithm.fromOID(digest.getOID());
    }

    public AlgorithmIdentifier getDigestParams() {
        return digest;
    }

    public SET getExtensions() {
        return extensions;
    }
    
    public boolean hasExtensions(){
    	return (extensions != null);
    }

    public SignatureAlgorithm getKey() throws NoSuchAlgorithmException {
        return SignatureAlgorithm.fromOID(keyParams.getOID());
    }

    public AlgorithmIdentifier getKeyParams() {
        return keyParams;
    }

    public byte[] getSignatureBytes() {
        return signature.toByteArray();
    }

    public SET getAttributes() {
        return attributes;
    }

    public void setAttributes(SET attributes) {
        this.attributes = attributes;
    }
    
    public boolean hasAttributes(){
    	return (attributes != null);
    }
    
    public CertRecord() {
    }
    
    public CertRecord(INTEGER algorithm, HeaderBlock certInfo, AlgorithmIdentifier digest, SET extensions, AlgorithmIdentifier keyParams, byte[] signature, SET attributes) {
        this.algorithm = algorithm;
        this.certInfo = certInfo;
        this.digest = digest;
        this.extensions = extensions;
        this.keyParams = keyParams;
        this.signature = new OCTET_STRING(signature);
        this.attributes = attributes;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream oStream) throws IOException {
        encode(getTag(), oStream);
    }

    @Override
    public void encode(Tag tag, OutputStream oStream) throws IOException  {
    	
        SEQUENCE bocs = new SEQUENCE();
        bocs.addElement(algorithm);
        bocs.addElement(certInfo);
        bocs.addElement(digest);
        if (extensions != null) {
            bocs.addElement(new Tag(0L), extensions);
        }
        bocs.addElement(keyParams);
        bocs.addElement(signature);
        if (attributes != null) {
            bocs.addElement(new Tag(1L), attributes);
        }
        bocs.encode(tag, oStream);
    }

    private static CertRecordFactory factory;
    
    public static CertRecordFactory getFactory() {
        return factory;
    }

    public TaggedSequence getContext() {
        return context;
    }

    public void setContext(TaggedSequence context) {
        this.context = context;
    }
    
    public void toHtml(HTMLBuilder html) throws InvalidBERException {
        html.openTABLE(new HTMLTableAttributes(0));
        html.openTR();
        html.addTD(STRINGS[4], new HTMLTextAttributes(true));
        html.addTD(algorithm.toString());
        html.closeTR();
        html.openTR();
        html.addTD(STRINGS[6], new HTMLTextAttributes(true));
        html.openTD();
        certInfo.getContent().toHtml(html);
        html.closeTD();
        html.closeTR();
        html.openTR();
        html.addTD(STRINGS[3], new HTMLTextAttributes(true));
        html.addTD(OidConstants.getName(digest.getOID()));
        html.closeTR();
        html.openTR();
        html.addTD(STRINGS[5], new HTMLTextAttributes(true));
        html.openTD();
        try {
          ASN1Utils.toHtml(extensions, html);
        } catch (Exception e) {
            html.addText(e.getMessage());
        }
        html.closeTD();
        html.closeTR();
        html.openTR();
        html.addTD(STRINGS[1], new HTMLTextAttributes(true));
        html.addTD(OidConstants.getName(keyParams.getOID()));
        html.closeTR();
        html.openTR();
        html.addTD(STRINGS[0], new HTMLTextAttributes(true));
        html.addTD(ByteArrayUtil.toHexString(signature.toByteArray(), " "));
        html.closeTR();
        if (attributes != null) {
            if (attributes.size() > 0) {
                html.openTR();
                html.addTD(STRINGS[2], new HTMLTextAttributes(true));
                html.openTD();
                try {
                    ASN1Utils.toHtml(attributes, html);
                } catch (Exception e) {
                    html.addText(e.getMessage());
                }
                html.closeTD();
            	html.closeTR();
            }
        }

        html.closeTABLE();
        
    }

    static Tag getDefaultTag() {
        return TAG;
    }

    private static final Tag TAG;

    private static final String[] STRINGS;

    // unpacks the encoded strings used in toHtml
    static {
        String[] decoded = new String[7];
        int count = 0;
        String[] packed = { "", "" };
        char[] firstLength = { '\u0006', '\u0012' };
        int[] keys = { 113, 39 };
        for (int part = 0; part < packed.length; part++) {
            String source = packed[part];
            int length = source.length();
            int segmentLength = firstLength[part];
            int pos = 0;
            while (true) {
                char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 67;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 34;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 96;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= length) {
                    break;
                }
                segmentLength = source.charAt(pos);
                pos++;
            }
        }
        STRINGS = decoded;
        TAG = SEQUENCE.TAG;
        factory = new CertRecordFactory();
    }
}
