/*
 * Builds a XAdES or plain XMLDSIG signature over one data object and writes the result to a
 * target, with the signature value produced by a hardware token. sign drives everything, and the
 * order matters. It serializes and reparses an unfinished signature to canonicalize and hash the
 * data element. For non-XMLDSIG types it then adds a qualifying-properties object and hashes that
 * too. From those digests buildSignedInfo makes SignedInfo, which is hashed and passed to
 * addSignatureValue2. The helpers read the inherited properties field, so sign must assign it
 * before calling them.
 */
package pl.com.galmelix.xml.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.LocalizedNames;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenManager;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.xml.element5.CompositeItem;
import pl.com.galmelix.xml.element5.Section;
import pl.com.galmelix.xml.element5.Resource;
import pl.com.galmelix.xml.element5.RootElement;
import pl.com.galmelix.xml.element5.StyleElement;
import pl.com.galmelix.xml.element5.TagsElement;
import pl.com.galmelix.xml.element5.Group;
import pl.com.galmelix.xml.element5.Report;
import pl.com.galmelix.xml.element5.ChartConfig;
import pl.com.galmelix.xml.element5.Trailer;
import pl.com.galmelix.xml.element5.Header2;
import pl.com.galmelix.xml.element5.Content;
import pl.com.galmelix.xml.signing2.XmlElement;
import pl.com.galmelix.xml.signing2.CanonicalizationMethod;
import pl.com.galmelix.xml.signing2.Extension;
import pl.com.galmelix.xml.signing2.DigestSigner;
import pl.com.galmelix.xml.signing2.DigestMethod;
import pl.com.galmelix.xml.signing2.Hyperlink;
import pl.com.galmelix.xml.signing2.Project;
import pl.com.galmelix.xml.signing2.Section2;
import pl.com.galmelix.xml.signing2.SignatureValue;
import pl.com.galmelix.xml.signing2.SignatureWrapper;
import pl.com.galmelix.xml.signing2.SignedElement;
import pl.com.galmelix.xml.signing2.XadesSignature;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Obsluguje podpis XAdES
 *
 */
public class XadesSigner3 extends XadesSigner {

    /**
     * Token passed to the hardware token manager when the SignedInfo digest is signed; set only by
     * the constructor.
     */
    private TokenDescription tokenDescription;

    /**
     * Text constants read by index in buildSignatureObject and buildSignedInfo; filled once by the
     * static initializer below.
     */
    private static final String[] STRINGS;

    // odkodowanie stalych tekstowych
    static {
	String[] decoded = new String[6];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	int chunkLength = 3;
	int offset = -1;
	int key = 94;
	boolean lastBlock = false;
	// Each pass takes one chunk of data and appends the converted string. The character right
	// after a chunk gives the next chunk's length. When data runs out, a second block with its own
	// key and first length is read once, then the loop ends.
	while (true) {
	    offset++;
	    char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
	    for (int i = 0; i < chars.length; i++) {
		int mask;
		switch (i % 7) {
		case 0:
		    mask = 79;
		    break;
		case 1:
		    mask = 67;
		    break;
		case 2:
		    mask = 73;
		    break;
		case 3:
		    mask = 1;
		    break;
		case 4:
		    mask = 7;
		    break;
		case 5:
		    mask = 96;
		    break;
		default:
		    mask = 60;
		    break;
		}
		// Each character is XORed with the block key combined with a mask chosen by its position
		// modulo 7, so the mask pattern repeats every seven characters.
		chars[i] = (char) (chars[i] ^ (key ^ mask));
	    }
	    decoded[count++] = new String(chars).intern();
	    offset += chunkLength;
	    if (offset < dataLength) {
		chunkLength = data.charAt(offset);
		continue;
	    }
	    if (lastBlock) {
		break;
	    }
	    data = "";
	    dataLength = data.length();
	    chunkLength = 42;
	    offset = -1;
	    key = 81;
	    lastBlock = true;
	}
	STRINGS = decoded;
    }

    /**
     * Only the token is stored here; properties stays unset until sign assigns it.
     */
    public XadesSigner3(TokenDescription tokenDescription) {
	this.tokenDescription = tokenDescription;
    }

    /**
     * Buduje obiekt Object (SignedProperties)
     */
    private RootElement buildSignatureObject(URI idUri, URI certUrl, String certPropUri, byte[] certDigest,
	    SupportedDigestAlgorithm digAlg) throws Exception {
	// Option URI is the localized name of the source URI, or a fixed constant when the source has
	// no URI.
	Content options = new Content();
	if (idUri != null) {
	    options.setUri(LocalizedNames.getLocalizedName(idUri));

	} else {
	    options.setUri(STRINGS[1]);
	}
	TagsElement tags = new TagsElement();
	tags.setValue(STRINGS[3]);

	StyleElement style = new StyleElement();
	style.setValue(STRINGS[2]);

	Resource root = new Resource();
	root.setUri(certUrl);
	root.setOptions(options);
	root.setStyle(style);
	root.setTags(tags);

	Group content = new Group();
	content.setRoot(root);

	// With a commitment type set, content is replaced by a new Group holding one Section with the
	// commitment URI, so this Group does not carry the Resource root built above.
	if (properties.getCommitmentType() != CommitmentType.NOT_SET) {
	    Header2 mh = new Header2();
	    mh.setUri(properties.getCommitmentType().getURI());
	    CompositeItem cid = new CompositeItem();
	    cid.setFirst(mh);

	    Section cns = new Section();
	    cns.setContent(cid);
	    cns.setTrailer(new Trailer());

	    content = new Group();
	    ArrayList<Section> cl = new ArrayList<Section>();
	    cl.add(cns);
	    content.setItems(cl);
	}

	ChartConfig footer = buildSignedProperties();

	Report ch = new Report();
	// The generated title is the id that sign later searches for, hashes and uses as the second
	// reference URI.
	ch.setTitle(XmlUtils.generateId());
	ch.setContent(content);
	ch.setFooter(footer);

	RootElement qelement = new RootElement();
	qelement.setHeader(ch);
	qelement.setNamespace(XmlUtils.generateId());

	// sign passes the signer id here, so Location carries the same id as the Signature element.
	qelement.setLocation("" + certPropUri);

	return qelement;

    }

    /**
     * Konstruuje znacznik Signature
     */
    private XadesSignature buildSignedInfo(URI mainUri, String mainDigest, URI objUri, String objDigest, String signerId)
	    throws Exception {
	XadesSignature signature = new XadesSignature();
	signature.setIdentifier(signerId);

	DigestSigner xspan = new DigestSigner();
	// A single transform object carries the canonicalization algorithm and is shared by both
	// references.
	xspan.setType(c14nAlgorithm.toString());

	Project signedProps = new Project();
	signedProps.setTitle(XmlUtils.generateId());

	Hyperlink si = new Hyperlink();
	si.setTitle(XmlUtils.generateId());

	si.setUri(mainUri);

	DigestMethod digestMethod = new DigestMethod();
	digestMethod.setAlgorithm(properties.getDigestAlgorithm().getAlgorithmUri());

	SignedElement mainValue = new SignedElement();
	mainValue.setValue(mainDigest);
	si.setDigestMethod(digestMethod);
	si.setContent(mainValue);
	// A transform is attached to the data reference only when its URI has a fragment and
	// canonicalization is not C14N_OMMIT_COMMENTS. For example new URI("#d1") has fragment "d1",
	// but new URI("d1") has none, so no transform.
	if (mainUri.getFragment() != null && c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
	    Section2 tspan = new Section2();
	    tspan.addItem(xspan);
	    si.setInfo(tspan);
	}

	Extension dit = new Extension();
	// The public key's JCA algorithm name is compared case-insensitively. A match with the first
	// constant selects the DSA method URI and a match with the sixth selects ECDSA; any other name
	// falls back to RSA.
	String jcaName = properties.getKeyCertInfo().getCertDecoded().getCertificate().getPublicKey().getAlgorithm();
	boolean isPrimaryKey = jcaName.equalsIgnoreCase(STRINGS[0]);
	if (isPrimaryKey) {
	    dit.setType(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(properties.getDigestAlgorithm()));
	} else if (jcaName.equalsIgnoreCase(STRINGS[5])) {
	    dit.setType(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(properties.getDigestAlgorithm()));
	} else
	    dit.setType(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(properties.getDigestAlgorithm()));

	// The data reference is always first; with objDigest null (XMLDSIG), SignedInfo holds only
	// this one reference.
	signedProps.getFiles().add(si);

	// referencja do SignedProperties, tylko gdy podano jej skrot
	if (objDigest != null) {
	    si = new Hyperlink();
	    si.setTitle(XmlUtils.generateId());
	    si.setUri(objUri);

	    si.setDigestMethod(digestMethod);

	    si.setType(STRINGS[4]);

	    SignedElement objValue = new SignedElement();
	    objValue.setValue(objDigest);
	    si.setDigestMethod(digestMethod);
	    si.setContent(objValue);
	    if (c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
		Section2 tspan = new Section2();
		tspan.addItem(xspan);
		si.setInfo(tspan);
	    }

	    signedProps.getFiles().add(si);
	}

	// The declared method uses the same c14nAlgorithm that sign applies to SignedInfo before
	// hashing it.
	CanonicalizationMethod cmeth = new CanonicalizationMethod();
	cmeth.setName(c14nAlgorithm.toString());
	signedProps.setOptions(cmeth);

	signedProps.setExtra(dit);

	signature.setSignedInfo(signedProps);

	return signature;

    }

    /**
     * Podpisuje skrot i wstawia do podpisu elementy SignatureValue oraz KeyInfo
     * 
     * @param signature
     *            podpis, do ktorego dodawana jest wartosc
     * @param digest
     *            skrot SignedInfo
     * @param dms
     *            algorytm skrotu
     * @return
     * @throws PasswordException
     * @throws Exception
     */
    private XadesSignature addSignatureValue2(XadesSignature signature, byte[] digest, SupportedDigestAlgorithm dms)
	    throws PasswordException, Exception {

	// The token receives the digest wrapped in an ASN.1 DigestInfo carrying the algorithm, not the
	// bare hash.
	byte[] digi = ASN1Utils.encodeDigestInfo(digest, dms);

	// The private provider must be a HardwareTokenManager; any other provider type fails this cast
	// with ClassCastException.
	byte[] dosign = ((HardwareTokenManager) properties.getKeyCertInfo().getPrivateProvider()).signDigest(digi,
		tokenDescription, properties.getKeyCertInfo());

	SignatureValue sv = new SignatureValue();
	// Raw signature bytes are stored Base64-encoded through the public provider.
	sv.setValue(properties.getPublicProvider().binToB64(dosign));

	sv.setId(XmlUtils.generateId());
	signature.setSignatureValue(sv);
	signature.setKeyInfo(KeyInfoBuilder.buildKeyInfo(properties.getPublicProvider(), properties.getKeyCertInfo()));
	return signature;
    }

    public void sign(TransportSource source, UriTransport target, SigningProperties propertiesx)
	    throws PasswordException, Exception {

	// Assigned first because every helper below reads the inherited properties field.
	properties = propertiesx;
	XadesSignature sigdata;
	ArrayList<XmlElement> de = new ArrayList<XmlElement>();

	String signerId = XmlUtils.generateId();

	XmlElement dataElement = createDataObject(source);
	RootElement content = null;

	// pusty znacznik signature
	sigdata = new XadesSignature();
	// The data object is the first reference. List de stays shared with sigdata, so items added
	// later appear in later serializations.
	de.add(dataElement);

	sigdata.setReferences(de);
	// Serialize and reparse so the data element exists as a DOM node that can be found by name and
	// canonicalized.
	Document doc = XmlUtils.parseQuietly(sigdata.serialize("", properties.getEncoding()));

	URI mainUri = new URI("" + dataElement.getName());
	Node cce = XmlUtils.findNodeInDocument(dataElement.getName(), doc);

	// Canonicalized bytes are hashed and Base64-encoded to give the data reference digest.
	byte[] coff = XmlUtils.canonicalize(c14nAlgorithm, cce);
	byte[] coff2 = properties.getPublicProvider().hashMessage(coff, properties.getDigestAlgorithm());

	String mainDigest = (properties.getPublicProvider()).binToB64(coff2);
	if (!properties.getSignatureType().isXMLDSIG()) {
	    // The Base64 digest is not used to build the object. The source URI, the data element name
	    // and the signer id go in instead.
	    content = buildSignatureObject(source.getUri(), new URI("" + dataElement.getName()), signerId, coff2,
		    properties.getDigestAlgorithm());

	    XmlElement qobj = new XmlElement();
	    qobj.setContent(content);

	    // Adding to de, which sigdata already holds, makes the next serialization include the
	    // properties object.
	    de.add(qobj);

	}
	// generuj ponownie xml z dodanymi referencjami
	doc = XmlUtils.parseQuietly(sigdata.serialize("", properties.getEncoding()));

	// objDigest: SignedProperties

	String objDigest = null;
	URI objUri = null;
	if (!properties.getSignatureType().isXMLDSIG()) {
	    // content is non-null here because it was built under the same non-XMLDSIG condition.
	    Node co = XmlUtils.findNodeInDocument(content.getHeader().getTitle(), doc);
	    byte[] b2 = XmlUtils.canonicalize(c14nAlgorithm, co);
	    objDigest = (properties.getPublicProvider()).binToB64(properties.getPublicProvider().hashMessage(b2,
		    properties.getDigestAlgorithm()));
	    objUri = new URI("" + content.getHeader().getTitle());

	}

	// refs wykonane, teraz podpis

	sigdata = buildSignedInfo(mainUri, mainDigest, objUri, objDigest, signerId);

	// obliczenie wartosci podpisu

	doc = XmlUtils.parseQuietly(sigdata.serialize("", properties.getEncoding()));

	// kanonizacja drugiego dziecka elementu glownego
	byte[] sio = XmlUtils.canonicalize(c14nAlgorithm, doc.getFirstChild().getChildNodes().item(1));

	// Index 1 takes the second child of the root element, so this depends on the serializer's
	// child order putting SignedInfo there.
	byte[] sio2 = properties.getPublicProvider().hashMessage(sio, properties.getDigestAlgorithm());

	// addSignatureValue2 adds SignatureValue and KeyInfo to the same object and returns it.
	sigdata = addSignatureValue2(sigdata, sio2, properties.getDigestAlgorithm());
	// buildSignedInfo returned a new signature without references, so the data and properties
	// objects are attached again.
	sigdata.setReferences(de);

	sigdata.setIdentifier(signerId);

	// For XAdES types, resultWrapper (when present) gets attributes derived from the properties
	// header and digest algorithm.
	if (!properties.getSignatureType().isXMLDSIG()) {
	    if (resultWrapper != null)
		resultWrapper.setAttributes(KeyInfoBuilder.buildAttributes(content.getHeader(),
			properties.getDigestAlgorithm(), null));
	}

	// The wrapper gets its own generated id and holds the single signature.
	SignatureWrapper wrapper = new SignatureWrapper();
	wrapper.setId(XmlUtils.generateId());
	wrapper.getSignatures().add(sigdata);

	OutputStream output = target.getOutputStream();
	// In eDeklaracja mode only the bare Signature is written; otherwise the wrapper is written.
	if (properties.isEDeklaracja())
	    output.write(sigdata.serialize("", properties.getEncoding()));

	else
	    output.write(wrapper.serialize("", properties.getEncoding()));

	output.flush();
	// The target stream is closed before the optional forwarding step.
	output.close();

	// When forwarding is on, DataWriter copies the target's forward data to its forward target.
	if (target.isForwarding())
	    DataWriter.writeData(target.getForwardData(), target.getForwardTarget());

	// When no registry is set, KeyInfoBuilder is given a fresh array of five empty node slots.
	if (XmlNodeBase.getRegistry() == null)
	    KeyInfoBuilder.setNodes(new XmlNodeBase[5]);

    }

}
