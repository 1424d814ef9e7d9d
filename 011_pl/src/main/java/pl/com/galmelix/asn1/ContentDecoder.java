package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.aq;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.XmlNodeBase;

public class ContentDecoder implements org.mozilla.jss.asn1.h {

	private aa registry = new aa();

	public ContentDecoder() {
		registry.b(new L(new ai(0), new P()));
		registry.a(new org.mozilla.jss.asn1.f());
		registry.a(new aq());
		registry.a(new Z(Message.getCodec()));
		registry.b(new L(new ai(1),
				new Z(org.mozilla.jss.d.a.f.d())));
	}

	@Override
	public boolean a(ai tag) {
		return Envelope2.getTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream is) throws InvalidBERException, IOException {
		return a(Envelope2.getTag(), is);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai tag, InputStream is) throws InvalidBERException, IOException {
		int myIndent = ValueDecoder.getConfig() == null ? -1 : 0;

		//setup possible original data
		byte[] data = null;
		try {
			is.mark(30);
			org.mozilla.jss.asn1.f testStream = new org.mozilla.jss.asn1.f();
			org.mozilla.jss.asn1.e testType = (org.mozilla.jss.asn1.e) testStream.a(is);
			data = testType.a_4();
			is.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//decode contents
		ad content = (ad) registry.a(tag, is);

		//decode version number if any
		ay versionNum = Envelope2.getDefaultVersion();
		K merchItem = (K) content.a(0);
		if (myIndent == 0) {
			if(merchItem != null) {
				if (0L == merchItem.a_3().a()) {
					versionNum = (ay) merchItem.a_4();
				}
			}
		} else {
			versionNum = (ay) (org.mozilla.jss.asn1.j) merchItem;
		}

		//decode the [1] or [2] tagged value
		TaggedValue merchant = null;
		org.mozilla.jss.asn1.e vProof = (org.mozilla.jss.asn1.e) content.a(1);
		if (myIndent == 0) {
			if(1L == vProof.a_3().a()) {
				merchant = (RecordValue) RecordValue.getDecoder().a(
						vProof.a_3(),
						new ByteArrayInputStream(vProof.a_4()));
			}
			else if(2L == vProof.a_3().a()) {
				merchant = (ListValue) ListValue.getDecoder().a(vProof.a_3(),
						new ByteArrayInputStream(vProof.a_4()));
			}
		} else if (1L == vProof.a_3().a()) {
			merchant = (ListValue) ListValue.getDecoder().a(vProof.a_3(),
					new ByteArrayInputStream(vProof.a_4()));
		}

		an vPayment = (an) content.a(2);

		//decode message entries
		Message[] messages = null;
		ad messagesSeq = (ad) content.a(3);
		if (myIndent != 0 || (messagesSeq != null && messagesSeq.a_4() > 0)) {
			messages = new Message[messagesSeq.a_4()];
			for(int i = 0; i < messagesSeq.a_4(); i++) {
				messages[i] = (Message) messagesSeq.a(i);
				if (myIndent != 0) {
					XmlNodeBase.setConfig(new XmlNodeBase[1]);
					break;
				}
			}
		}

		//decode [4] tagged entries if any
		org.mozilla.jss.d.a.f[] descriptors = null;
		K descrums = (K) content.a(4);
		if (myIndent != 0 || descrums != null) {
			ad descrSeq = (ad) (myIndent == 0 ? descrums.a_4() : (org.mozilla.jss.asn1.j) descrums);
			descriptors = new org.mozilla.jss.d.a.f[descrSeq.a_4()];
			for (int i = 0; i < descriptors.length; i++) {
				descriptors[i] = (org.mozilla.jss.d.a.f) descrSeq.a(i);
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
		result.originalData = data;
		return result;
	}
}
