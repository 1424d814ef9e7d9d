package pl.com.galmelix.asn1.content;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.DigestInfo;

/**
 * Signed content as {@link DumpingDecoder} reads it: the content bytes as received, the
 * content information and the digest they carry.
 */
public class RawContent implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	/**
	 * Only the getter reads this array; encode never writes it, so the stored bytes and the output
	 * of encode can differ.
	 */
	private byte[] encoded;

	private ContentInfo2 contentInfo;

	private DigestInfo pkcs7Data;

	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	/** The content bytes as received. */
	public byte[] getData() {
		return encoded;
	}

	public ContentInfo2 getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(ContentInfo2 contentInfo) {
		this.contentInfo = contentInfo;
	}

	public DigestInfo getPkcs7Data() {
		return pkcs7Data;
	}

	public void setPkcs7Data(DigestInfo pkcs7Data) {
		this.pkcs7Data = pkcs7Data;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		// Encoding rebuilds the sequence from the parts that are set, not from the received bytes.
		SEQUENCE seq = new SEQUENCE();
		// Unset parts are skipped, so with neither set the result is an empty SEQUENCE, the bytes
		// 0x30 0x00.
		if (contentInfo != null) {
			seq.addElement(contentInfo);
		}
		if (pkcs7Data != null) {
			seq.addElement(pkcs7Data);
		}
		seq.encode(implicitTag, ostream);
	}
}
