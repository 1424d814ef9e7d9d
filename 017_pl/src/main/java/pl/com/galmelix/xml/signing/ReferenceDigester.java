/*
 * Computes digests for the references of a XAdES signature. Each reference's URI is resolved to
 * one of three sources: a node in a copy of the signature's own document, an external resource
 * opened as a local file or a URI connection, or bytes the caller supplies. The property's batch
 * of transform steps is then applied in order. Each path exists in two forms: one returns a
 * finished digest computed with the property's digest algorithm, and the other feeds a
 * caller-owned MessageDigest and returns nothing useful. The shared helpers decide which form runs
 * by whether that MessageDigest argument is null.
 */
package pl.com.galmelix.xml.signing;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.DigestFeeder;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.model.TransformStep;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;

/**
 * Holds only static helpers and one static table of strings decoded once at class load.
 */
public class ReferenceDigester {

	/**
	 * The decoded strings are used in four roles: strings[0] as the charset name for canonical
	 * text, strings[1] and strings[3] as exception message text, and strings[2] as the transform
	 * algorithm identifier that selects the base64 branch.
	 */
	private static final String[] strings;

	static {
		// String table stored masked with a repeating five-value XOR key
		String[] table = { "", "", "", "" };
		for (int n = 0; n < table.length; n++) {
			char[] chars = table[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The key is picked by the character's position modulo 5, so a character at index
				// 7 uses the case 2 value.
				switch (i % 5) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 104;
					break;
				default:
					mask = 15;
					break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			// The unmasked characters replace the table entry, and the pooled instance from intern
			// is what gets stored.
			table[n] = new String(chars).intern();
		}
		strings = table;
	}

	/**
	 * Returns the digest of a reference node after its transforms. Without a batch, the node (or
	 * its owner document, when the URI check matches) is canonicalized without comments and hashed
	 * at once. Otherwise the steps run in order. A step whose algorithm equals strings[2] hashes
	 * the base64-decoded value of the node's first child that has no local name. An XmlElement
	 * step narrows the node by selection. A Transform step returns its own digest immediately, so
	 * any later steps are never reached.
	 */
	public static byte[] transformNodeBytes(Property property, Node node)
			throws ProviderException, ParserConfigurationException, NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException {
		PublicProvider provider = new PublicProvider();
		SupportedDigestAlgorithm da = SupportedDigestAlgorithm
				.fromUri(property.getDigestMethod().getValue());
		URI uri = property.getUri();

		int transformsSize = 0;
		if (property.getBatch() == null)
			if (uri.toString().equals("") == true)
				return XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
						node.getOwnerDocument(), da);
			else
				return XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node, da);
		else
			transformsSize = property.getBatch().getItems().size();

		// An empty batch skips the loop and falls through to the plain canonical digest below.
		if (transformsSize > 0) {
			TransformStep[] transformStep = property.getBatch().getItemArray();
			for (int i = 0; i < transformStep.length; i++) {
				// The algorithm test comes first, so a step matching strings[2] never reaches the
				// type checks. If no child qualifies, the loop simply moves to the next step.
				if (transformStep[i].getAlgorithm().equals(strings[2])) {
					NodeList children = node.getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node nds = children.item(k);
						if (nds.getLocalName() == null)
							return provider.hashMessage(provider.b64ToBin(nds.getNodeValue()), da);
					}
				} else if (transformStep[i] instanceof XmlElement) {
					XmlElement element = (XmlElement) transformStep[i];
					try {
						node = element.selectNode(node);
					} catch (XPathExpressionException e) {
						// A failed selection is only printed, and the loop goes on with the node
						// that was current before that step.
						e.printStackTrace();
					}
				} else if (transformStep[i] instanceof Transform)
					try {
						Transform transform = (Transform) transformStep[i];
						if (uri.toString().equals("") == true)
							return transform.transform(node.getOwnerDocument(), da);
						else
							return transform.transform(node, da);
					} catch (Exception e1) {
						// If a Transform throws, the error is printed and later steps still run,
						// ending in the canonical digest if none returns.
						e1.printStackTrace();
					}
			}
		}

		// This is reached when no step returned, and digests whatever node the XmlElement steps
		// left behind.
		if (uri.toString().equals("") == true) {
			node = node.getOwnerDocument();
		}
		return XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node, da);
	}

	/**
	 * Mirrors transformNodeBytes step for step but returns the undigested bytes: canonical output,
	 * decoded base64, or the Transform's bytes. Hashing them is left to the caller, as hashStream
	 * does when it has a MessageDigest to feed.
	 */
	public static byte[] transformNodeBytesLegacy(Property property, Node node)
			throws ProviderException, ParserConfigurationException, org.apache.xml.security.c14n.CanonicalizationException,
			UnsupportedEncodingException {
		PublicProvider provider = new PublicProvider();
		URI uri = property.getUri();

		int transformsSize = 0;
		if (property.getBatch() == null)
			if (uri.toString().equals("") == true)
				return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
						node.getOwnerDocument());
			else
				return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
		else
			transformsSize = property.getBatch().getItems().size();

		if (transformsSize > 0) {
			TransformStep[] transformStep = property.getBatch().getItemArray();
			for (int i = 0; i < transformStep.length; i++) {
				if (transformStep[i].getAlgorithm().equals(strings[2])) {
					NodeList children = node.getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node nds = children.item(k);
						if (nds.getLocalName() == null)
							return provider.b64ToBin(nds.getNodeValue());
					}
				} else if (transformStep[i] instanceof XmlElement) {
					XmlElement element = (XmlElement) transformStep[i];
					try {
						node = element.selectNode(node);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
				} else if (transformStep[i] instanceof Transform)
					try {
						Transform transform = (Transform) transformStep[i];
						if (uri.toString().equals("") == true)
							return transform.transformBytes(node.getOwnerDocument());
						else
							return transform.transformBytes(node);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			}
		}

		if (uri.toString().equals("") == true) {
			node = node.getOwnerDocument();
		}

		return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

	}

	/**
	 * Returns a reference's digest. In the first branch the URI points into the signature document
	 * and is resolved there. In the second no data is supplied, so the URI's resource is opened,
	 * hashed and closed, and then recorded as signed data. In the third the supplied bytes are
	 * used. Any exception in that last branch is printed and the method returns null.
	 */
	public static byte[] dereferenceData(XadesSignature xadesSignature, Property property, byte[] data,
			VerifyingResultWrapper resultWrapper, VerifyingProperties properties)
					throws org.apache.xml.security.c14n.CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException,
					URISyntaxException, TransportException, IOException, ProviderException,
					TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException {
		ConnectionResource connectionResource = null;
		InputStream is = null;

		PublicProvider provider = new PublicProvider();
		SupportedDigestAlgorithm da = SupportedDigestAlgorithm
				.fromUri(property.getDigestMethod().getValue());
		// The KeyInfo options give the canonicalization method used only when supplied data is
		// parsed as XML.
		CanonicalizationMethod canonicalizationMethod = xadesSignature.getKeyInfo().getOptions();

		URI uri = property.getUri();
		byte[] digest = null;
		byte[] out = null;

		boolean hasPrefix = uri.toString().startsWith("");
		if (hasPrefix == true || uri.toString().equals("") == true) {
			return resolveNodeDigest(xadesSignature, property, null);
		} else if ((uri.toString() != "") && (data == null)) {
			connectionResource = openReferenceResource(uri, properties);
			// hashStream catches its own exceptions, so a failed read yields a null digest here
			// rather than an exception.
			digest = hashStream(connectionResource.getInputStream(), property, uri, null);
			if (connectionResource != null)
				connectionResource.close();
			if (resultWrapper != null)
				resultWrapper.setSignedData(uri);

			return digest;
		} else if (data != null) {
			try {
				if (uri.toString().equals("") == true) {
					Document document = new XMLDecoder().parseDocument(data);
					String canonicalizeToString = XmlUtils.canonicalizeToString(
							CanonicalizationMethods.fromAlgorithm(canonicalizationMethod.getValue()), document);
					// The canonical text is encoded with the charset named by strings[0] before
					// hashing.
					byte[] bytes = canonicalizeToString.getBytes(strings[0]);
					digest = new PublicProvider().hashMessage(bytes, da);
					return digest;
				} else if (uri.toString() == "") {
					digest = provider.hashMessage(data, da);
					return digest;
				} else {
					is = new ByteArrayInputStream(data);
					digest = hashStream(is, property, uri, null);
					return digest;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					// Closes only the stream created for the third case, and runs on both the
					// return and the exception path.
					is.close();
				}
			}
		}

		return out;
	}

	/**
	 * Streams the canonical form of the subtree straight into the digest through a DigestFeeder
	 * writer, with no intermediate byte array. If createCanonicalizer returns null, the digest is
	 * left untouched without error.
	 */
	public static void updateDigestWithCanonical(MessageDigest messageDigest, CanonicalizationMethods method,
			Node node) throws org.apache.xml.security.c14n.CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
		DigestFeeder feeder = new DigestFeeder(messageDigest);
		org.apache.xml.security.c14n.implementations.CanonicalizerBase canonicalizer20010315Excl = XmlUtils.createCanonicalizer(method);
		if (canonicalizer20010315Excl != null) {
			canonicalizer20010315Excl.setWriter(feeder);
			canonicalizer20010315Excl.engineCanonicalizeSubTree(node);
		}
	}

	/**
	 * Streaming counterpart of transformNodeBytes. It feeds the digest instead of returning bytes,
	 * and returns as soon as a base64 step or a successful Transform has supplied the data.
	 */
	public static void updateDigestWithNode(MessageDigest messageDigest, Property property, Node node)
			throws ProviderException, ParserConfigurationException, org.apache.xml.security.c14n.CanonicalizationException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		PublicProvider provider = new PublicProvider();
		URI uri = property.getUri();

		int transformsSize = 0;

		// transformsSize is assigned inside the condition only when a batch exists, and the loop
		// runs only if that size is positive.
		if ((property.getBatch() == null) ? false : (((transformsSize = property.getBatch().getItems().size()) > 0)
				? true : false)) {
			TransformStep[] transformStep = property.getBatch().getItemArray();
			for (int i = 0; i < transformStep.length; i++) {
				if (transformStep[i].getAlgorithm().equals(strings[2])) {
					NodeList children = node.getChildNodes();
					for (int k = 0; k < children.getLength(); k++) {
						Node nds = children.item(k);
						if (nds.getLocalName() == null) {
							messageDigest.update(provider.b64ToBin(nds.getNodeValue()));
							return;
						}
					}
				} else if (transformStep[i] instanceof XmlElement) {
					XmlElement element = (XmlElement) transformStep[i];
					try {
						node = element.selectNode(node);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
				} else if (transformStep[i] instanceof Transform) {
					try {
						Transform transform = (Transform) transformStep[i];
						if (uri.toString().equals("") == true)
							messageDigest.update(transform.transformBytes(node.getOwnerDocument()));
						else
							messageDigest.update(transform.transformBytes(node));
						// Returns only after a successful update, so a throwing Transform leaves
						// the digest unchanged by this step.
						return;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

		}

		// One branch streams the canonical subtree. The other canonicalizes to a String and
		// encodes it with the platform default charset, not strings[0].
		if (uri.toString() != "")
			updateDigestWithCanonical(messageDigest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
		else
			messageDigest.update(
					XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node).getBytes());
	}

	/**
	 * Routes the reference the same way as dereferenceData but updates the given digest. Supplied
	 * data goes into the digest raw, with no parsing or canonicalization.
	 */
	public static void updateDigestWithData(MessageDigest messageDigest, XadesSignature xadesSignature, Property property,
			byte[] data, VerifyingResultWrapper resultWrapper, VerifyingProperties properties)
					throws org.apache.xml.security.c14n.CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException,
					URISyntaxException, TransportException, IOException, ProviderException,
					TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException {
		ConnectionResource connectionResource = null;

		URI uri = property.getUri();

		if (uri.toString().startsWith("") == true || uri.toString().equals("") == true)
			resolveNodeDigest(xadesSignature, property, messageDigest);
		else if ((uri.toString() != "") && (data == null)) {
			connectionResource = openReferenceResource(uri, properties);
			hashStream(connectionResource.getInputStream(), property, uri, messageDigest);
			if (connectionResource != null)
				connectionResource.close();
			if (resultWrapper != null)
				resultWrapper.setSignedData(uri);

		} else if (data != null) {
			messageDigest.update(data);
		}
	}

	/**
	 * Finds the referenced node in the document returned by copyDocument, not in the signature's
	 * own node tree. With a null digest it returns transformNodeBytes' result; otherwise it
	 * updates the digest and returns null.
	 */
	private static byte[] resolveNodeDigest(XadesSignature xadesSignature, Property property,
			MessageDigest messageDigest) throws org.apache.xml.security.c14n.CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException,
					ProviderException, ParserConfigurationException, UnsupportedEncodingException {
		URI uri = property.getUri();

		byte[] result = null;
		Document document = XmlUtils.copyDocument(xadesSignature.getNode().getOwnerDocument());
		// One URI form looks up the element named like the signature's parent. The other drops the
		// first character and searches by that id, so "#obj1" (length 5) gives substring(1, 5) =
		// "obj1".
		Node node = uri.toString().equals("") == true
				? XmlUtils.findNodeByLocalName(xadesSignature.getNode().getParentNode().getLocalName(),
						document)
				: XmlUtils.findNodeInDocument(uri.toString().substring(1, uri.toString().length()), document);

		if (node != null) {
			if (messageDigest == null)
				return transformNodeBytes(property, node);
			else
				updateDigestWithNode(messageDigest, property, node);
		} else
			throw new NoSuchFieldException(strings[1] + uri);

		return result;
	}

	// Opens the stream (and connection, for remote data) behind a reference URI
	private static ConnectionResource openReferenceResource(URI uri, VerifyingProperties properties)
			throws FileNotFoundException, URISyntaxException, TransportException, IOException, NoSuchFieldException {
		// The resulting ConnectionResource carries the stream and, for remote data, the
		// HttpURLConnection, so callers can close both through one close call.
		ReferenceWrapper referenceWrapper = null;
		InputStream is = null;
		HttpURLConnection connection = null;

		List<ReferenceWrapper> referenceWrapperList = properties.getReferenceWrappers();
		if (referenceWrapperList != null) {
			// A single wrapper is used whatever its path. Among several, the loop has no break, so
			// the last one whose path matches case-insensitively wins.
			if (referenceWrapperList.size() == 1) {
				referenceWrapper = referenceWrapperList.get(0);
			} else {
				for (ReferenceWrapper parmeter : referenceWrapperList) {
					if (uri.getPath().equalsIgnoreCase(parmeter.getUri().getPath())) {
						referenceWrapper = parmeter;
					}
				}
			}
		}

		ConnectionResource connectionResource = new ConnectionResource();
		URI dependencyFolder = properties.getDocumentDependenciesFolder();
		boolean isLocalFile = false;

		if (dependencyFolder != null) {
			// Relative URIs are rebuilt against the dependency folder by joining the folder text,
			// the literal, and the raw path. Absolute URIs are kept as they are.
			if (uri.isAbsolute() == false) {
				dependencyFolder = properties.getDocumentDependenciesFolder();
				String absoluteUri = dependencyFolder.toString() + "" + uri.getRawPath();
				uri = new URI(absoluteUri);
			}
			isLocalFile = !FileUtils.isExternalUri(uri);
		} else {
			isLocalFile = !FileUtils.isExternalUri(uri);
		}

		// External URIs are read over a connection from DataReader, and the connection is kept for
		// closing.
		if (isLocalFile == false) {
			connection = DataReader.openUriConnection(uri);
			is = connection.getInputStream();
			connectionResource.setConnection(connection);
			connectionResource.setInputStream(is);
		} else if (!FileUtils.isExternalUri(uri)) {
			// Local absolute URIs are opened directly as files by their path.
			if (uri.isAbsolute()) {
				is = new FileInputStream(new File(uri.getPath()));
				connectionResource.setConnection(connection);
				connectionResource.setInputStream(is);
			} else if (referenceWrapper == null) {
				is = openSignatureFile(uri, properties.getSignatureFileLocation());
				connectionResource.setConnection(connection);
				connectionResource.setInputStream(is);
			} else if (referenceWrapper.getUri() == null) {
				is = openSignatureFile(uri, properties.getSignatureFileLocation());
				connectionResource.setConnection(connection);
				connectionResource.setInputStream(is);
			} else if (referenceWrapper == null) {
				connectionResource.setConnection(connection);
				connectionResource.setInputStream(is);
			} else if (referenceWrapper.getUri() == null) {
				connectionResource.setConnection(connection);
				connectionResource.setInputStream(is);
			} else {
				// With a wrapper that has its own URI, the data is read from that URI instead: as
				// a file if it is local, over a connection otherwise.
				URI signatureUri = referenceWrapper.getUri();
				URI documentLocation = signatureUri;

				boolean signatureFileLocaltion = !FileUtils.isExternalUri(signatureUri);
				if (signatureFileLocaltion) {
					is = new FileInputStream(new File(signatureUri.getPath()));
					connectionResource.setConnection(connection);
					connectionResource.setInputStream(is);
				} else {
					documentLocation = signatureUri;
					connection = DataReader.openUriConnection(documentLocation);
					is = connection.getInputStream();
					connectionResource.setConnection(connection);
					connectionResource.setInputStream(is);
				}
			}
		} else if (referenceWrapper.getUri() != null && !FileUtils.isExternalUri(referenceWrapper.getUri()) == false) {
			connection = DataReader.openUriConnection(referenceWrapper.getUri());
			is = connection.getInputStream();
			connectionResource.setConnection(connection);
			connectionResource.setInputStream(is);
		} else {
			// The strings[3] text is the message when no source applies.
			throw new FileNotFoundException(strings[3]);
		}

		return connectionResource;
	}

	/**
	 * Opens a relative reference next to the signature file. With no location, the URI's path is
	 * opened as-is. Otherwise the location is parsed as a URI, its path is kept, and its first
	 * character is dropped when the startsWith check matches. A location that fails to parse is
	 * silently used as the raw string. The location and the URI's path are then joined with the
	 * literal separator.
	 */
	private static InputStream openSignatureFile(URI uri, String signatureFileLocation)
			throws FileNotFoundException, URISyntaxException {
		InputStream is = null;
		String fileLocation = signatureFileLocation;

		if (signatureFileLocation == null)
			return new FileInputStream(new File(uri.getPath()));

		try {
			fileLocation = new URI(signatureFileLocation).getPath();
			if (fileLocation.startsWith("")) {
				fileLocation = fileLocation.substring(1);
			}
		} catch (Exception e) {
		}

		is = new FileInputStream(new File(fileLocation + "" + uri.getPath()));
		return is;
	}

	/**
	 * Hashes a referenced resource. The stream is parsed as XML only when the batch has steps or
	 * the URI has a fragment. With a null digest it returns the digest bytes; with a digest it
	 * feeds it and returns null. Exceptions are printed and also yield null.
	 */
	private static byte[] hashStream(InputStream inputStream, Property property, URI uri,
			MessageDigest messageDigest) {
		Document document = null;

		byte[] returnArray = null;
		byte[] arrayToHash = null;
		byte[] data = null;

		SupportedDigestAlgorithm da = SupportedDigestAlgorithm
				.fromUri(property.getDigestMethod().getValue());

		try {
			if ((((property.getBatch() == null) == false) ? (property.getBatch().getItems().size() > 0 ? true : false)
					: false) || uri.getFragment() != null) {
				document = XmlUtils.createDocumentBuilder().parse(inputStream);
				if (document != null) {
					Node node = null;
					// Without a fragment the node stays null, so the transforms are applied to the
					// whole parsed document.
					node = ((((uri.getFragment() == null) == false) ? XmlUtils.findNodeInDocument(uri.getFragment(), document) : node));
					if (node != null) {
						if (messageDigest == null)
							returnArray = transformNodeBytes(property, node);
						else
							arrayToHash = transformNodeBytesLegacy(property, node);
					} else {
						if (messageDigest == null)
							returnArray = transformNodeBytes(property, document);
						else
							arrayToHash = transformNodeBytesLegacy(property, document);
					}
					if (messageDigest == null)
						return returnArray;
					// The legacy bytes are undigested, which is why they are fed to the caller's
					// digest here.
					messageDigest.update(arrayToHash);
				}
			} else if (messageDigest == null) {
				returnArray = new PublicProvider().hashMessage(inputStream, da);
			} else {
				// Reads in 0x400000-byte (4,194,304) chunks and updates with only the count read,
				// so a short final chunk adds no stale bytes.
				data = new byte[0x400000];
				int read;
				BufferedInputStream bufferedReader = new BufferedInputStream(inputStream);
				read = 0;
				while ((read = bufferedReader.read(data)) != -1)
					messageDigest.update(data, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnArray;

	}

}
