package pl.com.galmelix.xml.signer;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;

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
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements3.CanonicalizationMethod;
import pl.com.galmelix.xml.elements3.Channel;
import pl.com.galmelix.xml.elements3.Content;
import pl.com.galmelix.xml.elements3.Footer2;
import pl.com.galmelix.xml.elements3.Header2;
import pl.com.galmelix.xml.elements3.KeyInfo;
import pl.com.galmelix.xml.elements3.Prefixes;
import pl.com.galmelix.xml.elements3.Project;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.elements3.SuffixCipher;
import pl.com.galmelix.xml.elements3.XPathFilter;
import pl.com.galmelix.xml.signing.DigestTrace;

/**
 * Moduł podpisujący dokumenty XML. Struktura podpisu jest wstawiana do ostatniego
 * elementu dokumentu wyszukanego po nazwie.
 */
public class XmlSigner extends SigningAdapter2 {
	////////////////////////////////// FIELDS ////////////////////////////////
	
	/** 
	 * Flaga <code>enabled</code>.
	 */
	private boolean	enabled			= false;

	////////////////////////////////// METHODS ////////////////////////////////
	
    /**
     * Getter - <code>enabled</code>.
     * @return <code>enabled</code> (boolean)
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Setter - <code>enabled</code>.
     * @param	value	<code>enabled</code> (boolean)
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    
	/**
	 * Tworzy strukturę podpisu XML. Do struktury wstawia jedynie wartość skrótu.
	 * <br><i>Uwaga: kanonizacja ustawiona na <code>C14N_WITH_COMMENTS</code>.</i>
	 * @param	dgst	(String) wartość skrótu danych w kodowaniu Base64
	 * @return	(SignatureDocument) struktura podpisu
	 * @throws URISyntaxException 
	 */
    private SignatureDocument buildSignature(String dgst) throws URISyntaxException {
        // Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[9]));
        SignatureDocument sig = new SignatureDocument();
        Defaults.setPrefix("");
        sig.setId(XmlUtils.generateId());
        
        Channel resource = new Channel();
        
        resource.setUri(new URI(""));
        
        // Utworzenie elementu filtra
        XPathFilter filter = null;
        try {
        	filter = new XPathFilter(keys[3]);
        	filter.setValue(keys[2]);
        } catch (Exception e) { /* błąd pomijany */ }
        
        // Utworzenie labelki
        Header2 label = new Header2();
        label.setFilter(filter);
        resource.setHeader(label);
        
        // Utworzenie contentu
        Content data = new Content();
        data.setValue(keys[10]);
        
        // Utworzenie cipherhandlera
        SuffixCipher cipherHandler = new SuffixCipher();
        cipherHandler.setValue(dgst);
        
        // Dołączenie treści i skrótu do zasobu
        resource.setContent(data);
        resource.setFooter(cipherHandler);		
        
        // Przygotowanie metody kanonizacji
        CanonicalizationMethod canonical = new CanonicalizationMethod();
        canonical.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
        
        // Przygotowanie transformacji
        Footer2 transform = new Footer2();
        transform.setAlgorithm(keys[19]);
        
        // Zapakowanie tego wszystkiego
        Project envelope = new Project();
        envelope.getResources().add(resource);
        envelope.setHeader(canonical);
        envelope.setFooter(transform);
        
        sig.setProject(envelope);
        
        // Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[15]));

        // Gotowe
        return sig;
    }
    
	/**
	 * Dodaje do struktury podpisu wartość podpisu kryptograficznego.
	 * @param	xml		(SignatureDocument) struktura podpisu do uzupełnienia
	 * @param	data	(byte[]) podpisywane dane
	 * @return	(SignatureDocument) uzupełniona struktura podpisu
	 * @throws PasswordException 
	 * @throws Exception
	 */
    private SignatureDocument appendSignatureValue(SignatureDocument xml, byte[] data) throws PasswordException, Exception {
    	notifyStart(1);
        // Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[8]));
       	byte[] signature = super.properties.getKeyCertInfo().getPrivateProvider().signData(data, SupportedDigestAlgorithm.SHA1, super.properties.getKeyCertInfo(), passwordContainer);
       	// Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[20]));
        notifyEnd(1);
        // Utworzenie wartości podpisu 
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setValue(signingProperties.getPublicProvider().binToB64(signature));
        xml.setKeyInfo(keyInfo);
        // Dołączenie danych klucza i certyfikatu
        xml.setDigestTrace(DigestTrace.create(signingProperties.getKeyCertInfo()));
        // Przekazanie wyniku
        return xml;
    }
    
	/**
	 * Procedura podpisywania dokumentu XML.
	 * @param	resource	(TransportResource) wejściowy dokument XML do podpisania
	 * @return	(byte[]) treść podpisanego dokumentu
	 * @throws PasswordException 
	 * @throws Exception
	 */
    public byte[] signXml(TransportResource resource) throws PasswordException, Exception {
        // Wstępna obróbka wejścia
        String signaturePath = keys[12];
        boolean quiet = XmlSigner.isQuiet();
        // Parsowanie dokumentu
        DocumentBuilder documentBuilder = XmlUtils.getNamespaceFactory().newDocumentBuilder();
        InputStream stream = DataReader.openSource(resource);
        Document doc = null;
        try {
            doc = documentBuilder.parse(stream);
        } catch(Exception ex) {
            // Zamknięcie strumienia przed przekazaniem błędu dalej
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception closeEx) {
                    // błąd zamknięcia pomijany
                }
            }
            throw ex;
        }
        // Wyszukanie elementu docelowego podpisu
        NodeList representations = doc.getElementsByTagName(signaturePath);
        if(!quiet) {
            if (representations == null) {
				throw new Exception(keys[18] + signaturePath + "");
			}
            if (representations.getLength() == 0) {
				throw new Exception(keys[14] + signaturePath + "");
			}
        }
        Node container = representations.item(representations.getLength() - 1);
        if (container == null) {
			throw new Exception(keys[14] + signaturePath + "");
		}
        // Skrót kanonicznej postaci dokumentu
        String dataBuffer = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
        byte[] dataValue = super.properties.getPublicProvider().hashMessage(dataBuffer.getBytes(keys[17]), SupportedDigestAlgorithm.SHA1);
        // Budowa struktury podpisu ze skrótem dokumentu
        SignatureDocument sig = null;
        sig = buildSignature(super.properties.getPublicProvider().binToB64(dataValue));
        // Zgłoszenie zdarzenia
        Log.log(MessageManager.getMessage(keys[0]));
        // Skrót kanonicznej postaci drugiego węzła potomnego struktury podpisu
        Node tempSignature = XmlUtils.removeNode(container, sig.toNode("", keys[1]));
        String subSign = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, tempSignature.getChildNodes().item(1));
        byte[] digest = super.properties.getPublicProvider().hashMessage(subSign.getBytes(keys[1]), SupportedDigestAlgorithm.SHA1);
        XmlUtils.removeNode(container, tempSignature);
        
        // Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[13]));
        // Podpisanie skrótu
        sig = appendSignatureValue(sig, digest);
        // Wstawienie podpisu i serializacja dokumentu
        try {
            XmlUtils.appendCopy(container, sig.toNode("", keys[1]));
            final byte[] encoded = DomSerializer.serialize((Node) doc);
            if (quiet) {
				XmlNodeBase.setTable(new int[4]);
			}
            return encoded;
        } catch (Exception e) {
        	throw e;
        }
    }
    
    /**
     * Podpisuje plik zgodnie z parametrami przekazanymi w <code>SigningProperties</code>
     * i zapisuje wynik pod wskazaną lokalizacją.
     * @param	in		(URI) lokalizacja pliku do podpisania
     * @param	out		(URI) lokalizacja pliku wynikowego
     * @param	parms	(SigningProperties) parametry
     * @throws PasswordException 
     * @throws Exception 
     */
    public void signFile(URI in, URI out, SigningProperties parms) throws PasswordException, Exception { 
        super.properties = parms;
        boolean quiet = XmlSigner.isQuiet();
        Log.log(MessageManager.getMessage(keys[6]));
        byte[] data = signXml(new TransportResource(in));
        // Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[11]));
        notifyStart(2);
        Log.log(MessageManager.getMessage(keys[4]));
        DataWriter.writeData(out, data);
        String temp = "";
        temp = MessageFormat.format(MessageManager.getMessage(keys[5]), ByteUtils.toDisplayString(out));
        Log.log(temp);
        notifyEnd(2);
        if (XmlNodeBase.getTable() != null) {
            return;
        }
        // Bez ustawionej tablicy tryb verbose jest przełączany
        setVerbose(quiet);
    }
    
    /**
     * Podpisuje dokument i zapisuje wynik do strumienia celu.
     * @param	resource	(TransportResource) dokument do podpisania
     * @param	target		(TransportTarget) cel zapisu
     * @param	parms		(SigningProperties) parametry
     * @throws PasswordException 
     * @throws Exception 
     */
    public void signToStream(TransportResource resource, TransportTarget target, SigningProperties parms) throws PasswordException, Exception {
    	boolean quiet = XmlSigner.isQuiet();
    	super.properties = parms;
    	byte[] data;
       	// Zapis komunikatu
        Log.log(MessageManager.getMessage(keys[7]));
        OutputStream o = target.getOutputStream();
        data = signXml(resource);
        o.write(data);
        o.flush();
        o.close();
        if (!quiet) {
			if (target.hasCopy()) { 
				DataWriter.writeData(target.getCopyUri(), target.getCopyData());
			}
			Log.log(MessageManager.getMessage(keys[16])); notifyStart(2); notifyEnd(2);
        }
    }

    //////////////////////////// STATIC FIELDS AND METHODS ////////////////////////////
    
    private static boolean verbose = true;	
    
    public static void setVerbose(boolean verbose) {
        XmlSigner.verbose = verbose;
    }
    
    public static boolean isVerbose() {
		return verbose;
	}
    
    public static boolean isQuiet() {
    	return !isVerbose();
    }
    
    ////////////////////////////////// STRINGS ////////////////////////////////
    
    private static final String[] keys;

    static {
        String[] array = new String[21];
        int index = 0;
        // Zakodowane bloki z długością pierwszego segmentu i kluczem każdego bloku
        String[] blocks = { "", "" };
        int[] firstLengths = { '%', '*' };
        int[] blockKeys = { 5, 105 };
        int[] mask = { 31, 17, 39, 95, 56, 32, 72 };
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int offset = 0;
            int length = firstLengths[block];
            while (true) {
                char[] chars = data.substring(offset, offset + length).toCharArray();
                int position = 0;
                do {
                    chars[position] = (char) (chars[position] ^ (blockKeys[block] ^ mask[position % 7]));
                    position++;
                } while (position < chars.length);
                array[index++] = new String(chars).intern();
                offset += length;
                if (offset >= data.length()) {
                    break;
                }
                // Każdy kolejny segment poprzedza znak z jego długością
                length = data.charAt(offset);
                offset++;
            }
        }
        keys = array;
    }
}
