package pl.com.galmelix.xml.signing.xades;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;
import pl.com.galmelix.xml.signing2.Base;
import pl.com.galmelix.xml.signing2.CanonicalizationMethod;
import pl.com.galmelix.xml.signing2.Extension;
import pl.com.galmelix.xml.signing2.Hyperlink;
import pl.com.galmelix.xml.signing2.Project;
import pl.com.galmelix.xml.signing2.Section2;
import pl.com.galmelix.xml.signing2.SignatureValue;
import pl.com.galmelix.xml.signing2.SignedElement;
import pl.com.galmelix.xml.signing2.XadesSignature;
import pl.com.galmelix.xml.signing2.XPathFilter;
import pl.com.galmelix.xml.signing2.ArrayUtils;

public class XmlDocumentSigner extends SigningAdapter2 {

    private boolean signed = false;

    private static final String[] strings;

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    private XadesSignature buildSignature(String canonicalDocumentDigest) throws URISyntaxException {
        String linebreak = MessageManager.getMessage(strings[16]);
        Log.log(linebreak);
        XadesSignature xadesSignature = new XadesSignature();
        Base.setPrefix("");
        xadesSignature.setIdentifier(XmlUtils.generateId());
        Hyperlink hyperlink = new Hyperlink();
        hyperlink.setUri(new URI(""));

        XPathFilter filter = null;
        try {
            filter = new XPathFilter(strings[3]);
            filter.setExpression(strings[19]);
        } catch (Exception ex) {
            // the filter stays as far as it was built
        }
        Section2 section = new Section2();
        section.addItem(filter);
        hyperlink.setInfo(section);

        ArrayUtils objects = new ArrayUtils();
        objects.setType(strings[15]);

        SignedElement signedElement = new SignedElement();
        signedElement.setIdentifier(canonicalDocumentDigest);

        hyperlink.setContent(objects);
        hyperlink.setMetadata(signedElement);

        CanonicalizationMethod method = new CanonicalizationMethod();
        method.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
        Extension extension = new Extension();
        extension.setName(strings[1]);

        Project signedInfo = new Project();
        signedInfo.getFiles().add(hyperlink);
        signedInfo.setOptions(method);
        signedInfo.setExtra(extension);

        xadesSignature.setSignedInfo(signedInfo);

        linebreak = MessageManager.getMessage(strings[13]);
        Log.log(linebreak);

        return xadesSignature;
    }

    private XadesSignature addSignatureValue(XadesSignature xadesSignature, byte[] image) throws PasswordException, Exception {
        notifyStart(1);
        String linebreak = MessageManager.getMessage(strings[0]);
        Log.log(linebreak);
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(image, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
        linebreak = MessageManager.getMessage(strings[2]);
        Log.log(linebreak);
        notifyEnd(1);
        SignatureValue signatureValue = new SignatureValue();
        signatureValue.setValue(signingProperties.getPublicProvider().binToB64(signature));
        xadesSignature.setSignatureValue(signatureValue);
        xadesSignature.setKeyInfo(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));
        return xadesSignature;
    }

    public byte[] signDocument(TransportSource sourceURI) throws PasswordException, Exception {

        String token = strings[10];

        String[] strings = XmlDocumentSigner.strings;

        InputStream stream;
        DocumentBuilderFactory factory = XmlUtils.getNamespaceFactory();
        boolean noserialize = isProduction();


        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc;

        // 1. Czytaj dokument
        stream = DataReader.openStream(sourceURI);
        try {
            doc = builder.parse(stream);
        } catch (Exception e) {
            if (noserialize || stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                    // the parse error is the one reported
                }
            }
            throw e;
        }


        // 2. Znajdź wskazany element(y)
        NodeList retList = doc.getElementsByTagName(token);
        if (noserialize || retList != null) {
        } else {
            throw rethrow(new Exception(strings[20] + token + ""));
        }

        if (noserialize || retList.getLength() != 0) {} else {
            throw rethrow(new Exception(strings[4] + token + ""));
        }

        Node element = retList.item(retList.getLength() - 1); // 2a. Wybierz ostatni element
        if (element == null) {
            throw rethrow(new Exception(strings[4] + token + ""));
        }


        // 3. Skanonizuj dokument

        String str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);

        byte[] documentHash =
                signingProperties.getPublicProvider().hashMessage(str.getBytes(strings[9]),
                        SupportedDigestAlgorithm.SHA1);

        String linebreak;
        XadesSignature signature = buildSignature(signingProperties.getPublicProvider().binToB64(documentHash));


        // 5. Wygeneruj podpis tylko tego kodu
        linebreak = MessageManager.getMessage(strings[17]);
        Log.log(linebreak);

        Node signedInfoNode = XmlUtils.insertXml(element, signature.sign("", strings[14]));

        String signedInfoString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS,
                signedInfoNode.getChildNodes().item(1));

        byte[] signedInfoHash = signingProperties.getPublicProvider().hashMessage(signedInfoString.getBytes(strings[14]),
                SupportedDigestAlgorithm.SHA1);

        // 3c. Usuń element podpisu głównego

        XmlUtils.removeNode(element, signedInfoNode);

        // 6. Dodaj do dokumentu oddzielny podpis dla metadanych
        linebreak = MessageManager.getMessage(
                strings[18]
        );
        Log.log(linebreak);

        XadesSignature signatureMetadata =
                addSignatureValue(signature, signedInfoHash);

        XmlUtils.appendXmlString(element, signatureMetadata.sign("",
                strings[14]));

        byte[] resulting = XmlSerializer.serializeNode(doc);

        if (noserialize) {
            XmlNodeBase.setRegistry(new XmlNodeBase[5]);
        }

        // 7. Zwróć dokument
        return resulting;
    }

    public void signFile(URI sourceURI, URI dest, SigningProperties
            signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;

        String linebreak;
        linebreak = MessageManager.getMessage(strings[11]);

        Log.log(linebreak);

        boolean noserialize = isProduction();

        byte[] result = signDocument(new TransportSource(sourceURI));
        linebreak = MessageManager
                .getMessage(strings[5]);
        Log.log(linebreak);

        notifyStart(2);

        linebreak = MessageManager.getMessage(
                strings[12]
        );
        Log.log(linebreak);
        DataWriter.writeData(dest, result);
        String message =
                MessageFormat.format(
                        MessageManager.getMessage(strings[8]),
                        ByteUtils.getFileName(dest));
        Log.log(message);
        notifyEnd(2);
        if (XmlNodeBase.getRegistry() != null) {
            return;
        }
        setDebugMode(!noserialize);
    }

    public void signStream(TransportSource source,
            UriTransport output, SigningProperties
            signingProperties) throws PasswordException, Exception {

        boolean noserialize = isDebugMode();

        this.signingProperties = signingProperties;

        String linebreak;
        linebreak = MessageManager.getMessage(strings[7]);
        Log.log(linebreak);

        OutputStream outputStream = output.openOutputStream();
        outputStream.write(signDocument(source));
        outputStream.flush();
        outputStream.close();
        if (!noserialize) {
            return;
        }

        if (output.isNetworkUri()) {
            DataWriter.writeData(output.getURI(), output
                    .getContent());
        }
        linebreak = MessageManager.getMessage(strings[6]);
        Log.log(linebreak);
        notifyStart(2);
        notifyEnd(2);
    }

    public static void setDebugMode(boolean debugMode) {
        XmlDocumentSigner.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isProduction() {
        return !(isDebugMode());
    }

    private static boolean debugMode = false;

    static {
        String[] decoded = new String[21];
        int size = 0;
        String in = "";
        int len = in.length();
        char j = '\u000f';
        int len2 = -1;
        setDebugMode(true);
        int key = 32;
        boolean secondBlock = false;

        while (true) {
            len2 = len2 + 1;
            char[] arr = in.substring(len2, len2 + j).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                arr[i] = (char) (arr[i] ^ (key ^ mask));
                i++;
            } while (i < arr.length);

            decoded[size++] = new String(arr).intern();
            if ((len2 += j) < len) {
                j = in.charAt(len2);
            } else if (!secondBlock) {
                // the remaining strings come from a second block with another key
                in = "";
                len = in.length();
                j = '5';
                len2 = -1;
                key = 90;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    private static Exception rethrow(Exception e) {
        return e;
    }

}
