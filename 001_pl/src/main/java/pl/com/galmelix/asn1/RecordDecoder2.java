package pl.com.galmelix.asn1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class RecordDecoder2 implements h {

	X registry;
	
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
		registry = new X();
		registry.b(ar.d());
		registry.b(new af(0L), ar.d());
		registry.b(new af(1L), ar.d());
	}

	@Override
	public boolean a(af tag) {

		return RecordSet.sequenceTag.equals(tag);
	}

	@Override
	public j a(InputStream istream)
			throws InvalidBERException, IOException {

		return a(RecordSet.sequenceTag, istream);
	}

	@Override
	public j a(af tag, InputStream istream)
			throws InvalidBERException, IOException {
		aa sequence = (aa)registry.a(tag, istream);
		j x = sequence.a(0);
		RecordSet recordSet = new RecordSet();
		
		if(x != null){
			recordSet.setFirstPart((ar) sequence.a(0));
		}
		x = sequence.a(1);
		if(x != null){
			recordSet.setSecondPart((ar) sequence.a(1));
		}
		x = sequence.a(2);
		if(x != null){
			recordSet.setThirdPart((ar) sequence.a(2));
		}
		return recordSet;
	}
	
    

    // reading from a file is not supported
    public j readFile(File input)
    throws IOException, InvalidBERException
    {
        throw new IOException(UNSUPP_MSG);
    }
}
