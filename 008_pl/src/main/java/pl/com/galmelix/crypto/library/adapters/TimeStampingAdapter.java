package pl.com.galmelix.crypto.library.adapters;

import org.mozilla.jss.pkcs7.Attribute;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509Exception;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element.Binding;
import pl.com.galmelix.xml.element.DocumentBlock;
import pl.com.galmelix.xml.element.ElementNode;
import pl.com.galmelix.xml.element.Flags;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.element.RowNode;
import pl.com.galmelix.xml.element.UriElement;
import pl.com.galmelix.xml.auth.Container;
import pl.com.galmelix.xml.auth.Credentials;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.XmlEntry;

/**
 * Digital timestamping adapter
 * 
 * @see AdapterBase
 */
public class TimeStampingAdapter extends AdapterBase {
	
	private TimeStampClient signer;
	private TimeStampingProperties properties;
	private LocalStore localStore;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		decodeStrings("", '\u001a', 84, strings, 0);
		STRINGS = strings;
	}

	// Decodes the length-prefixed, XOR-masked segments of a packed string into the target array.
	private static void decodeStrings(String packed, int firstLength, int key, String[] target, int index) {
		int length = packed.length();
		int segmentLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 100;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			target[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length) {
				return;
			}
			segmentLength = packed.charAt(position);
		}
	}

	public TimeStampingProperties getTimeStampingProperties() {
		return properties;
	}

	public void setTimeStampingProperties(TimeStampingProperties properties) {
		this.properties = properties;
		signer.setProperties(properties);
	}

    public TimeStampingAdapter(LocalStore localStore, PasswordContainer passwordContainer, ILogger logger) {
        this.localStore = localStore;
        this.passwordContainer = passwordContainer;
        this.signer = new TimeStampClient(this.passwordContainer);
        CryptoLogger.setLogger(logger);
    }
    
    public TimeStampingAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
        this.localStore = localStore;
        this.passwordContainer = passwordContainer;
        
        this.signer = new TimeStampClient(this.passwordContainer);
    }
    
    public void addActionListener(IAdapterActionListener listener) {
        setActionListener(listener);
    }
    
    public TimeStampingResultWrapper getTimeStampForData(URI input, URI output) {
        return getTimeStampForData(new InputData(input), new OutputData(output));
    }

	/**
	 * Hashes input data and writes its PKCS(7) Time Stamp token to the output.
	 * 
	 * @param input
	 *            - input data
	 * @param output
	 *            - time stamp token output
	 * @return result wrapper
	 */
	public TimeStampingResultWrapper getTimeStampForData(InputData input, OutputData output) {
		try {
			byte[] dataHash = DataReader.hashInput(input, properties.getDigestAlgorithm(), null);
	        ContentInfo timestamp = signer.requestTimeStamp(dataHash, properties.getDigestAlgorithm());
			
			// write time stamp token to 'output'
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			timestamp.encode(baos);
			byte sigBytes[] = baos.toByteArray();			
			DataWriter.writeData(output, sigBytes);

			// fill result wrapper
			TimeStampingResultWrapper result = ASN1Utils.createTimeStampingResult(sigBytes,
					localStore, certificateInfoFactory);
			return result;
		} catch (TransportException e) {
			TimeStampingResultWrapper errorResult = new TimeStampingResultWrapper();
			errorResult.setResult(1);
			errorResult.setFailureString(e.getMessage(), e.getCode());
			return errorResult;
		} catch (ProviderException e) {
			TimeStampingResultWrapper errorResult = new TimeStampingResultWrapper();
			errorResult.setResult(1);
			errorResult.setFailureString(e.getMessage(), e.getCode());
			return errorResult;
		} catch (X509Exception e) {
			TimeStampingResultWrapper errorResult = new TimeStampingResultWrapper();
			errorResult.setResult(1);
			errorResult.setFailureString(e.getMessage(), e.getCode());
			return errorResult;
		} catch (CryptoException e) {
			TimeStampingResultWrapper errorResult = new TimeStampingResultWrapper();
			errorResult.setResult(1);
			errorResult.setFailureString(e.getMessage(), e.getCode());
			return errorResult;
		} catch (Exception e) {
			TimeStampingResultWrapper errorResult = new TimeStampingResultWrapper();
			errorResult.setResult(1);
			errorResult.setFailureString(e.getMessage(), 2999);
			return errorResult;
		}
	}

	/**
	 * Hashes XAdES document and attaches PKCS(7) Time Stamp signature
	 * 
	 * @param header
	 *            - XAdES document
	 * @return result wrapper
	 */
	public TimeStampingResultWrapper getTimeStampForXAdES(Header header) throws Exception {
		// serialize entry block
		String s = XmlUtils.serializeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, header.getEntry().getContentNode());

		// make hash
		byte[] digest = properties.getPublicProvider().hashMessage(s.getBytes(STRINGS[1]), properties.getDigestAlgorithm());

		// Time Stamp Token
		fireBeginAction(0);
		TimeStampingResultWrapper result = new TimeStampingResultWrapper();
		ContentInfo pkiTimeStamp = signer.requestTimeStampToken(digest, properties.getDigestAlgorithm(), result, localStore, certificateInfoFactory);
		fireEndAction(0);
		
		// fill Binding filter/Container
		Flags filter;
        if (header.getVersion() == 1) {
			// populate credentials<->binding
			Container container = new Container();
			ElementNode node = new ElementNode();
			node.setId(XmlUtils.generateUniqueId());
			node.setValue(properties.getPublicProvider().binToB64(ASN1Utils.toByteArray(pkiTimeStamp)));

			Credentials creds = new Credentials();
			creds.setUsername("" + header.getEntry().getId());
			container.setCredentials(creds);
			container.setContent(node);
			filter = container;
		} else {
			URI entryId = new URI("" + header.getEntry().getId());
			UriElement uriElement = new UriElement();
			uriElement.setUri(entryId);

			ElementNode node = new ElementNode();
			node.setId(XmlUtils.generateUniqueId());
			node.setValue(properties.getPublicProvider().binToB64(ASN1Utils.toByteArray(pkiTimeStamp)));
			RowNode rowNode = new RowNode();
			rowNode.setContent(node);

			ArrayList<UriElement> nodes = new ArrayList<UriElement>();
			nodes.add(uriElement);
			rowNode.setReferences(nodes);

			filter = rowNode;
		}
		
		// append signature block to XADES document
		DocumentBlock documentBlock = new DocumentBlock();
		ArrayList<Flags> list = new ArrayList<Flags>();
		list.add(filter);
		documentBlock.setDeclarations(list);

		Binding signatures = new Binding();
		signatures.setFilter(documentBlock);

		// find the first entry that has an element
		NamedElement lastSignedNode = null;
		for (int i = 0; i < header.getEntries().size(); i++) {
			lastSignedNode = ((XmlEntry) header.getEntries().get(i)).getElement();
			if (lastSignedNode != null) {
				break;
			}
		}

		// append to the element or to its existing binding block
		if (lastSignedNode.getFooter() == null) {
			String xmlSignatures = signatures.serialize(lastSignedNode.getElement(), "",
					lastSignedNode.getNode().getOwnerDocument().getXmlEncoding());
			Node newBindingNode = XmlUtils.appendXmlFragment(lastSignedNode.getNode(), xmlSignatures);
			lastSignedNode.setFooter(Binding.parse(newBindingNode, lastSignedNode.getIndex()));
		} else if (lastSignedNode.getFooter().getFilter() == null) {
			String xmlSignatures = documentBlock.serialize(lastSignedNode.getElement(), "", lastSignedNode.getFooter().getNode()
					.getOwnerDocument().getXmlEncoding());
			Node filterNode = XmlUtils.appendXmlFragment(lastSignedNode.getFooter().getNode(), xmlSignatures);
			lastSignedNode.getFooter().setFilter(documentBlock);			
			lastSignedNode.getFooter().getFilter().setNode(filterNode);
		} else {
			DocumentBlock filterDocumentBlock = lastSignedNode.getFooter().getFilter();
			// check if filter document block contains any signature lists
			if (filterDocumentBlock.getDeclarations() == null) {				
				// append signature list
				filterDocumentBlock.setDeclarations(list);
				if (filter instanceof RowNode) {					
					// populate row node
					RowNode rowNode = (RowNode) filter;
					String xmlSignatures = rowNode.serialize(lastSignedNode.getElement(), "", lastSignedNode.getFooter().getFilter().getNode()
							.getOwnerDocument().getXmlEncoding());
					XmlUtils.appendXmlFragment(lastSignedNode.getFooter().getFilter().getNode(), xmlSignatures);
					
				} else {
					// populate container
					Container container = (Container) filter;
					String xmlSignatures = container.serialize(lastSignedNode.getElement(), "",
							lastSignedNode.getFooter().getFilter().getNode().getOwnerDocument().getXmlEncoding());
					XmlUtils.appendXmlFragment(lastSignedNode.getFooter().getFilter().getNode(), xmlSignatures);
				}
			} else {
				// append signatures
				filterDocumentBlock.getDeclarations().add(filter);
				if (filter instanceof RowNode) {					
					RowNode rowNode = (RowNode) filter;
					String xmlSignatures = rowNode.serialize(lastSignedNode.getElement(), "", lastSignedNode.getFooter().getFilter().getNode()
							.getOwnerDocument().getXmlEncoding());
					XmlUtils.appendXmlFragment(lastSignedNode.getFooter().getFilter().getNode(), xmlSignatures);
				} else {
					Container container = (Container) filter;
					String xmlSignatures = container.serialize(lastSignedNode.getElement(), "",
							lastSignedNode.getFooter().getFilter().getNode().getOwnerDocument().getXmlEncoding());
					XmlUtils.appendXmlFragment(lastSignedNode.getFooter().getFilter().getNode(), xmlSignatures);
				}
			}
		}

		return result;
	}

	public TimeStampingResultWrapper getTimeStampForPKCS7(SignerInfo signature)
			throws PasswordException, ProviderException, X509Exception, CodedException {
		TimeStampingResultWrapper result = new TimeStampingResultWrapper();

        fireBeginAction(0);
        byte[] data = signature.getEncryptedDigest();

		// hash signature data using the public provider
		byte[] digest = properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm());

		// Time Stamp Token
        ContentInfo pkiTimeStamp = signer.requestTimeStampToken(digest, properties.getDigestAlgorithm(), result, localStore, certificateInfoFactory);

		// get unauthenticated Attributes, creating them when missing
		SET unauthenticatedAttributes = signature.getUnauthenticatedAttributes();
		if (unauthenticatedAttributes == null) {
			unauthenticatedAttributes = new SET();
			signature.b(unauthenticatedAttributes);
		}

		SET innerAttrValue = new SET();
		innerAttrValue.addElement(pkiTimeStamp);
		unauthenticatedAttributes.addElement(new Attribute(
				new OBJECT_IDENTIFIER(STRINGS[0]), innerAttrValue));
        fireEndAction(0);

		return result;
	}

	/**
	 * Saves XAdES document to file.
	 * 
	 * @param header
	 *            - XAdES document
	 * @param output
	 *            - output file
	 * @throws Exception
	 */
    public void saveSignature(Header header, URI output) throws Exception {
        byte[] signBytes = DomSerializer.serialize((Node) header.getNode().getOwnerDocument());
        fireBeginAction(2);
        DataWriter.writeData(output, signBytes);
        fireEndAction(2);
	}

    public byte[] saveSignature(Header header) throws Exception {
        byte[] signBytes = DomSerializer.serialize((Node) header.getNode().getOwnerDocument());
        fireBeginAction(2);
        fireEndAction(2);
        return signBytes;
    }

    /**
	 * Saves PKCS signature to file.
	 * 
	 * @param signature
	 *            - PKCS(7) signature
	 * @param output
	 *            - output file
	 * @throws IOException 
	 * @throws TransportException 
	 */
    public void saveSignature(SignerInfo signature, URI output) throws IOException, TransportException {
        SignedData signedOutput = signature.p();
        ContentInfo signedCI = new ContentInfo(signedOutput);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        signedCI.encode(baos);
        fireBeginAction(2);
        DataWriter.writeData(output, baos.toByteArray());
        fireEndAction(2);
	}

    public byte[] saveSignature(SignerInfo signature) throws IOException {
        SignedData signedOutput = signature.p();
        ContentInfo signedCI = new ContentInfo(signedOutput);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        signedCI.encode(baos);
        fireBeginAction(2);
        fireEndAction(2);
        return baos.toByteArray();
    }
}
