/*
 * Signs an XML document by embedding a signature inside its root element. The public entry points
 * store the signing parameters in the inherited signingProperties field and then call
 * signDocument. signDocument parses the input and picks the node to digest with an XPath
 * expression. It then canonicalizes and hashes that node into a reference. For XAdES types it also
 * builds qualifying properties, whose digest becomes a second reference. SignedInfo and the signed
 * properties are each digested by briefly appending the signature to the parsed document,
 * canonicalizing the wanted element and removing the signature again, before the final signature
 * is appended, serialized and written out.
 */
package pl.com.galmelix.xml.sign;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.config.runtime.RuntimeSettings;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogConfigurator;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.dsig.CanonicalizationTransform;
import pl.com.galmelix.xml.dsig.InclusiveCanonicalizationTransform;
import pl.com.galmelix.xml.dsig.NodeTransform;
import pl.com.galmelix.xml.dsig.Reference;
import pl.com.galmelix.xml.dsig.SignatureObject;
import pl.com.galmelix.xml.dsig.Transform;
import pl.com.galmelix.xml.dsig.Transforms;
import pl.com.galmelix.xml.dsig.XPathTransform;
import pl.com.galmelix.xml.dsig.XmlSignature;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XmlSigner2 extends AbstractXadesSigner {
	
	/**
	 * Sets signingProperties before signing because createDocumentReference reads additional
	 * transforms from that field, not from its parameters.
	 */
	public void sign(Resource string, ResourceTransport wynik, SigningProperties parametry) throws PasswordException, Exception{
		signingProperties = parametry;
		signDocument(string, wynik, parametry);
	}



	/**
	 * Wraps the URIs as input Resource and output ResourceTransport and delegates to the overload
	 * above, which sets the field again.
	 */
	public void sign(URI string, URI wynik, SigningProperties parametry) throws PasswordException, Exception{
		signingProperties = parametry;
		sign(new Resource(string), new ResourceTransport(wynik), parametry);
	}
	
	

	/**
	 * Fourteen entries, filled once by the static initializer; the signing code refers to them
	 * only by index.
	 */
	private static final String[] strings;
	/**
	 * Reads a packed text as consecutive blocks, where the char just after each block gives the
	 * next block's length. Each block is decoded with the current salt. When the first text runs
	 * out, the loop switches to a second text with its own first length and salt, and returns
	 * after that one.
	 */
	private static String[] decodeStrings() {
		  String[] str_result = new String[14];
		  int i_str = 0; 
		  String str = "";
		  int str_len = str.length();
		  char blk_len = '\n'; 
		  int i_str_part = -1;
		  int salt = 117;
		  boolean secondBlock = false;
		  while (true) {
			    String str_part = str.substring(++i_str_part, i_str_part + blk_len);
			    str_result[i_str ++] = decodeString(str_part, salt);
			    // The pre-increment in substring skips the length char read here, so the next
			    // block starts right after it.
			    if ((i_str_part += blk_len) < str_len) {
				    blk_len = str.charAt(i_str_part);
				    continue;
			    }
			    if (secondBlock) {
				    return str_result;
			    }
			    // the second packed block uses a different salt
			    secondBlock = true;
			    str = "";
			    str_len = str.length();
			    blk_len = '#';
			    i_str_part = -1;
			    salt = 70;
		  }
	}

	/**
	 * XORs each char with salt ^ key, where key cycles through seven values by position. For
	 * example, with salt 117 the char at index 8 uses case 1, key 0x13, so the mask is 0x75 ^ 0x13
	 * = 0x66. The result is interned.
	 */
	private static String decodeString(String str_part, int salt) {
		  char[] str_part_c = str_part.toCharArray();
		  int it_char = 0;
		  do {
			    int key;
			    switch (it_char % 7) {
			      case 0: 
			    	  key = 0x64;
			    	  break;
			      case 1: 
			    	  key = 0x13;
			    	  break;
			      case 2: 
			    	  key = 0x1A;
			    	  break;
			      case 3: 
			    	  key = 0x23;
			    	  break;
			      case 4: 
			    	  key = 0x23;
			    	  break;
			      case 5:  
			    	  key = 0x13;
			    	  break;
			      default: 
			    	  key = 0x58;
			    }
			    str_part_c[it_char] = (char)(str_part_c[it_char] ^ (salt ^ key));
		  } while (++it_char < str_part_c.length);
		  return new String(str_part_c).intern();
	}
	 static { strings = decodeStrings(); }
	






	/**
	 * Builds the whole-document reference (empty same-document URI) holding the given digest. Its
	 * transforms are the XPath transform, then the caller's additional transforms in order, then
	 * the canonicalization transform. The last is skipped if an inclusive one was supplied or the
	 * algorithm is C14N_OMMIT_COMMENTS.
	 */
	private Reference createDocumentReference(String string, SupportedDigestAlgorithm algorithm) throws URISyntaxException{
		CanonicalizationTransform digestMethod = new CanonicalizationTransform();
		digestMethod.setAlgorithm(canonicalizationAlgorithm.toString() );
		Reference reference = createReference(new URI(null, null, "", null), string);
		XPathTransform transform = null;
		try {
			transform = new XPathTransform(strings[3]);
			// Uses the same condition as signDocument uses to choose its XPath expression.
			if (omitSignatureId || RuntimeSettings.isAlternativeMode())
				transform.addExpression(strings[1]);
			else
				transform.addExpression(strings[11]);
		} catch (Exception e) {
			
		}
		Transforms xmlDsigTransforms = new Transforms();
		xmlDsigTransforms.add(transform);
		boolean additionalInclusiveC14N = false;
		Transforms additionalTransforms = signingProperties.getAdditionalXMLDSigTransforms();
		if (additionalTransforms != null) {
			for (Transform st : additionalTransforms.getTransforms()) {
				if (st instanceof InclusiveCanonicalizationTransform) {
					additionalInclusiveC14N = true;
				}
				xmlDsigTransforms.add(st);
			}
		}
		if (!additionalInclusiveC14N && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			xmlDsigTransforms.add(digestMethod);
		}
		reference.setTransforms(xmlDsigTransforms);
		return reference;
	}
	
	/**
	 * Serializes the signature to text, reparses it and appends the imported node as the root's
	 * last child. The appended node is returned so callers can remove it after canonicalizing part
	 * of it.
	 */
	private Node appendSignature(XmlSignature xadesSignature, Document xml) throws SAXException, ParserConfigurationException, CanonicalizationException {
		Node n = xml.importNode(XmlUtils.parseXml(xadesSignature.toXml("", strings[6])).getFirstChild(), true);
		Node signatureIdNode = XmlUtils.getRootElement(xml).appendChild(n);
		return signatureIdNode;
	}
	
	private void signDocument(Resource istring, ResourceTransport ostring, SigningProperties parametry) throws PasswordException, Exception {
		boolean signatureIdFound;
		String SIG_ID = XmlUtils.generateId();
		InputStream istream = null;
		Node n = null;
		Document orgXml = null;
		String xpointerId = null;
		try {
			istream = DataReader.openStream(istring);
			orgXml = XmlUtils.parseDocument(istream);
			// Keeps the first child's attribute value so the reference URI can later point at it.
			if (omitSignatureId) {
				n = orgXml.getFirstChild();
				signatureIdFound = n.hasAttributes();
				if (signatureIdFound) {
					Node idAttr = orgXml.getFirstChild().getAttributes().getNamedItem(strings[5]);
					if (idAttr != null) {
						xpointerId = idAttr.getNodeValue();
					}
				}
			}
		} finally {
			try {
				istream.close();
			} catch (Exception e) {
				
			}
		}
		
		// The node to digest is selected from the propagated document, while signatures are
		// appended to orgXml.
		Document propagatedXml = XmlUtils.propagateNamespaces(orgXml);
		
		// wyznaczenie elementu do podpisania
		XPathTransform divElement = new XPathTransform(strings[12]);
		if (omitSignatureId || RuntimeSettings.isAlternativeMode())
			divElement.addExpression(strings[10]);
		else
			divElement.addExpression(strings[8]);
		
		
		n = divElement.apply(XmlUtils.getRootElement(propagatedXml), null);
		byte[] signedInfoC14n = null;
		boolean onlyInclusiveC14N = false;
		Transforms additionalTransforms = parametry.getAdditionalXMLDSigTransforms();
		// Applies the extra transforms in order. Inclusive canonicalization captures the digest
		// bytes of n as it stands at that point, and later XPath or node transforms still replace
		// n but not those bytes.
		if (additionalTransforms != null) {
			for (Transform st : additionalTransforms.getTransforms()) {
				if (st instanceof InclusiveCanonicalizationTransform) {
					signedInfoC14n = ((InclusiveCanonicalizationTransform)st).canonicalize(n);
					onlyInclusiveC14N = true;
				} else if (st instanceof XPathTransform) {
					try {
						n = ((XPathTransform)st).apply(n, null);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
				} else if (st instanceof NodeTransform) {
					n = ((NodeTransform)st).transform(n);
				}
			}
		}
		
		byte[] signedInfo = null;
		
		if (onlyInclusiveC14N) {
			signedInfo  = signedInfoC14n;
		} else {
			// Canonicalizes the whole owner document of n, not n alone.
			signedInfo = XmlUtils.canonicalize(canonicalizationAlgorithm, n.getOwnerDocument());
		}
		
		
		// This digest, Base64-encoded, becomes the reference's digest value.
		byte[] subHash = parametry.getPublicProvider().hashMessage(signedInfo, parametry.getDigestAlgorithm());
		Reference reference = createDocumentReference(parametry.getPublicProvider().binToB64(subHash), parametry.getDigestAlgorithm());
		

		// A three-argument URI with this fragment yields "#" followed by the id, replacing the
		// empty URI.
		if (xpointerId != null)
			reference.setUri(new URI(null, null, xpointerId));
		
		XmlSignature enveloping = new XmlSignature();
		
		Reference extRef = null;
		// For non-XMLDSIG types, the signed properties are digested as they appear in the
		// document. The temporary signature holds only the qualifying-properties object, so its
		// element is found by id, canonicalized, hashed and then detached. Its digest goes into a
		// second, typed reference.
		if (!parametry.getSignatureType().isXMLDSIG()) {
			
			QualifyingProperties obj = createQualifyingProperties(reference.getId(), reference, SIG_ID);
			
			SignatureObject xadesObj = new SignatureObject();
			xadesObj.setContent(obj);
			enveloping.getObjects().add(xadesObj);
			
			Node tmpSigNode = appendSignature(enveloping, orgXml);
			
			byte[] dataObjectInfoC14N = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(obj.getSignedProperties().getId(), orgXml));
			String digestValueOfDataObjectInfo = 
					parametry.getPublicProvider().binToB64(parametry.getPublicProvider().hashMessage(dataObjectInfoC14N, parametry.getDigestAlgorithm()));
			URI dataObjectUri = new URI("" + obj.getSignedProperties().getId());
			
			XmlUtils.getRootElement(orgXml).removeChild(tmpSigNode);
			
			extRef = createReference(dataObjectUri, digestValueOfDataObjectInfo);
			
			extRef.setType(strings[2]);
		}
		
		
		// extRef stays null for plain XMLDSIG, so SignedInfo then carries only the document
		// reference.
		XmlSignature signedInfoPreNode = buildSignedInfo(reference, extRef, SIG_ID);
		
		LogDispatcher.log(MessageManager.getMessage(strings[13]));
		
		// Same append-canonicalize-remove step, now for SignedInfo, which is found by name when
		// omitSignatureId is set and by id otherwise.
		Node tmpSigNode = appendSignature(signedInfoPreNode, orgXml);
		
		byte[] sinedInfoC14N = null;
		if (omitSignatureId)
			sinedInfoC14N = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeInDocument(strings[0], orgXml));
		else 
			sinedInfoC14N = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(signedInfoPreNode.getSignedInfo().getId(), orgXml));
			
		
		XmlUtils.getRootElement(orgXml).removeChild(tmpSigNode);
		
		// The SignedInfo digest, not its canonical bytes, is what addSignatureValue receives.
		byte[] toSign = parametry.getPublicProvider().hashMessage(sinedInfoC14N, parametry.getDigestAlgorithm());
		
		LogDispatcher.log(MessageManager.getMessage(strings[7]));
		
		XmlSignature signedInfoPreNodeSigned = addSignatureValue(signedInfoPreNode, toSign, parametry.getDigestAlgorithm());
		
		// Moves the qualifying-properties objects onto the signed signature so they appear in the
		// output.
		signedInfoPreNodeSigned.setObjects(enveloping.getObjects());
		
		// This append stays in the document, and the node is read back so xadesProperties can
		// process it before serialization.
		XmlSignature signatureNode = XmlSignature.fromNode(appendSignature(signedInfoPreNodeSigned, orgXml));
		
		xadesProperties.process(signatureNode, parametry);
		
		byte[] output = DomSerializer.serialize((Node) orgXml);
		
		LogDispatcher.log(MessageManager.getMessage(strings[4]));
		// Step 2 brackets the write of the serialized bytes to the output transport.
		startStep(2);
		LogDispatcher.log(MessageManager.getMessage(strings[9]));
		LogConfigurator.log(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
		DataWriter.writeData(ostring, output); 
		LogConfigurator.log(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
		finishStep(2);
	}

}
