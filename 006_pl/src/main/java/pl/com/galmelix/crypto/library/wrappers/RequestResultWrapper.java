/*
 * Carries the outcome of a request-generation operation through setters and getters: a message, a
 * signed request, signed legal information, a success flag and a key-usage value. toXmlString
 * renders all of these except the key usage as XML text elements. The element and root names come
 * from five strings computed once at class load by the static block, which fills the array in two
 * passes.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import pl.com.galmelix.xml.XmlDocumentBuilder;

/**
 * Obsluga rezultatu wykonania operacji generowania zadania.
 */
public class RequestResultWrapper {

    /**
     * Ustaw wartosc okreslajaca "uzycie klucza".
     * @param keyUsage
     */
    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    /**
     * Zwroc wartosc okreslajaca "uzycie klucza".
     * @return key usage
     */
    public String getKeyUsage() {
        return keyUsage;
    }

    /**
     * Ustaw wartosc rezultatu operacji.
     * @param result
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Zwroc wartosc rezultatu operacji.
     * @return result
     */
    public boolean getResult() {
        return result;
    }

    /**
     * Ustaw wartosc St opisujacego bledy.
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Zwróc wartość STa opisującego błędy.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Ustaw wartość żądania podpisanego.
     * @param signedRequest
     */
    public void setSignedRequest(String signedRequest) {
        this.signedRequest = signedRequest;
    }

    /**
     * Pobierz wartość żądania podpisanego.
     */
    public String getSignedRequest() {
        return signedRequest;
    }

    /**
     * Zwróc podpisaną Informację prawną.
     * @return prawna informacja
     */
    public String getSignedInformacjaPrawna() {
        return signedInformacjaPrawna;
    }

    /**
     * Ustaw wartość Informacji Prawnej.
     * @param signedInformacjaPrawna
     */
    public void setSignedInformacjaPrawna(final String signedInformacjaPrawna) {
        this.signedInformacjaPrawna = signedInformacjaPrawna;
    }

    /**
     * Zwroc wartosc XML rezultatu wykonania operacji.
     * @return xml
     * @throws ParserConfigurationException
     * @throws UnsupportedEncodingException
     * @throws TransformerException
     */
    public String toXmlString(
            ) throws ParserConfigurationException, UnsupportedEncodingException, TransformerException {

        // The root element is named by entry 3, and the four child elements follow in the order
        // message, signed request, signed legal information, result.
        XmlDocumentBuilder xmlDoc = new XmlDocumentBuilder(decodedStrings[3]);

        xmlDoc.appendToCurrent(
                xmlDoc.createTextElement(
                        decodedStrings[1], this.message));

        xmlDoc.appendToCurrent(
                xmlDoc.createTextElement(
                        decodedStrings[2], this.signedRequest));

        xmlDoc.appendToCurrent(
                xmlDoc.createTextElement(
                        decodedStrings[0], this.signedInformacjaPrawna));

        // The flag is written as true or false by Boolean.toString.
        xmlDoc.appendToCurrent(
                xmlDoc.createTextElement(
                        decodedStrings[4], Boolean.toString(this.result)));

        return xmlDoc.toXmlString();

    }

    private String message = null;

    private String signedRequest = null;

    private String signedInformacjaPrawna = null;

    /**
     * Defaults to true, so a wrapper on which setResult is never called reports success and writes
     * true in its XML.
     */
    private boolean result = true;

    /**
     * Stored and returned only; toXmlString leaves it out.
     */
    private String keyUsage = null;

    private static final String decodedStrings[];
    static
    {
        // Five slots are shared by both passes, and count keeps rising across them, so the second
        // pass writes after the strings from the first pass.
        String strings[] = new String[5];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\026';
        int pos = -1;
        // base combines with the seven-value key cycle into the mask base ^ key. In the first
        // pass, index 3 uses key 73, so 73 ^ 73 = 0 leaves that character unchanged.
        int base = 73;
        boolean secondPart = false;
        // dwie porcje danych, kolejne fragmenty poprzedzone znakiem długości
        while (true)
        {
            char chars[] = encoded.substring(++pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch(index % 7)
                {
                    case 0:
                    key = 123;
                    break;

                    case 1:
                    key = 52;
                    break;

                    case 2:
                    key = 11;
                    break;

                    case 3:
                    key = 73;
                    break;

                    case 4:
                    key = 14;
                    break;

                    case 5:
                    key = 78;
                    break;

                    default:
                    key = 14;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (base ^ key));
            }
            while (++index < chars.length);

            strings[count++] = new String(chars).intern();
            // While chunks remain, the next length is read from the character at pos. When the
            // current text runs out, the first pass switches to the second, and the end of the
            // second pass ends the loop.
            if ((pos += chunkLength) < length)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            // The second pass restarts at pos -1 with a first length of 20 and base 22, so index 3
            // there uses the mask 22 ^ 73 = 95.
            secondPart = true;
            encoded = "";
            length = "".length();
            chunkLength = '\024';
            pos = -1;
            base = 22;
        }
        decodedStrings = strings;
    }

}
