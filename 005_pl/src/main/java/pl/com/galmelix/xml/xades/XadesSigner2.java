/*
 * Extends an existing XAdES signature in place by adding unsigned properties. It adds a signature
 * timestamp over the canonical SignatureValue, digest references to certificates and revocations
 * for the C types, and, for the A types, an archive timestamp plus the validation values it
 * depends on. signDocument chooses the steps from the signature type and always runs the timestamp
 * step first, so the later steps find the unsigned properties that addTimestamp creates. A single
 * RevocationChecker is passed through: verifyCertificate fills its valid certificates and
 * revocation entries, which addCertificateRefs and addArchiveTimestamp then read. Each step
 * updates the element model and, where a DOM node exists, the DOM tree as well.
 */
package pl.com.galmelix.xml.xades;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.encoding.BinaryUtils;
import pl.com.galmelix.certificate.SignatureVerificationException;
import pl.com.galmelix.certificate.TimeStampingHelper;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.adapters.SignatureAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.base.ArchiveTimestampHolder;
import pl.com.galmelix.xml.element.base.CertificateValuesHolder;
import pl.com.galmelix.xml.element.base.MultipartField;
import pl.com.galmelix.xml.element.base.MultipartForm;
import pl.com.galmelix.xml.element.base.TimestampHolder;
import pl.com.galmelix.xml.element2.CertificateDigestList;
import pl.com.galmelix.xml.element2.Element2;
import pl.com.galmelix.xml.element2.EncodedValue;
import pl.com.galmelix.xml.element2.EncapsulatedTimestamp;
import pl.com.galmelix.xml.element2.Helper;
import pl.com.galmelix.xml.element2.NamedElement;
import pl.com.galmelix.xml.element2.RevocationDigestList;
import pl.com.galmelix.xml.element2.RevocationValues;
import pl.com.galmelix.xml.element2.SignatureContext;
import pl.com.galmelix.xml.element2.TemplateRoot;
import pl.com.galmelix.xml.element2.TimestampReference;
import pl.com.galmelix.xml.elements2.CanonicalizationMethod;
import pl.com.galmelix.xml.elements2.SignatureDocument;
import pl.com.galmelix.xml.elements2.SignatureEntry;

/**
 * Adds timestamps, validation references and archive timestamps to XAdES signatures.
 */
public class XadesSigner2 extends SignatureAdapter {
	
	/**
	 * Depending on the signature type, adds a signature timestamp, certificate
	 * and revocation references and an archive timestamp to the document.
	 * 
	 * @param xmlData
	 *            Reference to XMLDocument which should be extended
	 * @param signingProperties
	 *            Properties provided by user.
	 * @param srw
	 *            Receives the last timestamping result, may be null
	 * @return XMLDocument with XAdES Signature
	 * @throws PasswordException
	 * @throws Exception
	 */
	SignatureDocument signDocument(SignatureDocument xmlData, SigningProperties signingProperties, SigningResultWrapper srw) throws PasswordException, Exception {
		// Set to 1 once the signer's chain has been verified into ctx, so that the archive branch
		// can skip a second verifyCertificate call.
		int certFound = 0;
		TimeStampingResultWrapper tsrw = null;
		VerifyingProperties vp = new VerifyingProperties();
		vp.setLocalStore(signingProperties.getLocalStore());
		// The verifying date is the current time, so certificate status is judged as of signing.
		vp.setVerifyingDate(new GregorianCalendar().getTime());
		// This checker is shared by every step below; its results from verifyCertificate feed the
		// reference and archive builders.
		RevocationChecker ctx = new RevocationChecker(vp, signingProperties.getPublicProvider(), vp.getVerifyingDate(), null);
		SignatureType type = signingProperties.getSignatureType();
		// Any other signature family is returned unchanged, and srw then receives a null
		// timestamping wrapper.
		if(type.isXAdES() || type.isASICSXAdES() || type.isEnveloped()) {
			// Types without a timestamp also fall through unchanged.
			if(type.hasTimestamp()) {
				if(xmlData.getNode() == null) {
					// the document has no DOM yet, so it is parsed from its serialized form
					Document doc = XmlUtils.parseDocumentQuietly(xmlData.serialize("", signingProperties.getEncoding()));
					// The document is rewrapped around the parsed root element, located by its
					// root name, so that later appends have a DOM node to write into.
					xmlData = SignatureDocument.fromNode(
						XmlUtils.findNodeInDocument(xmlData.getRootName(), doc)
					);
				}
				// Every timestamped type first gets the signature timestamp; for the A types the
				// result is replaced by the archive result, so srw gets the last token requested.
				tsrw = addTimestamp(xmlData, ctx, signingProperties.getTimeStampingProperties(), vp.getLocalStore());
				if(type == SignatureType.XAdES_C || type == SignatureType.EPO_XAdES_C) {
					// Verifies the signer certificate now, filling ctx with the chain and
					// revocation entries that the next line turns into references.
					ctx.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(),  true, 1, null);
					certFound=1;
					addCertificateRefs(xmlData, ctx.getValidCertificates(), ctx.getRevocationEntries(), signingProperties.getDigestAlgorithm());
				}
				if(type == SignatureType.XAdES_A || type == SignatureType.EPO_XAdES_A) {
					// The archive step uses its own properties, which carry the data location,
					// timestamping properties and reference wrappers needed to digest the signed
					// references.
					VerifyingProperties vp2 = new VerifyingProperties();
					vp2.setLocalStore(signingProperties.getLocalStore());
					vp2.setVerifyingDate(new GregorianCalendar().getTime());
					vp2.setSignatureFileLocation(signingProperties.getDataLocation());
					vp2.setTimeStampingProperties(signingProperties.getTimeStampingProperties());
					if(certFound == 0) {
						// Makes sure ctx holds chain data before addArchiveTimestamp reads
						// getValidCertificates from it.
						ctx.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(),  true, 1, null);
					}
					// For each reference that has a data location, sets its data key to the file
					// name taken from that URI; references without a location keep their key. The
					// null check is tested again on each pass, so a null list gives zero
					// iterations.
					for (int i = 0; signingProperties.getReferenceWrappers() != null && i < signingProperties.getReferenceWrappers().size(); i++) {
						URI dataLocation = signingProperties.getReferenceWrappers().get(i).getDataLocation();
						if (dataLocation != null) {
				            signingProperties.getReferenceWrappers().get(i).setDataKey(ByteUtils.getFileName(dataLocation));
						}
					}
					vp2.setReferenceWrappers(signingProperties.getReferenceWrappers());
					tsrw =  addArchiveTimestamp(xmlData, ctx, vp2);
				}
			}
		}
		// srw is optional; a null wrapper simply discards the timestamping result.
		if(srw != null) {
			srw.setTimeStampingWrapper(tsrw);
		}
		return xmlData;
	}
	
	/**
	 * Requests a timestamp over the signature value and stores it in the
	 * unsigned properties of the first signature.
	 * 
	 * @param xmlData
	 * @param ctx
	 * @param props
	 * @param localStore
	 * @return timestamping result
	 */
	public TimeStampingResultWrapper addTimestamp(SignatureDocument xmlData,
			RevocationChecker ctx, TimeStampingProperties props, 
			LocalStore localStore) 
		throws NoSuchFieldException, CanonicalizationException, ProviderException, 
		CodedEngineException, PasswordException, IOException, URISyntaxException, 
		XmlException, SignatureVerificationException, InvalidBERException, 
		KeyGenerationException 
	{
		// Only the first entry that has a SignatureContext is timestamped; later signatures in the
		// document are left as they are.
		org.mozilla.jss.pkcs7.ContentInfo timestampToken = null;
		SignatureContext sign = null;
		TimeStampingHelper helper = new TimeStampingHelper(props , timestampBinding);
		TimeStampingResultWrapper tsrw = new TimeStampingResultWrapper();
		PublicProvider provider = new PublicProvider();
		for (int i = 0; i < xmlData.getEntries().size(); i++) {
			SignatureContext s = xmlData.getEntries().get(i).getContext();
			if (s != null) {
				sign = s;
				break;
			}
		}
		// With no signature context at all, nothing is requested, and the text for table entry 11
		// becomes the exception message.
		if (sign == null) {
			throw new NoSuchFieldException(
					MessageManager.getMessage(strings[11]));
		}
		// beginOperation and endOperation bracket only the request to the timestamp service, not
		// the verification or the document update.
		beginOperation(0);
		// The canonicalization method declared in SignedInfo, mapped by index, is applied so the
		// timestamped bytes follow that declaration.
		CanonicalizationMethods xc = CanonicalizationMethods
				.forIndex(xmlData.getSignedInfo().getCanonicalizationMethod().getIndex());
		// Despite its name, digest holds the canonical bytes of the SignatureValue element; they
		// are hashed with the timestamping algorithm only when passed to the request.
		byte[] digest = XmlUtils.canonicalize(xc, xmlData.getSignatureValue().getValueNode());
		timestampToken = helper.requestTimeStampAndFillResult(
				provider.hashMessage(digest, props.getDigestAlgorithm()),
				props.getDigestAlgorithm(), tsrw, localStore,
				requestBinding);
		endOperation(0);
		// The token is verified against the unhashed canonical bytes with ctx; a failure throws
		// before anything is added to the document.
		helper.verifyTimeStamp(timestampToken, digest, ctx, null);
		Helper el = null;
		// Document index 1 selects the MultipartForm form; any other index uses an
		// EncapsulatedTimestamp holding one TimestampReference. Both carry the DER token in Base64
		// under a freshly generated id.
		if (xmlData.getIndex() == 1) {
			EncodedValue ev = new EncodedValue();
			ev.setId(XmlUtils.generateId());
			ev.setValue(provider.binToB64(BinaryUtils.encode(timestampToken)));
			MultipartField mmmm = new MultipartField();
			// The field name is the string form of the node returned by getNode on the
			// SignatureValue, whatever its toString yields.
			mmmm.setName("" + xmlData.getSignatureValue().getNode());
			MultipartForm ec = new MultipartForm();
			ec.setField(mmmm);
			ec.setEncodedValue(ev);
			// A CanonicalizationMethod element is emitted only when the method differs from
			// C14N_OMMIT_COMMENTS, which is left implicit.
			if (xc != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod method = new CanonicalizationMethod();
				method.setAlgorithm(xc.toString());
				ec.setCanonicalizationMethod(method);
			}
			el = ec;
		} else {
			TimestampReference ref = new TimestampReference();
			ref.setUri(new URI("" + xmlData.getSignatureValue().getNode()));
			EncodedValue ev = new EncodedValue();
			ev.setId(XmlUtils.generateId());
			ev.setValue(provider.binToB64(BinaryUtils.encode(timestampToken)));
			EncapsulatedTimestamp galleryEntry = new EncapsulatedTimestamp();
			galleryEntry.setEncodedValue(ev);
			ArrayList<TimestampReference> l = new ArrayList<TimestampReference>();
			l.add(ref);
			galleryEntry.setReferences(l);
			el = galleryEntry;
		}
		// The new element becomes the sole fragment of a fresh TemplateRoot inside a new Element2;
		// this wrapper is used whole only when the signature has no unsigned properties yet.
		TemplateRoot shape = new TemplateRoot();
		ArrayList<Helper> helpers = new ArrayList<Helper>();
		helpers.add(el);
		shape.setFragments(helpers);
		Element2 ub = new Element2();
		ub.setShape(shape);
		// In DOM mode there are three cases. Without unsigned properties, the whole Element2 is
		// serialized with the signature's prefix and document encoding, appended and parsed back,
		// so the model points into the DOM. With properties but no shape, only the shape is
		// appended. With a shape, only the element is appended under it.
		if (sign.getNode() != null) {
			if (sign.getUnsignedProperties() == null) {
				ub = Element2.parse(XmlUtils.appendXmlBytes(sign.getNode(),
						ub.toBytes(sign.getPrefix(), "",
								sign.getNode().getOwnerDocument().getXmlEncoding()))
						, sign.getIndex());
				sign.setUnsignedProperties(ub);
				return tsrw;
			}
			if (sign.getUnsignedProperties().getShape() == null) {
				Node el2 = XmlUtils.appendXmlBytes(sign.getUnsignedProperties().getNode(),
						shape.toBytes(sign.getPrefix(), "", sign
								.getUnsignedProperties().getNode().getOwnerDocument()
								.getXmlEncoding()));
				sign.getUnsignedProperties().setShape(shape);
				// The shape's node is set to the appended DOM node so later steps, such as the
				// archive timestamp, can canonicalize it.
				sign.getUnsignedProperties().getShape().setNode(el2);
				return tsrw;
			}
			if (sign.getUnsignedProperties().getShape().getFragments() != null) {
				sign.getUnsignedProperties().getShape().getFragments().add(el);
			} else {
				// A shape with a null fragment list gets the local list, which already holds the
				// new element.
				sign.getUnsignedProperties().getShape().setFragments(helpers);
			}
			// The appended element's own node is recorded, since addArchiveTimestamp canonicalizes
			// timestamps through their nodes.
			if (el instanceof EncapsulatedTimestamp) {
				EncapsulatedTimestamp galleryEntry = (EncapsulatedTimestamp) el;
				Node et = XmlUtils.appendXmlBytes(sign.getUnsignedProperties().getShape().getNode(), galleryEntry.toBytes(sign.getPrefix(), "", sign.getUnsignedProperties().getShape()
								.getNode().getOwnerDocument()
								.getXmlEncoding()));
				galleryEntry.setNode(et);
			} else {
				MultipartForm field = (MultipartForm) el;
				Node ns = XmlUtils.appendXmlBytes(sign.getUnsignedProperties().getShape().getNode(), field.toBytes(sign.getPrefix(), "", sign.getUnsignedProperties().getShape()
								.getNode().getOwnerDocument().getXmlEncoding()));
				field.setNode(ns);
			}
			return tsrw;
		} else {
			// no DOM behind the signature, only the object model is updated
			if(sign.getUnsignedProperties() == null) {
				sign.setUnsignedProperties(ub);
				return tsrw;
			}
			TemplateRoot shape2 = sign.getUnsignedProperties().getShape();
			if (shape2 == null) {
				sign.getUnsignedProperties().setShape(shape);
				return tsrw;
			} else {
				if (shape2.getFragments() != null) {
					shape2.getFragments().add(el);
				} else {
					sign.getUnsignedProperties().getShape().setFragments(helpers);
				}
			}
			return tsrw;
		}
	}

	/**
	 * Stores the digests of certList as the shape's header and the digests of crlList as its
	 * footer on the first signature's unsigned shape, then appends both to that shape's DOM node,
	 * certificate references first. It needs a shape to exist, so it must run after addTimestamp.
	 * Serialized bytes become text through the charset named by table entry 13. The refs are
	 * appended with a prefix for document index 1 and as a plain string otherwise.
	 */
	protected void addCertificateRefs(SignatureDocument xmlData,
			List<org.mozilla.jss.pkix.cert.Certificate> certList, List<RevocationEntry> crlList,
			SupportedDigestAlgorithm digestAlg) throws ProviderException, CRLException, UnsupportedEncodingException, XmlException {
		SignatureContext sign = null;
		for(int k = 0 ; k < xmlData.getEntries().size() ; k++) {
			SignatureEntry ss = xmlData.getEntries().get(k);
			if(ss.getContext() != null ) {
				sign = ss.getContext();
				break;
			}	
		}
		CertificateDigestList headerDigest = KeyInfoBuilder.digestCertificates(certList,digestAlg);
		// Revocation digests are computed from both the raw entry list and the element built from
		// it by fromRevocations.
		RevocationDigestList  footerDigest = KeyInfoBuilder.digestRevocations(crlList, KeyInfoBuilder.fromRevocations(crlList), digestAlg);
		sign.getUnsignedProperties().getShape().setHeader(headerDigest);
		sign.getUnsignedProperties().getShape().setFooter(footerDigest);	
		if(xmlData.getIndex() == 1) {
			Node unsignedDomSign = sign.getUnsignedProperties().getShape().getNode();
			// Without a DOM node only the model receives the references.
			if(unsignedDomSign != null) {
				XmlUtils.appendPrefixedXml(unsignedDomSign, new String(headerDigest.toBytes(sign.getPrefix(), "", unsignedDomSign.getOwnerDocument().getXmlEncoding()),strings[13]));
				XmlUtils.appendPrefixedXml(unsignedDomSign, new String(footerDigest.toBytes(sign.getPrefix(), "", unsignedDomSign.getOwnerDocument().getXmlEncoding()),strings[13]));
			}
		} else {
			Node unsignedDomSign = sign.getUnsignedProperties().getShape().getNode();
			if(unsignedDomSign != null) {
				XmlUtils.appendXmlString(unsignedDomSign, (new String(headerDigest.toBytes(sign.getPrefix(), "", unsignedDomSign.getOwnerDocument().getXmlEncoding()),strings[13])));
				XmlUtils.appendXmlString(unsignedDomSign, (new String(footerDigest.toBytes(sign.getPrefix(), "", unsignedDomSign.getOwnerDocument().getXmlEncoding()),strings[13])));
			}
		}
	}
	
	
	/**
	 * Adds archive timestamp to XML signature.
	 * 
	 * @param xmlDoc
	 *            Signature where archive timestamp will be added.
	 * @param ctx
	 *            Signature verification ctx used to create archive timestamp.
	 * @param vp
	 *            Param used to request timestamp.
	 * @throws NoSuchAlgorithmException
	 * @throws AsnException 
	 * @throws NoSuchFieldException 
	 * @throws KeyGenerationException 
	 * @return TimeStampingResultWrapper Structure with timestamp information.
	 */
	protected TimeStampingResultWrapper addArchiveTimestamp(
			SignatureDocument xmlDoc, RevocationChecker ctx,
			VerifyingProperties vp) throws CanonicalizationException, NoSuchFieldException, SAXException, IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, EngineException, KeyGenerationException 
	{
		TimeStampingProperties tsProperties = vp.getTimeStampingProperties();
		TimeStampingHelper helper = new TimeStampingHelper(tsProperties, timestampBinding);
		TimeStampingResultWrapper tsrw = new TimeStampingResultWrapper();
		PublicProvider pp = new PublicProvider();
		
		// This one canonicalization method is used for every piece that goes into either timestamp
		// below.
		CanonicalizationMethods xc = CanonicalizationMethods.forIndex(xmlDoc.getSignedInfo().getCanonicalizationMethod().getIndex());
		
		SignatureContext sign = null; 
		int k = 0;
		// k ends at the first entry with a context, and sign is that context; every
		// getEntries().get(k) below refers to the same signature, so at least one entry needs a
		// context.
		for (; k < xmlDoc.getEntries().size() ; k++ ) {
			SignatureEntry se = xmlDoc.getEntries().get(k);
			sign = se.getContext();
			if (sign != null) {
				break;
			} 
		}
		String canonicalElement = "";
		// The canonical signed properties and signature are computed once and reused in both the
		// refs timestamp and the archive input.
		String signedProperties = KeyInfoBuilder.canonicalSignedProperties(xmlDoc, xc);  
		String signature = KeyInfoBuilder.canonicalSignature(xmlDoc, xc); 
		String canon = "";
		String invalidRevoc = "";
		String signatureProperties = "";
		String digestParams = "";
		Node d1 = null;
		// Each optional reference group is canonicalized only if present; an absent group stays
		// empty and adds nothing when its name comes up below.
		Object ee = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getCertificateRefs();
		if (ee != null) {
			canon = XmlUtils.canonicalizeToString(xc, xmlDoc.getEntries()
					.get(k).getContext().getUnsignedProperties().getShape().getCertificateRefs().getNode());
		}
		ee = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getRevocationRefs();
		if (ee != null) {
			invalidRevoc = XmlUtils.canonicalizeToString(xc, xmlDoc
					.getEntries().get(k).getContext().getUnsignedProperties().getShape().getRevocationRefs().getNode());
		}
		ee = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeCertificateRefs();
		if (ee != null) {
			signatureProperties = XmlUtils.canonicalizeToString(xc,
					xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeCertificateRefs().getNode());
		}
		if (xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeRevocationRefs() != null) {
			digestParams = XmlUtils.canonicalizeToString(xc, xmlDoc.getEntries()
					.get(k).getContext().getUnsignedProperties().getShape().getAttributeRevocationRefs().getNode());
		}
		// Only when the document's own type is XAdES_C, a timestamp over the references is added
		// first. Its input is the signed properties followed by the pieces whose names appear in
		// element-name order; unmatched names add nothing.
		if(xmlDoc.getSignatureType()==SignatureType.XAdES_C) {
			canonicalElement+=signedProperties;
			for (String url : xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getElementNames()) {
				if (url.equalsIgnoreCase(strings[0])) {
					canonicalElement+=signature;
				} else if (url.equalsIgnoreCase(strings[8])) {
					canonicalElement+=canon;
				} else if (url.equalsIgnoreCase(strings[7])) {
					canonicalElement+=invalidRevoc;
				} else if (url.equalsIgnoreCase(strings[3])) {
					canonicalElement+=signatureProperties;
				} else if (url.equalsIgnoreCase(strings[2])) {
					canonicalElement+=digestParams;
				}
			}
			// This input is hashed once here and the hash is sent; its result stays in refsTsrw
			// and is not returned.
			byte[] toDigest = pp.hashMessage(canonicalElement.getBytes(), tsProperties.getDigestAlgorithm());
			beginOperation(0);
			TimeStampingResultWrapper refsTsrw = new TimeStampingResultWrapper();
			org.mozilla.jss.pkcs7.ContentInfo token = helper.requestTimeStampAndFillResult(toDigest , 
					tsProperties.getDigestAlgorithm(), refsTsrw, vp.getLocalStore(), 
					requestBinding);
			endOperation(0);
			EncodedValue ev = new EncodedValue();
			ev.setId(XmlUtils.generateId());
			ev.setValue(pp.binToB64(BinaryUtils.encode(token)));
			TimestampHolder ts = new TimestampHolder();
			ts.setEncodedValue(ev);
			if (xc != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod method2 = new CanonicalizationMethod();
				method2.setAlgorithm(xc.toString());
				ts.setCanonicalizationMethod(method2);
			}
			// The holder goes into the model's timestamp list, and d1 keeps its appended DOM node
			// for the loops below, which needs the shape to have a DOM node.
			xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getTimestamps().add(ts);
			Node unsignedNode = sign.getUnsignedProperties().getShape().getNode();                                         
			byte[] xmlData = ts.toBytes(sign.getPrefix(), "", unsignedNode.getOwnerDocument().getXmlEncoding()); 
			d1 = XmlUtils.appendPrefixedXml(unsignedNode, new String(
			    xmlData, strings[10]));       
		}
		// The JCA digest is looked up by the algorithm's toString, which must name an algorithm
		// known to the installed providers or NoSuchAlgorithmException is thrown.
		MessageDigest md = MessageDigest.getInstance(tsProperties.getDigestAlgorithm().toString());
		// md is handed to digestReferences before any update here, so whatever that call feeds
		// comes ahead of the canonical pieces.
		KeyInfoBuilder.digestReferences(xmlDoc, vp, md);
		String parts = XmlUtils.canonicalizeToString(xc, xmlDoc.getSignedInfo().getNode()); 
		String parts2 = XmlUtils.canonicalizeToString(xc, xmlDoc.getSignatureValue().getValueNode()); 
		String parts3 = "";
		// Without KeyInfo this part stays empty and adds no bytes to the digest.
		if(xmlDoc.getKeyInfo() != null) {
			parts3 = XmlUtils.canonicalizeToString(xc, xmlDoc.getKeyInfo().getNode());
		}
		String objects = "";
		// All Object elements are joined in array order and added once per matching name below.
		for (int i = 0; i < xmlDoc.getObjects().length; i++) {
			objects+=(XmlUtils.canonicalizeToString(xc, xmlDoc.getObjects()[i].getNode()));			
		}
		// elements without a DOM node fall back to the node appended above
		String zinfo = "";
		// Every timestamp is included in model order; one without its own node is replaced by d1,
		// which only the XAdES_C branch above sets.
		for (int i = 0; i < xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getTimestamps().size(); i++) {
			Node n = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getTimestamps().get(i).getNode();
			if(n!=null) {
				zinfo+=XmlUtils.canonicalizeToString(xc, n);        
			} else { 
				zinfo+=XmlUtils.canonicalizeToString(xc, d1);    
			}
		}				
		String info = "";
		for (int i = 0; i < xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getCertificateRefHolders().size(); i++) {
			Node n = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getCertificateRefHolders().get(i).getNode();
			if(n!=null) {
				info+=(XmlUtils.canonicalizeToString(xc, n));
			} else {
				info+=(XmlUtils.canonicalizeToString(xc, d1));
			}
		}
		Node domCertBase = null;
		Node domRevBase = null;
		// When the shape has no revocation values, they are built by fromCertificates from ctx's
		// valid certificates and appended; domCertBase keeps the appended node as a fallback for
		// canonicalization.
		if(xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getRevocationValues() == null) {
			RevocationValues revV = KeyInfoBuilder.fromCertificates(ctx.getValidCertificates());
			sign.getUnsignedProperties().getShape().setRevocationValues(revV);
			Node base = sign.getUnsignedProperties().getShape().getNode();
			byte[] v = revV.toBytes(sign.getPrefix(),"", base
					.getOwnerDocument().getXmlEncoding());
			domCertBase = XmlUtils.appendNamespacedXml(base, 
					new String(v, strings[13]));
		}
		// Likewise, a missing named element is built from ctx's revocation entries through a raw
		// List cast and appended, with domRevBase as its fallback.
		if(xmlDoc.getEntries().get(k).getContext().getUnsignedProperties()
				.getShape().getNamedElement() == null) {
			NamedElement revInfo = KeyInfoBuilder.fromRevocations((List) ctx.getRevocationEntries());
			sign.getUnsignedProperties().getShape().setNamedElement(revInfo);
			Node base = sign.getUnsignedProperties().getShape().getNode();
			byte[] v = revInfo.toBytes(sign.getPrefix(), "",
					base.getOwnerDocument().getXmlEncoding());
			domRevBase = XmlUtils.appendNamespacedXml(base, 
					new String(v, strings[13]));			
		}
		
		// Canonical text comes from the model's node when set, otherwise from the node just
		// appended.
		String revValues = "";
		if(xmlDoc.getEntries().get(k).getContext().getUnsignedProperties()
				.getShape().getRevocationValues() != null) {
			Node n = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties()
					.getShape().getRevocationValues().getNode();
			if(n != null) {
				revValues+=(XmlUtils.canonicalizeToString(xc, n));
			} else {
				revValues+=(XmlUtils.canonicalizeToString(xc, domCertBase));
			}
		}
		
		String namedValues = "";
		if(xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getNamedElement() != null) {
			Node n = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getNamedElement().getNode();
			if(n != null) {
				namedValues+=(XmlUtils.canonicalizeToString(xc, n));
			} else {
				namedValues+=(XmlUtils.canonicalizeToString(xc, domRevBase));
			}
		}
		
		String attrCertValues = "";
		if(xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeCertificateValues() != null) {
			attrCertValues+=(XmlUtils.canonicalizeToString(xc, xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeCertificateValues().getNode()));
		}
		
		String attrRevValues = "";
		if(xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeRevocationValues() != null) {
			attrRevValues+=(XmlUtils.canonicalizeToString(xc, xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getAttributeRevocationValues().getNode()));
		}

		// collects the canonical elements in the order given by the element names
		String archiveData = "";
		// Names that match a table entry add the piece built above. A repeated name adds its piece
		// again, and unmatched names add nothing. Two prefixes select among existing archive
		// timestamps and certificate value holders.
		for (String url : xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getElementNames()) {
			if(url.equalsIgnoreCase(strings[12])) {
				archiveData+=signature;
			} else if(url.equalsIgnoreCase(strings[17])) {
				archiveData+=canon;
			} else if(url.equalsIgnoreCase(strings[5])) {
				archiveData+=invalidRevoc;
			} else if(url.equalsIgnoreCase(strings[9])) {
				archiveData+=signatureProperties;
			} else if(url.equalsIgnoreCase(strings[18])) {
				archiveData+=digestParams;
			} else if(url.startsWith(strings[20])) {
				archiveData+=objects;
			} else if(url.equalsIgnoreCase(strings[4])) {
				archiveData+=zinfo;
			} else if(url.equalsIgnoreCase(strings[15])) {
				archiveData+=info;
			} else if(url.equalsIgnoreCase(strings[14])) {
				archiveData+=revValues;
			} else if(url.equalsIgnoreCase(strings[23])) {
				archiveData+=namedValues;
			} else if(url.equalsIgnoreCase(strings[21])) {
				archiveData+=attrCertValues;
			} else if(url.equalsIgnoreCase(strings[6])) {
				archiveData+=attrRevValues;
			} else if(url.startsWith(strings[22])) {
				// Picks the existing archive timestamp whose key, table entry 16 followed by its
				// canonicalization method index, equals the name; if several match the last wins,
				// and none leaves it empty. It needs each holder to have a canonicalization
				// method.
				String localCrl = "";
				for(int i = 0;  i<xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getArchiveTimestamps().size();i++)                                                      
				{
					ArchiveTimestampHolder at = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getArchiveTimestamps().get(i);
					boolean isTimestampReferecnce=url.equals(strings[16]+at.getCanonicalizationMethod().getIndex());
					if(isTimestampReferecnce) {
						localCrl = XmlUtils.canonicalizeToString(xc, at.getNode());
					}
				}
				archiveData+=(localCrl);
			} else if(url.startsWith(strings[1])) {
				// Picks the certificate values holder whose key, table entry 19 followed by its
				// identifier value, equals the name; the last match wins.
				String localAuthority = "";
				for (int i = 0;i<xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getCertificateValuesHolders().size();i++) {
					CertificateValuesHolder an = xmlDoc.getEntries().get(k).getContext().getUnsignedProperties().getShape().getCertificateValuesHolders().get(i);
					String identifier = an.getIdentifier().getValue();
					if(url.equals(strings[19]+identifier))               
						localAuthority = XmlUtils.canonicalizeToString(xc, an.getNode());
				}
				archiveData+=(localAuthority);
			}
		}
		
		// The update order is fixed: SignedInfo, SignatureValue, KeyInfo, the ordered archive
		// data, then the non-signature entries. Any reordering yields a different digest, and all
		// text is encoded with the charset from table entry 13.
		md.update(parts.getBytes(strings[13]));
		md.update(parts2.getBytes(strings[13])); 
		md.update(parts3.getBytes(strings[13]));
		md.update(archiveData.getBytes(strings[13]));
		// Entries without a SignatureContext are canonicalized into md; the signature entry is
		// skipped because its parts were fed above.
		for (int i = 0; i < xmlDoc.getEntries().size(); i++) {
			SignatureEntry entry = xmlDoc.getEntries().get(i);
			if (entry.getContext() != null)  continue;
			ReferenceDigester.updateDigestWithCanonical(md, xc, entry.getNode());
		}
		// This digest is sent as is and not hashed again, unlike the inputs of the other two
		// requests.
		byte[] digestBytes = md.digest();
		beginOperation(0);   
		// The wrapper returned is the archive request's result; a failing request throws before
		// the document changes.
		tsrw = new TimeStampingResultWrapper();                                                           
		org.mozilla.jss.pkcs7.ContentInfo timestampToken =  helper.requestTimeStampAndFillResult(digestBytes, tsProperties.getDigestAlgorithm(), tsrw, vp.getLocalStore(), requestBinding);
		endOperation(0);                                                                                                                                           
		EncodedValue ev = new EncodedValue();                                                   
		ev.setId(XmlUtils.generateId());                                        
		ev.setValue(pp.binToB64(BinaryUtils.encode(timestampToken)));     
		ArchiveTimestampHolder ats = new ArchiveTimestampHolder();               
		ats.setGenerated(true);   
		ats.setEncodedValue(ev);
		if (xc != CanonicalizationMethods.C14N_OMMIT_COMMENTS) { 
			CanonicalizationMethod method2 = new CanonicalizationMethod();
			method2.setAlgorithm(xc.toString());
			ats.setCanonicalizationMethod(method2);
		}
		// The archive timestamp is added to the model and the DOM after its digest is computed, so
		// it is not part of its own input.
		sign.getUnsignedProperties().getShape().getArchiveTimestamps().add(ats);
		Node shapeNode = sign.getUnsignedProperties().getShape().getNode();
		byte[] serr = ats.toBytes(sign.getPrefix(), "", shapeNode.getOwnerDocument().getXmlEncoding());
		XmlUtils.appendNamespacedXml(shapeNode,
				new String(serr, strings[13]));
		
		// Validation data for the timestamp's signer: tsrw's signing certificate is verified
		// through ctx, and ctx's valid certificates and revocation entries then go into a new
		// CertificateValuesHolder. That holder is appended after the archive timestamp, so the
		// timestamp does not cover it.
		CertificateValuesHolder certValues = new CertificateValuesHolder();
		vp.setVerifyWithInternalRevocationValues(false);
		ctx.verifyCertificate(tsrw.getSigningCertificate(),false, 1, null);
		certValues.setRevocationValues(KeyInfoBuilder.fromCertificates(ctx.getValidCertificates()));
		certValues.setNamedElement(KeyInfoBuilder.fromRevocations((List) ctx.getRevocationEntries()));
		sign.getUnsignedProperties().getShape().getCertificateValuesHolders().add(certValues);
		byte[] hh = certValues.toBytes(sign.getPrefix(), "", shapeNode.getOwnerDocument().getXmlEncoding());
		XmlUtils.appendNamespacedXml(shapeNode,
				new String(hh, strings[13]));
		return tsrw;
	}

	/**
	 * Table of 24 texts filled once by the static initializer; the methods above use its entries
	 * as message keys, element names, name prefixes and charset names.
	 */
	private static final String  strings[];

	static {
		// Both loops write into these 24 slots, and count carries on from the first loop into the
		// second.
		String[] decoded = new String[24];
		int count = 0;
		String tmp = "";
		int tmpLength = tmp.length();
		// Trace: found starts at -1, so ++found gives 0 and the first part is substring(0, 18);
		// found becomes 18, and if that is below the length, the character at 18 gives the next
		// length n, so the next part is substring(19, 19 + n).
		int tmpNumber = 18;
		int found = -1;
		// each part is prefixed by its length, the first length is fixed
		while (true) {
			// Parts of the first table are decoded with seed 23.
			decoded[count++] = decode(tmp.substring(++found, found + tmpNumber), 23);
			found += tmpNumber;
			if (found >= tmpLength) {
				break;
			}
			tmpNumber = tmp.charAt(found);
		}
		tmp = "";
		tmpLength = tmp.length();
		// The second table begins with a fixed part length of 16, and its parts are decoded with
		// seed 92.
		tmpNumber = 16;
		found = -1;
		while (true) {
			decoded[count++] = decode(tmp.substring(++found, found + tmpNumber), 92);
			found += tmpNumber;
			if (found >= tmpLength) {
				break;
			}
			tmpNumber = tmp.charAt(found);
		}
		strings = decoded;
	}

	/**
	 * Decodes one part of the string table.
	 */
	private static String decode(String elem, int seed) {
		// Each char is XORed with seed ^ key, where key cycles through seven constants by position
		// modulo 7. For example, position 8 gives 8 % 7 = 1, so key 63, and with seed 23 the mask
		// is 23 ^ 63 = 40. The do-while reaches cc[0] before checking the length, so elem must not
		// be empty.
		char cc[] = elem.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 110;
				break;
			case 4:
				key = 123;
				break;
			case 5:
				key = 82;
				break;
			default:
				key = 33;
				break;
			}
			cc[i] = (char) (cc[i] ^ (seed ^ key));
			i++;
		} while (i < cc.length);
		// The result is interned, so equal texts share one String instance.
		return new String(cc).intern();
	}

}
