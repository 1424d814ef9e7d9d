/*
 * Holds the outcome of one request as plain mutable fields: a message, signed request text,
 * signedInformacjaPrawna text, a success flag, key usage, an operation name, and data from before
 * and after the operation. Setters may be called in any order. toXmlString turns the current
 * values into an XML document whose root and element names come from a string table. The static
 * initializer builds that table once at class load, so it is always ready before toXmlString can
 * run.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import pl.com.galmelix.xml.XmlDocument;

public class RequestResultWrapper
{

    /**
     * message, signedRequest, signedInformacjaPrawna and keyUsage start null, while the three
     * operation strings start empty, so toXmlString can pass null element text for the first group
     * unless their setters ran.
     */
    private String message = null;
    private String signedRequest = null;
    private String signedInformacjaPrawna = null;
    /**
     * A wrapper whose setResult is never called reports success.
     */
    private boolean result = true;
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
     * Assigned once by the static initializer; toXmlString reads indexes 0 to 7, matching the
     * eight slots allocated there.
     */
    private static final String[] decodedStrings;

    // decodes the class's string table
    static
    {
        // One slot per decoded chunk; count advances once per chunk, so the two packed sections
        // together may hold at most eight chunks.
        String[] strings = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the next chunk; after the first chunk, each length is read from the character
        // that follows the previous chunk, so packed is a run of length-prefixed pieces.
        char chunkLength = '\r';
        int position = -1;
        int key = 108;
        boolean lastPart = false;
        for (;;)
        {
            // Moves past that length character (or from -1 to 0 on the first pass), so the
            // substring starts at the chunk's text.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask repeats every seven characters, and each character is XORed with key ^
                // mask; with key 108 the first character of a chunk uses 108 ^ 118 = 26.
                switch (index % 7)
                {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 111;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            // intern() returns the JVM's canonical instance for equal text.
            strings[count++] = new String(chars).intern();
            // If packed has more data, the character at the new position becomes the next chunk
            // length and the loop repeats; otherwise control moves on to the second section.
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // lastPart is set before the second section starts, so the end of that section stops
            // the loop.
            if (lastPart)
            {
                break;
            }
            // Resets the position, length and first chunk length for the second section, which
            // uses its own key, 123.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0010';
            position = -1;
            key = 123;
            lastPart = true;
        }
        decodedStrings = strings;
    }

    /**
     * Builds a document whose root name is table entry 1 and appends seven children in a fixed
     * order: message, signedRequest, signedInformacjaPrawna, result as "true" or "false",
     * operationName, preOperationData and postOperationData. It returns the output of serialize().
     */
    public String toXmlString() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException
    {
        String[] strings = decodedStrings;
        XmlDocument xmlDocument = new XmlDocument(strings[1]);
        xmlDocument.appendChild(xmlDocument.createElement(strings[3], message));
        xmlDocument.appendChild(xmlDocument.createElement(strings[0], signedRequest));
        xmlDocument.appendChild(xmlDocument.createElement(strings[5], signedInformacjaPrawna));
        xmlDocument.appendChild(xmlDocument.createElement(strings[2], Boolean.toString(result)));
        xmlDocument.appendChild(xmlDocument.createElement(strings[7], operationName));
        xmlDocument.appendChild(xmlDocument.createElement(strings[6], preOperationData));
        xmlDocument.appendChild(xmlDocument.createElement(strings[4], postOperationData));

        return xmlDocument.serialize();
    }
}
