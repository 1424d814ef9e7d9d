/*
 * Signs one input document as XML-DSig or, when the signature type is not XMLDSIG, as XAdES with
 * an extra manifest object, using a key held on a hardware token. sign drives the whole flow: it
 * wraps the input as a data object, hashes its canonical form, and optionally builds the manifest
 * with buildManifest and hashes it too. It then builds the signed info with buildSignedInfo,
 * hashes that, signs the hash through addSignatureValue and writes the result. Each hash is taken
 * from a freshly serialized temporary DOM, so each one follows every change made before it. The
 * signing properties set at the start of sign are read by every helper.
 */
package pl.com.galmelix.xml.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ResourceLookup;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.model3.Form;
import pl.com.galmelix.xml.model3.Document2;
import pl.com.galmelix.xml.model3.UrlElement;
import pl.com.galmelix.xml.model3.XmlElement;
import pl.com.galmelix.xml.model3.MimeType;
import pl.com.galmelix.xml.model3.Encoding;
import pl.com.galmelix.xml.model3.Section3;
import pl.com.galmelix.xml.model3.Section4;
import pl.com.galmelix.xml.model3.Block3;
import pl.com.galmelix.xml.model3.AllDataObjectsTimeStamp;
import pl.com.galmelix.xml.model3.SigPolicyIdentifier;
import pl.com.galmelix.xml.model3.LastModified;
import pl.com.galmelix.xml.document.XmlRecord;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Resource;
import pl.com.galmelix.xml.document.SignatureMethod2;
import pl.com.galmelix.xml.document.CanonicalTransform;
import pl.com.galmelix.xml.document.XmlTextElement;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.document.Bundle;
import pl.com.galmelix.xml.document.ItemList;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.SignedInfo;

public class XadesSigner2 extends AbstractXadesSigner {

	/**
	 * Token passed to the hardware provider when the hash is signed; fixed at construction and
	 * reused for every sign call.
	 */
	private TokenDescription token;
	/**
	 * Six strings indexed by the helpers; constants[0] to constants[5] supply the encoding, the
	 * key algorithm names, the MIME type, the manifest label and the fallback last-modified value.
	 */
	private static final String[] constants;
	static {
		// Builds the array from two literals in turn: each literal is cut into chunks, and the
		// character right after a chunk gives the next chunk's length, starting from the initial
		// offset.
		String[] decoded = new String[6];
		int index = 0;
		String encoded = "";
		int strLength = encoded.length();
		char offset = 10;
		int i = -1;
		int key = 10;
		boolean lastPart = false;
		while (true) {
			i++;
			char arr[] = encoded.substring(i, i + offset).toCharArray();
			int j = 0;
			// every character is xored with the key and a repeating 7-value table
			do {
				// The mask for each character combines the per-literal key with table entry j % 7,
				// so positions 0, 7, 14 and so on share the same table value.
				arr[j] ^= key ^ ((j % 7 == 0) ? '8'
						: (j % 7 == 1) ? '@'
								: (j % 7 == 2) ? '+'
										: (j % 7 == 3) ? '?'
												: (j % 7 == 4) ? '{'
														: (j % 7 == 5) ? 29
																: 'b');
				j++;
			} while (j < arr.length);
			decoded[index++] = new String(arr).intern();
			// Advancing i past the chunk lands on the length character; if that is still inside
			// the literal, it sets the next offset and another chunk is read.
			if ((i += offset) < strLength) {
				offset = encoded.charAt(i);
				continue;
			}
			// After the second literal is used up the loop stops; the first time through, the
			// state is reset for the second literal with key and offset 11.
			if (lastPart) {
				break;
			}
			// the remaining constants are stored in a second string with its own key
			encoded = "";
			strLength = encoded.length();
			offset = 11;
			i = -1;
			key = 11;
			lastPart = true;
		}
		constants = decoded;
	}

	public XadesSigner2(TokenDescription token) {
		this.token = token;
	}

	/**
	 * Builds the manifest element that sign adds as a second data object; the UUID set on the
	 * Section4 becomes both the id that sign looks up in the DOM and the manifest reference URI.
	 */
	private XmlElement buildManifest(URI uri, URI manifestUri, String id, byte[] contentHash,
			SupportedDigestAlgorithm digestAlgorithm) throws Exception {
		LastModified lastModified = new LastModified();
		int[] flags = XadesUtils.getFlags();
		// Last-modified comes from resolving the URI only when flags are set; a null URI uses
		// constants[4], and with flags null and a URI present the value stays unset.
		if (flags != null && uri != null) {
			try {
				lastModified.setValue(ResourceLookup.resolveName(uri));
			}

			catch (Exception ex) {
				throw wrap(ex);
			}
		}
		if (uri == null)
			lastModified.setValue(constants[4]);
		Encoding origEncoding = new Encoding();
		origEncoding.setValue(constants[0]);
		MimeType mimeType = new MimeType();
		mimeType.setValue(constants[2]);

		UrlElement element = new UrlElement();
		element.setLocation(manifestUri);

		element.setLastModified(lastModified);
		element.setNews(mimeType);
		element.setVideos(origEncoding);

		Section3 header = new Section3();
		header.setElement(element);

		// When flags are set and a commitment type is chosen, the header holding the URL element
		// is replaced by a new one that carries only the policy row, so the URL element is
		// dropped.
		if (flags != null
				&& signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
			// Commitment
			SigPolicyIdentifier policyIdentifier = new SigPolicyIdentifier();
			policyIdentifier.setIdentifier(signingProperties.getCommitmentType()
					.getURI());
			Form policyHeader = new Form();
			policyHeader.setHead(policyIdentifier);
			Document2 policyDocument = new Document2();
			policyDocument.setHeader(policyHeader);
			policyDocument.setSummary(new AllDataObjectsTimeStamp());
			header = new Section3();
			ArrayList<Document2> documents = new ArrayList<Document2>();
			documents.add(policyDocument);
			header.setRows(documents);
		}
		Block3 block3 = buildSignedProperties();
		Section4 signedProperties = new Section4();

		signedProperties.setValue(XMLUtils.generateUUID());
		signedProperties.setHeader(header);
		signedProperties.setBlock(block3);

		XmlElement keyInfoElement = new XmlElement();
		keyInfoElement.setEncoder(signedProperties);
		keyInfoElement.setTitle(XMLUtils.generateUUID());
		// The description carries the signature id that sign also puts on the final signature,
		// which ties the manifest to it.
		keyInfoElement.setDescription("" + id);
		return keyInfoElement;
	}

	/**
	 * Builds the signed-info structure: one reference to the data object, an optional one to the
	 * manifest, plus the canonicalization and signature algorithms.
	 */
	private pl.com.galmelix.xml.document.XmlSignature buildSignedInfo(URI resourceId,
			String bodyHash, URI manifestId, String manifestHash, String id) throws Exception {
		XmlSignature signedInfo = new XmlSignature();
		signedInfo.setId(id);
		CanonicalTransform canonicalTransform = new CanonicalTransform();
		canonicalTransform.setAlgorithm(canonicalization.toString());

		Resource resource = new Resource();
		resource.setName(XMLUtils.generateUUID());
		resource.setUri(resourceId);

		DigestMethod digest = new DigestMethod();
		digest.setAlgorithm(signingProperties.getDigestAlgorithm().getURI());
		int[] flags = XadesUtils.getFlags();

		XmlTextElement digestValue = new XmlTextElement();
		digestValue.setValue(bodyHash);
		resource.setOptions(digest);
		resource.setSchedule(digestValue);
		// Transforms go on the data reference only if its URI has a fragment and canonicalization
		// is not C14N_OMMIT_COMMENTS.
		if (resourceId.getFragment() != null && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			ItemList transforms = new ItemList();
			transforms.addItem(canonicalTransform);
			resource.setContent(transforms);
		}

		SignatureMethod2 signatureMethod = new SignatureMethod2();

		// the signature algorithm depends on the key algorithm of the signing certificate
		try {
			boolean keyTypeMatches = signingProperties.getKeyCertInfo()
					.getCertDecoded().getInfo().getSubjectPublicKeyInfo()
					.getAlgorithm().equalsIgnoreCase(constants[5]);
			if (flags != null && keyTypeMatches) {
				signatureMethod.setAlgorithm(SupportedSignatureAlgorithm
						.alternativeFor(signingProperties.getDigestAlgorithm()));
			} else {
				if (flags != null)
					keyTypeMatches = signingProperties.getKeyCertInfo()
							.getCertDecoded().getInfo().getSubjectPublicKeyInfo()
							.getAlgorithm().equalsIgnoreCase(constants[1]);
				if (keyTypeMatches)
					signatureMethod.setAlgorithm(SupportedSignatureAlgorithm
							.secondAlternativeFor(signingProperties.getDigestAlgorithm()));
				if (!keyTypeMatches || flags == null)
					signatureMethod.setAlgorithm(SupportedSignatureAlgorithm
							.defaultFor(signingProperties.getDigestAlgorithm()));
			}
		}

		catch (Exception ex) {
			throw wrap(ex);
		}

		SignedInfo payload = new SignedInfo();
		payload.setFolder(XMLUtils.generateUUID());

		payload.getFiles().add(resource);

		// Manifest
		if (manifestHash != null) {
			Resource manifestReference = new Resource();
			manifestReference.setName(XMLUtils.generateUUID());
			manifestReference.setUri(manifestId);
			// The manifest reference shares the same DigestMethod and transform objects as the
			// data reference.
			manifestReference.setOptions(digest);
			manifestReference.setLabel(constants[3]);

			digestValue = new XmlTextElement();
			digestValue.setValue(manifestHash);
			manifestReference.setOptions(digest);
			manifestReference.setSchedule(digestValue);
			// Unlike the data reference, the manifest's transforms do not depend on a URI
			// fragment.
			if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				ItemList transforms2 = new ItemList();
				transforms2.addItem(canonicalTransform);
				manifestReference.setContent(transforms2);
			}
			payload.getFiles().add(manifestReference);
		}

		SignatureMethod sm = new SignatureMethod();
		sm.setAlgorithm(canonicalization.toString());
		payload.setSettings(sm);
		payload.setResources(signatureMethod);

		signedInfo.setDocument(payload);
		return signedInfo;
	}

	/**
	 * Wraps the raw hash in an ASN.1 DigestInfo for the given digest algorithm before signing; the
	 * private provider is cast to HardwareTokenProvider, so any other provider type throws
	 * ClassCastException.
	 */
	private pl.com.galmelix.xml.document.XmlSignature addSignatureValue(
			pl.com.galmelix.xml.document.XmlSignature signedInfo, byte[] sh,
			SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, Exception {
		byte[] hash = ASN1Utils.toDigestInfo(sh, digestAlgorithm);
		byte[] signature_value = ((HardwareTokenProvider) signingProperties.getKeyCertInfo().getPrivateProvider())
				.signHash(hash, token, signingProperties.getKeyCertInfo());
		SignatureValue signatureValue = new SignatureValue();
		signatureValue.setValue(signingProperties.getPublicProvider().binToB64(
				signature_value));
		signatureValue.setId(XMLUtils.generateUUID());
		signedInfo.setSignatureValue(signatureValue);
		signedInfo.setKeyInfo(XadesUtils.buildKeyInfo(
				signingProperties.getPublicProvider(), signingProperties
						.getKeyCertInfo()));
		return signedInfo;
	}

	/**
	 * The steps must run in this order: the data object is hashed before the manifest exists, and
	 * the manifest is hashed only after the document has been serialized again with it included.
	 */
	public void sign(InputData sourceData, OutputData output,
			SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		String signatureId = XMLUtils.generateUUID();
		XmlRecord dataObject = createDataObject(sourceData);
		XmlElement manifest = null;
		URI dataObjectURI = null;
		XmlSignature signedInfo = new XmlSignature();
		ArrayList<XmlRecord> dataObjects = new ArrayList<XmlRecord>();
		dataObjects.add(dataObject);
		signedInfo.setRecords(dataObjects);
		int[] flags = XadesUtils.getFlags();

		// Serializing and reparsing gives a DOM in which the data object can be found by its name
		// for canonical hashing.
		Document tempDoc = XMLUtils.createTempDoc(signedInfo.serialize("",
				signingProperties.getEncoding()));
		dataObjectURI = new URI("" + dataObject.getName());
		Node signedDataObject = XMLUtils.getNodeById(dataObject.getName(),
				tempDoc);
		byte[] canonContentBytes = XMLUtils.toCanonVersionBytes(canonicalization,
				signedDataObject);
		byte[] hash_signedDataObject = signingProperties.getPublicProvider()
				.hashMessage(canonContentBytes, signingProperties.getDigestAlgorithm());
		String hashString = signingProperties.getPublicProvider().binToB64(
				hash_signedDataObject);

		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// The Manifest
			manifest = buildManifest(sourceData.getInputURI(),
					new URI("" + dataObject.getName()), signatureId,
					hash_signedDataObject,
					signingProperties.getDigestAlgorithm());
			dataObject = new XmlRecord();
			dataObject.setContent(manifest);
			dataObjects.add(dataObject);
		}

		// Serialized again so the newly added manifest record is present for lookup by its
		// Section4 id.
		tempDoc = XMLUtils.createTempDoc(signedInfo.serialize("",
				signingProperties.getEncoding()));
		String hash_ManifestObjectString = null;
		URI manifestURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// Part that will be signed
			// the manifest
			byte[] canonManifestBytes = XMLUtils.toCanonVersionBytes(
					canonicalization, XMLUtils.getNodeById(manifest.getEncoder().getValue(),
							tempDoc));
			byte[] manifestObjectBytes = signingProperties.getPublicProvider()
					.hashMessage(canonManifestBytes, signingProperties.getDigestAlgorithm());
			hash_ManifestObjectString = signingProperties.getPublicProvider()
					.binToB64(manifestObjectBytes);
			manifestURI = new URI("" + manifest.getEncoder().getValue());
		}

		signedInfo = buildSignedInfo(dataObjectURI, hashString, manifestURI,
				hash_ManifestObjectString, signatureId);
		tempDoc = XMLUtils.createTempDoc(signedInfo.serialize("",
				signingProperties.getEncoding()));
		// Canonicalizes the second child node of the root element, which is taken to be the
		// signed-info part of the serialized signature.
		byte[] canonSignedInfoBytes = XMLUtils.toCanonVersionBytes(canonicalization,
				tempDoc.getFirstChild().getChildNodes().item(1));
		byte[] hash_signedInfoBytes = signingProperties.getPublicProvider()
				.hashMessage(canonSignedInfoBytes, signingProperties.getDigestAlgorithm());
		// The value is signed only when flags are set; records and id are put back because
		// buildSignedInfo returned a new signature without them.
		if (flags != null) {
			signedInfo = addSignatureValue(signedInfo, hash_signedInfoBytes,
					signingProperties.getDigestAlgorithm());

			signedInfo.setRecords(dataObjects);
			signedInfo.setId(signatureId);
		}
		if (flags == null || !signingProperties.getSignatureType().isXMLDSIG())
			if (attributeProvider != null)
				attributeProvider.setAttributes(XadesUtils.buildAttributes(
						manifest.getEncoder(), signingProperties.getDigestAlgorithm(), null));
		
		Bundle bundle = new Bundle();
		bundle.setLabel(XMLUtils.generateUUID());
		bundle.getItems().add(signedInfo);

		OutputStream out = output
				.toStream();
		// For eDeklaracja with flags set, the bare signature is written; otherwise it is wrapped
		// in a bundle with its own UUID label.
		if(flags != null && signingProperties
				.isEDeklaracja()) {
			out.write(signedInfo.serialize("", signingProperties
					.getEncoding()));
		} else {
			
			out
					.write(bundle.serialize("", signingProperties
							.getEncoding()));
		}
		out.flush();
		out.close();
		// The output bytes are also sent to DataWriter when flags are null or the output uses
		// server storage.
		if( flags == null || output.isServerStorage()) 
		DataWriter.writeData(
					output.getURI(), output
				.toBytes());
		
		// When NodeHolder has no flags, XadesUtils receives a fresh four-element array, so the
		// next getFlags call on XadesUtils in this class returns non-null.
		if(NodeHolder.getFlags() == null)
           XadesUtils.setFlags(new int[4]);			
	}
	
	/**
	 * Returns the given exception unchanged; callers throw the result.
	 */
	private static Exception wrap(Exception ex) {
		return ex;
	}

}
