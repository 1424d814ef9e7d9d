package pl.rendarix.xml.security.core.transforms.implementations;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.rendarix.xml.security.core.c14n.CanonicalizationException;
import pl.rendarix.xml.security.core.c14n.implementations.Canonicalizer11OmitComments;
import pl.rendarix.xml.security.core.dom.XmlUtil;
import pl.rendarix.xml.security.core.exceptions.XmlException;
import pl.rendarix.xml.security.core.signature.SignatureInput;
import pl.rendarix.xml.security.core.transforms.TransformElement;
import pl.rendarix.xml.security.core.transforms.TransformStep;
import pl.rendarix.xml.security.core.transforms.params.InclusiveNamespaceList;

public class XmlSignStep extends TransformStep {
    public static final String IDENTIFIER;
    private static final String[] STRINGS;

    // Decodes the string table chunk by chunk
    static {
        String[] strings = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0013';
        int position = -1;
        outer: while (true) {
            int key = 53;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int limit = chars.length;
                int index = 0;
                char[] buffer = chars;
                int mask = key;
                int decoding;
                if (limit <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentStage) {
                                case 0:
                                    strings[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    STRINGS = strings;
                                    IDENTIFIER = STRINGS[1];
                                    break outer;
                                default:
                                    strings[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            key = 39;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int decodeMask = mask;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char current = target[targetIndex];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 74;
                                break;
                            case 1:
                                salt = 79;
                                break;
                            case 2:
                                salt = 30;
                                break;
                            case 3:
                                salt = 88;
                                break;
                            case 4:
                                salt = 95;
                                break;
                            case 5:
                                salt = 21;
                                break;
                            default:
                                salt = 92;
                                break;
                        }
                        target[targetIndex] = (char) (current ^ (decodeMask ^ salt));
                        index++;
                        if (mask != 0) {
                            decoding = 1;
                            break;
                        }
                        decodeMask = mask;
                        target = buffer;
                        targetIndex = mask;
                    }
                }
            }
        }
    }

    @Override
    protected SignatureInput encode(SignatureInput input, OutputStream stream, TransformElement transform) throws CanonicalizationException {
        String[] flags = DetailsElement.getFlags();
        try {
            String prefixes = null;
            if (flags == null || transform.countChildren(STRINGS[4], STRINGS[2]) == 1) {
                Node firstChild = transform.getElement().getFirstChild();
                Element element = XmlUtil.selectElement(firstChild, STRINGS[1], STRINGS[0], 0);
                prefixes = new InclusiveNamespaceList(element, transform.getBaseUri()).getPrefixList();
            }

            Canonicalizer11OmitComments canonicalizer = new Canonicalizer11OmitComments();
            if (flags != null) {
                canonicalizer.setSecureValidation(secureValidation);
                if (stream != null) {
                    canonicalizer.setWriter(stream);
                }
            }

            byte[] bytes = canonicalizer.canonicalizeSubset(input, prefixes);
            SignatureInput output = new SignatureInput(bytes);
            if (flags == null) {
                return output;
            }

            output.setSecureProcessing(secureValidation);
            if (stream != null) {
                output.setOutputStream(stream);
            }

            return output;
        } catch (XmlException exception) {
            throw new CanonicalizationException(STRINGS[3], exception);
        }
    }
}
