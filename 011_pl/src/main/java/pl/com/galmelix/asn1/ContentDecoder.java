/*
 * Decodes a BER-encoded SEQUENCE into an Envelope2, acting as the JSS template for that type. The
 * SEQUENCE.Template built in the constructor reads five positional fields: an optional [0]-wrapped
 * INTEGER version, an ANY that is later dispatched on its tag number, a GeneralizedTime, a
 * SEQUENCE OF Message, and an optional [1]-wrapped SEQUENCE OF Extension. decode first peeks at
 * the raw bytes with mark/reset so the Envelope2 can keep its received encoding, then unpacks each
 * field by position. Whether ValueDecoder.getConfig() is null selects which of two decoding paths
 * each step takes.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.xml.XmlNodeBase;

public class ContentDecoder implements org.mozilla.jss.asn1.ASN1Template {

	/**
	 * Element order here fixes the indexes 0 to 4 that decode reads with elementAt; inserting or
	 * reordering an element shifts every later index.
	 */
	private SEQUENCE.Template registry = new SEQUENCE.Template();

	public ContentDecoder() {
		registry.addOptionalElement(new EXPLICIT.Template(new Tag(0), new INTEGER.Template()));
		registry.addElement(new org.mozilla.jss.asn1.ANY.Template());
		registry.addElement(new GeneralizedTime.Template());
		registry.addElement(new SEQUENCE.OF_Template(Message.getCodec()));
		registry.addOptionalElement(new EXPLICIT.Template(new Tag(1),
				new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate())));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Envelope2.getDefaultTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
		return decode(Envelope2.getDefaultTag(), is);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		// 0 when a ValueDecoder config is present and -1 otherwise; each step below branches on
		// this value.
		int myIndent = ValueDecoder.getConfig() == null ? -1 : 0;

		//setup possible original data
		byte[] data = null;
		try {
			// The mark lets the whole element be parsed once as ANY to capture its encoded bytes,
			// then reset rewinds the stream for the real decode. Any exception in this probe is
			// printed and leaves data null.
			is.mark(30);
			org.mozilla.jss.asn1.ANY.Template testStream = new org.mozilla.jss.asn1.ANY.Template();
			org.mozilla.jss.asn1.ANY testType = (org.mozilla.jss.asn1.ANY) testStream.decode(is);
			data = testType.getEncoded();
			is.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//decode contents
		SEQUENCE content = (SEQUENCE) registry.decode(tag, is);

		//decode version number if any
		INTEGER versionNum = Envelope2.getDefaultVersion();
		// An absent optional element yields null at index 0, and then the version stays at
		// Envelope2's default.
		EXPLICIT merchItem = (EXPLICIT) content.elementAt(0);
		if (myIndent == 0) {
			if(merchItem != null) {
				if (0L == merchItem.getTag().getNum()) {
					versionNum = (INTEGER) merchItem.getContent();
				}
			}
		} else {
			versionNum = (INTEGER) (org.mozilla.jss.asn1.ASN1Value) merchItem;
		}

		//decode the [1] or [2] tagged value
		TaggedValue merchant = null;
		// On the config path the ANY's tag number picks the concrete type: 1 decodes a
		// RecordValue, 2 a ListValue, and any other number leaves merchant null. The full encoding
		// is re-fed through a ByteArrayInputStream so the chosen decoder sees the original tag.
		org.mozilla.jss.asn1.ANY vProof = (org.mozilla.jss.asn1.ANY) content.elementAt(1);
		if (myIndent == 0) {
			if(1L == vProof.getTag().getNum()) {
				merchant = (RecordValue) RecordValue.getDecoder().a(
						vProof.getTag(),
						new ByteArrayInputStream(vProof.getEncoded()));
			}
			else if(2L == vProof.getTag().getNum()) {
				merchant = (ListValue) ListValue.getDecoder().a(vProof.getTag(),
						new ByteArrayInputStream(vProof.getEncoded()));
			}
		} else if (1L == vProof.getTag().getNum()) {
			merchant = (ListValue) ListValue.getDecoder().a(vProof.getTag(),
					new ByteArrayInputStream(vProof.getEncoded()));
		}

		GeneralizedTime vPayment = (GeneralizedTime) content.elementAt(2);

		//decode message entries
		Message[] messages = null;
		SEQUENCE messagesSeq = (SEQUENCE) content.elementAt(3);
		// On the config path, messages stays null when the list is empty, so an empty SEQUENCE OF
		// and a missing one both reach Envelope2 as null.
		if (myIndent != 0 || (messagesSeq != null && messagesSeq.size() > 0)) {
			messages = new Message[messagesSeq.size()];
			for(int i = 0; i < messagesSeq.size(); i++) {
				messages[i] = (Message) messagesSeq.elementAt(i);
				if (myIndent != 0) {
					XmlNodeBase.setRegistry(new XmlNodeBase[1]);
					break;
				}
			}
		}

		//decode [4] tagged entries if any
		org.mozilla.jss.pkix.cert.Extension[] descriptors = null;
		EXPLICIT descrums = (EXPLICIT) content.elementAt(4);
		if (myIndent != 0 || descrums != null) {
			// On the config path the optional [1] wrapper is unwrapped with getContent to reach
			// the inner SEQUENCE OF Extension.
			SEQUENCE descrSeq = (SEQUENCE) (myIndent == 0 ? descrums.getContent() : (org.mozilla.jss.asn1.ASN1Value) descrums);
			descriptors = new org.mozilla.jss.pkix.cert.Extension[descrSeq.size()];
			for (int i = 0; i < descriptors.length; i++) {
				descriptors[i] = (org.mozilla.jss.pkix.cert.Extension) descrSeq.elementAt(i);
				if (myIndent != 0) {
					break;
				}
			}
		}

		Envelope2 result = new Envelope2(
				versionNum,
				merchant,
				vPayment,
				messages,
				descriptors);
		// Keeps the bytes captured by the mark/reset probe, or null if that probe threw.
		result.originalData = data;
		return result;
	}
}
