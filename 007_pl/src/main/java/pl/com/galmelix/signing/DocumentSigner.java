/*
 * Adds one more signer to an existing CMS SignedData structure read from the result location, then
 * writes the updated structure back out. The existing first SignerInfo supplies the digest, the
 * digest algorithm and an optional URN attribute. If an original document is given, the digest is
 * checked against a fresh hash of it. New signed attributes are built, hashed and signed with the
 * configured private key, and the result is wrapped in a new SignerInfo. That SignerInfo is
 * appended to the parsed SignerInfo set, and the ContentInfo is re-encoded to the target. sign()
 * only builds the sources and buffer and delegates to signDocument, which uses the inherited
 * fields properties, result and signMode.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.NameWrapper;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.DataWriter;

/**
 * Dołącza nowy SignerInfo do odczytanej struktury podpisanej i zapisuje
 * wynik do wskazanego celu.
 */
public class DocumentSigner extends CmsSigner {
  /**
   * Holds message keys and OID strings for signDocument, filled once by the static block; code
   * reads indexes 0 to 16, which fits the 17 slots.
   */
  private static final String[] TEXTS;

  // odkodowanie tekstów używanych przez klasę
  static {
	String[] texts = new String[17];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	// The first chunk length is fixed here; after that, the character that follows each chunk
	// gives the length of the next chunk.
	char chunkLength = '\u001d';
	// Starting at -1 makes the increment below land on the first character, so the first chunk is
	// substring(0, 29); position then becomes 29, the length is read at 29, and the next chunk
	// starts at 30.
	int position = -1;
	int key = 10;
	boolean lastPart = false;
	while (true) {
	  position++;
	  char[] chars = packed.substring(position, position + chunkLength).toCharArray();
	  int index = 0;
	  do {
		int mask;
		// The mask cycles with index mod 7, so characters 0 and 7 share mask 81.
		switch (index % 7) {
		  case 0:
			mask = 81;
			break;
		  case 1:
			mask = 11;
			break;
		  case 2:
			mask = 54;
			break;
		  case 3:
			mask = 54;
			break;
		  case 4:
			mask = 101;
			break;
		  case 5:
			mask = 119;
			break;
		  default:
			mask = 25;
			break;
		}
		// Applying the same XOR again gives back the input.
		chars[index] = (char) (chars[index] ^ (key ^ mask));
		index++;
	  } while (index < chars.length);
	  // Each decoded chunk takes the next slot, with the count running on across both passes.
	  texts[count++] = new String(chars).intern();
	  position += chunkLength;
	  if (position < packedLength) {
		chunkLength = packed.charAt(position);
		continue;
	  }
	  // There are two passes: when the first packed string runs out, the second one is loaded with
	  // its own first length and key, and the loop ends once that one is also used up.
	  if (lastPart) {
		break;
	  }
	  lastPart = true;
	  packed = "";
	  packedLength = packed.length();
	  chunkLength = '\u001e';
	  position = -1;
	  key = 111;
	}
	TEXTS = texts;
  }

  @Override
  public void sign(URI originalDocumentUri, URI resultingDocumentUri, SigningProperties properties) throws PasswordException, Exception {
	// The result location is both read as the existing CMS and written through the ResponseBuffer;
	// with no original URI, the hash check is skipped.
	final ContentSource myUrn = new ContentSource(resultingDocumentUri);
	ContentSource originalDocument = null;
	if(originalDocumentUri != null) {
	  originalDocument = new ContentSource(originalDocumentUri);
	}
	signDocument(originalDocument, myUrn, new ResponseBuffer(resultingDocumentUri), properties);
  }

  /**
   * Główna metoda realizująca podpis.
   */
  @Override
  public void signDocument(ContentSource originalDocument,
                           ContentSource myUrn,
                           ResponseBuffer target,
                           SigningProperties properties) throws PasswordException, Exception{
	LogDispatcher.log(MessageManager.getMessage(TEXTS[15]));

	// Stored before any work so inherited helpers can read the settings.
	this.properties = properties;

	// These OIDs select which authenticated attributes are read in the loop below.
	final OBJECT_IDENTIFIER digestAttributeType = new OBJECT_IDENTIFIER(TEXTS[5]);
	final OBJECT_IDENTIFIER urnAttributeType = new OBJECT_IDENTIFIER(TEXTS[4]);
	// odczytanie danych niezbędnych do wygenerowania opakowania CMS
	LogDispatcher.log(MessageManager.getMessage(TEXTS[3]));
	InputStream inputStream = null;

	final org.mozilla.jss.pkcs7.ContentInfo parsedMyUrn;
	try {
	  inputStream = DataReader.openStreamFor(myUrn);
	  LogDispatcher.log(MessageManager.getMessage(TEXTS[10]));
	  // Decodes the whole stream against the ContentInfo template; close errors in the finally
	  // block are ignored.
	  parsedMyUrn = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.a(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), inputStream);
	}
	finally {
	  try {
		if (inputStream != null) {
		  inputStream.close();
		}
	  }
	  catch (Exception ex1) {
	  }
	}

	SignedData parsedContentInfoExtension = (SignedData) parsedMyUrn.getInterpretedContent();
	LogDispatcher.log(MessageManager.getMessage(TEXTS[8]));
	LogDispatcher.log(MessageManager.getMessage(TEXTS[13]));

	// Identifies the new signer by the issuer and serial number of its own certificate.
	final IssuerAndSerialNumber issuerName = new IssuerAndSerialNumber(
	    properties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(),
	    properties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());

	// Wyciąganie sekwencji Signer-Info ze struktury CMS
	parsedContentInfoExtension.getCertificates().elementAt(properties.getKeyCertInfo().getCertDecoded());
	SET signerInfosSeq = parsedContentInfoExtension.getSignerInfos();
	// Only the first existing signer is read; its digest algorithm is used to hash the original
	// document and is written into the new SignerInfo.
	SignerInfo rawSignerInfo = (SignerInfo) signerInfosSeq.elementAt(0);
	SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(rawSignerInfo.getDigestAlgorithm().toOID());
	byte[] digest = null;
	String myUrn2 = null;
	LogDispatcher.log(MessageManager.getMessage(TEXTS[0]));
	// If an attribute type occurs more than once, the last match wins.
	for (int i = 0; i < rawSignerInfo.getAuthenticatedAttributes().size(); i++) {
	  org.mozilla.jss.pkcs7.Attribute sdAttribute =
		  (org.mozilla.jss.pkcs7.Attribute) rawSignerInfo.getAuthenticatedAttributes().elementAt(i);
	  if (sdAttribute.getType().equals(digestAttributeType)) {
		// pobierz element, kody ASN zaczynają się od 0
		org.mozilla.jss.asn1.ASN1Value ob = sdAttribute.getValues().elementAt(0);
		// Re-encoding the first value and decoding it with the OCTET_STRING template yields its
		// raw content bytes.
		ByteArrayOutputStream b_el = new ByteArrayOutputStream();
		ob.encode(b_el);

		b_el.close();
		final byte[] octetBytes = b_el.toByteArray();

		final OCTET_STRING decodedOcter = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), octetBytes);
		digest = decodedOcter.toByteArray();
	  }
	  else if (sdAttribute.getType().equals(urnAttributeType)) {
		// pobierz element, kody ASN zaczynają się od 0
		SET som = sdAttribute.getValues();
		ByteArrayOutputStream b_el = new ByteArrayOutputStream();
		som.elementAt(0).encode(b_el);
		b_el.close();
		final OCTET_STRING decodedOcter = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), b_el.toByteArray());
		// Bytes are turned into text with the platform default charset.
		myUrn2 = new String(decodedOcter.toByteArray());
	  }
	}

	// brak wymaganego skrótu w odczytanej strukturze
	if (digest == null) {
	  throw new Exception(MessageManager.getMessage(TEXTS[12]));
	}

	// haszuj zawartość pliku i sprawdź, czy hasz zgadza się z odczytanym skrótem
	if(originalDocument != null) {
	  final byte[] rawHash;
	  // Hashes the original document with the existing signer's algorithm; any byte mismatch
	  // aborts before any signing is done.
	  rawHash = DataReader.hashResource(originalDocument, digestAlgorithm, null);
	  if (!ByteUtils.areEqual(digest, rawHash)) {
		throw new Exception(MessageManager.getMessage(TEXTS[16]));
	  }
	}
	LogDispatcher.log(MessageManager.getMessage(TEXTS[11]));
	// utworzenie ASN.1 dla nowych atrybutów signed info
	SET atrybuty = createSignedAttributes(digest, properties.getKeyCertInfo().getCertDecoded(), myUrn2);

	// The DER encoding of the new attribute set is what is hashed and signed, using the digest
	// algorithm from properties.
	ByteArrayOutputStream b_att = new ByteArrayOutputStream();
	atrybuty.encode(b_att);
	byte[] rawAttributes = b_att.toByteArray();
	final byte[] sigInfoHash =
	    properties.getPublicProvider().hashMessage(rawAttributes, properties.getDigestAlgorithm());
	startStage(1);
	// podpisywanie SignedInfo ze swojej strony
	LogDispatcher.log(MessageManager.getMessage(TEXTS[9]));
	// The private provider receives the precomputed hash rather than the raw attributes.
	final byte[] sigInfoSignature =
	    properties.getKeyCertInfo().getPrivateProvider().signData(sigInfoHash, properties.getDigestAlgorithm(),
	                                                              properties.getKeyCertInfo(), signMode);
	LogDispatcher.log(MessageManager.getMessage(TEXTS[7]));
	finishStage(1);
	// Tworzymy SignerInfo

	SET signedAttributes2 = new SET();
	// Version 1, issuer and serial as identifier, a signature algorithm OID from TEXTS[6], and an
	// empty set for the unsigned attributes.
	SignerInfo toatlySignerInfo =
	    new SignerInfo(new INTEGER(1L),
	          new NameWrapper(issuerName), new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL()),
	          atrybuty,
	          new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[6]), new NULL()),
	          sigInfoSignature, signedAttributes2);

	// Runs before the set is changed, so an exception here leaves the parsed SignerInfos
	// untouched.
	verifySignature(parsedContentInfoExtension, toatlySignerInfo);

	// Changes the SET inside the parsed SignedData, so the new wrapper carries the earlier signers
	// plus this one.
	signerInfosSeq.addElement(toatlySignerInfo);

	// result is optional; when present it receives attributes taken from the new set and the first
	// signer.
	if (result != null) {
	  result.setAttributes(ASN1Utils.extractAttributes(atrybuty, rawSignerInfo));
	}

	// otocz dane kolejnym opakowaniem - cms
	org.mozilla.jss.pkcs7.ContentInfo outputErronousContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(parsedContentInfoExtension);

	startStage(2);

	// A target that can open a stream is encoded, written to its location if needed, closed and
	// logged; any other target is encoded directly to its stream.
	if (target.canOpenStream()) {
	  LogDispatcher.log(MessageManager.getMessage(TEXTS[1]));
	  OutputStream os = target.getOutputStream();

	  try {
		outputErronousContentInfo.encode(os);
	  }
	  catch (Exception e) {
		e.printStackTrace();
	  }

	  // Buffered content is written to the location before the stream is closed.
	  if (target.needsWrite()) {
		DataWriter.writeData(target.getLocation(), target.getContent());
	  }
	  os.close();
	  final String apanage = MessageFormat.format(MessageManager.getMessage(TEXTS[2]), ByteUtils.toDisplayString(target.getLocation()));
	  LogDispatcher.log(apanage);
	}
	else {
	  outputErronousContentInfo.encode(target.getOutputStream());
	}
	finishStage(2);
	LogDispatcher.log(MessageManager.getMessage(TEXTS[14]));
  }
}
