/*
 * Builds a detached-reference XML signature around one input entry and writes it to the output.
 * sign() serializes the entry, reparses it, canonicalizes and hashes it, and for signature types
 * that are not plain XMLDSIG also adds a signed-properties element and hashes that. It then builds
 * the signed info with createSignatureElement, hashes its canonical form, and has
 * addSignatureValue sign the hash through the hardware provider. The signingProperties field is
 * set at the start of sign() and read by every helper, so the helpers can only run inside sign().
 * The inherited canonicalization setting is used both for the hashed bytes and for the algorithms
 * written into the signed info.
 */
package pl.com.galmelix.xml.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ResourceNameResolver;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.xades.AllDataObjectsElement;
import pl.com.galmelix.xml.element.AttributeParser;
import pl.com.galmelix.xml.xades.CommitmentTypeIdentifier;
import pl.com.galmelix.xml.xades.CommitmentTypeValue;
import pl.com.galmelix.xml.xades.ContentTypeElement;
import pl.com.galmelix.xml.element.ElementGroup;
import pl.com.galmelix.xml.element.ElementParser;
import pl.com.galmelix.xml.xades.EncodingElement;
import pl.com.galmelix.xml.element.HeaderElement;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.element.XmlObjectBuilder;
import pl.com.galmelix.xml.element.XmlSignatureSource;
import pl.com.galmelix.xml.model2.Author;
import pl.com.galmelix.xml.model2.CanonicalizationMethod;
import pl.com.galmelix.xml.model2.Document2;
import pl.com.galmelix.xml.model2.DigestMethod;
import pl.com.galmelix.xml.model2.Footer2;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.MediaItem;
import pl.com.galmelix.xml.model2.Section;
import pl.com.galmelix.xml.model2.Sequence;
import pl.com.galmelix.xml.model2.SignatureValue;
import pl.com.galmelix.xml.model2.XmlEntry;
import pl.com.galmelix.xml.model2.XmlTextElement;

public class XadesSigner2 extends AbstractSigner {
	
	
	/**
	 * Passed unchanged to the hardware provider's signDigest call in addSignatureValue.
	 */
	private TokenDescription tokenDescription;
	
	public XadesSigner2(TokenDescription tokenDescription) {
		this.tokenDescription=tokenDescription;
	}
	
	/**
	 * Builds the element that is hashed and referenced as the signed properties. Its header name
	 * is a generated id, and sign() later uses that id to find the element in the reparsed
	 * document.
	 */
	private NamedElement createSignedProperties(URI resourceName,URI destUri,String signatureNamespace,
			byte[] docHash,SupportedDigestAlgorithm digestMethod) throws Exception {
		
		//Resource_Name
		ElementParser myPars=new ElementParser();
		
		// Without an input URI, a stored label is used as the resource name.
		if (resourceName!=null) {
			myPars.setValue(ResourceNameResolver.resolveName(resourceName));
		}
		else {
			myPars.setValue(xmlLabels[4]);
		}		
				
		
		EncodingElement enc=new EncodingElement();
		enc.setValue(xmlLabels[1]);
		
		ContentTypeElement cType=new ContentTypeElement();
		cType.setValue(xmlLabels[0]);
		
		XmlSignatureSource caption=new XmlSignatureSource();
		caption.setUri(destUri);
		caption.setParser(myPars);
		caption.setContentType(cType);
		caption.setEncoding(enc);
		
		ElementGroup myGroup=new ElementGroup();
		myGroup.setCaption(caption);

		
		
		// When a commitment type is set, the group built above is replaced by a new group whose
		// section list holds only the commitment value.
		if (signingProperties.getCommitmentType()!=CommitmentType.NOT_SET) {
			
			AttributeParser commitmentURI=new AttributeParser();
			commitmentURI.setUri(signingProperties.getCommitmentType().getURI());
			
			CommitmentTypeIdentifier commitmentTypeIdentifier=new CommitmentTypeIdentifier();
			commitmentTypeIdentifier.setParser(commitmentURI);
			
			CommitmentTypeValue commitmentTypeValue=new CommitmentTypeValue();
			commitmentTypeValue.setIdentifier(commitmentTypeIdentifier);
			commitmentTypeValue.setAllDataObjects(new AllDataObjectsElement());
			
			myGroup=new ElementGroup();
			ArrayList commitmentElements = new ArrayList();
			commitmentElements.add(commitmentTypeValue);				
			myGroup.setSectionList(commitmentElements);;
		}	
		
		XmlObjectBuilder xmlObjBuilder=createObjectBuilder();
		
		HeaderElement xmlHeader=new HeaderElement();
		xmlHeader.setName(XmlUtils.generateId());
		xmlHeader.setGroup(myGroup);
		xmlHeader.setObjectBuilder(xmlObjBuilder);
		
		NamedElement xmlSignedProperties=new NamedElement();
		xmlSignedProperties.setHeader(xmlHeader);
		xmlSignedProperties.setTitle(XmlUtils.generateId());
		
		// String concatenation turns a null namespace into the text "null".
		xmlSignedProperties.setDescription(""+signatureNamespace);
		
		
		return xmlSignedProperties;
	}	
	
	
	/**
	 * Produces the signature header and its signed info. The signed info holds one reference to
	 * the data with outHash as its digest, plus one more reference to the signed properties when
	 * propertiesHash is present.
	 */
	private Header createSignatureElement(URI dataName,String outHash, URI resourceName
				,String propertiesHash,String signatureNamespace) throws Exception {
		
		//Header structure
		Header xmlDsig=new Header();
		xmlDsig.setId(signatureNamespace);
		
		//Main reference method
		String algo=canonicalization.toString();
		// Although it is named a digest method, this carries the canonicalization URI and serves
		// as the transform for each reference.
		DigestMethod mainDigestMethod=new DigestMethod();
		mainDigestMethod.setAlgorithm(algo);

		MediaItem mainItem=new MediaItem();
		mainItem.setName(XmlUtils.generateId());
		mainItem.setUrl(dataName);
		 
		//this algo should be the same as for hashing
		Author authorMethod=new Author();
		authorMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getAlgorithmUri());
		
		XmlTextElement outHashXml=new XmlTextElement();
		outHashXml.setValue(outHash);
		
		mainItem.setAuthor(authorMethod);
		mainItem.setLicense(outHashXml);
		
		// The transform is added only for a URI that has a fragment: for example "#a1" has
		// fragment "a1" and gets the transform, while "a1" returns a null fragment and gets none.
		// C14N_OMMIT_COMMENTS never adds a transform.
		if (dataName.getFragment()!=null && canonicalization!=CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			Sequence seq=new Sequence();
			seq.addItem(mainDigestMethod);
			mainItem.setImage(seq);
		}
		
		
		Footer2 sigValue=new Footer2();

		// The signature algorithm is chosen by comparing the certificate's public key algorithm
		// with two stored labels. Anything else gets the RSA constant, always for the configured
		// digest algorithm.
		if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(xmlLabels[3])) {
			sigValue.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
		}
		else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(xmlLabels[5])){
			sigValue.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
		}
		else {
			sigValue.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
		}
		
		
		Document2 signedInfo=new Document2();
		signedInfo.setName(XmlUtils.generateId());
		signedInfo.getFiles().add(mainItem);
	
		// sign() passes a non-null hash only for signature types other than XMLDSIG.
		if (propertiesHash!=null) {
			//PropertiesMethod
			MediaItem propItem=new MediaItem();
			propItem.setName(XmlUtils.generateId());
			propItem.setUrl(resourceName);
			propItem.setAuthor(authorMethod);
			
			propItem.setComment(xmlLabels[2]);
			
			XmlTextElement propHashXml=new XmlTextElement();
			propHashXml.setValue(propertiesHash);
			propItem.setAuthor(authorMethod);
			propItem.setLicense(propHashXml);
			
			// Unlike the main reference, the properties reference adds the transform without
			// checking for a fragment.
			if (canonicalization!=CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				Sequence seq2=new Sequence();
				seq2.addItem(mainDigestMethod);
				propItem.setImage(seq2);
			}
			
			signedInfo.getFiles().add(propItem);
		}		
	
		// The same algorithm that sign() uses to canonicalize the signed info before hashing it.
		CanonicalizationMethod canonHeader=new CanonicalizationMethod();
		canonHeader.setAlgorithm(canonicalization.toString());

		signedInfo.setHeader(canonHeader);
		signedInfo.setFooter(sigValue);
		
		xmlDsig.setDocument(signedInfo);
		
		return xmlDsig;
	}
	
	/**
	 * Wraps the hash in an ASN.1 DigestInfo structure with the digest algorithm and signs it with
	 * the private provider. That provider must be a HardwareProvider, or the cast throws. The
	 * signature is Base64-encoded, and key info is added from the certificate.
	 */
	private Header addSignatureValue(Header parent, byte[] signedHash, SupportedDigestAlgorithm signingDigest) throws PasswordException, Exception {
		
		byte[] digestPackage= ASN1Utils.encodeDigestInfo(signedHash, signingDigest);		
		HardwareProvider prov=(HardwareProvider)
				signingProperties.getKeyCertInfo().getPrivateProvider();
		
		byte[] signatureValue=prov.signDigest(digestPackage, tokenDescription,
													signingProperties.getKeyCertInfo());
			
		SignatureValue sigValXML=new SignatureValue();
		sigValXML.setValue(signingProperties.getPublicProvider().binToB64(
				signatureValue));

		sigValXML.setId(XmlUtils.generateId());
		parent.setSignatureValue(sigValXML);

		// export key certificates informations
		parent.setKeyInfo(OptionsElement.createKeyInfo(signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo()));		
		
		return parent;
	}


	public void sign(InputData pData, OutputData pRetObj, SigningProperties pSigningProp) throws PasswordException, Exception {
		
			// Must be set first, because every helper reads it.
			this.signingProperties=pSigningProp;
			
			String signatureNamespace=XmlUtils.generateId();
			
			XmlEntry pluginEntry=createEntry(pData);			
			Header newStructure=new Header();
		
			ArrayList XmlEntries =  new ArrayList();
			XmlEntries.add(pluginEntry);
			newStructure.setEntries(XmlEntries);

			// The entry is serialized and reparsed so that the DOM being hashed matches the bytes
			// that are written out.
			byte[] xmlData=newStructure.serialize("", signingProperties.getEncoding());
			Document myDoc=XmlUtils.parseDocumentQuietly(xmlData);
			
			//DOM Code
			String resourceName=""+pluginEntry.getKind();
			
			URI mainResourceUri=new URI(resourceName);
			Element finalElement=XmlUtils.findNodeInDocument(pluginEntry.getKind(), myDoc);
			
			byte[] xmlSerialized=XmlUtils.serializeWithTransform(canonicalization ,finalElement);
			byte[] docDigest=signingProperties.getPublicProvider().hashMessage(xmlSerialized, signingProperties.getDigestAlgorithm());
			
			//Base64
			String myValue=signingProperties.getPublicProvider().binToB64(docDigest);
			
			NamedElement signedProperties=null;
			// The properties entry goes into the same list that newStructure holds, so the
			// reserialization below includes it.
			if (!signingProperties.getSignatureType().isXMLDSIG()) {
				signedProperties=createSignedProperties(pData.getInputURI(), new URI(""+pluginEntry.getKind()), signatureNamespace, docDigest,signingProperties.getDigestAlgorithm());
				//add signature properties to the entries
				XmlEntry entry=new XmlEntry();
				entry.setElement(signedProperties);
				XmlEntries.add(entry);			
			}
			

		// The document is reparsed after the properties were added, so their header can be found
		// by its generated name and canonicalized in its final context.
		Document currentDoc=XmlUtils.parseDocumentQuietly(newStructure.serialize("", signingProperties.getEncoding()));
		URI signedProperties_Uri=null;
			
		//hash signed properties
		String hashSignedProperties=null;
		String headerName=null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			Element finalElementNew=XmlUtils.findNodeInDocument(signedProperties.getHeader().getName(), currentDoc);
		
			byte[] propertiesDigest=XmlUtils.serializeWithTransform(canonicalization, finalElementNew);			
			byte[] hashSPDigest=signingProperties.getPublicProvider().hashMessage(propertiesDigest, signingProperties.getDigestAlgorithm());
			hashSignedProperties=signingProperties.getPublicProvider().binToB64(hashSPDigest);
			
			//prepare URI
			headerName=""+signedProperties.getHeader().getName();
			signedProperties_Uri=new URI(headerName);
		}
		
		// signedProperties_Uri and hashSignedProperties stay null for XMLDSIG, which leaves out
		// the second reference.
		Header xmlDsig=createSignatureElement(mainResourceUri, myValue, signedProperties_Uri, hashSignedProperties, signatureNamespace);
			
		Document idoc=XmlUtils.parseDocumentQuietly(xmlDsig.serialize("", signingProperties.getEncoding()));
		// This step relies on the serialized header placing the signed info at child index 1 of
		// the document's first node. Any extra child node, whitespace text included, would shift
		// this index and the wrong node would be hashed.
		byte[] signedData=XmlUtils.serializeWithTransform(canonicalization, idoc.getFirstChild().getChildNodes().item(1));
		byte[] signedDataDigest=signingProperties.getPublicProvider().hashMessage(signedData, signingProperties.getDigestAlgorithm());
		
		//add structure
		xmlDsig=addSignatureValue(xmlDsig, signedDataDigest, signingProperties.getDigestAlgorithm());
		
		// The entries are attached only after signing, so they appear in the output but are not
		// part of the signed-info bytes.
		xmlDsig.setEntries(XmlEntries);
		xmlDsig.setId(signatureNamespace);

		//pass the signed properties attributes to the signing result
		if (!signingProperties.getSignatureType().isXMLDSIG() && signingResult!=null) {
			signingResult.setAttributes(OptionsElement.createSigningAttributes(signedProperties.getHeader(), signingProperties.getDigestAlgorithm(), null));
		}
			
		Section envXml=new Section();
		
		envXml.setValue(XmlUtils.generateId());
		envXml.getChildren().add(xmlDsig);
	

		// The stream is closed before toBytes() is read for server storage, so the written bytes
		// are complete.
		OutputStream foStream = pRetObj.toStream();
		
		//Bare signature for e-Deklaracja, otherwise wrapped in the envelope
		if (signingProperties.isEDeklaracja()) {
			foStream.write(xmlDsig.serialize("", signingProperties.getEncoding()));	
		}
		else {
			foStream.write((envXml.serialize("", signingProperties.getEncoding())));	
		}

		foStream.flush();
		foStream.close();
	
		if (pRetObj.isServerStorage()) {
			DataWriter.writeData(pRetObj.getURI(), pRetObj.toBytes());
		}
	}	
	
	/**
	 * Six labels, filled once in the static block; indices 0 to 5 are used above.
	 */
	private static final String[] xmlLabels;

	static {
		// The labels are read as encoded chunks in two passes, each pass with its own key and
		// first chunk length. After each chunk, the character that follows gives the length of the
		// next chunk. A pass ends when the position reaches the end of its string, and the loop
		// stops after the second pass.
		String[] labels=new String[0x6];
		int dCount=0;
		String encoded="";
		int encodedLength=encoded.length();
		int chunkLength=40;
		int position=-1;
		int key=107;
		boolean secondPart=false;
		
		// labels are stored as length-prefixed encoded chunks in two parts
		while (true) {
			position++;
			labels[dCount++]=decodeLabel(encoded.substring(position, position+chunkLength), key);
			position+=chunkLength;
			if (position<encodedLength) {
				chunkLength=encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded="";
			encodedLength=encoded.length();
			chunkLength=11;
			position=-1;
			key=52;
			secondPart=true;
		}
		xmlLabels=labels;
	}

	/**
	 * Each character is XORed with key XOR a mask that cycles through seven values by position.
	 * For example, at position 8 the remainder 8 % 7 = 1 gives mask 2, so with key 107 the
	 * character is XORed with 105. The result is interned.
	 */
	private static String decodeLabel(String encodedChunk, int key) {
		char[] chars=encodedChunk.toCharArray();
		int pos=0;
		do {
			int mask;
			switch (pos % 7) {
				case 0:
					mask=30;
					break;
				case 1:
					mask=2;
					break;
				case 2:
					mask=108;
					break;
				case 3:
					mask=38;
					break;
				case 4:
					mask=78;
					break;
				case 5:
					mask=67;
					break;
				default:
					mask=101;
					break;
			}
			chars[pos]=(char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos<chars.length);
		return new String(chars).intern();
	}

}
