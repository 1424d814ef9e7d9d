package org.mozilla.jss.asn1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pl.com.galmelix.crypto.common.utils.ByteUtils;

/**
 * A value wrapped in an explicit tag: the content is encoded inside a
 * constructed header that carries the tag. Big enveloped, signed or
 * large content is first written to a temporary file so that its length
 * is known before the header is written.
 */
public class TaggedElement implements ASN1Value {

	public static final Form defaultForm = Form.CONSTRUCTED;

	private ASN1Value content;
	private Tag tag;
	
	/** 
	 * @param t The tag that is on the front of the content. 
	 */
	public TaggedElement(Tag t, ASN1Value content) {
		org.mozilla.jss.util.Assert._assert( t!=null && content!=null);
		this.content = content;
		this.tag = t;
	}

	public ASN1Value getContent() {
		return content;
	}

	 /** Returns the tag that is on the front of this thing. */
	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException  {
		encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream)
		throws IOException
	{
		if(content instanceof org.mozilla.jss.pkcs7.EnvelopedData ) {
			org.mozilla.jss.pkcs7.EnvelopedData ciu =
				(org.mozilla.jss.pkcs7.EnvelopedData) content;
			if( ciu.getEncryptedContentInfo() != null &&
				ciu.getEncryptedContentInfo().getEncryptedContent()!=null &&
				ciu.getEncryptedContentInfo().getEncryptedContent().isBig()) {
				File file = ByteUtils.createTempFile();
				try(FileOutputStream fos = new FileOutputStream(file)) {
					content.encode(fos);
				}
				try(FileInputStream fis = new FileInputStream(file)) {
					int available = fis.available();
					ASN1Header header = new 
						ASN1Header(tag, defaultForm, available);
					header.encode(ostream);
					byte[] bfr = new byte[1024*1024];
					int read;
					while((read = fis.read(bfr)) > 0 ) {
						ostream.write(bfr, 0, read);
					}
				}
				finally {
					try {
						ByteUtils.deleteTempFile(file);
					}
					catch(Exception e) {
					}
				}
				return;
			}
		}
		if(content instanceof org.mozilla.jss.pkcs7.SignedData ) {
			org.mozilla.jss.pkcs7.SignedData sdu =
				(org.mozilla.jss.pkcs7.SignedData) content;
			if(sdu.isBig()) {
				File file = ByteUtils.createTempFile();
				FileOutputStream fos = null;
				FileInputStream fis = null;
				try {
					fos = new FileOutputStream(file);
					content.encode(fos);
					fos.close();
					fis = new FileInputStream(file);
					int available = fis.available();
					ASN1Header header = new 
						ASN1Header(tag, defaultForm, available);
					header.encode(ostream);
					byte[] bfr = new byte[5120000];
					int read;
					while((read = fis.read(bfr)) > 0 ) {
						ostream.write(bfr, 0, read);
					}
					fis.close();
				}
				finally {
					try {
						if(fos != null) {
							fos.close();
						}
					}
					catch(Exception e) {
					}
					try {
						if(fis != null) {
							fis.close();
						}
					}
					catch(Exception e) {
					}
					try {
						ByteUtils.deleteTempFile(file);
					}
					catch(Exception e) {
					}
				}
				return;
			}
		}
		if(content instanceof LargeValue ) {
			LargeValue eci= (LargeValue)content;
			if(eci.isBig()) {
				File file = ByteUtils.createTempFile();
				try(FileOutputStream fos = new FileOutputStream(file)) {
					content.encode(fos);
				}
				try(FileInputStream fis = new FileInputStream(file)) {
					int available = fis.available();
					ASN1Header header = new 
						ASN1Header(tag, defaultForm, available);
					header.encode(ostream);
					byte[] bfr = new byte[5120000];
					int read;
					while((read = fis.read(bfr)) > 0 ) {
						ostream.write(bfr, 0, read);
					}
					ByteUtils.deleteTempFile(file);
				}
				finally {
					try {
						ByteUtils.deleteTempFile(file);
					}
					catch(Exception e) {
					}
				}
				return;				
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			content.encode(out);
			byte[] data = out.toByteArray();
			ASN1Header header = 
				new ASN1Header(tag, defaultForm, data.length);
			header.encode(ostream);
			ostream.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Returns a decoder object which will decode tagged data.
	 * 'decoder' is an object which will decode the inner content after
	 * the top level tag is removed.
	 */
	public static TaggedDecoder newDecoder(Tag tag, ASN1Template decoder) {
		return new TaggedDecoder(tag,decoder);
	}
}
