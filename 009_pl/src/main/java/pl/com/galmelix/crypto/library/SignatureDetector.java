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

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.io.MimeUtil;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;

public class SignatureDetector {

    private static final String[] markers;

    static {
        // The marker strings are stored as length-prefixed chunks in two parts,
        // each chunk XOR-masked with the part's key and a 7-step pattern.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 7;
        boolean secondPart = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            position = -1;
            key = 120;
            secondPart = true;
        }
        markers = decoded;
    }

    public SignatureDetector() {

    }

    public static SignatureType detectStream(InputStream inputStream) {
        BufferedInputStream bufInput = new BufferedInputStream(inputStream);
        try {
            byte[] b = new byte[4096];
            bufInput.mark(5000);
            bufInput.read(b, 0, 4096);
            ByteArrayInputStream headStream = new ByteArrayInputStream(b);

            String firstLine = new String(b, markers[5]).trim();
            try {
                firstLine = firstLine.substring(0, 10);
            } catch (IndexOutOfBoundsException e) {
                System.out.println(markers[4] + firstLine + "");
                throw e;
            }
            if (firstLine.toLowerCase().contains(markers[13]) || firstLine.toLowerCase().contains(markers[11]))
                return SignatureType.XAdES_BES;

            if (firstLine.startsWith(markers[0])) {
                bufInput.reset();
                ZipInputStream zin = null;
                try {
                    zin = new ZipInputStream(bufInput);
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        String zn = ze.getName();
                        if (zn.contains(markers[1])) {
                            if (zn.contains(markers[2])) {
                                if (zn.contains(markers[9]))
                                    return SignatureType.ASICS_XADES_BES;
                            }
                        }
                        if (zn.contains(markers[8])) {
                            if (zn.contains(markers[16])) {
                                if (zn.contains(markers[7]))
                                    return SignatureType.ASICS_CADES_BES;
                            }
                        }
                    }
                } finally {
                    if (zin != null)
                        zin.close();
                }
                return SignatureType.XAdES_BES;
            }

            if (firstLine.startsWith(markers[10])) {
                return SignatureType.PAdES;
            }

            if (MimeUtil.isSmime(headStream)) {
                return SignatureType.SMIME;
            }

            bufInput.reset();
            ASN1Header header = new ASN1Header(bufInput);
            if (header.getTag().equals(SEQUENCE.TAG)) {
                try {
                    // Walks the DER headers down to the inner content type
                    OBJECT_IDENTIFIER contentType = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), bufInput);
                    if (!contentType.equals(new OBJECT_IDENTIFIER(markers[6])))
                        return SignatureType.XAdES_BES;
                    header = new ASN1Header(bufInput);
                    if (!header.getTag().equals(new Tag(0L)))
                        return SignatureType.XAdES_BES;
                    header = new ASN1Header(bufInput);
                    if (!header.getTag().equals(SEQUENCE.TAG))
                        return SignatureType.XAdES_BES;
                    ASN1Util.a(INTEGER.getTemplate(), bufInput);
                    header = new ASN1Header(bufInput);
                    if (!header.getTag().equals(SET.TAG))
                        return SignatureType.XAdES_BES;
                    header = new ASN1Header(bufInput);
                    if (!header.getTag().equals(SEQUENCE.TAG))
                        return SignatureType.XAdES_BES;
                    ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), bufInput);
                    header = new ASN1Header(bufInput);
                    if (header.getTag().equals(NULL.TAG))
                        header = new ASN1Header(bufInput);
                    if (header.getTag().equals(SEQUENCE.TAG)) {
                        OBJECT_IDENTIFIER innerType = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), bufInput);
                        if (innerType.equals(new OBJECT_IDENTIFIER(markers[3])))
                            return SignatureType.ELS;
                        if (innerType.equals(new OBJECT_IDENTIFIER(markers[12])))
                            return SignatureType.ELD;
                        if (innerType.equals(new OBJECT_IDENTIFIER(markers[17])))
                            return SignatureType.ELN;
                        if (innerType.equals(new OBJECT_IDENTIFIER(markers[15])))
                            return SignatureType.PKCS7;
                        if (innerType.equals(new OBJECT_IDENTIFIER(markers[14])))
                            return SignatureType.TIMESTAMP_P7;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SignatureType.XAdES_BES;
    }

    public static SignatureType detectUri(URI uri) throws TransportException, IOException {
        try (InputStream inputStream = DataReader.openStream(uri)) {
            SignatureType type = detectStream(inputStream);
            return type;
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    public static SignatureType detectBytes(byte[] bytes) throws IOException {
        try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
            SignatureType signatureType = detectStream(inputStream);
            return signatureType;
        }
    }

    public static SignatureType detectFile(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            SignatureType signatureType = detectStream(inputStream);
            return signatureType;
        }
    }

}
