/*
 * Holds a list header, a digest algorithm, a bit string trailer and an optional certificate array.
 * It is built either from these parts or by decoding DER bytes with the shared
 * RecordBundleDecoder. The byte constructor keeps its bytes, and with MessageDecoder's flag at 0,
 * encode writes them back unchanged instead of re-encoding the parts. getAttributes always returns
 * null.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordBundle 
	implements Labeled {
	private byte[] encoded = null;
	private TbsCertList header = null;
	private AlgorithmIdentifier digest = null;
	private BIT_STRING trailer = null;
	private Certificate[] items = null;

	private final static Tag tag = SEQUENCE.TAG;
	private final static RecordBundleDecoder decoder = new RecordBundleDecoder();
	
	public RecordBundle(OCTET_STRING value) 
		throws InvalidBERException, IOException {
		this(value.toByteArray());
	}
	
	/**
	 * Decodes into a temporary instance and copies its four parts; InvalidBERException or
	 * IOException from the decoder reaches the caller.
	 */
	public RecordBundle(byte[] data) 
		throws InvalidBERException, IOException {
		this.encoded = data;
		
		RecordBundle o = (RecordBundle)getDecoder().decode(
			new ByteArrayInputStream(
				data
			)
		);
		
		this.header = o.getHeader();
		this.digest = o.getDigest();
		this.trailer = o.getTrailer();
		this.items = o.getItems();
	}
	
	public RecordBundle(
		TbsCertList header, 
		AlgorithmIdentifier digest, 
		BIT_STRING trailer,
		Certificate[] items
	) {
		this.header = header;
		this.digest = digest;
		this.trailer = trailer;
		this.items = items;
	}

	@Override
	public OCTET_STRING getAttributes() {
		return null;
	}
	
	static Tag getStaticTag() {
		return tag;
	}
	
	@Override
	public Tag getTag() {
		return tag;
	}
	
	@Override
	public void encode(OutputStream stream)
			throws IOException {
        encode(tag, stream);
    }

	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		int flag = MessageDecoder.getFlag();
		// The kept bytes are written as given, so the tag argument is not applied on this path.
		if (flag == 0 && this.encoded != null) {
			stream.write(encoded);
			return;
		}
		
		SEQUENCE seq = new SEQUENCE();
        seq.addElement(header);
        seq.addElement(digest);
        
        // Only with flag 0 are the trailer and the [0]-tagged certificate list appended; a null
        // items array leaves the list out.
        if (flag == 0) {
	        seq.addElement(trailer);
	        
	        if (this.items != null) {
		        SEQUENCE items = new SEQUENCE();
		        for(Certificate item : this.items)
		        	items.addElement(item);
		        
		        seq.addElement(
		        	new EXPLICIT(
		        		new Tag(0), 
		        		items
		        	)
		        );
	        }
        }
        
		seq.encode(tag, stream);
	}
	
	public TbsCertList getHeader() {
		return header;
	}

	public AlgorithmIdentifier getDigest() {
		return digest;
	}

	public BIT_STRING getTrailer() {
		return trailer;
	}
	
	public int getItemCount() {
		// With flag 0, a null array counts as 0 items.
		if (MessageDecoder.getFlag() == 0 && this.items == null)
			return 0;
		
		return items.length;
	}
	
	public Certificate[] getItems() {
		return items;
	}
	
	public Certificate getItem(int i) {
		// Returns null for a null array only when getCode is non-zero, that is, when the flag is
		// 0; an index outside the array throws ArrayIndexOutOfBoundsException.
		if (MessageDecoder.getCode() != 0 && this.items == null)
			return null;
		
		return items[i];
	}
	
	public static RecordBundleDecoder getDecoder() {
		return decoder;
	}
}
