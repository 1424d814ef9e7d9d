/*
 * Builds XAdES or plain XML signatures over data given as URIs or as Resource/ResourceTransport
 * streams, in several layouts: the data embedded as an object, referenced by location, signed into
 * an existing XML node, added as a parallel signature next to existing ones, or added as a
 * countersignature. The public entry points store the given SigningProperties in the inherited
 * properties field and branch on its flags (data attach, ASiC, parallel, counter) and on URI
 * fragments to pick one private builder. Most builders run the same sequence: fresh ids, a
 * reference Item, signDocument or signNode, buildSignedInfo, then finishSignature. finishSignature
 * hashes the canonical form of the node named by messages[4], adds the signature value, passes the
 * result through the enveloper and serializes it. Element names and log texts are all read from
 * the static messages array by fixed index.
 */
package pl.com.galmelix.xml.sign;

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

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.AsicContainerWriter;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SigningOptions;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogConfigurator;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.xml.FileLocation;
import pl.com.galmelix.xml.FilterContext;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.Block2;
import pl.com.galmelix.xml.document.DigestMethod2;
import pl.com.galmelix.xml.document.Item;
import pl.com.galmelix.xml.document.Manifest;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.model.CounterSignatureElement;
import pl.com.galmelix.xml.model.ElementGroup;
import pl.com.galmelix.xml.model.Frame3;
import pl.com.galmelix.xml.model.ItemElement;
import pl.com.galmelix.xml.model.SignaturePolicyElement;
import pl.com.galmelix.xml.model.SignedDataObjectElement;
import pl.com.galmelix.xml.model.SignedPropertiesElement;
import pl.com.galmelix.xml.model.SignedSignatureElement;
import pl.com.galmelix.xml.sitemap.SitemapWriter;

/**
 * Obsluguje operacje zwiazane ze zlozeniem podpisu typu Xades.
 * 
 */
public class XmlSigner extends AbstractXadesSigner {

	/*
	 * podpis na pliku
	 */
	private byte[] signUri(URI source) throws Exception {
		
		// The shared SigningOptions switch is turned off before anything is read;
		// signUriWithProperties turns it off the same way on entry.
		SigningOptions.setEnabled(false);
				
		// One id is shared by signDocument and buildSignedInfo so the signed parts and the
		// SignedInfo name the same signature.
		String signatureId = XmlUtils.generateId();
		
		// Reads the whole resource into an XmlElement, which is then embedded inside the signature
		// as an object, so the output carries the data itself.
		XmlElement document = this.readDataObject(new Resource(source));
		
		XadesSignature signature = new XadesSignature();
		
		// The base URI is a separate fresh id; finishSignature later copies it onto the signed
		// result.
		signature.setBaseUri(
				XmlUtils.generateId());
		
		// Adds the data object to the signature and returns the Item that points at it; that Item
		// is both signed and listed in the SignedInfo.
		Item documentReference = createObjectReference(document, signature);
		
		XadesSignature signedData = signDocument(signature, source,
				documentReference, signatureId);
		
		XadesSignature content = buildSignedInfo(
				documentReference, signedData, signatureId);
		
		// A null element makes finishSignature build a standalone document instead of inserting
		// into an existing node.
		return finishSignature(signature, content, null);
		
	}

	/*
	 * podpis na pliku z adresu
	 */
	private byte[] signUriFromLocation(URI source) throws Exception {
		
		// Unlike signUri the data is not embedded: createDataReference only yields an Item that
		// points at the resource location.
		String signatureId = XmlUtils.generateId();
		
		Item dataReference = createDataReference(
				new Resource(source));
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		XadesSignature signedData = signDocument(signature, source,
				dataReference, signatureId);
		
		XadesSignature signedProperties = buildSignedInfo(
				dataReference, signedData, signatureId);
		
		return finishSignature(signature, signedProperties, null);
		
	}
	
	/*
	 * podpis na pliku z kontenerem
	 */
	private byte[] signUriPair(URI content, URI request) throws Exception {

		// Attached signature placed inside a container document: the first URI is the data, the
		// second the XML that will receive the signature.
		return signStreams(new Resource(content),
				new ResourceTransport(request));
		
	}

	/*
	 * podpis z kontenerem
	 */
	private byte[] signStreams(Resource document,
			ResourceTransport context) throws Exception {
		
		String signatureId = XmlUtils.generateId();
		
		// Container bytes come from the transport if it already holds them, otherwise they are
		// read from the transport's URI.
		byte[] source = context.getData();
		
		if (source == null) {
			
			source = DataReader.readData(
					context.getUri());
			
		}
		
		// The transport's text selects which node of the parsed container receives the signature.
		Node parent = XmlUtils.parseNode(
				context.getText(), source);
		
		XmlElement content = readDataObject(document);
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		// The data object is embedded as an object inside the chosen container node, not in a
		// separate document.
		Item signedProperties = createObjectReferenceInNode(content, signature,
				parent);
		
		XadesSignature signedItem = 
				buildSignedInfo(
						signedProperties, 
						signNode(parent, signature, document.getUri(),
								signedProperties, signatureId), 
						signatureId);
		
		// Passing the parent node makes finishSignature insert the signature into it and return
		// the whole container document.
		return finishSignature(signature, signedItem, parent);
		
	}

	/*
	 * podpis z kontenerem - osobny plik
	 */
	private byte[] signUriPairDetached(URI source, URI request)
			throws Exception {

		// Same container handling as signUriPair, but the data is only referenced, not embedded.
		return signStreamsDetached(new Resource(source),
				new ResourceTransport(request));
		
	}

	/*
	 * podpis z kontenerem - osobny plik
	 */
	private byte[] signStreamsDetached(Resource source,
			ResourceTransport destination) throws Exception {

		LogDispatcher.log(MessageManager.getMessage(messages[29]));
				
		// As in signStreams, bytes already in the transport take precedence over reading its URI.
		byte[] data = destination.getData();
		
		if (data == null) {
			
			data = DataReader.readData(
					destination.getUri());
			
		}
		
		String signatureId = XmlUtils.generateId();
		
		Node content = XmlUtils.parseNode(
				destination.getText(), data);
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		// Only a location reference is made here, and its URI is what signNode receives as the
		// base of the signed data.
		Item signedProperties = createDataReference(
				source);
		
		// The SignedInfo is built inline and the signature goes into the parsed container node.
		return finishSignature(signature, 
				buildSignedInfo(
						signedProperties, 
						signNode(content, signature, signedProperties.getUri(),
								signedProperties, signatureId), 
						signatureId), 
				content);
		
	}

	/*
	 * dispatch
	 */
	private byte[] signUriPairDispatch(URI content, URI request)
			throws Exception {
		
		// isDataAttach picks between embedding the data into the container and referencing it from
		// there.
		if (properties.isDataAttach()) {
			
			return signUriPair(content, request);
			
		}
		
		else {
			
			return signUriPairDetached(content, request);
			
		}
		
	}

	/*
	 * dispatch
	 */
	private byte[] signUriDispatch(URI request) throws Exception {
		
		// Three cases: attached without ASiC embeds the data (signUri); attached with ASiC, and
		// every detached case, reference it by location, because the ASiC writer packs the data
		// itself.
		if (properties.isDataAttach()) {
			
			if (properties.isAsic()) {

				return signUriFromLocation(request);

			}
			
			else {
				
				return signUri(request);
				
			}
			
		}
		
		else {
			
			return signUriFromLocation(request);
			
		}
		
	}

	/*
	 * podpis lokalny plik-plik
	 */
	private byte[] signUriFragment(URI request, URI fragment)
			throws Exception {
		
		// The fragment URI names the container file and, through its fragment, the node that
		// receives the signature; the request URI is the signed data.
		String signatureId = XmlUtils.generateId();
		
		byte[] content = DataReader.readData(
				fragment);
		
		Node parent = XmlUtils.parseNode(
				fragment.getFragment(), content);
		
		// The data stays external and is only referenced from the signature.
		Item location = createDataReference(
				new Resource(request));
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		XadesSignature signedData = signNode(parent, signature,
				location.getUri(), location, signatureId);
		
		XadesSignature signedProperties = buildSignedInfo(
				location, signedData, signatureId);
		
		// The result is the container document with the signature inserted into the selected node.
		return finishSignature(signature, signedProperties,
				parent);
		
	}

	/*
	 * podpis lokalny plik-plik
	 */
	private byte[] signUriFragmentPair(URI request, URI fragment)
			throws Exception {
		
		String signatureId = XmlUtils.generateId();
		
		// The whole request file is read, then only the part named by its fragment is taken, with
		// any signatures inside it removed.
		byte[] source = DataReader.readData(
				request);
		
		byte[] content = DataReader.readData(
				fragment);
		
		Node parent = XmlUtils.parseNode(
				fragment.getFragment(), content);
		
		Node element = parseAndStripSignatures(
				request.getFragment(), source);
		
		// The remaining element is canonicalized with the configured method, and those bytes, not
		// the raw file, become the embedded object; content is reused to hold them.
		content = XmlUtils.canonicalize(
				this.canonicalization, element);
		
		XmlElement manifest = readDataObject(
				new Resource(content));
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		// The canonical data is embedded as an object inside the container node taken from the
		// fragment URI.
		Item signedProperties = createObjectReferenceInNode(manifest, signature,
				parent);
		
		return finishSignature(signature, 
				buildSignedInfo(
						signedProperties, 
						signNode(parent, signature, request, signedProperties,
								signatureId), 
						signatureId), 
				parent);
		
	}

	/*
	 * podpis z referencja do danych
	 */
	private byte[] signUriEnveloped(URI source) throws Exception {
		
		// The data is referenced by location and the signature is returned as a standalone
		// document.
		String signatureId = XmlUtils.generateId();
		
		Item document = createDataReference(new Resource(
				source));
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		XadesSignature manifest = signDocument(signature, source,
				document, signatureId);
		
		XadesSignature signedItem = buildSignedInfo(
				document, manifest, signatureId);
		
		return finishSignature(signature,
				signedItem, null);
		
	}
	
	/*
	 * Podpis enveloping dla zewnetrznego dokumentu
	 */
	private byte[] signUriFragmentOnly(URI source) throws Exception {
		
		String signatureId = XmlUtils.generateId();
		
		byte[] content = DataReader.readData(
				source);
		
		// Existing signatures are removed from the selected part before it is canonicalized and
		// embedded, so they are not signed again.
		Node element = parseAndStripSignatures(
				source.getFragment(), content);
		
		content = XmlUtils.canonicalize(
				this.canonicalization, element);
		
		XmlElement manifest = readDataObject(
				new Resource(content));
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		Item signedProperties = createObjectReference(manifest, signature);
		
		XadesSignature signedInfo = signDocument(signature, source, 
				signedProperties, signatureId);
		
		// Enveloping result: the cleaned data travels inside a new standalone signature document.
		return finishSignature(signature, 
				buildSignedInfo(
						signedProperties, 
						signedInfo, 
						signatureId), 
				null);
		
	}

	/*
	 * dispatch
	 */
	private byte[] signUriDispatchFragment(URI content, URI request)
			throws Exception {
		
		// A non-empty fragment on request means the signature goes into a node of that document; a
		// parallel signature is refused in that case with messages[11].
		String fragment = request.getFragment();
		
		if ((fragment != null) && 
				(fragment.length() != 0)) {
			
			if (properties.isParallelSignature()) {
				
				throw (new Exception(messages[11]));
				
			}
			
			else if (properties.isDataAttach()) {
				
				// Argument order differs between the two calls: here content is the data and
				// request the container, and signUriFragment takes them in the same order.
				return signUriFragmentPair(content, request);
				
			}
			
			else {
				
				return signUriFragment(content, request);
				
			}
			
		}
		
		else if (properties.isParallelSignature()) {
			
			return verifySignatures(content, request,
					properties);
			
		}
		
		else if (properties.isDataAttach()) {
			
			return signUriFragmentOnly(content);
			
		}
		
		else {
			
			return signUriEnveloped(content);
			
		}
		
	}

	/*
	 * podpis wstawiany do elementu wskazanego fragmentem
	 */
	private byte[] signUriFragmentEnveloping(URI locator, URI anchor)
			throws Exception {
		
		// Signs the part of locator selected by its fragment and places the finished signature
		// inside the node whose id is the anchor URI's fragment.
		String signatureId = XmlUtils.generateId();
		
		byte[] content = DataReader.readData(locator);
		
		Node parent = XmlUtils.parseNode(
				locator.getFragment(), content);
		
		// Collects the references added by signNode; they are copied onto the final signature
		// after the value is added.
		XadesSignature parentSignature = new XadesSignature();
		
		Item dataReference = createDataReference(
				new Resource(locator));
		
		XadesSignature signedData = signNode(parent, parentSignature,
				dataReference.getUri(), dataReference, signatureId);
		
		XadesSignature signedInfo = buildSignedInfo(
				dataReference, signedData, signatureId);
		
		LogDispatcher.log(MessageManager.getMessage(messages[24]));
		
		// The serialized SignedInfo is appended into the parent for a short time so the
		// messages[4] node is canonicalized in its place in the host document, with the namespaces
		// in scope there.
		Node appended = XmlUtils.appendXmlBytes(parent,
				signedInfo.sign("", parent.getOwnerDocument().getXmlEncoding()));
		
		Node value = XmlUtils.findNodeByLocalName(
				messages[4], appended);
		
		content = XmlUtils.canonicalize(
				this.canonicalization, value);
		
		byte[] digest = this.properties.getPublicProvider().hashMessage(content,
				this.properties.getDigestAlgorithm());
		
		// Removed again once the digest is taken, so only the finished signature, added below,
		// stays in the document.
		XmlUtils.removeNode(parent, appended);
		
		LogDispatcher.log(MessageManager.getMessage(messages[10]));
		
		// The digest of the canonical messages[4] node is turned into the signature value by
		// addSignatureValue.
		signedInfo = addSignatureValue(signedInfo, digest,
				this.properties.getDigestAlgorithm());
		
		signedInfo.setBaseUri(signatureId);
		
		signedInfo.setReferences(parentSignature.getReferences());
		
		// The anchor fragment is looked up as an id in the same document that holds the signed
		// node.
		Node dataNode = XmlUtils.findNodeInDocument(
				anchor.getFragment(), parent.getOwnerDocument());
		
		if (dataNode != null) {
			
			// The enveloper processes the signed structure once more before it is serialized with
			// the host document's encoding and inserted under the anchor node.
			byte[] rp = this.enveloper.signDocument(
					signedInfo, this.properties).
					sign("", parent.getOwnerDocument().getXmlEncoding());
			
			XmlUtils.appendNamespacedXml(dataNode, rp);
			
		}
		
		else {
			
			// A missing anchor node stops signing with messages[25] before anything is returned.
			throw (new Exception(
					MessageManager.getMessage(messages[25])));
			
		}
		
		// The whole host document is returned, now holding the signature under the anchor node.
		return DomSerializer.serializeDocument(dataNode.getOwnerDocument());
		
	}

	/*
	 * dispatch
	 */
	private byte[] signUriFragmentRoute(URI content, URI request)
			throws Exception {
		
		// A null or empty fragment on request both count as no container node: for example
		// "out.xml#root" goes to signUriPairDispatch and plain "out.xml" to signUriDispatch.
		String fragment = request.getFragment();
		
		if (fragment != null) {
			
			int length = fragment.length();
			
			if (length != 0) {
				
				return signUriPairDispatch(content, request);
				
			}
			
		}
		
		return signUriDispatch(content);
		
	}

	/*
	 * dispatch dla podpisu rownoleglego i kontrasygnaty
	 */
	private byte[] signUriCounter(URI one, URI two) throws Exception {
		
		// The same path on both URIs means the signature belongs to the very file that holds the
		// data, so only in-document layouts apply.
		if ((one != null) && one.getPath().equals(
				two.getPath())) {
			
			if (this.properties.isParallelSignature()) {
				
				return verifySignatures(one, two, properties);
				
			}
			
			// Signing into the same file needs a target node, so an empty or missing fragment on
			// the second URI fails with messages[16] unless a countersignature was requested.
			if (!this.properties.isCounterSignature()) {
				
				String anchor = two.getFragment();
				
				if ((anchor == null) || (anchor.length() == 0))
					
					throw (new Exception(
							MessageManager.getMessage(messages[16])));
				
			}
			
			if (this.properties.isCounterSignature())
				
				return signUriCounterOnly(one, two);
			
			return signUriFragmentEnveloping(one, two);
			
		}
		
		// For different files a countersignature still wins over the other layouts; the rest go
		// through signUriDispatchFragment.
		if (this.properties.isCounterSignature())
			
			return signUriCounterOnly(one, two);
		
		return this.signUriDispatchFragment(one, two);
		
	}

	/*
	 * sekcja przygotowania;
	 * 
	 * properties - wlasciwosci podpisu
	 */
	public void signUriWithProperties(URI content, URI request, 
			SigningProperties properties) throws PasswordException, Exception {
		
		// Stores the properties first: every builder reads this.properties for flags, encoding,
		// digest algorithm and provider.
		SigningOptions.setEnabled(false);
		
		this.properties = properties;
		
		byte[] data;
		
		LogDispatcher.log(MessageManager.getMessage(messages[12]));
		
		// Content without a fragment and no parallel request follow the plain routing; a fragment
		// on content, a null content or a parallel request go through signUriCounter.
		if ((content != null) &&
				((content.getFragment() == null) ||
				(content.getFragment().length() == 0)) &&
				!properties.isParallelSignature()) {
			
			data = signUriFragmentRoute(content, request);
			
		}
		
		else {
			
			data = signUriCounter(content, request);
			
		}
		
		LogDispatcher.log(MessageManager.getMessage(messages[1]));
		
		// Steps 2 bracket the save phase that follows, after the signature bytes are complete.
		beginStep(2);
		
		LogDispatcher.log(MessageManager.getMessage(messages[6]));
		
		LogConfigurator.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
		
		// Backup is on by default and off when content has no scheme or the messages[14] scheme; a
		// countersignature for a messages[17]-scheme or scheme-less request turns it back on.
		boolean backup = true;
		
		if (content != null && 
				(content.getScheme() == null || 
						content.getScheme().equals(messages[14]))) {
			
			backup = false;
			
		}
		
		String scheme = request.getScheme();
		
		// A request with no scheme or the messages[17] scheme is written directly; any other
		// scheme goes through a temporary file.
		if (scheme == null || scheme.equals(messages[17])) {
			
			if (properties.isCounterSignature()) {
				
				backup = true;
				
			}
			
			// ASiC output is packed together with the content and request URIs by
			// AsicContainerWriter rather than written as raw bytes.
			if (properties.isAsic()) {
				
				AsicContainerWriter.write(data,
						SignatureType.XAdES_BES, content, request);
				
			}
			
			else if (properties.isEncodeToBase64()) {
				
				// Written through FilterContext with the backup flag; the other direct case uses
				// DataWriter, which gets no such flag.
				FilterContext.saveToFile(
						new ByteArrayInputStream(data), new File(request.getPath()), 
							backup);
				
			}
			
			else {
				
				DataWriter.writeData(request, data);
				
			}
			
		}
		
		else {
			
			// For other schemes the data is first stored in a local temporary file, then streamed
			// to the request URI, and the file is deleted after the stream is closed.
			File temp = FileLocation.createTempFile(messages[20]);
			
			FilterContext.saveToFile(
					new ByteArrayInputStream(data), temp, backup);
			
			FileInputStream reader = new FileInputStream(temp);
			
			DataWriter.writeData(request, reader);
			
			reader.close();
			
			temp.delete();
			
		}
		
		LogConfigurator.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
		
		// Logs the target location in display form once the write has finished.
		LogDispatcher.log(MessageFormat.format(
				MessageManager.getMessage(messages[8]), 
				ByteUtils.toDisplayString(request)));
		
		endStep(2);
		
	}

	/*
	 * podpis z danymi dolaczonymi do podpisu
	 */
	private void signStreamsAsic(Resource source,
			ResourceTransport signed) throws Exception {
		
		byte[] data;
		
		// Streams counterpart of signUri: the source data is embedded in a new standalone
		// signature.
		String signatureId = XmlUtils.generateId();
		
		XmlElement document = this.readDataObject(source);
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		Item asicData = createObjectReference(document, signature);
		
		data = finishSignature(signature,
				buildSignedInfo(asicData, 
						signDocument(signature, source.getUri(), asicData, signatureId), 
						signatureId), 
				null);
		
		beginStep(2);
		
		// Output goes through the transport's stream; for a transport with a local scheme its
		// buffered data is also written to its URI.
		OutputStream transfer = signed.openOutputStream();
		FilterContext.writeToStream(
				new ByteArrayInputStream(data), transfer, true);
		if (signed.hasLocalScheme()) {
			
			DataWriter.writeData(
					signed.getUri(), signed.getBufferedData());
			
		}
		
		endStep(2);
	
	}

	/*
	 * podpis z referencja do danych
	 */
	private void signStreamsEnveloped(Resource source,
			ResourceTransport signed) throws Exception {
		
		byte[] data;
		
		String signatureId = XmlUtils.generateId();
		
		// Streams counterpart of signUriEnveloped: only a reference to the source is signed.
		Item asicData = createDataReference(source);
		
		XadesSignature signature = new XadesSignature();
		
		signature.setBaseUri(
				XmlUtils.generateId());
		
		data = finishSignature(signature,
				buildSignedInfo(asicData, 
						signDocument(signature, source.getUri(), asicData, signatureId), 
						signatureId), 
				null);
		
		beginStep(2);
		
		// Written through DataWriter directly, unlike signStreamsAsic which uses the transport's
		// output stream.
		DataWriter.writeData(signed, data);
		
		endStep(2);
	
	}

	/*
	 * podpis strumieni
	 */
	public void signStreamsWithProperties(Resource content,
			ResourceTransport request, SigningProperties source) throws PasswordException, Exception {
		
		this.properties = source;
		
		byte[] data;
		
		// The data location is stored on the properties before any builder runs.
		properties.setDataLocation(content.getUri());
		
		String name;
		
		name = MessageManager.getMessage(messages[28]);
				
		LogDispatcher.log(name);

		// Content without a name is treated as attached. For example attached data with an empty
		// request embeds it in a new signature, while a request that already holds bytes is
		// treated as a container; the detached branch follows the same split.
		if (source.isDataAttach() || content.getName() == null) {
			
			if (request.getData() == null) {
				
				signStreamsAsic(content, request);
				
			}
			else {
				
				// An embedded signature inside the container is written back the same way as in
				// signStreamsAsic.
				data = signStreams(content, request);
				
				beginStep(2);
				
				OutputStream transfer = request.openOutputStream();
				FilterContext.writeToStream(
						new ByteArrayInputStream(data), transfer, true);
				if (request.hasLocalScheme()) {
					
					DataWriter.writeData(
							request.getUri(), request.getBufferedData());
					
				}
				
				endStep(2);
				
			}
			
		}
		else {
			
			if (request.getData() == null) {
				
				signStreamsEnveloped(content, request);
				
			}
			else {
				
				// Detached signature placed inside the container that the request already holds.
				data = signStreamsDetached(content, request);
				
				beginStep(2);
				
				DataWriter.writeData(
						request, data);
				
				endStep(2);
				
			}
			
		}
		
		name = MessageManager.getMessage(messages[7]);
		
		LogDispatcher.log(name);

	}
	
	/*
	 * weryfikuje referencje istniejacego podpisu i dodaje podpis rownolegly
	 */
	public byte[] verifySignatures(URI expectedData, URI sourceData,
			SigningProperties properties) throws Exception {
		
		// Reads the existing signatures from sourceData; only the first one is checked and used as
		// the model for the new one.
		XadesSignature[] documents = SignatureHelper
				.readSignatures(
						sourceData, false);
		
		if (documents == null || documents.length == 0) {
			
			throw (new Exception(messages[18]));
			
		}
		
		XadesSignature document = documents[0];
		
		VerifyingProperties verifyingProperties = new VerifyingProperties();
		
		// The expected data URI is registered for reference resolution, and the signature file
		// location is set so relative references resolve against sourceData.
		verifyingProperties.addReferenceWrapper(
				new ReferenceWrapper(expectedData));
		
		VerifyingResultWrapper result = new VerifyingResultWrapper();
		
		if (sourceData != null)
			
			verifyingProperties.setSignatureFileLocation(
					ByteUtils.resolveUri(sourceData, true, true));
		
		Item certificateData = null;
		byte[] digest = null;
		
		// Each reference of the first signature is recomputed and compared with its stored base64
		// digest; one mismatch aborts with messages[9].
		for (int i = 0; i < document.getSignedInfo().getReferenceList()
				.size(); i++) {
			
			Item part = null;
			try {
				
				part = (Item) document.getSignedInfo()
						.getReferenceList().get(i);
				
				byte[] calculated = ReferenceDigester.digestReference(
						document, part, null, result,
						verifyingProperties, false);
				
				byte[] expected = properties
						.getPublicProvider().b64ToBin(
								part.getDigestValue()
										.getValue());
				
				// Picks the data reference: the first reference with no category while none is
				// chosen yet, or any reference whose category is empty.
				if (((certificateData == null)
						&& (part.getCategory() == null))
						|| part.getCategory().isEmpty()) {
					
					String targetUri = part.getUri()
							.toString();
					
					// An empty reference URI means the existing signature covers its own document,
					// so the work is handed to XmlSigner2 with the same key provider, properties
					// and enveloper, and its buffered output is returned at once.
					if (targetUri.equalsIgnoreCase("")) {
						
						Resource resource = 
								new Resource(sourceData);
						
						ResourceTransport pair =
								new ResourceTransport();
						
						XmlSigner2 signer = 
								new XmlSigner2();
						signer.setKeyProvider(this.keyProvider);
						signer.setSigningProperties(
								this.signingProperties);
						signer.setEnveloper(
								this.enveloper);
						signer.sign(resource, pair, 
								properties);
						
						return pair.getBufferedData();
						
					}
					
					// Remembers the data reference and its recomputed digest; the reference is
					// reused for the new signature.
					certificateData = part;
					
					digest = calculated;
					
				}
				
				if (!ByteUtils.areEqual(expected, 
						calculated))
					
					throw (new Exception(
							MessageManager.getMessage(messages[9])));
				
			}
			catch (FileNotFoundException ex) {
				// A missing referenced file is reported with its URI between messages[23] and
				// messages[21].
				StringBuilder sb = new StringBuilder();
				sb.append(messages[23]);
				sb.append(part.getUri().toASCIIString());
				sb.append(messages[21]);
				sb.append(ex.getMessage());
				throw(new Exception(
						sb.toString()));
			}
			
		}
		
		String label = XmlUtils.generateId();
		
		XadesSignature embeddedSignature = new XadesSignature();
		
		List elements = new ArrayList();
		
		properties.getPublicProvider().binToB64(digest);
		
		ItemElement entry = null;
		
		// The reused reference gets a fresh id so it does not clash with the one in the existing
		// signature.
		certificateData.setValue(
				XmlUtils.generateId());
		
		// For XAdES, the existing signature's signed signature properties are taken over, their
		// policy is cleared and they are refilled, then wrapped in new signed properties with a
		// fresh id.
		if (!document.getSignatureType().isXMLDSIG()) {
			
			ItemElement existing = KeyInfoFactory.findItemElement(document);
			
			LogDispatcher.log(MessageManager.getMessage(messages[30]));
			
			SignedSignatureElement signatureProperties = existing
					.getSignedProperties().getSignedSignatureProperties();
			
			signatureProperties.setPolicy((SignaturePolicyElement) null);
			
			fillSignatureProperties(signatureProperties);
			
			SignedDataObjectElement dataObjectProperties = createSignedDataObjectProperties();
			
			SignedPropertiesElement signedProperties = new SignedPropertiesElement();
			
			signedProperties.setId(XmlUtils.generateId());
			
			signedProperties.setSignedSignatureProperties(signatureProperties);
			
			signedProperties.setSignedDataObjectProperties(dataObjectProperties);
			
			entry = new ItemElement();
			
			entry.setSignedProperties(signedProperties);
			
			entry.setValue(
					XmlUtils.generateId());
			
			// The label is the id also given to buildSignedInfo and used as the new base URI,
			// tying the qualifying properties to this signature.
			entry.setLabel(
					"" + label);
			
			LogDispatcher.log(MessageManager.getMessage(messages[3]));
			
			XmlElement parent = new XmlElement();
			
			parent.setElement(entry);
			
			elements.add(parent);
			
		}
		
		embeddedSignature.setReferences(elements);
		
		// The object-only signature is serialized and parsed so the signed properties can be found
		// by id and canonicalized in a real document.
		Document embeddedDocument = XmlUtils.parseDocumentQuietly(
				embeddedSignature.sign("", properties.getEncoding()));
		
		String output = null;
		
		URI requestURI = null;
		
		// The signed properties digest is base64-encoded and their id becomes the reference URI;
		// for plain XMLDSIG both stay null.
		if (!properties.getSignatureType().isXMLDSIG()) {
			
			byte[] signedPropertiesContent = XmlUtils.canonicalize(
					this.canonicalization,
					XmlUtils.findNodeInDocument(
							entry.getSignedProperties().getId(), embeddedDocument));
			
			output = properties.getPublicProvider().binToB64(
					properties.getPublicProvider().hashMessage(
							signedPropertiesContent,
							properties.getDigestAlgorithm()));
			
			requestURI = new URI("" + 
					entry.getSignedProperties().getId());
			
		}
		
		DigestMethod2 digestMethod = new DigestMethod2();
		
		// Carries the canonicalization algorithm string; it is attached to the reference only when
		// the method is not C14N_OMMIT_COMMENTS.
		digestMethod.setAlgorithm(
				canonicalization.toString());
		
		Item signaturePart = createXadesSignature(requestURI, output);
		
		// The category messages[13] marks this reference as the properties reference, unlike the
		// data reference, which has none.
		signaturePart.setCategory(
				messages[13]);
		
		if (this.canonicalization != CanonicalizationMethods
				.C14N_OMMIT_COMMENTS) {
			
			Block2 parentBlock = new Block2();
			
			parentBlock.addItem(digestMethod);
			
			signaturePart.setHeader(parentBlock);
			
		}
		
		XadesSignature signature = buildSignedInfo(certificateData,
				signaturePart, label);
		
		LogDispatcher.log(MessageManager.getMessage(messages[26]));
		
		// The SignedInfo is serialized, the messages[15] node found, canonicalized and hashed;
		// that hash becomes the signature value.
		Document signatureDocument = XmlUtils.parseDocumentQuietly(
				signature.sign("", properties.getEncoding()));
		
		Node embeddedNode = XmlUtils.findNodeByLocalName(
				messages[15], signatureDocument);
		
		byte[] targetContent = XmlUtils.canonicalize(
				this.canonicalization, embeddedNode);
		
		targetContent = properties.getPublicProvider().hashMessage(targetContent,
				properties.getDigestAlgorithm());
		
		LogDispatcher.log(MessageManager.getMessage(messages[22]));
		
		embeddedSignature = addSignatureValue(signature, targetContent,
				properties.getDigestAlgorithm());
		
		// References and base URI are copied onto the signed result, as finishSignature does.
		embeddedSignature.setReferences(elements);
		
		embeddedSignature.setBaseUri(
				label);
		
		// When the separate signingProperties field is set and asks for XAdES, it gets attributes
		// built from the new signed properties.
		if (this.signingProperties != null
				&& this.signingProperties.getSignatureType().isXAdES()) {
			
			this.signingProperties.setAttributes(
					KeyInfoFactory.buildAttributes(entry.getSignedProperties(),
							properties.getDigestAlgorithm(), null));
			
		}
		
		embeddedSignature = this.enveloper
				.signDocument(embeddedSignature, properties);
		
		Manifest manifestSignature = new Manifest();
		
		manifestSignature.setTitle(
				XmlUtils.generateId());
		
		Document base = document.getNode().getOwnerDocument();
		
		// If the existing document has a messages[19] node, the new signature is appended there;
		// otherwise a new Manifest is built and every existing signature is copied into its
		// messages[5] node.
		Node target = XmlUtils.findNodeByLocalName(
				messages[19], base);
		
		if (target == null) {
			
			manifestSignature.serialize("",
					base.getXmlEncoding());
			
			Document targetParent = XmlUtils.parseDocumentQuietly(
					manifestSignature.serialize("", 
							properties.getEncoding()));
			
			target = XmlUtils.findNodeByLocalName(
					messages[5], targetParent);
			
			for (int index = 0; index < documents.length; index++)
				
				XmlUtils.appendCopy(target, 
						documents[index].getNode());
			
		}
		
		// The result is the serialized container node holding the old signatures and the new
		// parallel one.
		XmlUtils.appendXmlBytes(target, embeddedSignature.sign("", 
				base.getXmlEncoding()));
		
		return DomSerializer.serialize(
				target);
		
	}

	/*
	 * dopisanie kontrasygnaty do istniejacego podpisu;
	 */
	private byte[] appendToSignature(byte[] source, URI baseUri, String parent)
			throws Exception {
		
		Node targetNode;
		
		byte[] rp = null;
		
		byte[] digest = null;
		
		String signatureId = XmlUtils.generateId();
		
		PublicProvider provider = (PublicProvider) 
				this.properties.getPublicProvider();
		
		// The parent id selects the signed node in the source; its parent is read as a signature
		// to find the ItemElement that will host the countersignature.
		Node sibling = XmlUtils.parseNodeFromStream(parent, new 
				ByteArrayInputStream(source));
		
		ItemElement paragraph = KeyInfoFactory.findItemElement(
				XadesSignature.parse(sibling.getParentNode()));
		
		// The countersigned node is taken with inner signatures removed, canonicalized and hashed;
		// that base64 digest goes into the reference whose URI is the parent id.
		Node counterNode = parseAndStripSignatures(parent, source);
		
		byte[] rp2 = XmlUtils.canonicalize(
				this.canonicalization, counterNode);
		
		String digestValue = provider.binToB64(provider.hashMessage(rp2, 
				this.properties.getDigestAlgorithm()));
		
		XadesSignature signature = new XadesSignature();
		
		Item location = createXadesSignature(new URI("" + parent), digestValue);
		
		XadesSignature signedItem = buildSignedInfo(
				location,
				signNode(sibling, signature, baseUri, location, signatureId),
				signatureId);
		
		LogDispatcher.log(MessageManager.getMessage(messages[24]));
		
		// As in signUriFragmentEnveloping, the SignedInfo is appended into the host for a moment,
		// its messages[4] node canonicalized and hashed, then removed.
		rp = signedItem.sign("", 
				sibling.getOwnerDocument()
						.getXmlEncoding());
		
		Node tempNode = XmlUtils
				.appendXmlBytes(paragraph.getNode(), rp);
		
		targetNode = XmlUtils.
				findNodeByLocalName(
						messages[4], tempNode);
		
		rp = XmlUtils
				.canonicalize(this.canonicalization, targetNode);
		
		digest = provider.hashMessage(rp, 
				this.properties.getDigestAlgorithm());
		
		XmlUtils.removeNode(
				paragraph.getNode(), tempNode);
		
		LogDispatcher.log(MessageManager.getMessage(messages[10]));
		
		XadesSignature counterSignature = addSignatureValue(
				signedItem, digest, this.properties
						.getDigestAlgorithm());
		
		counterSignature.setBaseUri(signatureId);
		
		counterSignature.setReferences(signature.getReferences());
		
		// The countersigned node must be findable by id in the parsed document, otherwise
		// messages[16] is thrown.
		targetNode = XmlUtils.findNodeInDocument(parent,
				sibling.getOwnerDocument());
		
		if (targetNode == null)
			
			throw (new Exception(MessageManager.getMessage(
					messages[16])));
		
		// buildSignature picks the deepest existing wrapper and the matching serialized part,
		// which is then inserted with its namespaces.
		ThirdPart components = buildSignature(sibling.getParentNode(), counterSignature);
		
		XmlUtils.appendNamespacedXml(components.getNode(), components.getContent());
		
		Document base = targetNode.getOwnerDocument();
		
		// For XAdES C, T and A the whole document is parsed again, and the signature whose base
		// URI equals the countersignature id is passed to the enveloper; output then comes from
		// that signature's document.
		if (properties.getSignatureType().equals(SignatureType.XAdES_C) ||
				properties.getSignatureType().equals(SignatureType.XAdES_T) ||
				properties.getSignatureType().equals(SignatureType.XAdES_A)) {

			XadesSignature[] list = SignatureHelper.
					parseSignatures(DomSerializer.serialize(
							(Node) targetNode.getOwnerDocument()), false);
			
			for (int x = 0; x < list.length; x++) {
				
				if (counterSignature.getBaseUri().equals(
						list[x].getBaseUri())) {
					
					this.enveloper.signDocument(
							list[x], this.properties);
					
					base = list[x].getNode().getOwnerDocument();
					
				}
				
			}
			
		}
		
		rp = DomSerializer.serialize((Node) base);
		
		return rp;
		
	}

	/*
	 * dopisanie kontrasygnaty do podpisu wskazanego fragmentem
	 */
	private byte[] signUriCounterOnly(URI manifestURI, URI signatureURI)
			throws Exception {
		
		byte[] rp;
		
		// The fragment of manifestURI is the id of the signature to be countersigned.
		String parent = manifestURI.getFragment();
		
		Resource resource = new Resource(manifestURI);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		InputStream in = null;
		
		try {
			
			in = DataReader.openContentStream(resource);
			// The whole resource is copied into memory because appendToSignature parses it twice.
			FilterContext.copyStream(in, out);
			
		} finally {

			try {
				in.close();
			} catch (Exception ex) {}
			
		}
		
		rp = appendToSignature(
				out.toByteArray(), manifestURI, parent);
		
		return rp;
		
	}
	
	/*
	 * dopisanie kontrasygnaty i zapis wyniku
	 */
	private void appendAndWrite(Resource source, ResourceTransport targetLocater,
			String prefix) throws PasswordException, Exception {
		
		// Countersigns the signature whose id is prefix; no base URI is passed for the signed
		// data.
		byte[] data = appendToSignature(DataReader.readPayload(source),
				null, prefix);
			
		beginStep(2);
		
		DataWriter.writeData(
				targetLocater, data);
		
		endStep(2);
		
	}
	
	/**
	 * Streams entry point for a countersignature: stores the properties, then signs and writes.
	 */
	public void signStreamsById(Resource source, ResourceTransport targetLocater, 
			String prefix, SigningProperties properties) throws PasswordException, Exception {
		
		this.properties = properties;
		
		String name = MessageManager.getMessage(messages[28]);
		
		LogDispatcher.log(name);
		
		appendAndWrite(source, targetLocater, prefix);
	
		name = MessageManager.getMessage(messages[7]);
		
		LogDispatcher.log(name);
		
	}

	/*
	 * wyszukuje w istniejacym podpisie miejsce na kontrasygnate
	 * i przygotowuje jej tresc
	 */
	private ThirdPart buildSignature(Node rawNode,
			XadesSignature signatureNode) throws DOMException, XmlException,
			URISyntaxException, CanonicalizationException, 
			TransformerFactoryConfigurationError, TransformerException {
		
		// Searches the children of rawNode three levels deep: a messages[2] child, in it a
		// messages[31] node, in that a messages[0] node, in that a messages[27] node. The deeper
		// the existing wrapper, the smaller the piece serialized into it.
		ThirdPart components = new ThirdPart(this, null);
		
		Frame3 object = new Frame3();
		
		object.setLabel(
				XmlUtils.generateId());
		
		ElementGroup container = new ElementGroup();
		
		// The countersignature is wrapped in the ElementGroup, and that group in the Frame3, so
		// any level can be serialized alone.
		CounterSignatureElement wrapper = new CounterSignatureElement();
		
		wrapper.setSignature(
				signatureNode);
		
		List items = new ArrayList();
		
		items.add(wrapper);
		
		container.setItems(items);
		object.setContent(container);
		
		NodeList targets = rawNode.getChildNodes();
		
		int i = 0;
		
		while (i < targets.getLength()) {
			
			String name = targets.item(i).getLocalName();
			
			if (name != null && name.equals(messages[2])) {
				
				NodeList children = targets.item(i).getChildNodes();
				
				for (int j = 0; j < children.getLength(); j++) {
					
					Node targetNode = null;
					
					name = children.item(j).getLocalName();
					
					if ((name != null) && (name.equals(
							messages[31])))
						
						targetNode = children.item(j);
					
					// Each part is serialized with the prefix of the found ItemElement and its
					// document's encoding, so it matches the host.
					if (targetNode != null) {
						
						ItemElement rootNode = ItemElement.fromNode(targetNode);
						
						NodeList c2 = children.item(j).getChildNodes();
						
						for (int k = 0; k < c2.getLength(); k++) {
							
							Node list2Node = null;
							
							name = c2.item(k).getLocalName();
							
							if ((name != null) && (name.equals(
									messages[0])))
								
								list2Node = c2.item(k);
							
							if (list2Node != null) {
								
								NodeList objectsList = list2Node
										.getChildNodes();
								
								for (int l = 0; l < objectsList.getLength(); l++) {
									
									Node targetObject2 = objectsList.item(l);
									
									if (targetObject2 != null) {
										
										name = targetObject2.getLocalName();
										
										if ((name != null)
												&& (name
														.equals(
														messages[27]))) {
											
											// A messages[27] node already exists, so only the
											// countersignature element itself is inserted into it.
											components.setNode(objectsList
													.item(l));
											
											byte[] content = wrapper.serialize(
													rootNode.getPrefix(), "",
													rootNode
													.getNode()
													.getOwnerDocument()
													.getXmlEncoding());
											
											components.setContent(content);
											
											return components;
											
										}
										
									}
									
								}
								
								// A messages[0] node without a messages[27] child gets the group
								// that wraps the countersignature.
								components.setNode(
										c2.item(k));
								
								byte[] content = container.serialize(
										rootNode.getPrefix(), "",
										rootNode.getNode()
												.getOwnerDocument().getXmlEncoding());
								
								components.setContent(content);
								
								return components;
								
							}
							
						}
						
						// Without a messages[0] node the whole Frame3 goes into the messages[31]
						// node.
						components.setNode(
								children.item(j));
						
						byte[] content = object.serialize(
								rootNode.getPrefix(), "",
								rootNode.getNode().getOwnerDocument()
										.getXmlEncoding());
						
						components.setContent(content);
						
						return components;
						
					}
					
				}
			
			}
			i++;
			
		}
		
		// Null when no messages[2] child holds a messages[31] node.
		return null;
		
	}

	/*
	 * oblicza wartosc podpisu i sklada wynikowy dokument
	 */
	private byte[] finishSignature(XadesSignature parent, XadesSignature content,
			Node element) throws PasswordException, Exception {
		
		byte[] rp;
		
		LogDispatcher.log(MessageManager.getMessage(messages[24]));
		
		// The first serialization is used only to compute the digest: as a sitemap for ASiC, with
		// the host document's encoding when inserting into an element, otherwise with the
		// configured encoding.
		if (this.properties.isAsic()) {
			
			SitemapWriter writer = new SitemapWriter();
			
			List children = new ArrayList();
			
			children.add(content);
			
			writer.setEntries(children);
			
			rp = writer.render("", 
					this.properties.getEncoding());
			
		}
		else if (element != null)
			
			rp = content.sign("", 
					element.getOwnerDocument().getXmlEncoding());
		
		else
			
			rp = content.sign("", this.properties.getEncoding());
		
		byte[] digest = null;
		
		Node output = null;
		
		// Inside a host element, the SignedInfo is appended for a moment so its messages[4] node
		// is canonicalized in place with the configured method, then removed again.
		if (element != null) {
			
			output = XmlUtils.appendXmlBytes(element, rp);
			
			Node signatureValue = XmlUtils.findNodeByLocalName(
					messages[4], output);
			
			rp = XmlUtils
					.canonicalize(this.canonicalization, signatureValue);
			
			digest = this.properties.getPublicProvider().hashMessage(rp,
					this.properties.getDigestAlgorithm());
			
			XmlUtils.removeNode(element, output);
			
		}
		
		else {
			
			// Standalone: the bytes are parsed and the messages[4] node under the first child is
			// digested with the canonicalization method declared in the content's SignedInfo.
			Document signatureDocument = XmlUtils.parseDocumentQuietly(rp);
			
			digest = XmlUtils.digestCanonical(
					CanonicalizationMethods.fromAlgorithm(
							content.getSignedInfo().getCanonicalizationMethod()
									.getAlgorithm()),
					XmlUtils.findNodeByLocalName(
							messages[4], signatureDocument.getFirstChild()),
					this.properties.getDigestAlgorithm());
			
		}
		
		LogDispatcher.log(MessageManager.getMessage(messages[10]));
		
		XadesSignature signed = addSignatureValue(
				content, digest, this.properties.getDigestAlgorithm());
		
		// References and base URI come from the signature that collected them during reference
		// building.
		signed.setReferences(parent.getReferences());
		
		signed.setBaseUri(parent.getBaseUri());
		
		signed = this.enveloper.signDocument(
				signed, this.properties);
		
		// Inside an element, the final signature is inserted and the whole host document is
		// serialized; otherwise the output layout depends on the ASiC flag, then isEDeklaracja,
		// then falls back to a Manifest with a fresh title.
		if (element != null) {
			
			XmlUtils.appendNamespacedXml(element, signed.sign("", 
					element.getOwnerDocument().getXmlEncoding()));
			
			output = element;
			
		}
		
		else {
			
			if (properties.isAsic()) {
				
				SitemapWriter writer = new SitemapWriter();
				
				writer.getEntries().add(signed);
				
				return writer.render(
						"", this.properties.getEncoding());
				
			}
			else if (properties.isEDeklaracja())
				
				rp = signed.signDetached("", 
						this.properties.getEncoding());
			
			else {
				
				Manifest wrapper = new Manifest();
				
				wrapper.setTitle(
						XmlUtils.generateId());
				
				wrapper.getChildren().add(
						signed);
				
				rp = wrapper.serialize("", 
						this.properties.getEncoding());
				
			}
			
			return rp;
			
		}
		
		return DomSerializer.serializeDocument(
				output.getOwnerDocument());
		
	}
	
	/**
	 * Element names and message texts, filled once at class load and read by fixed index
	 * throughout.
	 */
	private final static String[] messages;

	/*
	 * dekodowanie tekstow komunikatow
	 */
	static {
		// Holds 32 slots; entries are written in order as each segment is decoded.
		final String[] decoded = new String[32];
		int decodedCount = 0;
		
		String encoded = "";
		int encodedStringLength = encoded.length();
		int subarrayStart = -1;
		// The first segment's length is preset; each later length is read from the character just
		// after the previous segment.
		char partLength = '\u0012';
		int key = 93;
		boolean secondPart = false;
		
		while (true) {
			
			subarrayStart++;
			char[] substringChars = encoded.substring(
					subarrayStart,
					subarrayStart + partLength).toCharArray();
			
			int index = 0;
			do {
				int mask;
				// Each character is XORed with the key combined with one of seven masks chosen by
				// its position modulo 7.
				switch (index % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 88;
					break;
				}
				substringChars[index] = (char) (substringChars[index] ^ (key ^ mask));
				index++;
			} while (index < substringChars.length);
			
			// Each decoded segment is interned and stored in the next slot.
			decoded[decodedCount++] = new String(substringChars).intern();
			
			if ((subarrayStart += partLength) < encodedStringLength) {
				
				partLength = encoded.charAt(subarrayStart);
				continue;
				
			}
			
			if (secondPart)
				
				break;
			
			// After the first string ends, decoding starts over on the second string with its own
			// key and first length; the secondPart flag ends the loop after it.
			encoded = "";
			encodedStringLength = encoded.length();
			partLength = '\u001c';
			subarrayStart = -1;
			key = 50;
			secondPart = true;
			
		}
		
		messages = decoded;
		
	}

}
