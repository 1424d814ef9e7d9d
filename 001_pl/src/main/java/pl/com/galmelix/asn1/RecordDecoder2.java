/*
 * Decodes a SEQUENCE of up to three optional integers, one untagged and then [0] and [1], into a
 * RecordSet, copying each present element to its matching part. This layout mirrors
 * RecordSet.encode, so parts written there decode back to the same parts. Tag matching and the
 * decode that takes no tag both use RecordSet.sequenceTag, and readFile throws on every call.
 */
package pl.com.galmelix.asn1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class RecordDecoder2 implements ASN1Template {

	SEQUENCE.Template registry;
	
	/**
	 * Message for readFile, built once when the class loads.
	 */
	private static final String UNSUPP_MSG;

	// the message is stored XOR-masked with a position-dependent value
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (30 ^ mask(index)));
			index++;
		} while (index < chars.length);
		UNSUPP_MSG = new String(chars).intern();
	}

	/**
	 * Picks one of seven values by index modulo 7, so index 8 uses the same value as index 1.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 16;
		case 1:
			return 18;
		case 2:
			return 39;
		case 3:
			return 101;
		case 4:
			return 25;
		case 5:
			return 36;
		default:
			return 21;
		}
	}

	public RecordDecoder2(){
		registry = new SEQUENCE.Template();
		// The first element carries no tag of its own, so it is matched by the INTEGER universal
		// tag. The order of these three calls fixes the index each part gets in the decoded
		// SEQUENCE.
		registry.addOptionalElement(INTEGER.getTemplate());
		registry.addOptionalElement(new Tag(0L), INTEGER.getTemplate());
		registry.addOptionalElement(new Tag(1L), INTEGER.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {

		return RecordSet.sequenceTag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {

		return decode(RecordSet.sequenceTag, istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {
		// An absent optional element is read as null at its index, and the checks below skip it,
		// leaving that RecordSet part null.
		SEQUENCE sequence = (SEQUENCE)registry.decode(tag, istream);
		ASN1Value x = sequence.elementAt(0);
		RecordSet recordSet = new RecordSet();
		
		if(x != null){
			recordSet.setFirstPart((INTEGER) sequence.elementAt(0));
		}
		x = sequence.elementAt(1);
		if(x != null){
			recordSet.setSecondPart((INTEGER) sequence.elementAt(1));
		}
		x = sequence.elementAt(2);
		if(x != null){
			recordSet.setThirdPart((INTEGER) sequence.elementAt(2));
		}
		return recordSet;
	}
	
    

    // reading from a file is not supported
    public ASN1Value readFile(File input)
    throws IOException, InvalidBERException
    {
        // Fails with the same message whatever file is given.
        throw new IOException(UNSUPP_MSG);
    }
}
