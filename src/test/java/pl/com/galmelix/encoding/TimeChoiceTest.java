package pl.com.galmelix.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;

class TimeChoiceTest {

	@Test
	void bothAlternativesSurviveEncodeAndDecodeThroughJss() throws Exception {
		// 1_600_000_000_000 ms is exactly 1,600,000,000 s, so the comparison in seconds below
		// loses nothing.
		Date when = new Date(1_600_000_000_000L);
		TimeChoice utc = (TimeChoice) ASN1Util.decode(TimeChoice.getDecoder(),
				ASN1Util.encode(new TimeChoice(TimeChoice.TAG_ZERO, new UTCTime(when))));
		TimeChoice generalized = (TimeChoice) ASN1Util.decode(TimeChoice.getDecoder(),
				ASN1Util.encode(new TimeChoice(TimeChoice.TAG_ONE, new GeneralizedTime(when))));
		assertEquals(TimeChoice.TAG_ZERO, utc.getChoice());
		// After decoding, the UTC alternative still carries UTCTime's own tag.
		assertEquals(UTCTime.TAG, utc.getTag());
		assertEquals(TimeChoice.TAG_ONE, generalized.getChoice());
		// both time types carry whole seconds
		assertEquals(when.getTime() / 1000, utc.getDate().getTime() / 1000);
		assertEquals(when.getTime() / 1000, generalized.getDate().getTime() / 1000);
	}
}
