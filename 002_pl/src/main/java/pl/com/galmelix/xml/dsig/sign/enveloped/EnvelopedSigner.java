/*
 * Produces an enveloped XML signature. signSource parses the input, hashes the canonicalized
 * document, builds a signature structure around that hash and appends it to the last element
 * matching a fixed tag name. signFile and signToStream first set signingProperties, which
 * signSource and signSignatureValue read, and then write the resulting bytes out. A static
 * initialized flag is set true at class load and shared by all instances. It decides whether
 * signSource checks for a missing target element and whether signToStream rewrites URI output.
 */
package pl.com.galmelix.xml.dsig.sign.enveloped;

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
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlState;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

public class EnvelopedSigner extends SigningAdapter2 {
	private boolean comments = false;
	private static boolean initialized;
	private final static String[] STRINGS;

	static {
		// decodes the embedded string table, stored in two parts
		String[] strings = new String[21];
		int count = 0;
		// Runs once at class load, so the flag starts true for every instance until setInitialized
		// changes it.
		setInitialized(true);
		String encoded = "";
		int length = encoded.length();
		char chunk = '&';
		int pos = -1;
		int mask = 38;
		boolean second = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 84;
						break;
					case 1:
						key = 80;
						break;
					case 2:
						key = 23;
						break;
					case 3:
						key = 18;
						break;
					case 4:
						key = 61;
						break;
					case 5:
						key = 69;
						break;
					default:
						key = 87;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			if ((pos += chunk) < length) {
				chunk = encoded.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			second = true;
			encoded = "";
			length = encoded.length();
			chunk = '%';
			pos = -1;
			mask = 94;
		}
		STRINGS = strings;
	}

	public boolean getComments() {
		return comments;
	}

	public void setComments(boolean comments) {
		this.comments = comments;
	}

	
	
	/**
	 * Builds the unsigned structure: a fresh id, one reference with an empty URI and a single
	 * transform, the given Base64 digest as its value, C14N-with-comments canonicalization and the
	 * signature method. It adds no signature value or key info yet.
	 */
	private XadesSignature buildSignature(String n) throws URISyntaxException {
		Log.log(MessageManager.getMessage(STRINGS[12]));
		XadesSignature item = new XadesSignature();
		
		// A call on the class itself, so the empty prefix is shared state rather than a property
		// of this item.
		Settings2.setPrefix("");
		item.setUri(XmlUtils.generateId());

		Property ref = new Property();
		ref.setUri(new URI(""));

		XmlElement nil = null;
		 try{
			 nil = new XmlElement(STRINGS[20]);
			 nil.setText(STRINGS[1]);
		 }
		 catch(Exception e){
			 
		 }

		Batch transforms = new Batch();
		transforms.add(nil);
		
		ref.setTransforms(transforms);
		
		DigestMethod transform = new DigestMethod();
		 transform.setValue(STRINGS[3]);
		
		TextElement en = new TextElement();
		en.setText(n);
		
		ref.setDigestMethod(transform);
		ref.setDigestValue(en);
		
		CanonicalizationMethod config = new CanonicalizationMethod();
		config.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
		
		SignatureMethod metadata = new SignatureMethod();
		metadata.setValue(STRINGS[5]);

		Document2 dependencies = new Document2();
		dependencies.getEntries().add(ref);
		dependencies.setOptions(config);
		dependencies.setLayout(metadata);
		
		item.setKeyInfo(dependencies);
		
		Log.log(MessageManager.getMessage(STRINGS[8]));
		return item;
	}
	
	/**
	 * Signs the digest with the private key from signingProperties using SHA-1 and the inherited
	 * passwordContainer. It then stores the Base64 result as the signature value and attaches key
	 * info built from the same key certificate info. notifyStart(1) and notifyEnd(1) bracket only
	 * the key operation.
	 */
	private XadesSignature signSignatureValue(XadesSignature item, byte[] digest) throws PasswordException, Exception {
    notifyStart(0x1);
	  Log.log(MessageManager.getMessage(STRINGS[13]));

	  byte[] bytesToSign = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
	  
	  Log.log(MessageManager.getMessage(STRINGS[16]));
	  
	  notifyEnd(0x1);

	  SignatureValue sv = new SignatureValue();
	  sv.setValue(signingProperties.getPublicProvider().binToB64(bytesToSign));

	  item.setObjectInfo(sv);
	  item.setSignedProperties(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));
	  return item;
	}

	/**
	 * signingProperties must be set before this runs, since both the hashing and the signing read
	 * it.
	 */
	public byte[] signSource(TransportData data) throws PasswordException, Exception {
	  
	  // The shared flag is read once, so the checks and the final branch use the same value even
	  // if it changes meanwhile.
	  boolean initCopy = isInitialized();
	  
	  final String tg = STRINGS[6];
		DocumentBuilder db = XmlUtils.getNamespaceFactory().newDocumentBuilder();
		InputStream stream = DataReader.openStream(data);
		Document doc;
		try {
			doc = db.parse(stream);
		}
		catch (Exception e) {
			// the input is closed quietly only when parsing fails
			try {
				if (stream != null)
					stream.close();
			}
			catch (Exception closeError) {
			}
			throw e;
		}
		NodeList nodes = doc.getElementsByTagName(tg);
		if(initCopy){
			if (nodes == null){
				throw new Exception(STRINGS[0] + tg + "");
			}
			if(nodes.getLength() == 0){
				throw new Exception(STRINGS[10] + tg + "");
			}
		}
		// The last matching element is used. If the flag was false and no element matched,
		// item(-1) returns null under DOM rules and the check below throws.
		Node envNode = nodes.item(nodes.getLength() - 1);
		if (envNode == null){
			throw new Exception(STRINGS[10] + tg + "");
		}
				
		// The whole document is canonicalized and hashed before any signature exists, so this
		// digest covers the content without the signature.
		String sourceString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
		
		byte[] hash = signingProperties.getPublicProvider().hashMessage(sourceString.getBytes(STRINGS[9]), SupportedDigestAlgorithm.SHA1);
		XadesSignature item = buildSignature(signingProperties.getPublicProvider().binToB64(hash));

		Log.log(MessageManager.getMessage(STRINGS[19]));
		
		// The signature is appended temporarily so that its child at index 1 is canonicalized in
		// place, inheriting the document's namespace context. This depends on the serialized
		// layout putting that block second.
		Node signSegment = XmlUtils.appendXmlBytes(envNode, item.serialize("", STRINGS[14]));
		
		String signerInfoBlock = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, signSegment.getChildNodes().item(1));
		byte[] signerDigest = signingProperties.getPublicProvider().hashMessage(signerInfoBlock.getBytes(STRINGS[14]), SupportedDigestAlgorithm.SHA1);
		// Removed before signing so that the final append below inserts a single signature, now
		// carrying the signature value.
		XmlUtils.removeNode(envNode, signSegment);

		Log.log(MessageManager.getMessage(STRINGS[7]));
		item = signSignatureValue(item, signerDigest);
		XmlUtils.appendXmlBytes(envNode, item.serialize("", STRINGS[14]));
		byte[] result = XmlSerializer.serializeNode((Node) doc);
		if (initCopy) {
			return result;
		}
		XmlState.setEnabled(XmlState.isEnabled());
		return result;
	}
	
	public void signFile(URI src, URI dest, SigningProperties proxy) throws PasswordException, Exception {
		// Stored before signSource, which reads it.
		this.signingProperties = proxy;
		
		Log.log(MessageManager.getMessage(STRINGS[17]));
		byte[] data = signSource(new TransportData(src));
		boolean aa = isInitialized();
		Log.log(MessageManager.getMessage(STRINGS[4]));
		notifyStart(2);
		Log.log(MessageManager.getMessage(STRINGS[2]));
		DataWriter.writeData(dest, data);
		String message = MessageManager.getMessage(STRINGS[18]);
		message = MessageFormat.format(message, ByteUtils.toDisplayString(dest));
		boolean aa2=aa;
		
		Log.log(message);
		notifyEnd(2);
		// When XmlState is disabled, the shared flag is inverted after each file, which changes
		// the checks for the next call on any instance.
		if (XmlState.isEnabled()) {
			return;
		}
		
		setInitialized(!aa2);
	}

	public void signToStream(TransportData data, OutputData output, SigningProperties proxy) throws PasswordException, Exception {
	  boolean aa = isInitialized();
		this.signingProperties = proxy;
		Log.log(MessageManager.getMessage(STRINGS[11]));
		boolean aa2 = aa;
		// The stream is closed here after writing. The output bytes are then reread with toBytes
		// only when the flag is true and the output names a URI.
		OutputStream outputStream = output.toStream();
		outputStream.write(signSource(data));
		outputStream.flush();
		outputStream.close();
		if(aa2){
			if(output.isURI()){
				DataWriter.writeData(output.getURI(), output.toBytes());
			}
			Log.log(MessageManager.getMessage(STRINGS[15]));
			// Start and end of phase 2 are signalled back to back, with no work between them.
			notifyStart(2);
			notifyEnd(2);
		}
	}

	
	
	  public static void setInitialized(boolean b)
	  {
	    EnvelopedSigner.initialized = b;
	  }
	  
	  public static boolean isInitialized() {
	    boolean bb = initialized;
	    return bb;
	  }                                         
	  
	  public static boolean isNotInitialized() {
	    boolean bb = !isInitialized();
	    return bb;
	  }
	  
}
