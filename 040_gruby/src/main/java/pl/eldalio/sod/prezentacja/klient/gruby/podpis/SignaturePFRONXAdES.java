package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jcp.xml.dsig.internal.dom.XMLDSigRI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * setObjectID must be called before sign. The id is both the Object's Id attribute and the target
 * of the reference URI, so they must match.
 */
class SignaturePFRONXAdES implements ISignature {
	
	/** identyfikator elementu Object */
	private String objectID;

	/**
	 * ogolne podpisywanie xades (xml)
	 * 
	 * @param keyStoreHelper - KeyStoreHelper
	 * @param content - String
	 * @return String podpis postaci xml
	 */
	public String sign(KeyStoreHelper keyStoreHelper, String content)
		throws Exception {

		// tworzymy sobie fabrykę factory
		XMLSignatureFactory xmlSignatureFactory =
			XMLSignatureFactory.getInstance("DOM", new XMLDSigRI());

		// referencja do elemenu podpisu (uriId)
		Reference ref =
			xmlSignatureFactory.newReference(
				"#xpointer(id('" + objectID + "'))",
				xmlSignatureFactory.newDigestMethod(
					DigestMethod.SHA1,
					null));

		// dokument, w ktorym bedzie realizowane podpisywanie

		// fabryka factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// obiekt DOM
		Document doc = dbf.newDocumentBuilder().newDocument();

		// element object z podpisywana trescia
		Node oldroot = doc.createTextNode(content); // XML
		// The Object element is created as the root, then moved under a new Signatures root,
		// because a document has only one root element.
		Element objectElement = (Element) doc.appendChild(doc.createElement("Object"));
		objectElement.appendChild(oldroot);

		// usun ten obiekt i wstaw go do Signatures
		objectElement = (Element) doc.removeChild(objectElement);
		Node envelopeRoot = doc.appendChild(doc.createElement("Signatures"));
		objectElement = (Element) envelopeRoot.appendChild(objectElement);

		// parametry
		objectElement.setAttributeNS(null, "Id", objectID);
		objectElement.setAttributeNS(null, "MimeType", "text/plain");
		// Declares to a verifier that the text content is Base64.
		objectElement.setAttributeNS(null, "Encoding", "http://www.w3.org/2000/09/xmldsig#base64");

		// The Signature element is appended as the last child of Signatures, after Object.
		DOMSignContext signContext =
			new DOMSignContext(keyStoreHelper.getPrivateKey(), envelopeRoot);

		// Registers Id as an ID attribute so that the id('...') XPointer in the reference can be
		// resolved while signing.
		signContext.setIdAttributeNS(objectElement, null, "Id");

		// Create the SignedInfo.
		SignedInfo signedInfo =
			xmlSignatureFactory.newSignedInfo(
				xmlSignatureFactory.newCanonicalizationMethod(
					CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS,
					(C14NMethodParameterSpec) null),
				xmlSignatureFactory.newSignatureMethod(
					SignatureMethod.RSA_SHA1,
					null),
				Collections.nCopies(1, ref));

		// fabryka KeyInfo
		KeyInfoFactory keyInfoFactory = xmlSignatureFactory.getKeyInfoFactory();

		// tworze X509Data
		List x509Content = new ArrayList();

		// KeyInfo carries only the signer certificate, not its chain.
		x509Content.add(keyStoreHelper.getSignerCertificate());
		X509Data x509Data = keyInfoFactory.newX509Data(x509Content);

		// tworze KeyInfo
		List<X509Data> kekList = new ArrayList<X509Data>();
		kekList.add(x509Data);
		KeyInfo keyInfo = keyInfoFactory.newKeyInfo(kekList);

		// Create a new XML Signature
		XMLSignature signature =
			xmlSignatureFactory.newXMLSignature(signedInfo, keyInfo);

		// prefiks "ds" dla przestrzeni nazw podpisu
		signContext.putNamespacePrefix(
			"http://www.w3.org/2000/09/xmldsig#",
			"ds");

		// Marshal, generate (and sign) the enveloped signature
		signature.sign(signContext);

		OutputStream os = new ByteArrayOutputStream();

		// Prepare output using TransformerFactory.
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer trans = tf.newTransformer();

		// Zapis DOM do strumienia.
		DOMSource domSource = new DOMSource(doc);
		StreamResult streamResult = new StreamResult(os);
		trans.transform(domSource, streamResult);
		// Returns Base64 of the serialized XML with line separators replaced by spaces, the same
		// transport form as SignaturePFRON.
		return (
			Base64
				.encodeBytes(os.toString().getBytes( "UTF-8"))
				.replaceAll(
					System.getProperty("line.separator", "\n"),
					" "));

	}

	/**
	 * Setter dla identyfikatora elementu Object
	 * 
	 * @param objectID
	 *            the objectID to set
	 */
	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

}
