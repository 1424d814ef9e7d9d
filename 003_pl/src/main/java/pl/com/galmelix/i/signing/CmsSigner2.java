package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;

import pl.com.galmelix.asn1.AlgorithmSequence;
import pl.com.galmelix.asn1.Attributes2;
import pl.com.galmelix.asn1.EnvelopeMessage;
import pl.com.galmelix.asn1.ItemSequence;
import pl.com.galmelix.asn1.ItemSequence2;
import pl.com.galmelix.asn1.TableBlock;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.TransportStream;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeHolder;

public class CmsSigner2 extends CmsSigner {

	private static final String[] strings;

	public byte[] createSignedData(EnvelopeMessage envelopeMessage) throws PasswordException, Exception {
		org.mozilla.jss.d.a.a cert = this.signingProperties.getKeyCertInfo().getCertDecoded();
		SupportedDigestAlgorithm digestAlg = this.signingProperties.getDigestAlgorithm();
		org.mozilla.jss.c.c encapsContent = new org.mozilla.jss.c.c(new T(strings[2]), envelopeMessage);
		getLogContext();
		org.mozilla.jss.d.c.d digAlg = new org.mozilla.jss.d.c.d(digestAlg.getOid(), new R());
		ac digestAlgs = new ac();
		digestAlgs.a(digAlg);
		org.mozilla.jss.d.c.d signAlg = digestAlgorithmIdentifier(this.signingProperties);
		ac signedAttrs = buildSignedAttributes(
					this.signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(envelopeMessage), digestAlg),
					cert, envelopeMessage.getOptions().getItems(), digestAlg);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		signedAttrs.a(baos);
		byte[] signedAttributes = this.signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), digestAlg);
		ad digestHeader = new ad();
		digestHeader.a(new ay(1L));
		digestHeader.a(new o(cert.e().d(), cert.e().b()));
		digestHeader.a(digAlg);
		digestHeader.a(new ai(0L), signedAttrs);
		digestHeader.a(signAlg);

		enterStage(1);
		LogUtils.log(MessageManager.getMessage(strings[9]));
		byte[] signature = this.signingProperties.getKeyCertInfo().getPrivateProvider()
				.signData(signedAttributes, digestAlg, this.signingProperties.getKeyCertInfo(), this.password);
		LogUtils.log(MessageManager.getMessage(strings[5]));
		leaveStage(1);

		digestHeader.a(new V(signature));


		ac digestHeaders = new ac();
	    digestHeaders.a(digestHeader);
		org.mozilla.jss.c.u ci = new org.mozilla.jss.c.u(digestAlgs, encapsContent, null, null, digestHeaders);
		org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(ci);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		contentInfo.a(out);
		byte[] signedXml = out.toByteArray();

		if (XmlNodeHolder.getMode() != 0) {
			setLogContext("");
		}
		return signedXml;
	}

	public byte[] signContent(EnvelopeMessage content, SigningProperties properties)
			throws PasswordException, Exception {
		this.signingProperties = properties;
		LogUtils.log(MessageManager.getMessage(strings[14]));
		byte[] signedContent = createSignedData(content);

		enterStage(2);
		leaveStage(2);

		LogUtils.log(MessageManager.getMessage(strings[4]));

		return signedContent;
	}

	@Override
	public void signTransport(TransportSource source, TransportStream target, SigningProperties properties)
			throws PasswordException, Exception {
		XMLDecoder decoder = new XMLDecoder();
		byte[] data = DataReader.readContent(source);
		EnvelopeMessage envelopeMessage = EnvelopeMessage.parse(decoder.decode(new String(data, strings[3])));
		byte[] signed = signContent(envelopeMessage, properties);
		target.getOutputStream().write(signed);
	}

	private ac buildSignedAttributes(byte[] msgDigest, org.mozilla.jss.d.a.a cert, Date date,
			SupportedDigestAlgorithm digestAlg) throws Exception {
		LogUtils.log(MessageManager.getMessage(strings[6]));
		String logContext = getLogContext();
		ac signedAttrs = new ac();

		ac contentTypeValues = new ac();
		contentTypeValues.a(new T(strings[13]));
		signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[7]), contentTypeValues));

		ac digestValues = new ac();
		digestValues.a(new V(msgDigest));
		signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[15]), digestValues));

		ac issuerSerialValues = new ac();
		issuerSerialValues.a(new o(cert.e().d(), cert.e().b()));
		signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[16]), issuerSerialValues));

		ac timeValues = new ac();
		timeValues.a(new ao(new GregorianCalendar().getTime()));
		signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[10]), timeValues));

		ac certificateValues = new ac();
		// SHA-1 uses the first certificate id form; without a log context the second form is added as well
		certificateId: {
			if (digestAlg == SupportedDigestAlgorithm.SHA1) {
				TaggedChoice2 choice = new TaggedChoice2(4, cert.e().d());
				ad issuerNames = new ad();
				issuerNames.a(choice);
				Attributes2 attributes = new Attributes2(issuerNames, cert.e().b());
				PublicProvider provider = new PublicProvider();
				byte[] digest = provider.hashMessage(org.mozilla.jss.asn1.i.a(cert), SupportedDigestAlgorithm.SHA1);
				TableBlock block = new TableBlock(new V(digest), attributes);
				ad blocks = new ad();
				blocks.a(block);
				certificateValues.a(new ItemSequence(blocks));
				signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[12]), certificateValues));
				if (logContext != null) {
					break certificateId;
				}
			}
			ad certIds = new ad();
			certIds.a(CertIdBuilder.build(cert, digestAlg));
			certificateValues.a(new ItemSequence2(certIds));
			signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[0]), certificateValues));
		}

		ac algorithmValues = new ac();
		T oid = new T(strings[1]);
		algorithmValues.a(new AlgorithmSequence(oid));
		signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[8]), algorithmValues));

		LogUtils.log(MessageManager.getMessage(strings[11]));

		return signedAttrs;
	}


	static {
		String[] s = new String[17];
		int bpos = 0;
		String encodedString = "";
		int ps = encodedString.length();
		int len = 26;
		int cpos = -1;
		int xk = 104;
		int at = -1;
		for (;;) {
			cpos++;
			String decodedString = encodedString.substring(cpos, cpos + len);
			/* decode: every char is xored with the key and a 7-step pattern, the first one always */
			char[] data = decodedString.toCharArray();
			int i = 0;
			do {
				int xj;
				switch (i % 7) {
				case 0:
					xj = 29;
					break;
				case 1:
					xj = 114;
					break;
				case 2:
					xj = 68;
					break;
				case 3:
					xj = 117;
					break;
				case 4:
					xj = 77;
					break;
				case 5:
					xj = 81;
					break;
				default:
					xj = 33;
					break;
				}
				data[i] = (char) (data[i] ^ (xk ^ xj));
				i++;
			} while (i < data.length);

			s[bpos++] = new String(data).intern();

			cpos += len;
			if (cpos < ps) {
				// the char after a chunk holds the length of the next one
				len = encodedString.charAt(cpos);
				continue;
			}
			if (at == 0) {
				break;
			}

			// second table, decoded with its own key
			encodedString = "";
			ps = encodedString.length();
			len = 20;
			cpos = -1;
			xk = 111;
			at = 0;
		}
		strings = s;
	}
}
