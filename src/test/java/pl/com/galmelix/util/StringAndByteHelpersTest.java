package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringAndByteHelpersTest {

	@Test
	void reportTextSurvivesCompression() {
		String report = "Podpis poprawny: ąęśż\n".repeat(50);
		byte[] packed = StringUtil.compress(report);
		// Fifty repeats of one line compress well, so the packed form must be shorter than the
		// text.
		assertTrue(packed.length < report.length());
		assertEquals(report, StringUtil.decompress(packed));
		// null survives the round trip as null.
		assertNull(StringUtil.decompress(StringUtil.compress(null)));
	}

	@Test
	void paddingReplacingAndTokens() {
		assertEquals("0007", StringUtil.fillLeft("7", 4, '0'));
		assertEquals("ab  ", StringUtil.fillRight("ab", 4, ' '));
		// A text longer than the width comes back unchanged, not cut to the width.
		assertEquals("abcdef", StringUtil.fillRight("abcdef", 4, ' '));
		assertEquals("a&nbsp;b&nbsp;c", StringUtil.replace("a b c", " ", "&nbsp;"));
		// An empty search string leaves the text as it is.
		assertEquals("a b", StringUtil.replace("a b", "", "x"));
		// A trailing separator yields no empty last token.
		assertEquals(Arrays.asList("l1", "l2"), StringUtil.toTokenList("l1\nl2\n", "\n"));
		// With an empty separator, the whole text is one token.
		assertEquals(1, StringUtil.toTokenArray("one line", "").length);
		// Passing false makes the comparison ignore case.
		assertTrue(StringUtil.equals("CN=A", "cn=a", false));
		assertEquals(-1, StringUtil.search(new String[] { "a" }, "b"));
	}

	@Test
	void bytesToHexSearchAndJoin() {
		// Each byte is printed as two upper-case hex digits: -1 gives FF and 16 gives 10.
		assertEquals("00FF10", ByteArrayUtil.toHexString(new byte[] { 0, -1, 16 }));
		assertEquals("00 FF 10", ByteArrayUtil.toHexString(new byte[] { 0, -1, 16 }, " "));
		assertArrayEquals(new byte[] { 0x21, -1, 0x0B }, ByteArrayUtil.toByteArray("21FF0B"));
		byte[] xml = "<?xml?><a/>".getBytes();
		assertEquals(0, ByteArrayUtil.search(xml, new byte[] { 60, 63 }));
		// search returns the index of the first match: "?>" starts at index 5 of "<?xml?>".
		assertEquals(5, ByteArrayUtil.search(xml, new byte[] { 63, 62 }));
		assertEquals(-1, ByteArrayUtil.search(xml, new byte[] { 1 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ByteArrayUtil.sum(new byte[] { 1 }, new byte[] { 2, 3 }));
		assertArrayEquals(new byte[] { 2, 3 }, ByteArrayUtil.getArray(new byte[] { 1, 2, 3 }, 1, 2));
	}

	@Test
	void parameterChecksNameTheParameter() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertNotEmpty("fileName", ""));
		assertTrue(e.getMessage().contains("fileName"));
		// Both bounds are inclusive: 2 lies outside 0..1, while 1 lies inside.
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.assertRange("mode", 2, 0, 1));
		ParameterValidator.assertRange("mode", 1, 0, 1);
	}
}
