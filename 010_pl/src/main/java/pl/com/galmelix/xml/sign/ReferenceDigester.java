/*
 * Computes the digests of an XML signature's references during verification, either returning the
 * digest bytes or feeding the bytes into a caller's MessageDigest. The entry points
 * digestReference and updateDigestReference choose a route from the reference URI and from whether
 * the caller passed document bytes: references found in the signature's own document go through
 * resolveReferenceDigest, which hands the located node to digestTransformedNode or
 * updateDigestTransformed, while external data is opened by openReferenceStream and passed to
 * hashReferenceStream. Transforms come from item.getHeader() and are applied in array order; XPath
 * filters and enveloped-signature transforms replace the working node, while a c14n or
 * digest-method transform ends the chain. All methods are static, and the only shared state is the
 * STRINGS table filled once by the static initializer.
 */
package pl.com.galmelix.xml.sign;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestWriter;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod2;
import pl.com.galmelix.xml.document.EnvelopedSignatureTransform;
import pl.com.galmelix.xml.document.Item;
import pl.com.galmelix.xml.document.SignatureMethod2;
import pl.com.galmelix.xml.document.XPathFilter;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlC14nTransform;

public class ReferenceDigester {
	/**
	 * Filled once by the static initializer; later code reads it only by fixed index, from 0 up to
	 * 16.
	 */
	private static final String[] STRINGS;

	// Decodes the string table: every part is preceded by its length and
	// XOR-ed with a rotating key; the second block uses another base key.
	static {
		// Character i of a part is XOR-ed with key ^ masks[i % 7], so the mask cycles every seven
		// characters; for example, index 9 uses masks[2] combined with the block key.
		final int[] masks = { 70, 95, 110, 71, 111, 120, 88 };
		// Sized for every part of both blocks; count advances once per part, so the two blocks
		// together must yield exactly 17 parts.
		String[] strings = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 40;
		int key = 57;
		boolean lastBlock = false;
		// Starts at -1 because the loop increments pos first; later that same increment skips the
		// length character read at the end of the previous part.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
			}
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				// After a part, the next character holds the length of the following part.
				partLength = data.charAt(pos);
				continue;
			}
			// The loop runs over two blocks only: after the second block is exhausted, lastBlock
			// is already set and the loop ends.
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			dataLength = data.length();
			partLength = 14;
			key = 103;
			pos = -1;
		}
		STRINGS = strings;
	}

	/**
	 * Returns the digest of the node after the reference's transforms, using the algorithm named
	 * by item.getBody().getKeyName(). A transform that returns early supplies the digest;
	 * otherwise the node, or its owner document when the URI is empty, is canonicalized without
	 * comments and hashed. isTopLevel only changes how XPath filters prune.
	 */
	public static byte[] digestTransformedNode(final Item item, Node node,
			final boolean isTopLevel) throws ParserConfigurationException,
			NoSuchAlgorithmException, CanonicalizationException, EngineException {
		byte[] digest = null;
		final PublicProvider pp = new PublicProvider();
		SupportedDigestAlgorithm algName = SupportedDigestAlgorithm.fromName(item
				.getBody().getKeyName());

		URI uri = item.getUri();
		// True only when a header exists and lists at least one transform; with no transforms,
		// control goes straight to the default canonicalization at the end.
		Boolean processSpecial = false;
		if ((item.getHeader() != null)
				&& (item.getHeader().getItems().size() > 0))
			processSpecial = true;
		Node work = null;
		Node ownerDocument = null;
		if (processSpecial) {
			SignatureMethod2[] sig = item.getHeader().getItemArray();
			DigestMethod2 dixgest = null;
			XmlC14nTransform c14n = null;
			Node ch = null;
			EnvelopedSignatureTransform env = null;
			for (int i = 0; i < sig.length; i++) {
				// For this transform, the digest is taken over the Base64-decoded text of the
				// first child whose local name is null; if no such child exists, the loop moves on
				// to the next transform.
				if (sig[i].getKeyName().equals(STRINGS[0])) {
					NodeList children = node.getChildNodes();

					for (int j = 0; j < children.getLength(); j++) {
						ch = children.item(j);
						if (ch.getLocalName() == null) {
							String textValue = ch.getNodeValue();
							final MessageDigest md2 = MessageDigest
									.getInstance(algName.toString());
							final DigestWriter dw2 = new DigestWriter(md2);
							CanonicalizerBase serialize = XmlUtils
									.createCanonicalizer(CanonicalizationMethods.C14N_WITH_COMMENTS);
							serialize.setWriter(dw2);
							serialize.engineCanonicalizeSubTree(node);
							dw2.flush();
							dw2.close();
							dw2.finish();
							digest = pp.hashMessage(
									pp.b64ToBin(textValue), algName);
							KeyInfoFactory.log(STRINGS[1]
									+ uri.toASCIIString()
									+ ByteArrayUtil.toHexString(digest));
							return digest;
						}
					}

				} else if (sig[i] instanceof XPathFilter) {
					XPathFilter element = (XPathFilter) sig[i];

					// A failed XPath expression is printed and the node is left unpruned, so later
					// transforms still run on the full node.
					try {
						if (isTopLevel)
							node = element.prune(node);
						else
							node = element.pruneWith(node, item);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}

				} else if (sig[i] instanceof EnvelopedSignatureTransform) {

					env = (EnvelopedSignatureTransform) sig[i];
					PublicProvider p;
					p = new PublicProvider();
					Node ownerDoc;
					// An empty URI means the whole document, so the enveloped transform is applied
					// to the owner document when there is one.
					if (uri.toString().equals("")
							&& node.getOwnerDocument() != null)
						ownerDoc = node.getOwnerDocument();
					else
						ownerDoc = node;
					byte[] newData = env.transformToBytes(ownerDoc);

					// The transformed bytes are reparsed so that later transforms can work on a
					// node; if they cannot be parsed, those bytes are hashed directly and
					// returned, ending the chain.
					try {
						Document newDoc = (new XMLDecoder()).parse(newData);
						node = XmlUtils.getDocumentElement(newDoc);
					} catch (Exception e) {
						digest = p.hashMessage(
								env.transformToBytes(ownerDoc), algName);
						return digest;
					}
				} else if (sig[i] instanceof XmlC14nTransform) {
					// A c14n transform is terminal: its canonical output is hashed and returned,
					// and any transforms after it are ignored.
					c14n = (XmlC14nTransform) sig[i];
					byte[] tmp = c14n.canonicalize(node);
					digest = pp.hashMessage(tmp, algName);
					KeyInfoFactory.log(STRINGS[9] + uri.toASCIIString()
							+ ByteArrayUtil.toHexString(digest));
					return digest;

				} else if (sig[i] instanceof DigestMethod2) {

					dixgest = (DigestMethod2) sig[i];
					try {
						// The target is the owner document for an empty URI; otherwise it is the
						// node whose attribute matches the URI minus its first character, so
						// "#obj1" looks up "obj1".
						if (uri.toString().equals("")) {
							ownerDocument = node.getOwnerDocument();
						} else {
							String uriId = uri.toString().substring(1);
							ownerDocument = XmlUtils.findNodeByAttribute(uriId,
									node.getOwnerDocument());
						}

						// only the last transform produces the digest
						if (i < sig.length - 1) {
							final byte[] canonicalized = dixgest
									.canonicalize(ownerDocument);
							work = XmlUtils.parseDocumentQuietly(canonicalized)
									.getFirstChild();
							continue;
						}
						// Reached only for the last transform in the array; the target found above
						// is digested by the digest-method transform itself.
						work = ownerDocument;

						byte[] tmp = dixgest.digest(work, algName);
						KeyInfoFactory.log(STRINGS[9]
								+ uri.toASCIIString() + ByteArrayUtil.toHexString(tmp));
						return tmp;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Default path, taken when there are no transforms or none of them returned.
		if ((uri.toString().equals("")) && (node.getOwnerDocument() != null))
			ownerDocument = node.getOwnerDocument();
		else
			ownerDocument = node;

		byte[] tmp = XmlUtils.digestCanonical(
				CanonicalizationMethods.C14N_OMMIT_COMMENTS,
				ownerDocument, algName);
		KeyInfoFactory.log(STRINGS[9] + uri.toASCIIString()
				+ ByteArrayUtil.toHexString(tmp));
		return tmp;
	}

	/**
	 * Mirrors digestTransformedNode but returns the transformed bytes rather than their digest;
	 * hashReferenceStream uses it when the caller supplies a MessageDigest. XPath filters always
	 * use pruneWith, and the method returns at the first terminal transform, whatever its position
	 * in the chain.
	 */
	public static byte[] digestNode(final Item item, Node node)
			throws ParserConfigurationException, CanonicalizationException,
			UnsupportedEncodingException, EngineException {
		final PublicProvider pp = new PublicProvider();
		URI uri = item.getUri();
		Boolean processSpecial = false;
		if ((item.getHeader() != null)
				&& (item.getHeader().getItems().size() > 0))
			processSpecial = true;
		Node ownerDocument = null;
		if (processSpecial) {
			SignatureMethod2[] sig = item.getHeader().getItemArray();
			DigestMethod2 dixgest = null;
			XmlC14nTransform c14n = null;
			EnvelopedSignatureTransform env = null;
			for (int i = 0; i < sig.length; i++) {
				if (sig[i].getKeyName().equals(STRINGS[0])) {
					NodeList children = node.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node ch = children.item(j);
						if (ch.getLocalName() == null) {
							String textValue = ch.getNodeValue();
							// Returns the decoded Base64 bytes themselves; the caller feeds them
							// into its own digest.
							return pp.b64ToBin(textValue);
						}
					}

				} else if (sig[i] instanceof XPathFilter) {
					XPathFilter element = (XPathFilter) sig[i];
					try {
						node = element.pruneWith(node, item);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
				} else if (sig[i] instanceof EnvelopedSignatureTransform) {

					env = (EnvelopedSignatureTransform) sig[i];
					Node ownerDoc;
					if (uri.toString().equals("")
							&& node.getOwnerDocument() != null)
						ownerDoc = node.getOwnerDocument();
					else
						ownerDoc = node;
					byte[] newData = env.transformToBytes(ownerDoc);

					try {
						Document newDoc = (new XMLDecoder()).parse(newData);
						// Unlike digestTransformedNode, the first child of the parsed document
						// becomes the working node, not the document element.
						node = newDoc.getFirstChild();
					} catch (Exception e) {
						// If parsing fails, the raw transformed bytes are returned as the data to
						// hash.
						return newData;
					}
				} else if (sig[i] instanceof XmlC14nTransform) {
					c14n = (XmlC14nTransform) sig[i];
					return c14n.canonicalize(node);

				} else if (sig[i] instanceof DigestMethod2) {

					dixgest = (DigestMethod2) sig[i];
					try {
						if (uri.toString().equals("")) {
							ownerDocument = node.getOwnerDocument();
						} else {
							String uriId = uri.toString().substring(1);
							ownerDocument = XmlUtils.findNodeByAttribute(uriId,
									node.getOwnerDocument());
						}

						// Returns the canonical bytes of the target even when other transforms
						// follow this one.
						return dixgest.canonicalize(ownerDocument);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Default path: the node, or its owner document when the URI is empty, is canonicalized
		// without comments.
		if ((uri.toString().equals("")) && (node.getOwnerDocument() != null))
			ownerDocument = node.getOwnerDocument();
		else
			ownerDocument = node;

		return XmlUtils.canonicalize(
				CanonicalizationMethods.C14N_OMMIT_COMMENTS,
				ownerDocument);
	}

	/**
	 * Returns the digest of one reference, logging it in hex. Depending on the URI and on
	 * documentData, it resolves the reference inside the signature's document, opens it as an
	 * external stream, or hashes the supplied bytes. It returns null when no route yields data or
	 * when the supplied-bytes path fails.
	 */
	public static byte[] digestReference(XadesSignature sig, Item item,
			byte[] documentData, VerifyingResultWrapper verifyingResultWrapper,
			VerifyingProperties verifyingProperties, boolean isTopLevelSignature)
			throws CanonicalizationException, ParserConfigurationException,
			SAXException, NoSuchFieldException, URISyntaxException,
			IOException, TransformerFactoryConfigurationError,
			TransformerException, NoSuchAlgorithmException, EngineException {

		PublicProvider pp = new PublicProvider();
		byte[] digest = null;
		String digestName = item.getBody().getKeyName();
		SupportedDigestAlgorithm algName = SupportedDigestAlgorithm.fromName(digestName);
		CanonicalizationMethod canonicalization = sig.getSignedInfo()
				.getCanonicalizationMethod();
		URI ref = item.getUri();
		if (ref.toString().startsWith("") || ref.toString().equals("")) {
			// This path passes no MessageDigest to resolveReferenceDigest, so the digest bytes
			// come back directly from digestTransformedNode.
			digest = resolveReferenceDigest(sig, item, null, isTopLevelSignature);

			KeyInfoFactory.log(STRINGS[10] + ref.toASCIIString() + " "
					+ ByteArrayUtil.toHexString(digest) + STRINGS[2] + digestName);
			return digest;
		}

		// compares references, not contents
		if ((ref.toString() != "") && (documentData == null)) {
			// The stream is closed in finally even when hashing throws; on success, the URI is
			// recorded as the signed data on the result wrapper when one is given.
			InputStream stream = null;
			try {
				stream = openReferenceStream(ref, verifyingProperties);
				digest = hashReferenceStream(stream, item, ref, null);
				KeyInfoFactory.log(STRINGS[16]
						+ ref.toASCIIString() + " "
						+ ByteArrayUtil.toHexString(digest));
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
			if (verifyingResultWrapper != null) {
				verifyingResultWrapper.setSignedData(ref);
			}
			return digest;
		}

		// Without document bytes there is nothing left to hash, so null is returned.
		if (documentData == null)
			return null;

		InputStream stream2 = null;
		try {
			if (ref.toString().equals("")) {
				// With an empty URI, the supplied bytes are parsed, canonicalized with the
				// SignedInfo canonicalization method, and encoded with the STRINGS[14] charset
				// before hashing.
				Document document = new XMLDecoder().parse(documentData);
				String canonical = XmlUtils.canonicalizeToString(
						CanonicalizationMethods.fromAlgorithm(canonicalization.getKeyName()),
						document);
				PublicProvider p = new PublicProvider();
				digest = p.hashMessage(canonical.getBytes(STRINGS[14]), algName);
				KeyInfoFactory.log(STRINGS[16] + ref.toASCIIString() + " "
						+ ByteArrayUtil.toHexString(digest));
				return digest;
			}
			// compares references, not contents
			if (ref.toString() == "") {
				digest = pp.hashMessage(documentData, algName);
				KeyInfoFactory.log(STRINGS[16] + ref.toASCIIString() + " "
						+ ByteArrayUtil.toHexString(digest));
				return digest;
			}

			// Otherwise the supplied bytes follow the same hashReferenceStream path as external
			// data.
			stream2 = new ByteArrayInputStream(documentData);

			digest = hashReferenceStream(stream2, item, ref, null);
			KeyInfoFactory.log(STRINGS[16] + ref.toASCIIString() + " "
					+ ByteArrayUtil.toHexString(digest));
			return digest;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream2 != null)
				stream2.close();
		}
		return null;
	}

	/**
	 * Streams the canonical form of the node into md through a DigestWriter, so the canonical text
	 * is not built as one array. If createCanonicalizer returns null, md is left untouched.
	 */
	public static void updateDigestWithCanonical(MessageDigest md,
			CanonicalizationMethods canonicalization, Node node) throws CanonicalizationException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		DigestWriter stream = new DigestWriter(md);
		CanonicalizerBase canonicalizer = XmlUtils
				.createCanonicalizer(canonicalization);
		if (canonicalizer != null) {
			canonicalizer.setWriter(stream);
			canonicalizer.engineCanonicalizeSubTree(node);
		}
	}

	/**
	 * Counterpart of digestTransformedNode that feeds the transformed bytes into md and returns
	 * nothing. Here the enveloped transform replaces the node in place through env.transform,
	 * without reparsing, and a digest-method transform canonicalizes its target and stops the
	 * chain.
	 */
	public static void updateDigestTransformed(MessageDigest md, Item item,
			Node node) throws ParserConfigurationException, CanonicalizationException,
			UnsupportedEncodingException, NoSuchAlgorithmException, EngineException {
		final PublicProvider pp = new PublicProvider();
		URI uri = item.getUri();
		Boolean processSpecial = false;
		if ((item.getHeader() != null)
				&& (item.getHeader().getItems().size() > 0))
			processSpecial = true;

		if (processSpecial) {
			SignatureMethod2[] sig = item.getHeader().getItemArray();
			for (int i = 0; i < sig.length; i++) {
				if (sig[i].getKeyName().equals(STRINGS[4])) {
					NodeList children = node.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node ch = children.item(j);
						if (ch.getLocalName() == null) {
							String textValue = ch.getNodeValue();
							byte[] der = pp.b64ToBin(textValue);
							// The decoded bytes are the whole contribution to md; no further
							// transforms run.
							md.update(der);
							return;
						}
					}
				} else if (sig[i] instanceof XPathFilter) {
					XPathFilter element = (XPathFilter) sig[i];
					try {
						node = element.pruneWith(node, item);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
				} else if (sig[i] instanceof DigestMethod2) {
					DigestMethod2 dixgest = (DigestMethod2) sig[i];
					try {
						Node ownerDocument;
						if (uri.toString().equals("")) {
							ownerDocument = node.getOwnerDocument();
						} else {
							String uriId = uri.toString().substring(1);
							ownerDocument = XmlUtils.findNodeByAttribute(
									uriId, node.getOwnerDocument());
						}
						// The canonical bytes are logged in hex before they are added to md.
						byte[] tmp = dixgest.canonicalize(ownerDocument);
						KeyInfoFactory.log(STRINGS[13] + uri.toASCIIString()
								+ ByteArrayUtil.toHexString(tmp));

						md.update(tmp);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (sig[i] instanceof EnvelopedSignatureTransform) {
					EnvelopedSignatureTransform env = (EnvelopedSignatureTransform) sig[i];
					node = env.transform(node);
				} else if (sig[i] instanceof XmlC14nTransform) {
					XmlC14nTransform c14n = (XmlC14nTransform) sig[i];
					md.update(c14n.canonicalize(node));
					return;
				}
			}
		}

		// compares references, not contents
		if (uri.toString() != "") {
			updateDigestWithCanonical(md,
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
			return;
		}

		// An empty URI covers the whole document, so the owner document is canonicalized instead
		// of the node.
		if (uri.toString().equals(""))
			node = node.getOwnerDocument();

		md.update(XmlUtils.canonicalize(
				CanonicalizationMethods.C14N_OMMIT_COMMENTS,
				node));
	}

	/**
	 * Same routing as digestReference, but every route adds bytes to md and nothing is returned.
	 * Supplied document bytes are added raw, without the canonicalization digestReference applies
	 * for an empty URI; when documentData is null and no other route applies, md is unchanged.
	 */
	public static void updateDigestReference(MessageDigest md, XadesSignature sig,
			Item item, byte[] documentData,
			VerifyingResultWrapper verifyingResultWrapper,
			VerifyingProperties verifyingProperties) throws CanonicalizationException,
			ParserConfigurationException, SAXException, NoSuchFieldException,
			URISyntaxException, IOException, TransformerFactoryConfigurationError,
			TransformerException, NoSuchAlgorithmException, EngineException {
		URI ref = item.getUri();
		if (ref.toString().startsWith("") || ref.toString().equals("")) {
			// isTopLevel is fixed to false here; the md route never reaches digestTransformedNode
			// anyway.
			resolveReferenceDigest(sig, item, md, false);
			return;
		}

		// compares references, not contents
		if ((ref.toString() != "") && (documentData == null)) {
			InputStream stream2 = null;
			try {
				stream2 = openReferenceStream(ref, verifyingProperties);
				hashReferenceStream(stream2, item, ref, md);
			} finally {
				if (stream2 != null) {
					stream2.close();
				}
			}
			if (verifyingResultWrapper != null) {
				verifyingResultWrapper.setSignedData(ref);
			}
			return;
		}

		if (documentData != null)
			md.update(documentData);
	}

	/**
	 * Locates the referenced node in the document returned by XmlUtils.copyDocument, then digests
	 * it. With md2 set, the bytes go into md2 and null is returned; otherwise the digest is
	 * returned. If no node is found by URI or by the item's description, NoSuchFieldException is
	 * thrown.
	 */
	private static byte[] resolveReferenceDigest(XadesSignature sig,
			Item item, MessageDigest md2, boolean isTopLevel)
			throws CanonicalizationException, NoSuchFieldException,
			NoSuchAlgorithmException, ParserConfigurationException,
			UnsupportedEncodingException, EngineException {
		byte digest[] = null;
		Node node = null;
		URI uri = null;
		uri = item.getUri();
		Document doc = XmlUtils.copyDocument(sig.getElement()
				.getOwnerDocument());
		String elementName = item.getDescription();
		String value;
		if (uri.toString().equals("") || uri.toString().equals(STRINGS[3])) {
			// The whole-document case searches for the signature's parent by its local name, and
			// falls back to that parent node from the signature's own document when there is no
			// match.
			value = sig.getElement().getParentNode().getLocalName();
			node = XmlUtils.findNodeInDocument(value, doc);
			if (node == null) {
				node = sig.getElement().getParentNode();
			}
		} else if (uri.toString().startsWith(STRINGS[15])) {
			int from = uri.toString().indexOf("");
			int to = uri.toString().lastIndexOf("");
			node = XmlUtils.findNodeByAttribute(
					uri.toString().substring(from + 1, to), doc);
		} else {
			value = uri.toString();
			node = XmlUtils.findNodeByAttribute(
					value.substring(1, value.length()), doc);
		}
		// Last fallback: the item's description is tried as an attribute value.
		if (node == null) {
			node = XmlUtils.findNodeByAttribute(elementName, doc);
		}
		if (node != null) {
			if (md2 != null)
				updateDigestTransformed(md2, item, node);
			else
				digest = digestTransformedNode(item, node, isTopLevel);
		} else {
			throw new NoSuchFieldException(STRINGS[7] + uri);
		}

		KeyInfoFactory.log(STRINGS[6]
				+ uri.toASCIIString() + ByteArrayUtil.toHexString(digest));
		return digest;
	}

	private static InputStream openReferenceStream(URI ref,
			VerifyingProperties verifyingProperties) throws FileNotFoundException,
			URISyntaxException, TransportException, IOException, NoSuchFieldException {
		// ASiC containers hold the referenced data as zip entries
		if ((verifyingProperties.getSignatureType() != null)
				&& (verifyingProperties.getSignatureType().isASICSXAdES())) {
			// The zip entry is looked up by the URL-decoded reference, using the STRINGS[8]
			// charset; if there is no such entry, the other sources below are tried.
			ZipFile zipFile = new ZipFile(verifyingProperties
					.getSignatureFileURI().getPath());
			ZipEntry entry = zipFile.getEntry(URLDecoder.decode(ref
					.toString(), STRINGS[8]));
			if (entry != null) {
				return zipFile.getInputStream(entry);
			}
		}

		InputStream stream = null;
		ReferenceWrapper refwrap = null;
		// A single wrapper is used whatever its key; with several, the first wrapper whose data
		// key's raw path matches the reference's raw path, ignoring case, is chosen.
		List wrappers = verifyingProperties.getReferenceWrappers();
		if (wrappers != null) {
			if (wrappers.size() == 1) {
				refwrap = (ReferenceWrapper) wrappers.get(0);
			} else {
				for (ReferenceWrapper r : (List<ReferenceWrapper>) wrappers) {
					if (ref.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(r.getDataKey()))) {
						refwrap = r;
						break;
					}
				}
			}
		}

		URI refToResolve = verifyingProperties.getDocumentDependenciesFolder();
		// Relative references are rebased by concatenating the dependencies folder's string with
		// the reference's raw path.
		if ((refToResolve != null) && (!ref.isAbsolute())) {
			String arg1 = verifyingProperties.getDocumentDependenciesFolder()
					.toString() + "" + ref.getRawPath();
			ref = new URI(arg1);
		}

		// The order matters: the isUnsupported check comes first, then remote, then local.
		if (ByteUtils.isUnsupported(ref)) {
			return DataReader.openStream(ref);
		}
		if (ByteUtils.isRemote(ref)) {
			return DataReader.openUriConnection(ref).getInputStream();
		}

		if (ByteUtils.isLocal(ref)) {
			if (ref.isAbsolute()) {
				return DataReader.openStream(ref);
			}
			// A wrapper's data location takes precedence over its inline value; a local location
			// is opened as a file and a remote one through a connection.
			if ((refwrap != null)
					&& ((refwrap.getDataLocation() != null) || (refwrap.getDataValue() != null))) {
				refToResolve = refwrap.getDataLocation();
				if (refToResolve == null) {
					if (refwrap.getDataValue() != null) {
						stream = new ByteArrayInputStream(refwrap.getDataValue());
					}
					return stream;
				}
				if (!ByteUtils.isRemote(refToResolve)) {
					return new FileInputStream(new File(refToResolve.getPath()));
				}
				return DataReader.openUriConnection(refToResolve).getInputStream();
			}
			// With no usable wrapper, the relative reference is resolved against the signature
			// file's location.
			return openResolvedStream(ref, verifyingProperties.getSignatureFileLocation());
		}

		// A reference that is neither local nor remote can only be served by a remote data
		// location on the wrapper; otherwise FileNotFoundException is raised.
		refToResolve = refwrap.getDataLocation();
		if ((refToResolve != null) && ByteUtils.isRemote(refToResolve)) {
			return DataReader.openUriConnection(refwrap.getDataLocation()).getInputStream();
		}
		throw new FileNotFoundException(STRINGS[5]);
	}

	/**
	 * Opens ref directly when no base is known; otherwise resolves it against the signature file
	 * URI, so base file:/sig/s.xml and reference data/a.bin give file:/sig/data/a.bin, opened as a
	 * file unless remote.
	 */
	private static InputStream openResolvedStream(URI ref, URI filePath)
			throws URISyntaxException, TransportException, IOException {
		if (filePath == null) {
			return DataReader.openStream(ref);
		}
		URI resolved = null;
		try {
			resolved = filePath.resolve(ref);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!ByteUtils.isRemote(resolved)) {
			File file = new File(resolved.getPath());

			return new FileInputStream(file);
		}
		return DataReader.openUriConnection(resolved).getInputStream();
	}

	/**
	 * Hashes stream data either as raw bytes or as XML. Data counts as XML when the header lists
	 * transforms or the URI has a fragment, so "doc.xml#id1" is parsed and node "id1" is looked
	 * up, while "data.bin" with no transforms is hashed byte for byte. With md set, bytes go into
	 * md and null is returned. Errors are printed, never thrown.
	 */
	private static byte[] hashReferenceStream(InputStream stream,
			Item item, URI sigref, MessageDigest md) {
		boolean isTransformed = true;
		byte[] digest = null;
		byte[] toDigest = null;

		String algName = item.getBody().getKeyName();
		SupportedDigestAlgorithm args = SupportedDigestAlgorithm.fromName(algName);
		String resolving = STRINGS[11] + sigref.toASCIIString() + STRINGS[12]
				+ algName;
		KeyInfoFactory.log(resolving);
		try {
			if (item.getHeader() != null){
				if(item.getHeader().getItems().size() > 0)
					isTransformed = true;
				else
					isTransformed = (sigref.getFragment() != null);
			}else{
				isTransformed = (sigref.getFragment() != null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return digest;
		}
		Document doc;
		Node node;

		if (!isTransformed) {
			try {
				if (md == null) {
					byte[] result;
					// With no caller digest, the whole stream is hashed by the provider and the
					// result returned.
					result = new PublicProvider().hashMessage(stream, args);
					return result;
				}
				// Reads 4 MiB (4194304 bytes) at a time and adds each chunk to md; the result
				// stays null because md holds the state.
				byte[] buf = new byte[4194304];
				BufferedInputStream biStream = new BufferedInputStream(stream);
				int bytesRead;
				while ((bytesRead = biStream.read(buf)) != -1) {

					md.update(buf, 0, bytesRead);
				}
				return digest;
			} catch (Exception e) {
				e.printStackTrace();
				return digest;
			}
		}

		try {
			doc = XmlUtils.createDocumentBuilder().parse(stream);
			if (doc != null) {
				// Without a fragment, node stays null and the whole parsed document is digested
				// below.
				if (sigref.getFragment() != null) {
					node = XmlUtils.findNodeByAttribute(
							sigref.getFragment(), doc);
				} else {
					node = null;
				}
			} else {
				return digest;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return digest;
		}
		try {
			if (node != null) {
				if (md == null) {
					digest = digestTransformedNode(item, node, false);
				} else {
					toDigest = digestNode(item, node);
				}
			} else {
				if (md == null) {
					digest = digestTransformedNode(item, doc, false);
				} else {
					toDigest = digestNode(item, doc);
				}

			}
			// Skipped when digestNode throws, because it sits in the same try block; md then lacks
			// this reference's bytes.
			if (md != null)
				md.update(toDigest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
	}
}
