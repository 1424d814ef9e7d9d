/*
 * Gets time-stamp tokens from a TimeStampClient configured by TimeStampingProperties and stores
 * them in one of three forms. A token can be written as a standalone encoded token to a
 * destination, added to an XML signature's DOM as a XAdES unsigned time-stamp property, or added
 * as an unauthenticated attribute on a PKCS#7 SignerInfo. Each path hashes its input with the
 * properties' digest algorithm before the request. The write and byte-export methods then
 * serialize the changed XML document or signer data. Progress notifications go through the
 * inherited setListener, which setListener2 forwards to.
 */
package pl.com.galmelix.crypto.library.adapters;

import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoUtilsException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.library.LibraryConstants;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.timestamp.TimeStampException;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSink;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.DomHelper;
import pl.com.galmelix.xml.TextDecoder;
import pl.com.galmelix.xml.signature.SignatureObject;
import pl.com.galmelix.xml.signature.XmlSignature;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.Include;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.TimeStampProperty;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.legacy.HashDataInfo;
import pl.com.galmelix.xml.xades.legacy.HashDataTimeStamp;

public class TimeStampingAdapter extends ListenerAdapter {

	private TimeStampingProperties timeStampingProperties;
	private TimeStampClient signer;
	private LocalStore localStore;
	/**
	 * Usage shows the roles: entry 1 is the charset name used to encode canonical XML before
	 * hashing, and entry 0 is the attribute identifier in timeStampSignature.
	 */
	private static final String[] STRINGS = { decode(""), decode("") };

	// string constants are stored XOR-masked and unmasked on class load
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask cycles through five values by position, so index 7 uses the same mask as
			// index 2. Applying decode twice gives back the input.
			switch (i % 5) {
			case 0:
				mask = 23;
				break;
			case 1:
				mask = 17;
				break;
			case 2:
				mask = 78;
				break;
			case 3:
				mask = 13;
				break;
			default:
				mask = 55;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes the result share one instance with any equal interned string.
		return new String(chars).intern();
	}

	public TimeStampingAdapter(TimeStampingProperties props,
			LocalStore localStore, IPasswordHandler passwordHandler,
			ILogger logger) {
		this.timeStampingProperties = props;
		this.localStore = localStore;
		// This client is built once and reused by timeStampStreams and timeStampDocument.
		// timeStampSignature builds its own client from the same properties.
		this.signer = new TimeStampClient(this.timeStampingProperties);
		// The returned instance is not kept here.
		PasswordContainer.getInstance(passwordHandler);
		// The logger goes to Log through a static call and is not stored on this instance.
		Log.setLogger(logger);
	}
	
	public void setListener2(ExportCallback actionListener) 
	{
		setListener(actionListener);
	}

	public TimeStampingResultWrapper timeStampFiles(URI srcFile, URI destFile) {
		return timeStampStreams(new TransportSource(srcFile),
				new TransportSink(destFile));
	}
	/**
	 * Hashes the whole source and sends only the digest to the time-stamp service. The encoded
	 * token is written to the sink and parsed into a result wrapper. Exceptions are not rethrown:
	 * each becomes a wrapper with status 1 and the exception's own code, and any other exception
	 * gets the fixed code 1999.
	 */
	public TimeStampingResultWrapper timeStampStreams(TransportSource srcStream, TransportSink destStream) {
		try {
			byte[] data = srcStream.computeHash(
					this.timeStampingProperties.getDigestAlgorithm(), null);
			ContentInfo rsp = this.signer.requestToken(data,
					this.timeStampingProperties.getDigestAlgorithm());

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			rsp.encode(bos);
			byte[] signature = bos.toByteArray();
			// URIs without the file scheme are written through the sink's own stream. File URIs go
			// to DataWriter with the sink's URI.
			if (!(destStream.isFileScheme()))
			{
				OutputStream os = destStream.openOutput();
				os.write(signature);
				os.close();
			}else
			{
				DataWriter.writeData(destStream.getUri(), signature);
			}			

			// The bytes just written are parsed back, with the local store and the inherited
			// wrapper factory, so the returned wrapper describes the stored token.
			return CertificateUtils.parseWrapper(signature, this.localStore,
					this.wrapperFactory);
		} catch (TransportException e) {
			TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();
			rsw.setStatus(1);
			rsw.setError(e.getMessage(), e.getCode());
			return rsw;
		} catch (ProviderException e) {
			TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();
			rsw.setStatus(1);
			rsw.setError(e.getMessage(), e.getCode());
			return rsw;
		} catch (TimeStampException e) {
			TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();
			rsw.setStatus(1);
			rsw.setError(e.getMessage(), e.getErrorCode());
			return rsw;
		} catch (CryptoUtilsException e) {
			TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();
			rsw.setStatus(1);
			rsw.setError(e.getMessage(), e.getErrorCode());
			return rsw;
		} 
		catch (Exception e)
		{
			// This catch must stay after the specific ones, which keep their own error codes.
			TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();
			rsw.setStatus(1);
			rsw.setError(e.getMessage(), 1999);
			return rsw;
		}
	}

	/**
	 * Hashes the canonical form of the SignatureValue element and gets a validated token. The
	 * token goes into the first QualifyingProperties found among the signature's objects, in both
	 * the model objects and the DOM. The token request fills the returned wrapper. The DOM is
	 * changed in place and is not saved here.
	 */
	public TimeStampingResultWrapper timeStampDocument(XmlSignature xml) throws Exception {
		String doc = DomHelper.canonicalize(LibraryConstants.C14N_OMMIT_COMMENTS,
				xml.getSignatureValue().getElement());
		byte[] data = this.timeStampingProperties.getPublicProvider()
				.hashMessage(doc.getBytes(STRINGS[1]),
						this.timeStampingProperties.getDigestAlgorithm());

		// Only the token request sits between the process 0 notifications; the hashing above runs
		// before onStart.
		notifyStarted(0);
		TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();
		ContentInfo cms = this.signer.requestValidatedToken(data, this.timeStampingProperties
				.getDigestAlgorithm(), rsw, this.localStore,
				this.wrapperFactory);
		notifyFinished(0);

		TimeStampProperty ref;
		// Version 1 signatures get the legacy HashDataTimeStamp with a HashDataInfo URI. Other
		// versions get a SignatureTimeStamp whose Include points at the same SignatureValue id. In
		// both cases the token is stored as Base64 in an EncapsulatedTimeStamp with a freshly
		// generated id.
		if (xml.getVersion() == 1) {
			EncapsulatedTimeStamp digests = new EncapsulatedTimeStamp();
			digests.setId(DomHelper.generateId());
			byte[] signature = CertificateUtils.toBytes(cms);
			digests.setValue(this.timeStampingProperties
					.getPublicProvider().binToB64(signature));
			HashDataInfo cr = new HashDataInfo();
			cr.setUri("" + (xml.getSignatureValue().getId()));
			ref = new HashDataTimeStamp();
			((HashDataTimeStamp) ref).setHashDataInfo(cr);
			((HashDataTimeStamp) ref).setEncapsulatedTimeStamp(digests);
		} else {
			Include cr = new Include();
			cr.setUri(new URI("" + xml.getSignatureValue().getId()));
			EncapsulatedTimeStamp digests = new EncapsulatedTimeStamp();
			digests.setId(DomHelper.generateId());
			byte[] signature = CertificateUtils.toBytes(cms);
			digests.setValue(this.timeStampingProperties
					.getPublicProvider().binToB64(signature));
			SignatureTimeStamp cdl = new SignatureTimeStamp();
			cdl.setEncapsulatedTimeStamp(digests);
			ArrayList list = new ArrayList();
			list.add(cr);
			cdl.setIncludes(list);
			ref = cdl;
		}

		// refs and list are built even when an existing UnsignedSignatureProperties will take ref.
		// They are used by the first two merge cases, and list is used again when the existing
		// time-stamp list is null.
		UnsignedSignatureProperties refs = new UnsignedSignatureProperties();
		ArrayList list = new ArrayList();
		list.add(ref);
		refs.setTimeStamps(list);

		UnsignedProperties re = new UnsignedProperties();
		re.setUnsignedSignatureProperties(refs);

		QualifyingProperties si = null;
		// The loop stops at the first object with qualifying properties. At least one must exist,
		// because si is used below without a null check.
		for (int i = 0; i < xml.getObjects().size(); ++i) {
			si = ((SignatureObject) xml.getObjects().get(i)).getQualifyingProperties();
			if (si != null) {
				break;
			}
		}

		// Three merge cases follow, chosen by how much of the unsigned-property tree already
		// exists. Each appends a new DOM node under the deepest existing element and updates the
		// model to match.
		UnsignedProperties repatch = si.getUnsignedProperties();
		if (repatch == null) {
			// No unsigned properties exist yet, so the whole new subtree is appended under
			// QualifyingProperties with its prefix. The model is then rebuilt from the appended
			// node so it points at the live DOM.
			Node e = DomHelper.appendNode(si.getNode(), re
					.toNode(
							si.getPrefix(),
							"",
							si.getNode().getOwnerDocument().getXmlEncoding()));
			si.setUnsignedProperties(UnsignedProperties.fromNode(e, si
					.getNamespace()));
			return rsw;
		}

		UnsignedSignatureProperties refspatch = si.getUnsignedProperties().getUnsignedSignatureProperties();
		if (refspatch == null) {
			// Unsigned properties exist without signature properties, so refs is appended and its
			// model object is linked to the new node.
			Node e = DomHelper.appendNode(si.getUnsignedProperties().getNode(),
					refs.toNode(si.getPrefix(), "",
							si.getUnsignedProperties().getNode().getOwnerDocument()
									.getXmlEncoding()));
			si.getUnsignedProperties().setUnsignedSignatureProperties(refs);
			si.getUnsignedProperties().getUnsignedSignatureProperties().setNode(e);
			return rsw;
		}

		// Both levels exist, so ref joins the existing time-stamp list, or list (holding only ref)
		// replaces a null one.
		if (refspatch.getTimeStamps() == null) {
			si.getUnsignedProperties().getUnsignedSignatureProperties().setTimeStamps(list);
		} else {
			si.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps().add(ref);
		}

		// The cast picks the toNode of the concrete type. Otherwise ref is the HashDataTimeStamp
		// from the version 1 branch.
		if (ref instanceof SignatureTimeStamp) {
			DomHelper.appendNode(
					si.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), ((SignatureTimeStamp) ref)
							.toNode(si.getPrefix(), "",
									si.getUnsignedProperties().getUnsignedSignatureProperties().getNode()
											.getOwnerDocument()
											.getXmlEncoding()));
			return rsw;
		}

		DomHelper.appendNode(
				si.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), ((HashDataTimeStamp) ref)
						.toNode(si.getPrefix(), "",
								si.getUnsignedProperties().getUnsignedSignatureProperties().getNode()
										.getOwnerDocument()
										.getXmlEncoding()));
		return rsw;
	}

	/**
	 * Hashes the signer's encrypted digest and requests a validated token. The token is wrapped in
	 * a one-element SET and added as an unauthenticated attribute whose identifier is STRINGS[0].
	 * Exceptions from the request reach the caller.
	 */
	public TimeStampingResultWrapper timeStampSignature(SignerInfo p7s)
    throws PasswordException, ProviderException, TimeStampException
  {
    TimeStampingResultWrapper rsw = new TimeStampingResultWrapper();

    notifyStarted(0);

    byte[] signature = p7s.getEncryptedDigest();

    ContentInfo rsp = new TimeStampClient(this.timeStampingProperties).requestValidatedToken(this.timeStampingProperties
      .getPublicProvider().hashMessage(signature, this.timeStampingProperties
      .getDigestAlgorithm()), this.timeStampingProperties.getDigestAlgorithm(), rsw, this.localStore, this.wrapperFactory);

    SET unsattrs = null;
    // Existing attributes are extended in place. Otherwise a new empty SET is created and passed
    // to p7s.a before the attribute is added to it.
    if (p7s.getUnauthenticatedAttributes() != null)
      unsattrs = p7s.getUnauthenticatedAttributes();
    else {
      unsattrs = new SET();
      p7s.a(unsattrs);
    }

    SET seq = new SET();
    seq.addElement(rsp);
    Attribute unsa = new Attribute(new OBJECT_IDENTIFIER(STRINGS[0]), 
      seq);

    unsattrs.addElement(unsa);

    notifyFinished(0);

    return rsw;
  }

	/**
	 * Serializes the whole owner document of the signature node, so changes made by
	 * timeStampDocument are included. Only the file write sits between the process 2
	 * notifications.
	 */
	public void writeDocument(XmlSignature xml, URI destFile) throws Exception {
		byte[] signature = TextDecoder.toBytes(xml
				.getNode().getOwnerDocument());
		notifyStarted(2);
		DataWriter.writeData(destFile, signature);
		notifyFinished(2);
	}
	
	public byte[] getDocumentBytes(XmlSignature xml) throws Exception {
		byte[] signature = TextDecoder.toBytes(xml
				.getNode().getOwnerDocument());
		// Start and end are sent back to back, so listeners see the same process 2 events as in
		// writeDocument even though nothing is written.
		notifyStarted(2);
		notifyFinished(2);
		return signature;
	}

	public void writeSignature(SignerInfo p7s, URI destFile)
			throws Exception {
		// The SignedData from p7s.m is encoded inside a ContentInfo before notifying, so an
		// encoding error throws without any process 2 event.
		SignedData tdsu = p7s.m();
		ContentInfo tdsi = new ContentInfo(tdsu);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		tdsi.encode(bos);

		notifyStarted(2);
		DataWriter.writeData(destFile, bos.toByteArray());
		
		notifyFinished(2);
	}
	
	public byte[] getSignatureBytes(SignerInfo p7s)
	throws Exception {
		SignedData tdsu = p7s.m();
		ContentInfo tdsi = new ContentInfo(tdsu);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		tdsi.encode(bos);

		// For the same input this gives the same bytes and events as writeSignature, but returns
		// the bytes and does not write them.
		notifyStarted(2);
		notifyFinished(2);
		return bos.toByteArray();
	}

}
