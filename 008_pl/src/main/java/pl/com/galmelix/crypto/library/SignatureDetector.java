package pl.com.galmelix.crypto.library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.smime.SmimeDetector;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlBase;

public class SignatureDetector {

    private static final String[] markers;

    static {
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int pos = -1;
        // first table: length-prefixed chunks masked with key 22
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            decoded[count++] = unmask(chunk, 22);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = '\t';
        pos = -1;
        // second table: same layout, masked with key 116
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            decoded[count++] = unmask(chunk, 116);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        markers = decoded;
    }

    private static String unmask(String chunk, int key) {
        char[] crypt = chunk.toCharArray();
        int ptr = 0;
        do {
            int mask;
            switch (ptr % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 111;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 98;
                    break;
                default:
                    mask = 43;
                    break;
            }
            crypt[ptr] = (char) (crypt[ptr] ^ (key ^ mask));
            ptr++;
        } while (ptr < crypt.length);
        return new String(crypt).intern();
    }

    public static SignatureType detectFromStream(InputStream inStream) {

        int[] alg = SupportedDigestAlgorithm.getFlags();
        BufferedInputStream bis = new BufferedInputStream(inStream);
        try {
            byte[] head = new byte[4096];
            bis.mark(5000);
            bis.read(head, 0, 4096);
            ByteArrayInputStream bais = new ByteArrayInputStream(head);
            String header = new String(head, markers[14]).trim();
            try {
                header = header.substring(0, 10);
            } catch (IndexOutOfBoundsException ex) {
                System.out.println(markers[4] + header + "");
                throw ex;
            }
            if (header.toLowerCase().contains(markers[12]) || header.toLowerCase().contains(markers[1])) {
                return SignatureType.XAdES_BES;
            }
            if (header.startsWith(markers[17])) {
                bis.reset();
                ZipInputStream zis = null;
                try {
                    zis = new ZipInputStream(bis);
                    ZipEntry entry = zis.getNextEntry();
                    while (entry != null) {
                        String name = entry.getName();
                        boolean k = name.contains(markers[15]);
                        k = k && name.contains(markers[3]);
                        k = k && name.contains(markers[0]);
                        if (k) {
                            return SignatureType.ASICS_XADES_BES;
                        }
                        k = name.contains(markers[8]);
                        k = k && name.contains(markers[16]);
                        k = k && name.contains(markers[11]);
                        if (k) {
                            return SignatureType.ASICS_CADES_BES;
                        }
                        entry = zis.getNextEntry();
                    }
                } finally {
                    if (zis != null) zis.close();
                }
                return SignatureType.XAdES_BES;
            }
            if (header.startsWith(markers[5])) {
                return SignatureType.PAdES;
            }
            if (SmimeDetector.isSmime(bais)) {
                return SignatureType.SMIME;
            }
            bis.reset();
            ASN1Header reader = new ASN1Header(bis);
            if (reader.getTag().equals(SEQUENCE.TAG)) {
                try {
                    OBJECT_IDENTIFIER str = (OBJECT_IDENTIFIER) ASN1Util.decode(OBJECT_IDENTIFIER.getTemplate(), bis);
                    if (str.equals(new OBJECT_IDENTIFIER(markers[7]))) {
                        reader = new ASN1Header(bis);
                        if (reader.getTag().equals(new Tag(0L))) {
                            reader = new ASN1Header(bis);
                            if (reader.getTag().equals(SEQUENCE.TAG)) {
                                ASN1Util.decode(INTEGER.getTemplate(), bis);
                                reader = new ASN1Header(bis);
                                if (reader.getTag().equals(SET.TAG)) {
                                    reader = new ASN1Header(bis);
                                    if (reader.getTag().equals(SEQUENCE.TAG)) {
                                        ASN1Util.decode(OBJECT_IDENTIFIER.getTemplate(), bis);
                                        reader = new ASN1Header(bis);
                                        // algorithm parameters may be an empty NULL; skip it when present
                                        if (reader.getTag().equals(NULL.TAG)) {
                                            reader = new ASN1Header(bis);
                                        }
                                        if (reader.getTag().equals(SEQUENCE.TAG)) {
                                            OBJECT_IDENTIFIER str2 = (OBJECT_IDENTIFIER)
                                                    ASN1Util.decode(OBJECT_IDENTIFIER.getTemplate(), bis);
                                            if (str2.equals(
                                                    new OBJECT_IDENTIFIER(markers[2]))) {
                                                return SignatureType.ELS;
                                            } else if (str2.equals
                                                    (new OBJECT_IDENTIFIER(markers[13]))) {
                                                return SignatureType.ELD;
                                            } else if (str2.equals
                                                    (new OBJECT_IDENTIFIER(markers[6]))) {
                                                return SignatureType.ELN;
                                            } else if (str2.equals(
                                                    new OBJECT_IDENTIFIER(markers[10]))) {
                                                return SignatureType.PKCS7;
                                            } else if (
                                                    str2.equals(new OBJECT_IDENTIFIER(markers[9]))
                                                    ) {
                                                return SignatureType.TIMESTAMP_P7;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return SignatureType.XAdES_BES;
    }


    public static SignatureType detectFromUri(URI sourceIdentifier) throws TransportException, IOException {

        int[] alg = SupportedDigestAlgorithm.getFlags();
        try (InputStream sig = DataReader.openStream(sourceIdentifier)) {
            return detectFromStream(sig);
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }


    public static SignatureType detectFromBytes(byte[] sigBytes) throws IOException {

        int[] alg = SupportedDigestAlgorithm.getFlags();
        InputStream sig = null;
        SignatureType type;
        try {
            sig = new ByteArrayInputStream(sigBytes);
            type = detectFromStream(sig);
        } finally {
            if (sig != null) {
                sig.close();
            }
        }
        if (!XmlBase.isNotInitialized()) {
            SupportedDigestAlgorithm.setFlags(new int[1]);
        }
        return type;
    }


    public static SignatureType detectFromFile(File signedFile) throws IOException {

        int[] alg = SupportedDigestAlgorithm.getFlags();
        InputStream sig = null;
        SignatureType type;
        try {
            sig = new FileInputStream(signedFile);
            type = detectFromStream(sig);
        } finally {
            if (sig != null) {
                sig.close();
            }
        }
        if (alg != null) {
            XmlBase.setNotInitialized(!XmlBase.isNotInitialized());
        }
        return type;
    }
}
