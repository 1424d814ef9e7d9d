/*
 * Wraps an existing SignedProperties so it can be written as a nested element under its own name.
 * The constructor copies the other object's field references, and serialize writes them through
 * XmlWriter in a fixed order. serialize checks the static context held by SignedProperties, and
 * after a call on an initialized object it sets that context to a non-null value, which moves
 * later serialize and parse calls onto their shortened paths.
 */
package pl.com.galmelix.xml.certificate2;

import pl.com.galmelix.xml.XmlWriter;

public class ExtendedSignedProperties extends pl.com.galmelix.xml.certificate2.SignedProperties {

    public static String elementName2;
    
    static {
        char[] chars="".toCharArray();
        int m=0;
        do {
            int salt;
            switch (m%7) {
                case 0:salt=39;break;
                case 1:salt=102;break;
                case 2:salt=121;break;
                case 3:salt=25;break;
                case 4:salt=62;break;
                case 5:salt=99;break;
                default:salt=68;break;
            }
            // Each character is XORed with 56 combined with a salt that repeats every seven
            // positions.
            chars[m]=(char)(chars[m]^(56^salt));
            m++;
        }
        while (chars.length>m);
        elementName2=new String(chars).intern();
    }
    /**
     * Commitment and extendedProperties are not copied, so they keep their null initial values.
     */
    public ExtendedSignedProperties(SignedProperties properties) {
        setDataObjectFormat(properties.getDataObjectFormat());
        setSignaturePolicy(properties.getSignaturePolicy());

        setSigningCertificate(properties.getSigningCertificate());
        setSigningTime(properties.getSigningTime());

        setSignerRole(properties.getSignerRole());
        setIndex(properties.getIndex());
        
        setNode(properties.getNode());
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.xml.certificate2.SignedProperties#serialize(java.lang.String, java.lang.String)
     */
    @Override
    public byte[] serialize(String ns, String encoding) {
        XmlWriter writer = new XmlWriter(ns, encoding);
        String check= getContext();
        // Unlike the base class, the policy, format and signing time are all written whether or
        // not a context is set.
        writer.writePrefixed(ExtendedSignedProperties.elementName2, dirty);
        SignedProperties current=this;

        writer.writeRawBytes(signaturePolicy.toBytes(ns + "", encoding));

        writer.writeRawBytes(dataObjectFormat.encodeXML(ns + "", encoding));
        writer.writeRawBytes(signingTime.encodeXML(ns + "", encoding));

        if (check == null) {
            if (signerRole != null) {
                writer.writeRawBytes(signerRole.encodeXML(ns + "", encoding));
            }

            writer.writeRawBytes(signingCertificate.encodeXML(ns + "", encoding));
        }
        // With a context set, current stays this object, so the nested properties are written;
        // without one they are written only when extendedProperties is non-null.
        if(check==null) {
            current=extendedProperties;
        }
        if (current != null) {
            writer.writeRawBytes(
                extendedProperties.serialize(ns + "", encoding));
        }
        writer.writeOpenTag(ExtendedSignedProperties.elementName2);

        byte[] result=writer.getOutput();
        if(!isNotInitialized()) {
            setContext("");
        }
        return result;
    }
    

}
