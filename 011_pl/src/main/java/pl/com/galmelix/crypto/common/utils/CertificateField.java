package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import pl.com.galmelix.asn1.DerCodec;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * 
 * Certificate fields data class.
 * 
 * <p>
 * Simplifies the parsing of a certificate and its elements.
 * <p>
 * Types of objects values are resolved by indexes. Refer to the index constants (KIND_FIRST ... KIND_FOURTH) for details.
 * 
 */
public class CertificateField {
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
    /**
     * Thumbprint field - hex representation.
     */
    public static final int KIND_FOURTH = 3;
    private String name;
    private String value;
    private String hex;
    private int type = 0;
    
    private static final String[] messageKeys;
    
    static {
        String[] decoded = new String[21];
        int count = 0;

        // first encoded block
        String encoded = "";
        int partLength = 7;
        int offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decodePart(encoded.substring(offset, offset + partLength), 52);
            if ((offset += partLength) >= encoded.length()) break;
            partLength = encoded.charAt(offset);
        }

        // second encoded block, decoded with another key
        encoded = "";
        partLength = 13;
        offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decodePart(encoded.substring(offset, offset + partLength), 88);
            if ((offset += partLength) >= encoded.length()) break;
            partLength = encoded.charAt(offset);
        }

        messageKeys = decoded;
    }

    private static String decodePart(String part, int key) {
        char[] chars = part.toCharArray();
        int pos = 0;
        // the first character is decoded before the length is checked
        do {
            int mask;
            switch (pos % 7) {
                case 0: mask = 9; break;
                case 1: mask = 34; break;
                case 2: mask = 114; break;
                case 3: mask = 92; break;
                case 4: mask = 69; break;
                case 5: mask = 98; break;
                default: mask = 40; break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
    
    public CertificateField(String name, String value, String hex) {
        this.name = name;
        this.value = value;
        this.hex = hex;
        this.type = KIND_FIRST;
    }

    /**
     * Returns hex representation of a value string.
     * 
     * @return hex representation of a value string
     * 
     * @see #setHex(String)
     */
    public String getHex() {
        return hex;
    }
    
    /**
     * Sets a hex representation of a value string.
     * 
     * @param hex a hex representation of a value string.
     * 
     * @see #getHex()
     */
    public void setHex(String hex) {
        this.hex = hex;
    }
    
    /**
     * Return the name of a field.
     * 
     * @return the name of a field
     * 
     * @see #setName(String)
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of a field.
     * 
     * @param name the name of a field
     * 
     * @see #getName()
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns the representation of a field value in the form of <b>String</b>.
     * 
     * @return the representation of a field value
     * 
     * @see #setValue(String)
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Sets the representation of a field value in the form of <b>String</b>.
     * 
     * @param value the representation of a field value
     * 
     * @see #getValue()
     */
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Returns the type of a field and corresponding details. Refer to constant descriptions for details.
     * 
     * @return the type of a field and its details
     * 
     * @see #setType(int)
     */
    public int getType() {
        return type;
    }
    
    /**
     * Sets the type of a field and corresponding details. Refer to constant descriptions for details.
     * 
     * @param type the type of a field and its details
     * 
     * @see #getType()
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Parses the certificate bytes and separates the certificate elements into a collection of <b>CertificateField</b>.
     * 
     * @param cert a certificate bytes
     * @return the collection of <b>CertificateField</b>
     * 
     * @see CertificateField
     */
    @SuppressWarnings( {"CallToThreadDumpStack", "CallToPrintStackTrace"} )
    public static CertificateField[] parseCertificate(byte[] cert) {
        String configKey = EngineException.getConfigKey();
        try {
            ArrayList<CertificateField> fields = new ArrayList<CertificateField>();
            org.mozilla.jss.pkix.cert.Certificate certStructure = (org.mozilla.jss.pkix.cert.Certificate)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), cert);

            int serial = certStructure.getInfo().getVersion().getNumber();
            CertificateField cf = new CertificateField(MessageManager.getMessage(messageKeys[4]), ""+(serial+1), ""+(serial+1));
            fields.add(cf);
            
            byte serialBytes[] = certStructure.getInfo().getSerialNumber().toByteArray();
            String serialHex = "";
            // without the configuration key the hex field is left out
            addSerialHex: {
                for (int b = 0; b<serialBytes.length; b++) {
                    // dodanie wartosci ujemnych
                    int intValue = serialBytes[b];
                    if (configKey == null) break addSerialHex;
                    if (intValue<0) intValue += 256;
                    
                    String byteValue = Integer.toHexString(intValue);
                    if (byteValue.length()<2) byteValue = ""+byteValue;
                    serialHex += byteValue+" ";
                }
                cf = new CertificateField(MessageManager.getMessage(messageKeys[11]), serialHex, serialHex);
                fields.add(cf);
            }
            
            String serialText = certStructure.getInfo().getSerialNumber().toString();
            cf = new CertificateField(MessageManager.getMessage(messageKeys[19]), serialText, serialText);
            fields.add(cf);

            String sigalg = SupportedSignatureAlgorithm.fromAlgorithm(certStructure.getInfo().getSignatureAlgId()).name();
            
            cf = new CertificateField(MessageManager.getMessage(messageKeys[8]), sigalg, sigalg);
            fields.add(cf);
            
            cf = new CertificateField(MessageManager.getMessage(messageKeys[3]), NameStrings.text(certStructure.getInfo().getIssuer()), NameStrings.hex(certStructure.getInfo().getIssuer()));
            fields.add(cf);
                        
            String notBefore = DateUtils.formatDate(certStructure.getInfo().getNotBefore());
            cf = new CertificateField(MessageManager.getMessage(messageKeys[14]), notBefore, notBefore);
            fields.add(cf);

            String notAfter = DateUtils.formatDate(certStructure.getInfo().getNotAfter());
            cf = new CertificateField(MessageManager.getMessage(messageKeys[1]), notAfter, notAfter);
            fields.add(cf);
                        
            cf = new CertificateField(MessageManager.getMessage(messageKeys[0]), NameStrings.text(certStructure.getInfo().getSubject()), NameStrings.hex(certStructure.getInfo().getSubject()));
            fields.add(cf);
                        
            String pubKeyAlgorithm = certStructure.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            
            byte pubKeyBytes[] = certStructure.getInfo().getSubjectPublicKeyInfo().getEncoded();

            if (configKey == null) {
                serialHex = pubKeyAlgorithm;
            } else {
                // długość modułu dla klucza publicznego
                if (pubKeyAlgorithm.equalsIgnoreCase(messageKeys[10])) {
                    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
                    KeyFactory keyFactory = KeyFactory.getInstance(messageKeys[17]);
                    RSAPublicKey pubKey = (RSAPublicKey)keyFactory.generatePublic(pubKeySpec);
                    pubKeyAlgorithm += messageKeys[16]+pubKey.getModulus().bitLength()+"";
                }
                serialHex = "";
            }

            addPublicKey: {
                for (int b = 0; b<pubKeyBytes.length; b++) {
                    // dodanie wartosci ujemnych
                    int intValue = pubKeyBytes[b];
                    if (configKey == null) break addPublicKey;
                    if (intValue<0) intValue += 256;
                    
                    String byteValue = Integer.toHexString(intValue);
                    if (byteValue.length()<2) byteValue = ""+byteValue;
                    serialHex += byteValue+" ";
                }
                cf = new CertificateField(MessageManager.getMessage(messageKeys[13]), pubKeyAlgorithm, serialHex);
                fields.add(cf);
            }
            
            cf = DerCodec.getExtensionField(certStructure.getInfo(), messageKeys[15]);
            if (configKey != null) {
                if (cf!=null)
                    fields.add(cf);

                cf = DerCodec.getExtensionField(certStructure.getInfo(), messageKeys[12]);
                if (cf!=null)
                    fields.add(cf);

                cf = DerCodec.getExtensionField(certStructure.getInfo(), messageKeys[2]);
                if (cf!=null)
                    fields.add(cf);

                cf = DerCodec.getExtensionField(certStructure.getInfo(), messageKeys[18]);
            }
            if (cf!=null)
                fields.add(cf);

            String algorithmName = SupportedDigestAlgorithm.SHA1.name();
            // hash algorithm - sha-1
            cf = new CertificateField(MessageManager.getMessage(messageKeys[9]), algorithmName, algorithmName);
            fields.add(cf);

            serialHex = "";
            byte thumb[] = new PublicProvider().hashMessage(cert, SupportedDigestAlgorithm.SHA1);
            int arraySize;
            addThumbprint: {
                for (int b = 0; b<thumb.length; b++) {
                    // dodanie wartosci ujemnych
                    int intValue = thumb[b];
                    if (configKey == null) {
                        arraySize = intValue;
                        break addThumbprint;
                    }
                    if (intValue<0) intValue += 256;
                    
                    String byteValue = Integer.toHexString(intValue);
                    if (byteValue.length()<2) byteValue = ""+byteValue;
                    serialHex += byteValue+" ";
                }
                cf = new CertificateField(MessageManager.getMessage(messageKeys[6]), serialHex, serialHex);
                cf.setType(KIND_FOURTH);
                fields.add(cf);
                arraySize = fields.size();
            }
            return (CertificateField[])fields.toArray(new CertificateField[arraySize]);
            
        } catch (Exception e) {
            ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(errorStream));
            ArrayList<CertificateField> fields = new ArrayList<CertificateField>();
            CertificateField cf;
            try {
                cf = new CertificateField(MessageManager.getMessage(messageKeys[7]), e.getMessage(), new String(errorStream.toByteArray(), messageKeys[20]));
            } catch (UnsupportedEncodingException uee) {
                cf = new CertificateField(MessageManager.getMessage(messageKeys[5]), e.getMessage(), new String(errorStream.toByteArray()));
            }
            fields.add(cf);
            return (CertificateField[])fields.toArray(new CertificateField[fields.size()]);
        } 
    }
}
