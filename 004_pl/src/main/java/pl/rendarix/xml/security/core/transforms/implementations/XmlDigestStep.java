package pl.rendarix.xml.security.core.transforms.implementations;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;

public class XmlDigestStep extends TransformSpi {
    public static final String IDENTIFIER;
    private static final String[] STRINGS;

    // Decodes the string table chunk by chunk
    static {
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0013';
        int position = -1;
        outer: while (true) {
            int key = 44;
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
                                    IDENTIFIER = STRINGS[5];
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
                            key = 73;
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
                                salt = 81;
                                break;
                            case 1:
                                salt = 31;
                                break;
                            case 2:
                                salt = 61;
                                break;
                            case 3:
                                salt = 113;
                                break;
                            case 4:
                                salt = 117;
                                break;
                            case 5:
                                salt = 27;
                                break;
                            default:
                                salt = 64;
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
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput input, OutputStream stream, Transform transform) throws CanonicalizationException {
        String[] flags = DetailsElement.getFlags();
        try {
            String prefixes = null;
            if (flags == null || transform.length(STRINGS[1], STRINGS[2]) == 1) {
                Node firstChild = transform.getElement().getFirstChild();
                Element element = XMLUtils.selectNode(firstChild, STRINGS[3], STRINGS[0], 0);
                prefixes = new InclusiveNamespaces(element, transform.getBaseURI()).getInclusiveNamespaces();
            }

            Canonicalizer20010315ExclWithComments canonicalizer = new Canonicalizer20010315ExclWithComments();
            if (flags != null) {
                canonicalizer.setSecureValidation(secureValidation);
                if (stream != null) {
                    canonicalizer.setWriter(stream);
                }
            }

            byte[] bytes = canonicalizer.engineCanonicalize(input, prefixes);
            XMLSignatureInput output = new XMLSignatureInput(bytes);
            output.setSecureValidation(secureValidation);
            return output;
        } catch (XMLSecurityException exception) {
            throw new CanonicalizationException(STRINGS[4], exception);
        }
    }

    @Override
    protected String engineGetURI() {
        return IDENTIFIER;
    }
}
