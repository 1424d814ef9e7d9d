package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.binding.CertificateParser;

public class VerificationResult
        extends AbstractResultType {

    private SigningTime signingTime;
    private VerificationTime verificationTime;
    private SignatureID signatureId;
    private TimeStampTime timeStampTime;
    private CommitmentTypeIndication commitmentTypeIndication;
    private RevocationInfo revocationInfo;
    private TrustAnchor trustAnchor;
    public static final String ROOT_NAME;

    public RevocationInfo getRevocationInfo() {
        return revocationInfo;
    }

    public void setRevocationInfo(RevocationInfo revocationInfo) {
        this.revocationInfo = revocationInfo;
    }

    public CommitmentTypeIndication getCommitmentTypeIndication() {
        return commitmentTypeIndication;
    }

    public void setCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication) {
        this.commitmentTypeIndication = commitmentTypeIndication;
    }

    public TimeStampTime getTimeStampTime() {
        return timeStampTime;
    }

    public void setTimeStampTime(TimeStampTime timeStampTime) {
        this.timeStampTime = timeStampTime;
    }

    public SigningTime getSigningTime() {
        return signingTime;
    }

    public VerificationTime getVertificationTime() {
        return verificationTime;
    }

    public SignatureID getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(SignatureID signatureId) {
        this.signatureId = signatureId;
    }

    public void setSigningTime(SigningTime signingTime) {
        this.signingTime = signingTime;
    }

    public void setVertificationTime(VerificationTime verificationTime) {
        this.verificationTime = verificationTime;
    }

    public TrustAnchor getTrustAnchor() {
        return trustAnchor;
    }

    public void setTrustAnchor(TrustAnchor trustAnchor) {
        this.trustAnchor = trustAnchor;
    }

    public byte[] encodeXML(String tagPrefix, String nameSpaceUri) {
        XmlWriter writer = new XmlWriter(tagPrefix, nameSpaceUri);
        writer.writeValue(lookupStrings[8], dirty);
        writer.writeRawBytes(result.encodeXML(tagPrefix + "", nameSpaceUri));
        writer.writeRawBytes(description.encodeXML(tagPrefix + "", nameSpaceUri));
        if (signatureId != null) {
            writer.writeRawBytes(signatureId.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (warningsList != null) {
            writer.writeRawBytes(warningsList.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (commitmentTypeIndication != null) {
            writer.writeRawBytes(commitmentTypeIndication.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (signingReason != null) {
            writer.writeRawBytes(signingReason.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (xAdESClaimedRole != null) {
            writer.writeRawBytes(xAdESClaimedRole.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (signingTime != null) {
            writer.writeRawBytes(signingTime.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (timeStampTime != null) {
            writer.writeRawBytes(timeStampTime.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (verificationTime != null) {
            writer.writeRawBytes(verificationTime.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (this.digestAlgorithm != null) {
            writer.writeRawBytes(this.digestAlgorithm.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (signatureAlgorithm != null) {
            writer.writeRawBytes(signatureAlgorithm.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (signingCertificate != null) {
            writer.writeRawBytes(signingCertificate.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (revocationInfo != null) {
            writer.writeRawBytes(revocationInfo.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (trustAnchor != null) {
            writer.writeRawBytes(trustAnchor.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (timeStampingCertificate != null) {
            writer.writeRawBytes(timeStampingCertificate.encodeXML(tagPrefix + "", nameSpaceUri));
        }
        if (dataTimeStampingCertificate != null) {
            writer.writeRawBytes(dataTimeStampingCertificate.toXmlBytes(tagPrefix + "", nameSpaceUri));
        }
        writer.writeElement(lookupStrings[5]);


        byte[] data = writer.toByteArray();

        return data;
    }

    public static VerificationResult decode(Node xmlNode) throws XmlException {
        VerificationResult retVal = new VerificationResult();
        retVal.setNode(xmlNode);
        NodeList nl = xmlNode.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {

            String name = nl.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (name == null) {
                continue;
            }
            if (name.equals(lookupStrings[0])) {
                Result xadesObject = Result.decode(nl.item(i));
                retVal.setResult(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[3])) {
                SigningReason xadesObject = SigningReason.decode(nl.item(i));
                retVal.setSigningReason(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[10])) {
                XAdESClaimedRole xadesObject = XAdESClaimedRole.decode(nl.item(i));
                retVal.setXAdESClaimedRole(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[2])) {
                Description xadesObject = Description.decode(nl.item(i));
                retVal.setDescription(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[9])) {
                DigestAlgorithm xadesObject = DigestAlgorithm.decode(nl.item(i));
                retVal.setDigestAlgorithm(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[4])) {
                SignatureAlgorithm xadesObject = SignatureAlgorithm.decode(nl.item(i));
                retVal.setSignatureAlgorithm(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[1])) {
                SigningCertificate xadesObject = SigningCertificate.decode(nl.item(i));
                retVal.setSigningCertificate(xadesObject);
                continue;
            }


            if (nl.item(i).getLocalName().equals(lookupStrings[6])) {
                TimeStampingCertificate xadesObject = TimeStampingCertificate.decode(nl.item(i));
                retVal.setTimeStampingCertificate(xadesObject);
                continue;
            }
            if (nl.item(i).getLocalName().equals(lookupStrings[7])) {
                retVal.setDataTimeStampingCertificate(CertificateParser.parse(nl.item(i)));
            }
        }

        if (nl.getLength() == 0) {
            throw new XmlException(lookupStrings[11]);
        }

        return retVal;
    }

    private static final String[] lookupStrings;

    // Decodes the class's string table: two encoded blocks, each a sequence of length-prefixed segments.
    static {
        String[] strings = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 88;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '\u0010';
            position = -1;
            key = 63;
            secondBlock = true;
        }
        lookupStrings = strings;
        ROOT_NAME = lookupStrings[5];
    }
}
