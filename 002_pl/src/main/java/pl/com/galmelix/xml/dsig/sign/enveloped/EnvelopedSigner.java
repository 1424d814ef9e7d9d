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
import pl.com.galmelix.crypto.library.adapters.Entry;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlState;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.algorithm.Config;
import pl.com.galmelix.xml.algorithm.DocumentDependencies;
import pl.com.galmelix.xml.algorithm.FileRef;
import pl.com.galmelix.xml.algorithm.Item;
import pl.com.galmelix.xml.algorithm.Metadata;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.algorithm.SignatureElement;
import pl.com.galmelix.xml.dsig.SignatureValue;
import pl.com.galmelix.xml.dsig.Transform;
import pl.com.galmelix.xml.dsig.Transforms;
import pl.com.galmelix.xml.algorithm.XPathNodeFilter;
import pl.com.galmelix.xml.signing.KeyInfoFactory;

public class EnvelopedSigner extends Entry {
	private boolean comments = false;
	private static boolean initialized;
	private final static String[] STRINGS;

	static {
		// decodes the embedded string table, stored in two parts
		String[] strings = new String[21];
		int count = 0;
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

	
	
	private Item buildSignature(String n) throws URISyntaxException {
		Log.log(MessageManager.getMessage(STRINGS[12]));
		Item item = new Item();
		
		Defaults.setPrefix("");
		item.setId(XmlUtils.generateId());

		FileRef ref = new FileRef();
		ref.setUri(new URI(""));

		XPathNodeFilter nil = null;
		 try{
			 nil = new XPathNodeFilter(STRINGS[20]);
			 nil.setExpression(STRINGS[1]);
		 }
		 catch(Exception e){
			 
		 }

		Transforms transforms = new Transforms();
		transforms.setFilter(nil);
		
		ref.setTransforms(transforms);
		
		Transform transform = new Transform();
		 transform.setAlgorithm(STRINGS[3]);
		
		SignatureElement en = new SignatureElement();
		en.setPrefix(n);
		
		ref.setTransform(transform);
		ref.setSignatureElement(en);
		
		Config config = new Config();
		config.setAlgorithm(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
		
		Metadata metadata = new Metadata();
		metadata.setAlgorithm(STRINGS[5]);

		DocumentDependencies dependencies = new DocumentDependencies();
		dependencies.getFiles().add(ref);
		dependencies.setConfig(config);
		dependencies.setExtras(metadata);
		
		item.setDependencies(dependencies);
		
		Log.log(MessageManager.getMessage(STRINGS[8]));
		return item;
	}
	
	private Item signSignatureValue(Item item, byte[] digest) throws PasswordException, Exception {
    startStage(0x1);
	  Log.log(MessageManager.getMessage(STRINGS[13]));

	  byte[] bytesToSign = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), signingContext);
	  
	  Log.log(MessageManager.getMessage(STRINGS[16]));
	  
	  endStage(0x1);

	  SignatureValue sv = new SignatureValue();
	  sv.setValue(signingProperties.getPublicProvider().binToB64(bytesToSign));

	  item.setSignatureValue(sv);
	  item.setKeyInfo(KeyInfoFactory.create(signingProperties.getKeyCertInfo()));
	  return item;
	}

	public byte[] signSource(TransportData data) throws PasswordException, Exception {
	  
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
		Node envNode = nodes.item(nodes.getLength() - 1);
		if (envNode == null){
			throw new Exception(STRINGS[10] + tg + "");
		}
				
		String sourceString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
		
		byte[] hash = signingProperties.getPublicProvider().hashMessage(sourceString.getBytes(STRINGS[9]), SupportedDigestAlgorithm.SHA1);
		Item item = buildSignature(signingProperties.getPublicProvider().binToB64(hash));

		Log.log(MessageManager.getMessage(STRINGS[19]));
		
		Node signSegment = XmlUtils.insertXml(envNode, item.serialize("", STRINGS[14]));
		
		String signerInfoBlock = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, signSegment.getChildNodes().item(1));
		byte[] signerDigest = signingProperties.getPublicProvider().hashMessage(signerInfoBlock.getBytes(STRINGS[14]), SupportedDigestAlgorithm.SHA1);
		XmlUtils.removeNode(envNode, signSegment);

		Log.log(MessageManager.getMessage(STRINGS[7]));
		item = signSignatureValue(item, signerDigest);
		XmlUtils.appendXml(envNode, item.serialize("", STRINGS[14]));
		byte[] result = XmlSerializer.serializeNode((Node) doc);
		if (initCopy) {
			return result;
		}
		XmlState.setEnabled(XmlState.isEnabled());
		return result;
	}
	
	public void signFile(URI src, URI dest, SigningProperties proxy) throws PasswordException, Exception {
		this.signingProperties = proxy;
		
		Log.log(MessageManager.getMessage(STRINGS[17]));
		byte[] data = signSource(new TransportData(src));
		boolean aa = isInitialized();
		Log.log(MessageManager.getMessage(STRINGS[4]));
		startStage(2);
		Log.log(MessageManager.getMessage(STRINGS[2]));
		DataWriter.writeData(dest, data);
		String s = MessageManager.getMessage(STRINGS[18]);
		s = MessageFormat.format(s, ByteUtils.toDisplayString(dest));
		boolean aa2=aa;
		
		Log.log(s);
		endStage(2);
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
		OutputStream outputStream = output.toStream();
		outputStream.write(signSource(data));
		outputStream.flush();
		outputStream.close();
		if(aa2){
			if(output.isURI()){
				DataWriter.writeData(output.getURI(), output.toBytes());
			}
			Log.log(MessageManager.getMessage(STRINGS[15]));
			startStage(2);
			endStage(2);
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
