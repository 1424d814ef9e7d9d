/*
 * Produces XAdES-style XML signatures and countersignatures over files, streams, or elements
 * inside an existing XML document. The public entry points (signFile, signDocument,
 * countersignDocument, signWithId) store the given SigningProperties in the signingProperties
 * field. They then pick a private path from the URI fragments and from the attach, parallel,
 * counter and ASiC flags. Most paths take the same steps: generate ids, build a reference, build
 * the signed info with finishSignature or finishSignatureFromNode, then call buildSignatureBytes.
 * That method hashes the signed-info element, adds the signature value, extends the signature and
 * serializes it. Private helpers read signingProperties, so they must only run after an entry
 * point has set it. The static strings table supplies message keys, element local names and
 * literals.
 */
package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoSetup;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.SignatureFileWriter;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.log.AppLogger;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.FileSource;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlStreams;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.Fragment;
import pl.com.galmelix.xml.element4.SignedReference;
import pl.com.galmelix.xml.element4.SignedSignatureProperties;
import pl.com.galmelix.xml.element4.SignedProperties;
import pl.com.galmelix.xml.element4.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.element4.SignatureInfo;
import pl.com.galmelix.xml.element4.XmlPropertyRef;
import pl.com.galmelix.xml.element4.XmlTag;
import pl.com.galmelix.xml.algorithm.Part;
import pl.com.galmelix.xml.algorithm.DigestAlgorithm;
import pl.com.galmelix.xml.algorithm.XadesSignature;
import pl.com.galmelix.xml.algorithm.Enclosure;
import pl.com.galmelix.xml.algorithm.Resources;
import pl.com.galmelix.xml.algorithm.SegmentList;
import pl.com.galmelix.xml.uri.AsicContainer;

/**
 * Relies on signingProperties, algorithmSet, currentReference, extensionProperties and
 * configuration, together with helpers such as buildDataObject, createDataReference,
 * createObjectReference, finishSignature, buildSignedInfo, appendSignatureValue, beginStage and
 * endStage, none of which are declared in this class.
 */
public class XadesSigner extends AbstractXmlSigner {

	/**
	 * Builds a standalone enveloping signature. The content from the source is wrapped in a Part
	 * and referenced as an object inside the signature, so the output carries the data. It is the
	 * only private builder that calls CryptoSetup.init itself, so it also works before signFile's
	 * own init.
	 */
	private byte[] signAttached(URI sourceFileLocation) throws PasswordException, Exception {
		CryptoSetup.init(false);

		// signatureId is passed to both finishSignature and buildSignedInfo so the signed info and
		// the final signature share one id. The separate id given to setData is copied onto the
		// final signature by buildSignatureBytes.
		String signatureId = XmlUtils.generateId();
		Part detachedDataObject = buildDataObject(new ContentSource(sourceFileLocation));
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());

		Enclosure reference = createObjectReference(detachedDataObject, signature);
		Enclosure signedInfo = finishSignature(signature, sourceFileLocation, reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, null);
	}

	/**
	 * Builds a standalone detached signature. createDataReference points at the source by location
	 * instead of embedding it, and no target node is passed, so buildSignatureBytes produces a
	 * standalone document.
	 */
	private byte[] signDetached(URI sourceFileLocation) throws PasswordException, Exception {
		String signatureId = XmlUtils.generateId();
		Enclosure reference = createDataReference(new ContentSource(sourceFileLocation));
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure signedInfo = finishSignature(signature, sourceFileLocation, reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, null);
	}

	/**
	 * Converts both URIs into transport objects and delegates to the overload below, so the URI
	 * and stream entry points share one signing path.
	 */
	private byte[] signSourceIntoTarget(URI sourceFileLocation, URI outputLocation) throws PasswordException, Exception {
		ContentSource inputSource = new ContentSource(sourceFileLocation);
		ResponseBuffer outputTarget = new ResponseBuffer(outputLocation);
		return signSourceIntoTarget(inputSource, outputTarget);
	}

	/**
	 * Embeds the input content in a signature that is inserted into an existing XML target. The
	 * target's in-memory input data takes priority, and only when it is null are its bytes read
	 * from the target location.
	 */
	private byte[] signSourceIntoTarget(ContentSource inputSource, ResponseBuffer outputTarget) throws PasswordException, Exception {
		String signatureId = XmlUtils.generateId();
		byte[] targetBytes = outputTarget.getInputData() != null ? outputTarget.getInputData() : DataReader.readData(outputTarget.getLocation());
		// The target's fragment selects the node inside the parsed target that later receives the
		// signature. buildSignatureBytes appends to that node and serializes its whole owner
		// document.
		Node artifact = XmlUtils.parseNode(outputTarget.getFragment(), targetBytes);
		Part detachedDataObject = buildDataObject(inputSource);
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());

		Enclosure reference = createObjectReferenceFromNode(detachedDataObject, signature, artifact);
		Enclosure signedInfo = finishSignatureFromNode(artifact, signature, inputSource.getLocation(), reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, artifact);
	}

	/**
	 * URI convenience form of signEnveloped: the document is the signed data and bodyLocation
	 * names the XML that receives the signature.
	 */
	private byte[] signEnvelopedUri(URI documentLocation, URI bodyLocation) throws PasswordException, Exception {
		ContentSource documentSource = new ContentSource(documentLocation);
		ResponseBuffer bodyTarget = new ResponseBuffer(bodyLocation);
		return signEnveloped(documentSource, bodyTarget);
	}

	/**
	 * Signs the document by reference and places the signature in the body XML. Only a data
	 * reference is built, so the document content is not copied into the signature. The
	 * reference's own URL is given to finishSignatureFromNode as the data location.
	 */
	private byte[] signEnveloped(ContentSource documentSource, ResponseBuffer bodyTarget) throws PasswordException, Exception {
		LogDispatcher.log(MessageManager.getMessage(strings[30]));
		byte[] bodyBytes = bodyTarget.getInputData() != null ? bodyTarget.getInputData() : DataReader.readData(bodyTarget.getLocation());
		String signatureId = XmlUtils.generateId();
		Node artifact = XmlUtils.parseNode(bodyTarget.getFragment(), bodyBytes);
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure reference = createDataReference(documentSource);
		Enclosure signedInfo = finishSignatureFromNode(artifact, signature, reference.getUrl(), reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, artifact);
	}

	/**
	 * With data attach the content is embedded into the target node. Otherwise it is referenced
	 * from a signature placed into that node.
	 */
	private byte[] signIntoTarget(URI sourceFileLocation, URI outputLocation) throws PasswordException, Exception {
		if (signingProperties.isDataAttach()) {
			return signSourceIntoTarget(sourceFileLocation, outputLocation);
		}
		return signEnvelopedUri(sourceFileLocation, outputLocation);
	}

	/**
	 * ASiC output always goes down the detached path, even when data attach is requested. Only
	 * attach without ASiC produces an enveloping signature.
	 */
	private byte[] signStandalone(URI sourceFileLocation) throws PasswordException, Exception {
		if (signingProperties.isDataAttach() && !signingProperties.isAsic()) {
			return signAttached(sourceFileLocation);
		}
		return signDetached(sourceFileLocation);
	}

	/**
	 * Here outputLocation is the data being signed by reference and artifactLocation is the XML
	 * whose fragment selects the node that receives the signature.
	 */
	private byte[] signDetachedIntoElement(URI outputLocation, URI artifactLocation) throws PasswordException, Exception {
		String signatureId = XmlUtils.generateId();
		byte[] artifactBytes = DataReader.readData(artifactLocation);
		Node artifact = XmlUtils.parseNode(artifactLocation.getFragment(), artifactBytes);
		Enclosure reference = createDataReference(new ContentSource(outputLocation));
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure signedInfo = finishSignatureFromNode(artifact, signature, reference.getUrl(), reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, artifact);
	}

	/**
	 * The embedded content is not the raw document. Any existing signature is stripped by
	 * parseAndStripSignature and the remainder is canonicalized with algorithmSet. A later
	 * verifier must therefore compare against that canonical form.
	 */
	private byte[] signAttachedIntoElement(URI documentLocation, URI artifactLocation) throws PasswordException, Exception {
		String signatureId = XmlUtils.generateId();
		byte[] documentBytes = DataReader.readData(documentLocation);
		byte[] artifactBytes = DataReader.readData(artifactLocation);
		Node artifact = XmlUtils.parseNode(artifactLocation.getFragment(), artifactBytes);
		Node response = parseAndStripSignature(documentLocation.getFragment(), documentBytes);
		byte[] responseBytes = XmlUtils.canonicalize(algorithmSet, response);
		Part detachedDataObject = buildDataObject(new ContentSource(responseBytes));
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure reference = createObjectReferenceFromNode(detachedDataObject, signature, artifact);
		Enclosure signedInfo = finishSignatureFromNode(artifact, signature, documentLocation, reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, artifact);
	}

	/**
	 * Detached signature over the document location, produced as a standalone signature with no
	 * target node.
	 */
	private byte[] signDetachedFragment(URI documentLocation) throws PasswordException, Exception {
		String signatureId = XmlUtils.generateId();
		Enclosure reference = createDataReference(new ContentSource(documentLocation));
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure signedInfo = finishSignature(signature, documentLocation, reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, null);
	}

	/**
	 * Same stripping and canonicalization as signAttachedIntoElement, but the result is a
	 * standalone enveloping signature rather than one inserted into another document.
	 */
	private byte[] signAttachedFragment(URI documentLocation) throws PasswordException, Exception {
		String signatureId = XmlUtils.generateId();
		byte[] responseBytes = DataReader.readData(documentLocation);
		Node response = parseAndStripSignature(documentLocation.getFragment(), responseBytes);
		byte[] responseBytes2 = XmlUtils.canonicalize(algorithmSet, response);
		Part detachedDataObject = buildDataObject(new ContentSource(responseBytes2));
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure reference = createObjectReference(detachedDataObject, signature);
		Enclosure signedInfo = finishSignature(signature, documentLocation, reference, signatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, signatureId);
		return buildSignatureBytes(signature, fullSignature, null);
	}

	/**
	 * When responseLocation has a non-empty fragment, the signature goes into that element, and a
	 * parallel signature is rejected there with strings[14]. With no fragment, parallel goes to
	 * countersignDocument and otherwise the attach flag picks enveloping or detached. Example:
	 * fragment present, parallel off, attach on gives signAttachedIntoElement.
	 */
	private byte[] signFragment(URI documentLocation, URI responseLocation) throws PasswordException, Exception {
		if (responseLocation.getFragment() != null && responseLocation.getFragment().length() != 0) {
			if (signingProperties.isParallelSignature()) {
				throw new Exception(strings[14]);
			}
			if (signingProperties.isDataAttach()) {
				return signAttachedIntoElement(documentLocation, responseLocation);
			}
			return signDetachedIntoElement(documentLocation, responseLocation);
		}
		if (signingProperties.isParallelSignature()) {
			return countersignDocument(documentLocation, responseLocation, signingProperties);
		}
		if (signingProperties.isDataAttach()) {
			return signAttachedFragment(documentLocation);
		}
		return signDetachedFragment(documentLocation);
	}

	/**
	 * Adds a signature to a document that already holds one. amendmentDocument's fragment selects
	 * the existing signature node and sourceDocument's fragment selects where the new signature is
	 * appended. The draft is signed once only to obtain the element that gets hashed, then rebuilt
	 * with the signature value.
	 */
	private byte[] signInPlace(URI amendmentDocument, URI sourceDocument) throws PasswordException, Exception {
		String amendmentId = XmlUtils.generateId();
		byte[] lastSignatureBytes = DataReader.readData(amendmentDocument);
		Node lastSignature = XmlUtils.parseNode(amendmentDocument.getFragment(), lastSignatureBytes);

		XadesSignature detachedDataObject = new XadesSignature();
		Enclosure reference = createDataReference(new ContentSource(amendmentDocument));
		Enclosure signedInfo = finishSignatureFromNode(lastSignature, detachedDataObject, reference.getUrl(), reference, amendmentId);
		XadesSignature signature = buildSignedInfo(reference, signedInfo, amendmentId);

		LogDispatcher.log(MessageManager.getMessage(strings[11]));
		// The draft is serialized in the encoding of the document being amended so that the
		// canonical bytes hashed below match the bytes inserted later.
		byte[] signatureBytes = signature.sign("", lastSignature.getOwnerDocument().getXmlEncoding());
		// The draft is appended temporarily so the strings[2] element can be located and
		// canonicalized as a node of that document. It is removed again right after hashing, so
		// the document holds only the final signature.
		Node signNode = XmlUtils.appendXmlBytes(lastSignature, signatureBytes);
		Node signatureValueNode = XmlUtils.findNodeByLocalName(strings[2], signNode);
		byte[] signatureValueBytes = XmlUtils.canonicalize(algorithmSet, signatureValueNode);
		byte[] hashBytes = signingProperties.getPublicProvider().hashMessage(signatureValueBytes, signingProperties.getDigestAlgorithm());
		XmlUtils.removeNode(lastSignature, signNode);

		LogDispatcher.log(MessageManager.getMessage(strings[27]));
		// The hash goes to appendSignatureValue together with the digest algorithm, which yields
		// the final signature object. The id and objects are then restored on it, because the new
		// object does not carry them over.
		XadesSignature finalSignature = appendSignatureValue(signature, hashBytes, signingProperties.getDigestAlgorithm());
		finalSignature.setData(amendmentId);
		// detachedDataObject was handed to finishSignatureFromNode, and whatever objects it now
		// holds are moved onto the final signature.
		finalSignature.setObjects(detachedDataObject.getObjects());
		Node sourceDocumentNode = XmlUtils.findNodeInDocument(sourceDocument.getFragment(), lastSignature.getOwnerDocument());
		// The sourceDocument fragment must resolve to a node in the same document as the existing
		// signature, or signing stops with the strings[15] message.
		if (sourceDocumentNode == null) {
			throw new Exception(MessageManager.getMessage(strings[15]));
		}

		// The signature is extended by currentReference before being serialized in the document's
		// encoding and appended. The returned bytes are the whole owner document, not just the new
		// signature.
		XmlUtils.appendNamespacedXml(sourceDocumentNode, currentReference.extendSignature(finalSignature, signingProperties, extensionProperties)
				.sign("", lastSignature.getOwnerDocument().getXmlEncoding()));
		return XmlSerializer.toBytes(sourceDocumentNode.getOwnerDocument());
	}

	/**
	 * A missing or empty output fragment means there is no target element, so a standalone
	 * signature is produced. Otherwise the signature is inserted into the element the fragment
	 * names.
	 */
	private byte[] signByTarget(URI sourceFileLocation, URI outputLocation) throws PasswordException, Exception {
		if (outputLocation.getFragment() == null || outputLocation.getFragment().length() == 0) {
			return signStandalone(sourceFileLocation);
		}
		return signIntoTarget(sourceFileLocation, outputLocation);
	}

	/**
	 * Decision table: a null document or a document on a different path from the response goes to
	 * signStreamedFragment for countersigning, otherwise to signFragment. On the same path,
	 * parallel goes to countersignDocument, counter to signStreamedFragment, and otherwise to
	 * signInPlace. Example: both URIs on the same path, no flags, response fragment present gives
	 * signInPlace.
	 */
	private byte[] signParallelOrCounter(URI documentLocation, URI responseLocation) throws PasswordException, Exception {
		// The null test comes first so getPath is not called on a null documentLocation.
		if (documentLocation == null || !documentLocation.getPath().equals(responseLocation.getPath())) {
			if (signingProperties.isCounterSignature()) {
				return signStreamedFragment(documentLocation, responseLocation);
			}
			return signFragment(documentLocation, responseLocation);
		}
		if (signingProperties.isParallelSignature() == true) {
			return countersignDocument(documentLocation, responseLocation, signingProperties);
		}
		// On the same file without counter mode, a response fragment is required because
		// signInPlace needs it to locate the insertion node. Its absence raises the strings[0]
		// message.
		if (!signingProperties.isCounterSignature()
				&& (responseLocation.getFragment() == null || responseLocation.getFragment().length() == 0)) {
			throw new Exception(MessageManager.getMessage(strings[0]));
		}
		if (signingProperties.isCounterSignature()) {
			return signStreamedFragment(documentLocation, responseLocation);
		}
		return signInPlace(documentLocation, responseLocation);
	}

	/**
	 * File entry point. It signs through one of the routing methods, then writes the bytes to
	 * outputLocation. The write method depends on the output scheme and on the ASiC and base64
	 * flags. Progress messages and the SAVE_DOCUMENT events bracket the write.
	 */
	public void signFile(URI sourceFileLocation, URI outputLocation, SigningProperties signingProperties) throws PasswordException, Exception {
		CryptoSetup.init(false);
		this.signingProperties = signingProperties;
		byte[] signatureBytes;

		LogDispatcher.log(MessageManager.getMessage(strings[10]));

		// A missing source, a source with a non-empty fragment (an element inside a document), or
		// parallel signing all need the parallel/counter routing. Only a plain source URI goes to
		// signByTarget.
		if (sourceFileLocation == null || sourceFileLocation.getFragment() != null && sourceFileLocation.getFragment().length() != 0
				|| this.signingProperties.isParallelSignature()) {
			signatureBytes = signParallelOrCounter(sourceFileLocation, outputLocation);
		} else {
			signatureBytes = signByTarget(sourceFileLocation, outputLocation);
		}

		LogDispatcher.log(MessageManager.getMessage(strings[21]));
		// Stage 2 covers saving the output and is closed by endStage(2) after the write succeeds.
		beginStage(2);
		LogDispatcher.log(MessageManager.getMessage(strings[24]));
		AppLogger.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);

		// The flag is passed as the third argument of the XmlStreams write calls. It starts true
		// and becomes false when the source has no scheme or its scheme equals strings[29].
		boolean writeAsyncToZip = true;
		if (sourceFileLocation != null
				&& (sourceFileLocation.getScheme() == null || sourceFileLocation.getScheme().equals(strings[29]))) {
			writeAsyncToZip = false;
		}
		String scheme = outputLocation.getScheme();
		// A null scheme or the strings[7] scheme is written locally. Any other scheme goes through
		// a temporary file that is streamed to DataWriter.
		if (scheme == null || scheme.equals(strings[7])) {
			// Counter signing sets the flag back to true for local output, whatever the source
			// scheme was.
			if (this.signingProperties.isCounterSignature()) {
				writeAsyncToZip = true;
			}
			boolean saveToZip = this.signingProperties.isAsic();
			if (saveToZip) {
				SignatureFileWriter.write(signatureBytes, SignatureType.XAdES_BES, sourceFileLocation, outputLocation);
			} else {
				boolean toBase64 = this.signingProperties.isEncodeToBase64();
				if (toBase64) {
					// The base64 option routes the bytes through XmlStreams.writeToFile at the
					// output path, while plain output is written directly by DataWriter.
					XmlStreams.writeToFile(new ByteArrayInputStream(signatureBytes), new File(outputLocation.getPath()), writeAsyncToZip);
				} else {
					DataWriter.writeData(outputLocation, signatureBytes);
				}
			}
		} else {
			// For non-local output the signature is first written to a temporary file and then
			// streamed to the destination. The temporary file is closed and deleted only when the
			// write succeeds.
			File tempSignatureFile = FileSource.createTempFile(strings[1]);
			XmlStreams.writeToFile(new ByteArrayInputStream(signatureBytes), tempSignatureFile, writeAsyncToZip);
			FileInputStream tempSignatureStream = new FileInputStream(tempSignatureFile);
			DataWriter.writeData(outputLocation, tempSignatureStream);
			tempSignatureStream.close();
			tempSignatureFile.delete();
		}
		AppLogger.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
		// The completion message is formatted with the output location as its single argument.
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[4]), ByteUtils.toDisplayString(outputLocation)));
		endStage(2);
	}

	/**
	 * Stream form of an enveloping signature. The content is embedded and the standalone signature
	 * bytes are written to the target's output stream. When the target also has a location, its
	 * collected output data is written there as well.
	 */
	private void writeSignatureToStream(ContentSource inputSource, ResponseBuffer outputTarget) throws PasswordException, Exception {
		String location = XmlUtils.generateId();
		Part detachedDataObject = buildDataObject(inputSource);
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure reference = createObjectReference(detachedDataObject, signature);
		Enclosure signedInfo = finishSignature(signature, inputSource.getLocation(), reference, location);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, location);
		byte[] signatureBytes = buildSignatureBytes(signature, fullSignature, null);

		// Stage 2 brackets only the write, because the signature was already fully built above.
		beginStage(2);
		OutputStream outputStream = outputTarget.getOutputStream();
		XmlStreams.writeToStream(new ByteArrayInputStream(signatureBytes), outputStream, true);
		if (outputTarget.hasLocation()) {
			DataWriter.writeData(outputTarget.getLocation(), outputTarget.getOutputData());
		}
		endStage(2);
	}

	/**
	 * Stream form of a detached signature: the input is referenced rather than embedded, and the
	 * resulting bytes go to the target through DataWriter.
	 */
	private void writeSignedData(ContentSource inputSource, ResponseBuffer outputTarget) throws PasswordException, Exception {
		String location = XmlUtils.generateId();
		Enclosure reference = createDataReference(inputSource);
		XadesSignature signature = new XadesSignature();
		signature.setData(XmlUtils.generateId());
		Enclosure signedInfo = finishSignature(signature, inputSource.getLocation(), reference, location);
		XadesSignature fullSignature = buildSignedInfo(reference, signedInfo, location);
		byte[] fullSignatureBytes = buildSignatureBytes(signature, fullSignature, null);
		beginStage(2);
		DataWriter.writeData(outputTarget, fullSignatureBytes);
		endStage(2);
	}

	/**
	 * Stream entry point. Attach mode, or an input with no name, embeds the content. Otherwise the
	 * content is referenced. In each case, a target with input data gets the signature inserted
	 * into its XML, and an empty target receives a standalone signature. The given properties
	 * object is modified by setDataLocation, so the caller sees the input location afterwards.
	 */
	public void signDocument(ContentSource inputSource, ResponseBuffer outputTarget, SigningProperties signingProperties) throws PasswordException,
			Exception {
		this.signingProperties = signingProperties;
		this.signingProperties.setDataLocation(inputSource.getLocation());

		LogDispatcher.log(MessageManager.getMessage(strings[10]));

		if (signingProperties.isDataAttach() || inputSource.getName() == null) {
			if (outputTarget.getInputData() == null) {
				writeSignatureToStream(inputSource, outputTarget);
			} else {
				// The target already holds XML, so the signature is placed inside it and the whole
				// updated document is written. If the target has a location, its output data is
				// also written there.
				byte[] artifactXml = signSourceIntoTarget(inputSource, outputTarget);
				beginStage(2);
				OutputStream outputStream = outputTarget.getOutputStream();
				XmlStreams.writeToStream(new ByteArrayInputStream(artifactXml), outputStream, true);
				if (outputTarget.hasLocation()) {
					DataWriter.writeData(outputTarget.getLocation(), outputTarget.getOutputData());
				}
				endStage(2);
			}
		} else {
			if (outputTarget.getInputData() == null) {
				writeSignedData(inputSource, outputTarget);
			} else {
				// Enveloped case: the signature references the input and is placed inside the
				// target XML, and DataWriter then writes the resulting document to the target.
				byte[] artifactXml = signEnveloped(inputSource, outputTarget);
				beginStage(2);
				DataWriter.writeData(outputTarget, artifactXml);
				endStage(2);
			}
		}
		LogDispatcher.log(MessageManager.getMessage(strings[21]));
	}

	/**
	 * Adds a parallel signature next to those already stored at signatureLocation. Only the first
	 * signature read is used as the model. Each of its reference digests is recomputed and checked
	 * against the stored value, and any mismatch throws strings[23]. The new signature reuses the
	 * first reference of the model and a new reference to freshly built qualifying properties. The
	 * result is the container element that holds all the signatures.
	 */
	public byte[] countersignDocument(URI sourceXmlLocation, URI signatureLocation, SigningProperties co) throws Exception {
		XadesSignature[] xadesSignature = SignatureHelper.readSignatures(signatureLocation, false);
		if (xadesSignature != null && xadesSignature.length != 0) {
			XadesSignature lastSignature = xadesSignature[0];
			VerifyingProperties wo = new VerifyingProperties();
			// The verifying properties point the digest recomputation at sourceXmlLocation for
			// external references and at the resolved signature file for same-document ones.
			ReferenceWrapper er = new ReferenceWrapper(sourceXmlLocation);
			wo.addReferenceWrapper(er);
			VerifyingResultWrapper rr = new VerifyingResultWrapper();
			if (signatureLocation != null) {
				URI signaturePath = ByteUtils.resolveUri(signatureLocation, true, true);
				wo.setSignatureFileLocation(signaturePath);
			}

			byte[] firstReferenceHash = null;
			Enclosure firstReference = null;
			for (int i = 0; i < lastSignature.getSignedInfo().getReferences().size(); i++) {
				Enclosure candidate = null;
				try {
					candidate = (Enclosure) lastSignature.getSignedInfo().getReferences().get(i);
					// computeDigest rebuilds the digest of this reference from the current data.
					// The stored digest is base64-decoded from the reference's digest method value
					// so the two can be compared as bytes.
					byte[] referenceDigest = ReferenceVerifier.computeDigest(lastSignature, candidate, null, rr, wo, false);
					byte[] publicHash = co.getPublicProvider().b64ToBin(candidate.getDigestMethod().getValue());
					if (firstReference == null && candidate.getId() == null || candidate.getId().isEmpty()) {
						// A reference whose URL is the empty string covers the whole signature
						// file. In that case the work is handed to XmlSigner.signDocument on that
						// file with the same configuration, and its output bytes are returned at
						// once, with no further digest checks.
						if (candidate.getUrl().toString().equalsIgnoreCase("")) {
							ContentSource inputSource = new ContentSource(signatureLocation);
							ResponseBuffer outputTarget = new ResponseBuffer();
							XmlSigner signer = new XmlSigner();
							signer.setConfiguration(configuration);
							signer.setExtensionProperties(extensionProperties);
							signer.setCurrentReference(currentReference);
							signer.signDocument(inputSource, outputTarget, co);
							byte[] counterSignBytes = outputTarget.getOutputData();
							return counterSignBytes;
						}
						// The reference that passes the id check is kept, with its freshly
						// computed digest, as the data reference of the new signature. The digest
						// check below still runs for it.
						firstReference = candidate;
						firstReferenceHash = referenceDigest;
					}
					if (!ByteUtils.areEqual(publicHash, referenceDigest)) {
						throw new Exception(MessageManager.getMessage(strings[23]));
					}

				} catch (FileNotFoundException e) {
					// A missing referenced file is reported with the reference URL and the
					// original message instead of the bare FileNotFoundException.
					throw new Exception(strings[8] + candidate.getUrl().toASCIIString() + strings[6] + e.getMessage());
				}

			}

			String qualifyingPropertiesId = XmlUtils.generateId();
			XadesSignature detachedDataObject = new XadesSignature();

			ArrayList<Part> objectList = new ArrayList<Part>();

			co.getPublicProvider().binToB64(firstReferenceHash);
			SignedReference qualifyingProperties = null;
			// A new name is set on the kept reference before it goes into the new signed info.
			firstReference.setName(XmlUtils.generateId());
			// XAdES qualifying properties are built only when the model signature is not plain
			// XMLDSIG. They reuse the model's signed signature properties with their property
			// reference cleared, add commitment types and a new policy identifier, and take new
			// ids.
			if (!lastSignature.getSignatureType().isXMLDSIG()) {
				SignedReference signatureReference = XadesHelper.getQualifyingProperties(lastSignature);
				LogDispatcher.log(MessageManager.getMessage(strings[25]));
				SignedSignatureProperties previousSignedProperties = signatureReference.getTransforms().getSignedSignatureProperties();
				previousSignedProperties.setPropertyRef((XmlPropertyRef) null);
				addCommitmentTypes(previousSignedProperties);
				SignaturePolicyIdentifier spi = buildSignatureProperties();

				SignedProperties sp = new SignedProperties();
				sp.setId(XmlUtils.generateId());
				sp.setSignedSignatureProperties(previousSignedProperties);
				sp.setPolicyIdentifier(spi);

				qualifyingProperties = new SignedReference();
				qualifyingProperties.setSignedProperties(sp);
				qualifyingProperties.setType(XmlUtils.generateId());
				qualifyingProperties.setUri("" + qualifyingPropertiesId);

				LogDispatcher.log(MessageManager.getMessage(strings[12]));
				Part part = new Part();
				part.setPart(qualifyingProperties);
				objectList.add(part);
			}

			detachedDataObject.setObjects(objectList);
			// The qualifying properties are serialized inside a throwaway signature object only so
			// that their element can be found by id and hashed in serialized form.
			byte[] detachedDataObjectBytes = detachedDataObject.sign("", co.getEncoding());
			Document detachedDataObjectDocument = XmlUtils.parseDocumentQuietly(detachedDataObjectBytes);

			String capturedDigest = null;
			URI referenceUri = null;
			// The qualifying-properties digest and URI are computed only when the signature type
			// in co is not XMLDSIG. Otherwise the new reference gets a null URI and digest.
			if (!co.getSignatureType().isXMLDSIG()) {
				Node qualifyingPropertiesNode = XmlUtils.findNodeInDocument(qualifyingProperties.getTransforms().getId(),
						detachedDataObjectDocument);
				byte[] qualifyingPropertiesDigestBytes = XmlUtils.canonicalize(algorithmSet, qualifyingPropertiesNode);
				byte[] qualifyingPropertiesHash = co.getPublicProvider().hashMessage(qualifyingPropertiesDigestBytes, co.getDigestAlgorithm());
				capturedDigest = co.getPublicProvider().binToB64(qualifyingPropertiesHash);
				referenceUri = new URI("" + qualifyingProperties.getTransforms().getId());
			}

			DigestAlgorithm qpDigestAlgorithm = new DigestAlgorithm();
			qpDigestAlgorithm.setAlgorithm(algorithmSet.toString());
			Enclosure reference = createReference(referenceUri, capturedDigest);
			reference.setType(strings[16]);
			// A transforms list holding the canonicalization algorithm is attached only when
			// algorithmSet differs from C14N_OMMIT_COMMENTS.
			if (algorithmSet != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				SegmentList transformsList = new SegmentList();
				transformsList.add(qpDigestAlgorithm);
				reference.setAuthor(transformsList);
			}

			// The signed info pairs the model's data reference with the qualifying-properties
			// reference, under qualifyingPropertiesId.
			XadesSignature signedInfo = buildSignedInfo(firstReference, reference, qualifyingPropertiesId);

			LogDispatcher.log(MessageManager.getMessage(strings[20]));
			// The signed info is signed, reparsed, and its strings[28] element is canonicalized
			// with algorithmSet and hashed with the digest algorithm from co. That hash becomes
			// the input for the signature value.
			byte[] signedInfoBytes = signedInfo.sign("", co.getEncoding());
			Document signedInfoDocument = XmlUtils.parseDocumentQuietly(signedInfoBytes);
			Node signedInfoNode = XmlUtils.findNodeByLocalName(strings[28], signedInfoDocument);
			byte[] signedInfoDigestBytes = XmlUtils.canonicalize(algorithmSet, signedInfoNode);
			byte[] signedInfoHash = co.getPublicProvider().hashMessage(signedInfoDigestBytes, co.getDigestAlgorithm());

			LogDispatcher.log(MessageManager.getMessage(strings[31]));
			XadesSignature fullSignature = appendSignatureValue(signedInfo, signedInfoHash, co.getDigestAlgorithm());

			fullSignature.setObjects(objectList);
			fullSignature.setData(qualifyingPropertiesId);
			// For XAdES extension properties, the attributes are rebuilt from the new qualifying
			// properties before currentReference extends the signature.
			if (extensionProperties != null && extensionProperties.getSignatureType().isXAdES()) {
				extensionProperties.setAttributes(XadesHelper.buildAttributes(qualifyingProperties.getTransforms(), co.getDigestAlgorithm(), null));
			}
			fullSignature = currentReference.extendSignature(fullSignature, co, extensionProperties);

			Document originalDocument;
			Resources unsignedProperties = new Resources();

			unsignedProperties.setName(XmlUtils.generateId());

			originalDocument = lastSignature.getNode().getOwnerDocument();
			// When the model's document has no strings[22] element, a new Resources wrapper is
			// serialized and parsed. Every existing signature node is copied into its strings[3]
			// element so that the old signatures and the new one share one container.
			Node unsignedPropertiesNode = XmlUtils.findNodeByLocalName(strings[22], originalDocument);
			if (unsignedPropertiesNode == null) {
				unsignedProperties.serialize("", originalDocument.getXmlEncoding());
				Document unsignedPropertiesDocument = XmlUtils.parseDocumentQuietly(unsignedProperties.serialize("", co.getEncoding()));
				unsignedPropertiesNode = XmlUtils.findNodeByLocalName(strings[3], unsignedPropertiesDocument);
				for (int i = 0; i < xadesSignature.length; i++) {
					XmlUtils.appendCopy(unsignedPropertiesNode, xadesSignature[i].getNode());
				}
			}
			// The new signature is serialized in the original document's encoding, appended to the
			// container, and only that container element is serialized and returned.
			XmlUtils.appendXmlBytes(unsignedPropertiesNode, fullSignature.sign("", originalDocument.getXmlEncoding()));
			byte[] digestBytes = XmlSerializer.toBytes(unsignedPropertiesNode);
			return digestBytes;
		} else {
			// Reached when no signature could be read from signatureLocation.
			throw new Exception(strings[26]);
		}
	}

	/**
	 * Countersigns the signature that contains the node selected by xPathExpression within
	 * signatureBytes. The new reference's digest is taken over the document with its signature
	 * stripped and canonicalized. The resulting signature is inserted into the unsigned area of
	 * the target signature, found by buildSignatureContext.
	 */
	private byte[] countersignSignature(byte[] signatureBytes, URI responseLocation, String xPathExpression) throws Exception {

		String fullSignatureId = XmlUtils.generateId();
		PublicProvider pup = (PublicProvider) signingProperties.getPublicProvider();
		Node dataTargetParentNode = XmlUtils.parseNodeFromStream(xPathExpression, new ByteArrayInputStream(signatureBytes));
		// The selected node's parent is parsed as the signature being countersigned, and its
		// qualifying properties node later hosts the temporary draft.
		XadesSignature lastSignature = XadesSignature.parse(dataTargetParentNode.getParentNode());
		SignedReference qualifyingProperties = XadesHelper.getQualifyingProperties(lastSignature);
		Node documentNode = parseAndStripSignature(xPathExpression, signatureBytes);
		byte[] prevSignatureValueBytes = XmlUtils.canonicalize(algorithmSet, documentNode);

		String capturedDigest = pup.binToB64(pup.hashMessage(prevSignatureValueBytes, signingProperties.getDigestAlgorithm()));

		XadesSignature qualifyingPropertyObject = new XadesSignature();

		// The reference URI is xPathExpression itself, prefixed with an empty string to make it a
		// String, and its digest is the base64 hash computed just above.
		Enclosure reference = createReference(new URI("" + xPathExpression), capturedDigest);
		Enclosure dataTargetObject = finishSignatureFromNode(dataTargetParentNode, qualifyingPropertyObject, responseLocation, reference,
				fullSignatureId);
		XadesSignature fullSignature = buildSignedInfo(reference, dataTargetObject, fullSignatureId);

		LogDispatcher.log(MessageManager.getMessage(strings[20]));
		byte[] signatureValueBytes = fullSignature.sign("", dataTargetParentNode.getOwnerDocument().getXmlEncoding());
		// The draft is appended under the qualifying properties node so the strings[28] element
		// can be canonicalized as part of that document. It is removed after hashing so only the
		// final signature is inserted.
		Node signatureNode2 = XmlUtils.appendXmlBytes(qualifyingProperties.getNode(), signatureValueBytes);
		Node signedInfoNode2 = XmlUtils.findNodeByLocalName(strings[28], signatureNode2);
		byte[] signedInfoValueBytes2 = XmlUtils.canonicalize(algorithmSet, signedInfoNode2);
		byte[] signedInfoHashBytes = pup.hashMessage(signedInfoValueBytes2, signingProperties.getDigestAlgorithm());
		XmlUtils.removeNode(qualifyingProperties.getNode(), signatureNode2);

		LogDispatcher.log(MessageManager.getMessage(strings[31]));
		fullSignature = appendSignatureValue(fullSignature, signedInfoHashBytes, signingProperties.getDigestAlgorithm());
		// The data id is set to fullSignatureId so the matching loop below can find this signature
		// again after reparsing.
		fullSignature.setData(fullSignatureId);
		fullSignature.setObjects(qualifyingPropertyObject.getObjects());

		Node contextNode = XmlUtils.findNodeInDocument(xPathExpression, dataTargetParentNode.getOwnerDocument());
		if (contextNode == null) {
			throw new Exception(MessageManager.getMessage(strings[15]));
		}

		// The insertion point and the serialized content are chosen together, so that the content
		// is wrapped only as deeply as the existing unsigned structure requires.
		XadesContext attributesContext = buildSignatureContext(dataTargetParentNode.getParentNode(), fullSignature);
		XmlUtils.appendNamespacedXml(attributesContext.getTargetNode(), attributesContext.getContent());
		Document responseSignatureDocument = contextNode.getOwnerDocument();

		// For XAdES-C, -T and -A, the whole document is reparsed. The signature whose data id
		// matches the new one is extended in place, and its owner document becomes the output.
		if (signingProperties.getSignatureType().equals(SignatureType.XAdES_C)
				|| signingProperties.getSignatureType().equals(SignatureType.XAdES_T) || signingProperties.getSignatureType().equals(SignatureType.XAdES_A)) {
			XadesSignature[] parsedSignatures = SignatureHelper.parseSignatures(XmlSerializer.toBytes(contextNode.getOwnerDocument()), false);

			for (int i = 0; i < parsedSignatures.length; i++) {
				if (fullSignature.getData().equals(parsedSignatures[i].getData())) {
					currentReference.extendSignature(parsedSignatures[i], signingProperties, null);
					responseSignatureDocument = parsedSignatures[i].getNode().getOwnerDocument();
				}
			}
		}

		byte[] responseSignatureBytes = XmlSerializer.toBytes(responseSignatureDocument);
		return responseSignatureBytes;
	}

	/**
	 * The fragment of servletUrl names the signature to countersign. The whole source stream is
	 * copied into memory first, because countersignSignature parses the bytes twice. An exception
	 * while closing the stream is ignored.
	 */
	private byte[] signStreamedFragment(URI servletUrl, URI sourceUri) throws PasswordException, Exception {
		String signatureToCountersign = servletUrl.getFragment();
		ContentSource inputSource = new ContentSource(servletUrl);
		ByteArrayOutputStream servletStream = new ByteArrayOutputStream();
		InputStream bodyStream = null;
		try {
			bodyStream = DataReader.openStream(inputSource);
			XmlStreams.copy(bodyStream, servletStream);
		} finally {
			try {
				bodyStream.close();
			} catch (Exception e) {
			}
		}
		return countersignSignature(servletStream.toByteArray(), servletUrl, signatureToCountersign);
	}

	/**
	 * Reads the whole source and countersigns the signature selected by signatureToCountersign. No
	 * response location is passed on, and the result goes to the target inside stage 2.
	 */
	private void countersignToTarget(ContentSource sourceSource, ResponseBuffer sourceTarget, String signatureToCountersign) throws PasswordException, Exception {
		byte[] signatureBytes = DataReader.readAll(sourceSource);
		byte[] fullSignatureBytes = countersignSignature(signatureBytes, null, signatureToCountersign);
		beginStage(2);
		DataWriter.writeData(sourceTarget, fullSignatureBytes);
		endStage(2);
	}

	/**
	 * Countersigning entry point for streams. It stores co as the active properties before
	 * delegating, because countersignSignature reads signingProperties.
	 */
	public void signWithId(ContentSource sourceSource, ResponseBuffer sourceTarget, String signatureToCountersign, SigningProperties co)
			throws PasswordException, Exception {
		this.signingProperties = co;
		LogDispatcher.log(MessageManager.getMessage(strings[19]));
		countersignToTarget(sourceSource, sourceTarget, signatureToCountersign);
		LogDispatcher.log(MessageManager.getMessage(strings[18]));
	}

	/**
	 * Finds where a countersignature goes under documentNode. It descends through the strings[5]
	 * child, then strings[13] (parsed as a SignedReference), then strings[9], then strings[17].
	 * The deepest level found becomes the target node, and the content is serialized with only the
	 * wrappers that level lacks. It returns at the first match, or null when no
	 * strings[5]/strings[13] pair exists.
	 */
	private XadesContext buildSignatureContext(Node documentNode, XadesSignature signatureObject) throws DOMException, XmlException,
			URISyntaxException, org.apache.xml.security.c14n.CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
		XadesContext context = new XadesContext();
		// Three nested wrappers are prepared ahead of time: the fragment holding the signature,
		// the unsigned tag holding that fragment, and the SignatureInfo holding the tag. Each
		// return below serializes one of them.
		SignatureInfo signatureContextAttribute = new SignatureInfo();
		signatureContextAttribute.setId(XmlUtils.generateId());
		XmlTag unsignedProperties = new XmlTag();
		Fragment fragment = new Fragment();
		fragment.setSignature(signatureObject);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(fragment);
		unsignedProperties.setFragments(fragments);
		signatureContextAttribute.setTag(unsignedProperties);

		NodeList properties = documentNode.getChildNodes();
		for (int i = 0; i < properties.getLength(); i++) {
			String propertyName = properties.item(i).getLocalName();
			if (propertyName != null && propertyName.equals(strings[5])) {
				NodeList qualifyingProperties = properties.item(i).getChildNodes();
				for (int y = 0; y < qualifyingProperties.getLength(); y++) {
					String qualifyingName = qualifyingProperties.item(y).getLocalName();
					if (qualifyingName != null && qualifyingName.equals(strings[13])) {
						SignedReference signatureObjectSection = SignedReference.parse(qualifyingProperties.item(y));
						NodeList signatureObjectSubSections = qualifyingProperties.item(y).getChildNodes();
						for (int z = 0; z < signatureObjectSubSections.getLength(); z++) {
							String subSectionName = signatureObjectSubSections.item(z).getLocalName();
							if (subSectionName != null && subSectionName.equals(strings[9])) {
								Node signatureContext = signatureObjectSubSections.item(z);
								NodeList signatureContextComponents = signatureContext.getChildNodes();
								// the bound is the outer child list's length; items past the end come back as null
								for (int u = 0; u < properties.getLength(); u++) {
									Node component = signatureContextComponents.item(u);
									if (component == null || component.getLocalName() == null) {
										continue;
									}
									if (component.getLocalName().equals(strings[17])) {
										context.setTargetNode(signatureContextComponents.item(u));
										// The innermost container exists, so only the fragment
										// holding the signature is serialized. It uses the parsed
										// section's name and the document's encoding.
										context.setContent(fragment.serialize(signatureObjectSection.getLocalName2(), "",
												signatureObjectSection.getNode().getOwnerDocument().getXmlEncoding()));
										return context;
									}
								}
								// The strings[9] element exists without a strings[17] child, so
								// the tag that wraps the fragment is serialized into it.
								context.setTargetNode(signatureObjectSubSections.item(z));
								context.setContent(unsignedProperties.serialize(signatureObjectSection.getLocalName2(), "",
										signatureObjectSection.getNode().getOwnerDocument().getXmlEncoding()));
								return context;
							}
						}
						// Neither inner element exists, so the outermost SignatureInfo wrapper is
						// serialized directly under the strings[13] element.
						context.setTargetNode(qualifyingProperties.item(y));
						context.setContent(signatureContextAttribute.serialize(signatureObjectSection.getLocalName2(), "", signatureObjectSection.getNode()
								.getOwnerDocument().getXmlEncoding()));
						return context;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Finishes a signature in two passes. First the draft is serialized so its strings[28] element
	 * can be hashed. Then appendSignatureValue builds the final signature from that hash, the
	 * draft's objects and data id are copied onto it, and currentReference extends it. With
	 * dataTargetParentNode the result is the whole updated document, otherwise a standalone
	 * serialization.
	 */
	private byte[] buildSignatureBytes(XadesSignature signature, XadesSignature fullSignature, Node dataTargetParentNode) throws PasswordException, Exception {
		byte[] signatureValueBytes;
		byte[] digestBytes;
		byte[] fullSignatureBytes;

		LogDispatcher.log(MessageManager.getMessage(strings[20]));

		// Under ASiC, the draft is serialized inside a temporary container, so the element hashed
		// on the no-target path is the one the container serialization produces.
		if (signingProperties.isAsic()) {
			AsicContainer asicContainer = new AsicContainer();
			List<XadesSignature> signatures = new ArrayList<XadesSignature>();
			signatures.add(fullSignature);
			asicContainer.setSignatures(signatures);
			signatureValueBytes = asicContainer.serialize("", signingProperties.getEncoding());
		} else {
			if (dataTargetParentNode != null) {
				signatureValueBytes = fullSignature.sign("", dataTargetParentNode.getOwnerDocument().getXmlEncoding());
			} else {
				signatureValueBytes = fullSignature.sign("", signingProperties.getEncoding());
			}
		}
		Node signedInfo;
		// With a target, the draft is appended to it, canonicalized with algorithmSet, hashed, and
		// removed, so that the target only ever keeps the final signature.
		if (dataTargetParentNode != null) {
			signedInfo = XmlUtils.appendXmlBytes(dataTargetParentNode, signatureValueBytes);
			Node signatureValueNode = XmlUtils.findNodeByLocalName(strings[28], signedInfo);
			byte[] algorithmDigestBytes = XmlUtils.canonicalize(algorithmSet, signatureValueNode);
			digestBytes = signingProperties.getPublicProvider().hashMessage(algorithmDigestBytes, signingProperties.getDigestAlgorithm());
			XmlUtils.removeNode(dataTargetParentNode, signedInfo);
		} else {
			// Without a target, the draft is parsed on its own. The canonicalization method named
			// in its own signed info is used, not algorithmSet, and the search starts at the
			// document's first child.
			Document dataTargetDocument = XmlUtils.parseDocumentQuietly(signatureValueBytes);
			digestBytes = XmlUtils.digestCanonical(CanonicalizationMethods.fromAlgorithm(fullSignature.getSignedInfo().getCanonicalizationMethod().getAlgorithm()),
					XmlUtils.findNodeByLocalName(strings[28], dataTargetDocument.getFirstChild()), signingProperties.getDigestAlgorithm());
		}

		LogDispatcher.log(MessageManager.getMessage(strings[31]));
		fullSignature = appendSignatureValue(fullSignature, digestBytes, signingProperties.getDigestAlgorithm());
		// appendSignatureValue yields a new object, so the embedded objects and data id from the
		// draft must be copied or they would be lost from the output.
		fullSignature.setObjects(signature.getObjects());
		fullSignature.setData(signature.getData());
		fullSignature = currentReference.extendSignature(fullSignature, signingProperties, extensionProperties);

		if (dataTargetParentNode != null) {
			// The final signature is inserted into the target, and the whole owner document is
			// returned, serialized with the encoding that document declares.
			XmlUtils.appendNamespacedXml(dataTargetParentNode, fullSignature.sign("", dataTargetParentNode.getOwnerDocument().getXmlEncoding()));
			fullSignatureBytes = XmlSerializer.toBytes(dataTargetParentNode.getOwnerDocument());
		} else {
			boolean asic = signingProperties.isAsic();
			// A standalone result becomes an ASiC container, a single signature document when
			// isEDeklaracja is set, or otherwise a Resources wrapper with a generated name that
			// holds the signature.
			if (asic) {
				AsicContainer asicContainer = new AsicContainer();
				asicContainer.getSignatures().add(fullSignature);
				fullSignatureBytes = asicContainer.serialize("", signingProperties.getEncoding());
			} else {
				boolean eDeklaracja = signingProperties.isEDeklaracja();
				if (eDeklaracja) {
					fullSignatureBytes = fullSignature.serializeDocument("", signingProperties.getEncoding());
				} else {
					Resources resources = new Resources();
					resources.setName(XmlUtils.generateId());
					resources.getItems().add(fullSignature);
					fullSignatureBytes = resources.serialize("", signingProperties.getEncoding());
				}
			}
		}
		return fullSignatureBytes;
	}

	/**
	 * Table of 32 strings filled once when the class loads and indexed across the class as message
	 * keys, element local names compared with getLocalName, and URI schemes.
	 */
	private static final String[] strings;

	static {
		// Two encoded tables are processed in turn into one array. Each segment's length is read
		// from the character that follows the previous segment. The first table starts with length
		// 22 and key 10, and the second with length 17 and key 104.
		String[] decoded = new String[32];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\u0016';
		// position starts at -1 because each loop pass first increments it to step past the length
		// character.
		int position = -1;
		int key = 10;
		boolean lastTable = false;

		for (;;) {
			position++;
			char[] xorBytes = encoded.substring(position, position + segmentLength).toCharArray();
			int xorPos = 0;
			// each segment is XOR-ed with the table key and a seven-step mask
			do {
				int mask;
				// The mask is picked by the character's index within its segment modulo 7.
				// Example: index 9 gives 9 % 7 = 2, so mask 96 is combined with the current key.
				switch (xorPos % 7) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 125;
					break;
				}
				xorBytes[xorPos] = (char) (xorBytes[xorPos] ^ (key ^ mask));
				xorPos++;
			} while (xorPos < xorBytes.length);
			// Interning makes equal strings share one instance.
			decoded[index++] = new String(xorBytes).intern();
			// When another segment follows, its length character is read and the loop continues.
			// Otherwise the first table's end switches to the second table, and the second table's
			// end stops the loop.
			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastTable) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = '\u0011';
			position = -1;
			key = 104;
			lastTable = true;
		}
		// The filled array is published to the static field only after both tables are processed.
		strings = decoded;
	}
}
