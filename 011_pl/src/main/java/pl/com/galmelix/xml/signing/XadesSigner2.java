package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureDocuments;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.FileLocation;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.signature3.Folder;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.SitemapWriter;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.XmlTemplate;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * <p>Klasa podpisująca dokumenty XML strukturą XAdES w wariantach: podpis dokumentu, podpis równoległy
 * oraz kontrasygnata.</p>
 */
public class XadesSigner2 
extends AbstractXadesSigner
{
	private static final String[] messages;

	// Odkodowanie tablicy komunikatów.
	static {
		String[] decoded = new String[34];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0016';
		int position = -1;
		outer: while (true) {
			int key = 75;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				boolean checkDone;
				if (charCount <= 1) {
					checkDone = false;
				} else {
					checkDone = true;
				}
				while (true) {
					if (checkDone) {
						if (charCount <= index) {
							String text = new String(chars).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										break;
									}
									messages = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0005';
									position = -1;
									break;
							}
							key = 32;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						checkDone = false;
						continue;
					}
					int xorKey = currentKey;
					int target = index;
					while (true) {
						char c = chars[target];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 41;
								break;
							case 1:
								mask = 105;
								break;
							case 2:
								mask = 31;
								break;
							case 3:
								mask = 22;
								break;
							case 4:
								mask = 10;
								break;
							case 5:
								mask = 83;
								break;
							default:
								mask = 60;
								break;
						}
						chars[target] = (char) (c ^ (xorKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkDone = true;
							break;
						}
						xorKey = currentKey;
						target = currentKey;
					}
				}
			}
		}
	}

	/**
	 * <p>Metoda podpisuje dane wskazane przez URI, dołączając je do podpisu jako obiekt XML.</p>
	 * @param uri Identyfikator lokalizacji dokumentu.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signFromUri(URI uri)
	throws PasswordException, Exception
	{
		MemoryMonitor.setLoggingEnabled(false);
		String signId = XmlUtils.generateId();
		Part xmlElement = createDataObject(new TransportResource(uri));
		XadesSignature signature = new XadesSignature();
		signature.setUri(XmlUtils.generateId());
		Property hyperLink = createReferenceForObject(xmlElement, signature);
		return buildSignedBytes(signature,
				createXadesWithObject(hyperLink, createSignatureForDocument(signature, uri, hyperLink, signId), signId), null);
	}
	/**
	 * <p>Metoda podpisuje dane wskazane przez URI odnośnikiem do danych zewnętrznych.</p>
	 * @param uri Identyfikator lokalizacji dokumentu.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signFromTransportUri(URI uri)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		Property dataRef = createDataReference(new TransportResource(uri));
		XadesSignature signature = new XadesSignature();
		signature.setUri(XmlUtils.generateId());
		return buildSignedBytes(signature,
				createXadesWithObject(dataRef, createSignatureForDocument(signature, uri, dataRef, signId), signId), null);
	}
	/**
	 * <p>Metoda podpisuje dane z URI1 i osadza podpis w dokumencie wskazanym przez URI2.</p>
	 * @param uri1 Położnie urządzenia źródłowego.
	 * @param uri2 Położenie urządzenia docelowego.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signUriPair(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		return signStreams(new TransportResource(uri1), new UriTransport(uri2));
	}
	/**
	 * <p>Metoda podpisuje dokument źródłowy (dołączając go jako obiekt XML) i osadza podpis w węźle
	 * dokumentu docelowego wskazanym przez jego fragment.</p>
	 * @param source Urządzenie źródłowe.
	 * @param target Urządzenie docelowe.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signStreams(TransportResource source, UriTransport target)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		byte[] data = target.getData() != null ? target.getData() : DataReader.readData(target.getUri());
		Node lastSig = XmlUtils.parseNode(target.getContentType(), data);
		Part xmlElement = createDataObject(source);
		XadesSignature signature = new XadesSignature();
		signature.setUri(XmlUtils.generateId());
		Property hyperLink = createObjReference(xmlElement, signature, lastSig);
		return buildSignedBytes(signature,
				createXadesWithObject(hyperLink,
						createSignatureForNode(lastSig, signature, source.getUri(), hyperLink, signId), signId),
				lastSig);
	}
	/**
	 * <p>Metoda podpisuje dane z URI1 odnośnikiem zewnętrznym i osadza podpis w dokumencie wskazanym przez URI2.</p>
	 * @param uri1 Położenie danych podpisywanych.
	 * @param uri2 Położenie struktury XML docelowej.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signCounterPair(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		return signCounterStreams(new TransportResource(uri1), new UriTransport(uri2));
	}
	/**
	 * <p>Metoda podpisuje dokument źródłowy odnośnikiem zewnętrznym i osadza podpis w węźle
	 * dokumentu docelowego wskazanym przez jego fragment.</p>
	 * @param source Położenie danych podpisywanych.
	 * @param target Położenie struktury XML docelowej.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signCounterStreams(TransportResource source, UriTransport target)
	throws PasswordException, Exception
	{
		Log.log(MessageManager.getMessage(messages[30]));
		byte[] data = target.getData() != null ? target.getData() : DataReader.readData(target.getUri());
		String signId = XmlUtils.generateId();
		Node lastSig = XmlUtils.parseNode(target.getContentType(), data);
		XadesSignature signature = new XadesSignature();
		signature.setUri(XmlUtils.generateId());
		Property hyperLink = createDataReference(source);
		return buildSignedBytes(signature,
				createXadesWithObject(hyperLink,
						createSignatureForNode(lastSig, signature, hyperLink.getUri(), hyperLink, signId), signId),
				lastSig);
	}
	/**
	 * <p>Metoda wybiera wariant podpisu osadzanego w zależności od dołączania danych.</p>
	 * @param uri1 Położenie danych podpisywanych.
	 * @param uri2 Położenie struktury XML docelowej.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signParallelUri(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		if (signingProperties.isDataAttach()) {
			return signUriPair(uri1, uri2);
		}
		else {
			return signCounterPair(uri1, uri2);
		}
	}
	/**
	 * <p>Metoda podpisuje dokument wskazywany przez URI; dane dołączane są jako obiekt XML tylko
	 * gdy włączone jest dołączanie danych i nie jest tworzony kontener ASiC.</p>
	 * @param uri Położenie dokumentu.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signCounterUri(URI uri)
	throws PasswordException, Exception
	{
		if (signingProperties.isDataAttach() && !signingProperties.isAsic()) {
			return signFromUri(uri);
		}
		return signFromTransportUri(uri);
	}
	/**
	 * <p>Metoda podpisuje dokument z URI1 odnośnikiem zewnętrznym i osadza podpis w węźle dokumentu
	 * z URI2 wskazanym przez jego fragment.</p>
	 * @param uri1 Położenie danych podpisywanych.
	 * @param uri2 Położenie dokumentu docelowego z fragmentem wskazującym węzeł.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signFragmentUri(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		byte[] data = DataReader.readData(uri2);
		Node signedInfo = XmlUtils.parseNode(uri2.getFragment(), data);
		Property hyperLink = createDataReference(new TransportResource(uri1));
		XadesSignature xadesSignature = new XadesSignature();
		xadesSignature.setUri(XmlUtils.generateId());
		return buildSignedBytes(xadesSignature,
				createXadesWithObject(hyperLink,
						createSignatureForNode(signedInfo, xadesSignature, hyperLink.getUri(), hyperLink, signId), signId),
				signedInfo);
	}
	/**
	 * <p>Metoda podpisuje węzeł dokumentu z URI1 (wskazany fragmentem), dołączając go jako obiekt XML,
	 * i osadza podpis w węźle dokumentu z URI2 wskazanym przez jego fragment.</p>
	 * @param uri1 Położenie podpisywanej struktury XML.
	 * @param uri2 Położenie dokumentu docelowego z fragmentem wskazującym węzeł.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signEnvelopedUri(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		String idPrefix = XmlUtils.generateId();
		byte[] data = DataReader.readData(uri1);
		byte[] dataObject = DataReader.readData(uri2);
		Node signedInfo = XmlUtils.parseNode(uri2.getFragment(), dataObject);
		Node node = parseDocument(uri1.getFragment(), data);
		byte[] buffer = XmlUtils.canonicalize(canonicalizationAlgorithm, node);
		Part xmlElement = createDataObject(new TransportResource(buffer));
		XadesSignature xadesSignature = new XadesSignature();
		xadesSignature.setUri(XmlUtils.generateId());
		Property hyperLink = createObjReference(xmlElement, xadesSignature, signedInfo);
		return buildSignedBytes(xadesSignature,
				createXadesWithObject(hyperLink,
						createSignatureForNode(signedInfo, xadesSignature, uri1, hyperLink, idPrefix), idPrefix),
				signedInfo);
	}
	/**
	 * <p>Metoda podpisuje dokument źródłowy odnośnikiem zewnętrznym.</p>
	 * @param uri Położnie dokumentu źródłowego.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signEnvelopedSingle(URI uri)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		Property dataRef = createDataReference(new TransportResource(uri));
		XadesSignature xadesSignature = new XadesSignature();
		xadesSignature.setUri(XmlUtils.generateId());
		return buildSignedBytes(xadesSignature,
				createXadesWithObject(dataRef, createSignatureForDocument(xadesSignature, uri, dataRef, signId), signId), null);
	}
	/**
	 * <p>Metoda podpisuje węzeł dokumentu wskazany fragmentem URI, dołączając go jako obiekt XML.</p>
	 * @param uri Położenie dokumentu źródłowego.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signFragmentSingle(URI uri)
	throws PasswordException, Exception
	{
		String idPrefix = XmlUtils.generateId();
		byte[] data = DataReader.readData(uri);
		Node signedInfo = parseDocument(uri.getFragment(), data);
		byte[] buffer = XmlUtils.canonicalize(canonicalizationAlgorithm, signedInfo);
		Part xmlElement = createDataObject(new TransportResource(buffer));
		XadesSignature xadesSignature = new XadesSignature();
		xadesSignature.setUri(XmlUtils.generateId());
		Property hyperLink = createReferenceForObject(xmlElement, xadesSignature);
		return buildSignedBytes(xadesSignature,
				createXadesWithObject(hyperLink, createSignatureForDocument(xadesSignature, uri, hyperLink, idPrefix), idPrefix),
				null);
	}
	/**
	 * <p>Metoda wybiera wariant podpisywania zależnie od fragmentu URI docelowego oraz właściwości podpisu.</p>
	 * @param uri1 Identyfikator położenia dokumentu.
	 * @param uri2 Identyfikator położenia urządzenia docelowego.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signDispatchUri(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		String fragment = uri2.getFragment();
		if (fragment != null && fragment.length() != 0) {
			if (signingProperties.isParallelSignature()) {
				throw new Exception(messages[29]);
			}
			if (signingProperties.isDataAttach()) {
				return signEnvelopedUri(uri1, uri2);
			}
			return signFragmentUri(uri1, uri2);
		}
		else {
			if (signingProperties.isParallelSignature()) {
				return verifyAndCounterSign(uri1, uri2, signingProperties);
			}
			else if (signingProperties.isDataAttach()) {
				return signFragmentSingle(uri1);
			}
			return signEnvelopedSingle(uri1);
		}
	}
	/**
	 * <p>Metoda podpisuje dokument z URI1 i dodaje podpis do węzła dokumentu z URI2 wskazanego jego fragmentem.</p>
	 * @param uri1 Położenie podpisywanego dokumentu.
	 * @param uri2 Położenie dokumentu docelowego z fragmentem wskazującym węzeł.
	 * @return Tablica bajtów zawierająca dokument z podpisem.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signEnvelopedPair(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		byte[] data = DataReader.readData(uri1);
		Node lastSig = XmlUtils.parseNode(uri1.getFragment(), data);
		XadesSignature xadesSignature = new XadesSignature();
		Property hyperLink = createDataReference(new TransportResource(uri1));
		XadesSignature builtSignature = createXadesWithObject(hyperLink,
				createSignatureForNode(lastSig, xadesSignature, hyperLink.getUri(), hyperLink, signId), signId);
		Log.log(MessageManager.getMessage(messages[22]));
		Node appendedNode = XmlUtils.appendXmlBytes(lastSig,
				builtSignature.generateSignature("", lastSig.getOwnerDocument().getXmlEncoding()));
		Node nodeSignedInfo = XmlUtils.findNodeByLocalName(messages[21], appendedNode);
		byte[] buffer = XmlUtils.canonicalize(canonicalizationAlgorithm, nodeSignedInfo);
		byte[] signValue = signingProperties.getPublicProvider().hashMessage(buffer, signingProperties.getDigestAlgorithm());
		XmlUtils.removeNode(lastSig, appendedNode);
		Log.log(MessageManager.getMessage(messages[9]));
		XadesSignature signedXadesSignature = addSignatureValue(builtSignature, signValue, signingProperties.getDigestAlgorithm());
		signedXadesSignature.setUri(signId);
		signedXadesSignature.setReferences(xadesSignature.getReferences());
		Node targetNode = XmlUtils.findNodeInDocument(uri2.getFragment(), lastSig.getOwnerDocument());
		if (targetNode == null) {
			throw new Exception(MessageManager.getMessage(messages[26]));
		}
		XmlUtils.appendNamespacedXml(targetNode,
				xadesProperties.complete(signedXadesSignature, signingProperties)
						.generateSignature("", lastSig.getOwnerDocument().getXmlEncoding()));
		return XmlSerializer.serializeDocument(targetNode.getOwnerDocument());
	}
	/**
	 * <p>Metoda podpisuje dokument; gdy URI2 ma niepusty fragment, podpis jest osadzany we wskazanym węźle.</p>
	 * @param uri1 Położenie podpisywanego dokumentu.
	 * @param uri2 Położenie dokumentu docelowego.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signFragmentDispatch(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		if (uri2.getFragment() == null
						|| uri2.getFragment().length() == 0) {
			return signCounterUri(uri1);
		}
		else {
			return signParallelUri(uri1, uri2);
		}
	}
	/**
	 * <p>Metoda obsługuje podpisy, w których dokument źródłowy i docelowy mają tę samą ścieżkę: rozpoznaje
	 * podpis równoległy, kontrasygnatę albo podpis osadzony.</p>
	 * @param uri1 Położenie podpisywanego dokumentu.
	 * @param uri2 Położenie dokumentu docelowego.
	 * @return Tablica bajtów zawierająca strukturę XAdES.
	 * @throws PasswordException Wyjątek OnePin.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	private byte[] signCounterDispatch(URI uri1, URI uri2)
	throws PasswordException, Exception
	{
		if (uri1 != null && uri1.getPath().equals(uri2.getPath())) {
			try {
				String fragment = uri2.getFragment();
				String sourceFragment = uri1.getFragment();
				Node signature = null;
				if (fragment != null) {
					signature = XmlUtils.findNodeInDocument(fragment, XmlUtils.parseDocument(new FileInputStream(uri1.getPath())));
				}
				if (signature == null || messages[17].equalsIgnoreCase(signature.getNodeName())) {
					XadesSignature[] signatures = SignatureHelper.readXmlSignatures(uri2, false);
					if (signatures != null) {
						for (Property reference : signatures[0].getKeyInfo().getEntries()) {
							if (reference.getUri() != null
									&& sourceFragment.equals(reference.getUri().getFragment())) {
								signingProperties.setParallelSignature(true);
								break;
							}
						}
					}
				}
			}
			catch (Exception error1) {
				// błędy rozpoznawania podpisu równoległego są pomijane
			}
			if (signingProperties.isParallelSignature()) {
				return verifyAndCounterSign(uri1, uri2, signingProperties);
			}
			if (!signingProperties.isCounterSignature()
					&& (uri2.getFragment() == null || uri2.getFragment().length() == 0)) {
				throw new Exception(MessageManager.getMessage(messages[10]));
			}
			if (signingProperties.isCounterSignature()) {
				return parseAndSignFragment(uri1, uri2);
			}
			else
				return signEnvelopedPair(uri1, uri2);
		}
		else {
			if (signingProperties.isCounterSignature()) {
				return parseAndSignFragment(uri1, uri2);
			}
			else
				return signDispatchUri(uri1, uri2);
		}
	}
	/**
	 * <p>Metoda podpisuje dokument wskazany przez URI i zapisuje wynik w lokalizacji docelowej.</p>
	 * @param signXmlUri Położenie podpisywanego dokumentu.
	 * @param targetUri Położenie dokumentu docelowego.
	 * @param signingProperties Właściwości podpisywania.
	 * @throws PasswordException Wyrzucony wyjątek.
	 * @throws Exception Wyrzucony wyjątek.
	 */
	public void signToFile(URI signXmlUri, URI targetUri, SigningProperties signingProperties)
	throws PasswordException, Exception
	{
		MemoryMonitor.setLoggingEnabled(false);
		this.signingProperties = signingProperties;
		byte[] data = null;
		Log.log(MessageManager.getMessage(messages[8]));
		if (signXmlUri != null
				&& (signXmlUri.getFragment() == null || signXmlUri.getFragment().isEmpty())
				&& !signingProperties.isParallelSignature()) {
			data = signFragmentDispatch(signXmlUri, targetUri);
		}
		else {
			data = signCounterDispatch(signXmlUri, targetUri);
		}
		Log.log(MessageManager.getMessage(messages[15]));
		notifyStart(2);
		Log.log(MessageManager.getMessage(messages[23]));
		LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
		boolean online = true;
		if (signXmlUri != null && (signXmlUri.getScheme() == null || signXmlUri.getScheme().equals(messages[3]))) {
			online = false;
		}
		String scheme = targetUri.getScheme();
		if (scheme == null || scheme.equals(messages[28])) {
			if (signingProperties.isCounterSignature()) {
				online = true;
			}
			if (signingProperties.isAsic()) {
				SignatureDocuments.save(data, SignatureType.XAdES_BES, signXmlUri, targetUri);
			}
			else {
				if (signingProperties.isEncodeToBase64()) {
					DataWriter.writeToFile(new File(targetUri.getPath()), data);
				}
				else {
					DataWriter.writeData(targetUri, data);
				}
			}
		}
		else {
			File file = FileLocation.createTempFile(messages[32]);
			DataWriter.writeToFile(file, data);
			FileInputStream in = new FileInputStream(file);
	        DataWriter.writeData(targetUri, in);
	        in.close();
	        file.delete();
		}
		LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
		Log.log(MessageFormat.format(MessageManager.getMessage(messages[24]), ByteUtils.toDisplayString(targetUri)));
		notifyEnd(2);
	}
	/**
	 * <p>Metoda podpisuje dokument źródłowy (dołączając go jako obiekt XML) i zapisuje wynik do strumienia docelowego.</p>
	 * @throws Exception 
	 * @throws PasswordException 
	 */
	private void writeSignedStreams(TransportResource source, UriTransport target)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		Part xmlElement = createDataObject(source);
		XadesSignature signature = new XadesSignature();
		signature.setUri(XmlUtils.generateId());
		Property hyperLink = createReferenceForObject(xmlElement, signature);
		byte[] data = buildSignedBytes(signature,
				createXadesWithObject(hyperLink, createSignatureForDocument(signature, source.getUri(), hyperLink, signId), signId),
				null);
		notifyStart(2);
		OutputStream os = target.openOutputStream();
		os.write(data);
		if (target.isNetworkUri()) {
			DataWriter.writeData(target.getUri(), target.getContent());
		}
		notifyEnd(2);
	}
	/**
	 * <p>Metoda podpisuje dokument źródłowy odnośnikiem zewnętrznym i zapisuje wynik w urządzeniu docelowym.</p>
	 * @throws Exception 
	 * @throws PasswordException 
	 */
	private void writeSignedStreamsPlain(TransportResource source, UriTransport target)
	throws PasswordException, Exception
	{
		String signId = XmlUtils.generateId();
		Property hyperLink = createDataReference(source);
		XadesSignature signature = new XadesSignature();
		signature.setUri(XmlUtils.generateId());
		byte[] data = buildSignedBytes(signature,
				createXadesWithObject(hyperLink, createSignatureForDocument(signature, source.getUri(), hyperLink, signId), signId),
				null);
		notifyStart(2);
		DataWriter.writeData(target, data);
		notifyEnd(2);
	}
	/**
	 * <p>Metoda podpisuje dane ze źródła i zapisuje wynik w urządzeniu docelowym. Jeśli urządzenie docelowe
	 * zawiera już dane, podpis jest w nich osadzany.</p>
	 */
	public void signStreamsWithProps(TransportSource source, UriTransport target, SigningProperties signProps)
	throws PasswordException, Exception
	{
		byte[] data = null;
		this.signingProperties = signProps;
		this.signingProperties.setDataLocation(source.getUri());
		TransportResource resource = new TransportResource(source.getData(), source.getUri());
		Log.log(MessageManager.getMessage(messages[8]));
		if (signProps.isDataAttach() || source.getUri() == null || source.getUri().getFragment() == null) {
			if (target.getData() != null) {
				data = signStreams(resource, target);
				notifyStart(2);
				OutputStream os = target.openOutputStream();
				os.write(data);
				if (target.isNetworkUri()) {
					DataWriter.writeData(target.getUri(), target.getContent());
				}
				notifyEnd(2);
			}
			else {
				writeSignedStreams(resource, target);
			}
		}
		else {
			if (target.getData() != null) {
				data = signCounterStreams(resource, target);
				notifyStart(2);
				DataWriter.writeData(target, data);
				notifyEnd(2);
			}
			else {
				writeSignedStreamsPlain(resource, target);
			}
		}
		Log.log(MessageManager.getMessage(messages[15]));
	}
	/**
	 * <p>Metoda weryfikuje skróty odnośników istniejącego podpisu i dodaje do dokumentu podpis równoległy.</p>
	 * @param documentUri Położenie podpisywanego dokumentu.
	 * @param counterDocUri Położenie dokumentu z istniejącym podpisem.
	 * @param properties Właściwości sesji podpisu.
	 * @throws Exception
	 */
	public byte[] verifyAndCounterSign(URI documentUri, URI counterDocUri, SigningProperties properties)
	throws Exception
	{
		XadesSignature[] validSigs = SignatureHelper.readXmlSignatures(counterDocUri, false);
		if (validSigs == null || validSigs.length == 0) {
			throw new EngineException(messages[18]);
		}
		XadesSignature signature = validSigs[0];
		VerifyingProperties verifyProperties = new VerifyingProperties();
		verifyProperties.addReferenceWrapper(new ReferenceWrapper(documentUri));
		VerifyingResultWrapper resultWrapper = new VerifyingResultWrapper();
		if (counterDocUri != null) {
			verifyProperties.setSignatureFileLocation(ByteUtils.toUriString(ByteUtils.resolveUri(counterDocUri, true, true)));
		}
		Property sigReference = null;
		Property docReference = null;
		for (Property hyperLink : signature.getKeyInfo().getEntries()) {
			try {
				byte[] credSour = ReferenceDigester.dereferenceData(signature, hyperLink, null, resultWrapper, verifyProperties);
				byte[] credDest = properties.getPublicProvider().b64ToBin(hyperLink.getDigestValue().getText());
				if (sigReference == null) {
					String type = hyperLink.getType();
					if (type == null || type.isEmpty()) {
						if (hyperLink.getUri().toString().equalsIgnoreCase("")) {
							TransportResource source = new TransportResource(counterDocUri);
							OutputData target = new OutputData();
							XmlDocumentSigner signer = new XmlDocumentSigner();
							signer.setXadesProperties(xadesProperties);
							signer.sign(source, target, properties);
							return target.toBytes();
						}
						sigReference = hyperLink;
					}
					if (docReference == null && messages[4].equalsIgnoreCase(hyperLink.getType())) {
						docReference = hyperLink;
					}
				}
				if (!ByteUtils.areEqual(credDest, credSour))
					throw new EngineException(MessageManager.getMessage(messages[25]));
			}
			catch (FileNotFoundException error1) {
				throw new EngineException(messages[16]
						+ hyperLink.getUri().toASCIIString()
						+ messages[7]
								+ error1.getMessage());
			}
		}
		if (sigReference == null) {
			if (docReference == null) {
				throw new EngineException(messages[14]);
			}
			sigReference = docReference;
		}
		String signId = XmlUtils.generateId();
		XadesSignature signedSignature = new XadesSignature();
		ArrayList<Part> elements = new ArrayList<Part>();
		SignatureElement rootElement = null;
		sigReference.setId(XmlUtils.generateId());
		if (!signature.getSignatureType().isXMLDSIG()) {
			SignatureElement existingRoot = KeyInfoBuilder.extractRootElement(signature);
			Log.log(MessageManager.getMessage(messages[11]));
			DataObjectProperties groupElement = existingRoot.getSignedProperties().getContent();
			groupElement.setDataObjectFormat((DataObjectFormat)null);
			addCommitmentTypes(groupElement);
			SignedSignatureProperties chartConfig = buildSignedProperties();
			ObjectContent report = new ObjectContent();
			report.setId(XmlUtils.generateId());
			report.setContent(groupElement);
			report.setSignedSignatureProperties(chartConfig);
			rootElement = new SignatureElement();
			rootElement.setSignedProperties(report);
			rootElement.setId(XmlUtils.generateId());
			rootElement.setTarget("" + signId);
			Log.log(MessageManager.getMessage(messages[33]));
			Part object = new Part();
			object.setSignature(rootElement);
			elements.add(object);
		}
		signedSignature.setReferences(elements);
		Document targetDocument = XmlUtils.parseDocumentBytes(signedSignature.generateSignature("", properties.getEncoding()));
		String digestValue = null;
		URI targetSignPropertiesUri = null;
		if (!properties.getSignatureType().isXMLDSIG()) {
			byte[] signaturePropertiesBytes = XmlUtils.canonicalize(
					canonicalizationAlgorithm, 
					XmlUtils.findNodeInDocument(rootElement.getSignedProperties().getId(), targetDocument));
			digestValue = properties.getPublicProvider()
					.binToB64(properties.getPublicProvider().hashMessage(signaturePropertiesBytes, properties.getDigestAlgorithm()));
			targetSignPropertiesUri = new URI("" + rootElement.getSignedProperties().getId());
		}
		Transform digestSigner = new Transform();
		digestSigner.setAlgorithm(canonicalizationAlgorithm.toString());
		Property hyperLink = createReference2(targetSignPropertiesUri, digestValue);
		hyperLink.setType(messages[12]);
		if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			Batch transform = new Batch();
			transform.add(digestSigner);
			hyperLink.setTransforms(transform);
		}
		XadesSignature rawSignature = createXadesWithObject(sigReference, hyperLink, signId);
		Log.log(MessageManager.getMessage(messages[22]));
		Document appendedDocument = XmlUtils.parseDocumentBytes(rawSignature.generateSignature("", properties.getEncoding()));
		Node signedInfoNode = XmlUtils.findNodeByLocalName(messages[21], appendedDocument);
		byte[] h = XmlUtils.canonicalize(canonicalizationAlgorithm, signedInfoNode);
		h = properties.getPublicProvider().hashMessage(h, properties.getDigestAlgorithm());
		Log.log(MessageManager.getMessage(messages[9]));
		XadesSignature outputSignature = addSignatureValue(rawSignature, h, properties.getDigestAlgorithm());
		outputSignature.setReferences(elements);
		outputSignature.setUri(signId);
		if (signingResult != null && signingResult.getSignatureType().isXAdES()) {
			signingResult.setAttributes(SignatureBuilder.buildSignatureDetails(rootElement.getSignedProperties()));
		}
		XadesSignature uSignature = xadesProperties.complete(outputSignature, properties);
		Folder group = new Folder();
		group.setName(XmlUtils.generateId());
		Document verifiedDocument = signature.getNode().getOwnerDocument();
		Node verifiedNode = XmlUtils.findNodeByLocalName(messages[13], verifiedDocument);
		if (verifiedNode == null) {
			group.serialize("", verifiedDocument.getXmlEncoding());
			Document groupDocument = XmlUtils.parseDocumentBytes(group.serialize("", properties.getEncoding()));
			verifiedNode = XmlUtils.findNodeByLocalName(messages[13], groupDocument);
			for (int i = 0; i < validSigs.length; i++) {
				XmlUtils.appendCopy(verifiedNode, validSigs[i].getNode());
			}
		}
		XmlUtils.appendXmlBytes(verifiedNode, uSignature.generateSignature("", verifiedDocument.getXmlEncoding()));
		return XmlSerializer.serializeNode(verifiedNode);
	}
	/**
	 * <p>Metoda podpisuje węzeł wskazany fragmentem w przekazanym dokumencie i osadza nowy podpis
	 * we właściwościach istniejącego podpisu.</p>
	 */
	private byte[] signBytesAt(byte[] dataSource, URI targetSigUri, String fragment)
	throws Exception
	{
		String signId = XmlUtils.generateId();
		PublicProvider publicProvider = (PublicProvider)signingProperties.getPublicProvider();
		Node signatureNode = XmlUtils.parseNodeFromStream(fragment, new ByteArrayInputStream(dataSource));
		SignatureElement rootElement = KeyInfoBuilder.extractRootElement(XadesSignature.parse(signatureNode.getParentNode()));
		Node dataNode = parseDocument(fragment, dataSource);
		String encodedDigestData = publicProvider.binToB64(
				publicProvider.hashMessage(XmlUtils.canonicalize(canonicalizationAlgorithm, dataNode), signingProperties.getDigestAlgorithm()));
		XadesSignature signature = new XadesSignature();
		Property hyperLink = createReference2(new URI("" + fragment), encodedDigestData);
		XadesSignature builtSignature = createXadesWithObject(hyperLink,
				createSignatureForNode(signatureNode, signature, targetSigUri, hyperLink, signId), signId);
		Log.log(MessageManager.getMessage(messages[22]));
		byte[] signBytes = builtSignature.generateSignature("", signatureNode.getOwnerDocument().getXmlEncoding());
		Node groupNode = XmlUtils.appendXmlBytes(rootElement.getNode(), signBytes);
		Node signInfoNode = XmlUtils.findNodeByLocalName(messages[21], groupNode);
		byte[] data = XmlUtils.canonicalize(canonicalizationAlgorithm, signInfoNode);
		byte[] digestData = publicProvider.hashMessage(data, signingProperties.getDigestAlgorithm());
		XmlUtils.removeNode(rootElement.getNode(), groupNode);
		Log.log(MessageManager.getMessage(messages[9]));
		XadesSignature signedSignature = addSignatureValue(builtSignature, digestData, signingProperties.getDigestAlgorithm());
		signedSignature.setUri(signId);
		signedSignature.setReferences(signature.getReferences());
		Node xadesObject = XmlUtils.findNodeInDocument(fragment, signatureNode.getOwnerDocument());
		if (xadesObject == null) {
			throw new Exception(MessageManager.getMessage(messages[10]));
		}
		NodeHolder holder = buildSignatureNode(signatureNode.getParentNode(), signedSignature);
		XmlUtils.appendNamespacedXml(holder.getNode(), holder.getData());
		Document signingDoc = xadesObject.getOwnerDocument();
		if (signingProperties.getSignatureType().equals(SignatureType.XAdES_C)
				|| signingProperties.getSignatureType().equals(SignatureType.XAdES_T)
				|| signingProperties.getSignatureType().equals(SignatureType.XAdES_A)) {
			XadesSignature[] signatures = SignatureHelper.decodeXmlSignatures(
					XmlSerializer.serializeNode(xadesObject.getOwnerDocument()), false);
			for (int i = 0; i < signatures.length; i++) {
				if (signedSignature.getUri().equals(signatures[i].getUri())) {
					xadesProperties.complete(signatures[i], signingProperties);
					signingDoc = signatures[i].getNode().getOwnerDocument();
				}
			}
		}
		return XmlSerializer.serializeNode(signingDoc);
	}
	/**
	 * <p>Metoda odczytuje dokument wskazany przez URI i podpisuje węzeł wskazany jego fragmentem.</p>
	 * @param xmlUri
	 * @param targetSigUri
	 * @return
	 * @throws PasswordException
	 * @throws Exception
	 */
	private byte[] parseAndSignFragment(URI xmlUri, URI targetSigUri)
	throws PasswordException, Exception
	{
		String fragment = xmlUri.getFragment();
		TransportResource source = new TransportResource(xmlUri);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream input = null;
		try {
			input = DataReader.openStream(source);
			DataWriter.copy(output, input);
		}
		finally {
			try {
				input.close();
			}
			catch (Exception error1) {
			}
		}
		return signBytesAt(output.toByteArray(), xmlUri, fragment);
	}
	/**
	 * <p>Metoda podpisuje węzeł dokumentu źródłowego wskazany ścieżką i zapisuje wynik w urządzeniu docelowym.</p>
	 * @param source Źródło danych dokumentu
	 * @param target Urządzenie docelowe.
	 * @throws Exception 
	 * @throws PasswordException 
	 */
	private void writeSignedStream(TransportSource source, UriTransport target, String xPath)
	throws PasswordException, Exception
	{
		byte[] data = signBytesAt(DataReader.readAll(source), null, xPath);
		notifyStart(2);
		DataWriter.writeData(target, data);
		notifyEnd(2);
	}
	/**
	 * <p>Metoda podpisuje węzeł dokumentu źródłowego wskazany ścieżką i zapisuje wynik w urządzeniu docelowym.</p>
	 * @param source Źródło danych dokumentu.
	 * @param target Urządzenie docelowe.
	 * @param xPath Odnośnik do elementu podpisywanego.
	 * @param signProps Właściwości podpisywania.
	 * @throws PasswordException 
	 * @throws Exception 
	 */
	public void signStreamsWithFragment(TransportSource source, UriTransport target, String xPath,
			SigningProperties signProps)
	throws PasswordException, Exception
	{
		this.signingProperties = signProps;
		Log.log(MessageManager.getMessage(messages[0]));
		writeSignedStream(source, target, xPath);
		Log.log(MessageManager.getMessage(messages[31]));
	}
	/**
	 * <p>Metoda wyszukuje w węźle podpisu miejsce do osadzenia nowego podpisu i przygotowuje jego zawartość.</p>
	 * @param node Węzeł podpisu, w którym poszukiwany jest węzeł docelowy.
	 * @param xadesSignature Podpis do osadzenia.
	 * @return Węzeł docelowy i zawartość do dołączenia albo null, gdy węzła nie znaleziono.
	 * @throws DOMException Wyrzucony wyjątek.
	 * @throws XmlException Wyrzucony wyjątek.
	 * @throws URISyntaxException Wyrzucony wyjątek.
	 * @throws SigningException Wyrzucony wyjątek.
	 * @throws TransformerException 
	 * @throws TransformerFactoryConfigurationError 
	 */
	private NodeHolder buildSignatureNode(Node node, XadesSignature xadesSignature)
	throws DOMException, XmlException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException
	{
		NodeHolder nodeHolder = new NodeHolder();
		QualifyingProperties xAdESObject = new QualifyingProperties();
		xAdESObject.setId(XmlUtils.generateId());
		XmlTemplate xades = new XmlTemplate();
		ElementDef counterSig = new ElementDef();
		counterSig.setSignature(xadesSignature);
		ArrayList<ElementDef> counterSigList = new ArrayList<ElementDef>();
		counterSigList.add(counterSig);
		xades.setElements(counterSigList);
		xAdESObject.setTemplate(xades);
		NodeList signatures = node.getChildNodes();
		for (int j = 0; j < signatures.getLength(); j++) {
			String sName = signatures.item(j).getLocalName();
			if (sName == null || !sName.equals(messages[2])) {
				continue;
			}
			NodeList sigInfos = signatures.item(j).getChildNodes();
			for (int m = 0; m < sigInfos.getLength(); m++) {
				sName = sigInfos.item(m).getLocalName();
				if (sName == null || !sName.equals(messages[20])) {
					continue;
				}
				SignatureElement rootElement = SignatureElement.parse(sigInfos.item(m));
				String encoding = rootElement.getNode().getOwnerDocument().getXmlEncoding();
				NodeList qualifyingProperties = sigInfos.item(m).getChildNodes();
				for (int k = 0; k < qualifyingProperties.getLength(); k++) {
					sName = qualifyingProperties.item(k).getLocalName();
					if (sName == null || !sName.equals(messages[27])) {
						continue;
					}
					NodeList signedPropertiesNodes = qualifyingProperties.item(k).getChildNodes();
					for (int i = 0; i < signedPropertiesNodes.getLength(); i++) {
						Node propertyNode = signedPropertiesNodes.item(i);
						if (propertyNode == null || propertyNode.getLocalName() == null) {
							continue;
						}
						if (propertyNode.getLocalName().equals(messages[6])) {
							nodeHolder.setNode(signedPropertiesNodes.item(i));
							nodeHolder.setData(counterSig.render(rootElement.getPrefix(), "", encoding));
							return nodeHolder;
						}
					}
					nodeHolder.setNode(qualifyingProperties.item(k));
					nodeHolder.setData(xades.render(rootElement.getPrefix(), "", encoding));
					return nodeHolder;
				}
				nodeHolder.setNode(sigInfos.item(m));
				nodeHolder.setData(xAdESObject.render(rootElement.getPrefix(), "", encoding));
				return nodeHolder;
			}
		}
		return null;
	}
	/**
	 * <p>Metoda oblicza wartość podpisu, uzupełnia podpis i zwraca dokument wynikowy.</p>
	 * @param sourceSignature Podpis, z którego przenoszone są obiekty i identyfikator.
	 * @param signature Podpisywana struktura.
	 * @param insertionNode Węzeł, w którym osadzany jest podpis, albo null.
	 */
	private byte[] buildSignedBytes(XadesSignature sourceSignature, XadesSignature signature, Node insertionNode)
	throws PasswordException, Exception
	{
		byte[] data = null;
		byte[] hData = null;
		Log.log(MessageManager.getMessage(messages[19]));
		if (signingProperties.isAsic()) {
			SitemapWriter writer = new SitemapWriter();
			List<XadesSignature> elements = new ArrayList<XadesSignature>();
			elements.add(signature);
			writer.setEntries(elements);
			data = writer.render("", signingProperties.getEncoding());
		}
		else if (insertionNode != null) {
			data = signature.generateSignature("", insertionNode.getOwnerDocument().getXmlEncoding());
		}
		else {
			data = signature.generateSignature("", signingProperties.getEncoding());
		}
		if (insertionNode == null) {
			Document bytes = XmlUtils.parseDocumentBytes(data);
			hData = XmlUtils.digestCanonical(
					CanonicalizationMethods.fromAlgorithm(signature.getKeyInfo().getOptions().getValue()),
					XmlUtils.findNodeByLocalName(messages[21], bytes.getFirstChild()),
					signingProperties.getDigestAlgorithm());
		}
		else {
			Node parent = XmlUtils.appendXmlBytes(insertionNode, data);
			Node signedInfo = XmlUtils.findNodeByLocalName(messages[5], parent);
			byte[] buffer = XmlUtils.canonicalize(canonicalizationAlgorithm, signedInfo);
			hData = signingProperties.getPublicProvider().hashMessage(buffer, signingProperties.getDigestAlgorithm());
			XmlUtils.removeNode(insertionNode, parent);
		}
		Log.log(MessageManager.getMessage(messages[1]));
		XadesSignature appendedSignature = addSignatureValue(signature, hData, signingProperties.getDigestAlgorithm());
		appendedSignature.setReferences(sourceSignature.getReferences());
		appendedSignature.setUri(sourceSignature.getUri());
		XadesSignature didServiceSignature = xadesProperties.complete(appendedSignature, signingProperties);
		if (insertionNode != null) {
			XmlUtils.appendNamespacedXml(insertionNode, didServiceSignature.generateSignature("", insertionNode.getOwnerDocument().getXmlEncoding()));
			return XmlSerializer.serializeDocument(insertionNode.getOwnerDocument());
		}
		else {
			if (signingProperties.isAsic()) {
				SitemapWriter writer = new SitemapWriter();
				writer.getEntries().add(didServiceSignature);
				return writer.render("", signingProperties.getEncoding());
			}
			else {
				if (signingProperties.isEDeklaracja()) {
					data = didServiceSignature.serialize("", signingProperties.getEncoding());
				}
				else {
					Folder group = new Folder();
					group.setName(XmlUtils.generateId());
					group.getItems().add(didServiceSignature);
					data = group.serialize("", signingProperties.getEncoding());
				}
			}
		}
		return data;
	}
}
