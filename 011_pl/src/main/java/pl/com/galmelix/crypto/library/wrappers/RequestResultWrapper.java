/*
 * Holds the outcome of one request: a success flag that defaults to true, a message, the signed
 * request, the signed InformacjaPrawna text, a key usage, and an operation name with data recorded
 * before and after it. toXmlString turns everything except the key usage into an XML document. The
 * element names for that document are built once by the static initializer, which passes segments
 * of its packed data through decode and stores the results in xmlNames. toXmlString reads those
 * names by index, so the array must be complete before any instance can serialise itself.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import pl.com.galmelix.xml.XmlBuilder;

public class RequestResultWrapper
{
    /**
     * message and the two signed texts start as null, while the three operation fields start as
     * empty strings.
     */
    private String message = null;
    private String signedRequest = null;
    private String signedInformacjaPrawna = null;
    /**
     * Defaults to true, so a result reads as successful until setResult(false) is called.
     */
    private boolean result = true;
    /**
     * Has accessors but is not written out by toXmlString.
     */
    private String keyUsage = null;
    private String operationName = "";
    private String preOperationData = "";
    private String postOperationData = "";
    
    public String getKeyUsage()
    {
        return keyUsage;
    }
    public void setKeyUsage(String keyUsage)
    {
        this.keyUsage = keyUsage;
    }
    public void setResult(boolean result)
    {
        this.result = result;
    }
    public boolean getResult()
    {
        return result;
    }
    public void setMessage(String message)
    {
        this.message = message;
    }
    public String getMessage()
    {
        return message;
    }
    public void setSignedRequest(String signedRequest)
    {
        this.signedRequest = signedRequest;
    }
    public String getSignedRequest()
    {
        return signedRequest;
    }
    public String getSignedInformacjaPrawna()
    {
        return signedInformacjaPrawna;
    }
    public void setSignedInformacjaPrawna(String signedInformacjaPrawna)
    {
        this.signedInformacjaPrawna = signedInformacjaPrawna;
    }

    public String getPreOperationData()
    {
        return preOperationData;
    }
    public void setPreOperationData(String preOperationData)
    {
        this.preOperationData = preOperationData;
    }
    public String getPostOperationData()
    {
        return postOperationData;
    }
    public void setPostOperationData(String postOperationData)
    {
        this.postOperationData = postOperationData;
    }
    public String getOperationName()
    {
        return operationName;
    }
    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }
    
    /**
     * Filled by the static initializer below; toXmlString reads every index from 0 to 7.
     */
    private static final String[] xmlNames;

    // element names are stored encoded and decoded once when the class loads
    static
    {
        // There is room for exactly eight names; a ninth segment in the data would throw
        // ArrayIndexOutOfBoundsException while the class loads.
        String[] names = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        // The first segment's length and the key are fixed here; every later segment in the same
        // block takes its length from the single character stored just before it.
        int segmentLength = 17;
        int key = 17;
        // Starting at -1 lets the position++ at the top of the loop land on index 0 for the first
        // segment, and on the character after the length prefix for each later one.
        int position = -1;
        boolean secondPart = false;
        while (true)
        {
            position++;
            names[count++] = decode(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            // When characters remain, the one at position is read as the next segment's length,
            // and the next pass steps past it. Trace: a first segment fills indexes 0 to 16,
            // position becomes 17, the char at 17 gives the next length, and that segment starts
            // at 18.
            if (position < length)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            // Once the second block is used up, decoding stops. The end of the first block instead
            // switches to the second block, whose first length is 13 and whose key is 86.
            if (secondPart)
                break;
            data = "";
            length = data.length();
            segmentLength = 13;
            key = 86;
            position = -1;
            secondPart = true;
        }
        xmlNames = names;
    }

    /**
     * Each character is XORed with key ^ mask, where the mask cycles through seven constants by
     * index modulo 7. Example: at index 0 with key 17 the character is XORed with 17 ^ 115 = 98,
     * and index 7 reuses that mask. The do-while touches index 0 before testing the length, so an
     * empty input throws. The result is interned, so equal decoded strings share one instance.
     */
    private static String decode(String encoded, int key)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }
    
    /**
     * The root is named by xmlNames[4], and seven children follow in a fixed order: message,
     * signedRequest, signedInformacjaPrawna, result as "true" or "false", operationName,
     * preOperationData and postOperationData. Their names come from xmlNames indexes 5, 6, 1, 3,
     * 7, 2 and 0. The checked exceptions are passed through from XmlBuilder creating and
     * serialising the document.
     */
    public String toXmlString() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException
    {
        XmlBuilder xmlBuilder = new XmlBuilder(xmlNames[4]);
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[5], message));
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[6], signedRequest));
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[1], signedInformacjaPrawna));
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[3], Boolean.toString(result)));
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[7], operationName));
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[2], preOperationData));
        xmlBuilder.appendElement(xmlBuilder.createElement(xmlNames[0], postOperationData));
        return xmlBuilder.build();
    }
}
