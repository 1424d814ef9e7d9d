package pl.com.galmelix.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

	@Test
	void digestsCompareAndConvert() {
		byte[] digest = { 0x00, 0x1f, (byte) 0xa0, (byte) 0xff };
		assertTrue(ByteUtils.areEqual(digest, digest.clone()));
		assertFalse(ByteUtils.areEqual(digest, new byte[] { 0x00, 0x1f, (byte) 0xa0 }));
		// a missing digest never matches, not even another missing one
		assertFalse(ByteUtils.areEqual(null, null));
		// Hex output is upper case, while fromHex also accepts lower case.
		assertEquals("001FA0FF", ByteUtils.toHexString(digest));
		assertArrayEquals(digest, ByteUtils.fromHex("001fa0ff"));
		// 00 1F A0 FF splits into 6-bit groups 0, 1, 62, 32, 63, 48, giving "AB+g/w" plus two
		// pads.
		assertEquals("AB+g/w==", ByteUtils.toBase64(digest));
	}

	@Test
	void transportKindsOfUris() throws Exception {
		URI remote = new URI("https://example.org/docs/a.xml");
		URI local = new URI("file:/tmp/docs/a.xml");
		URI buffer = new URI("data:text/plain;base64,QQ==");
		assertTrue(ByteUtils.isRemote(remote));
		assertFalse(ByteUtils.isLocal(remote));
		assertTrue(ByteUtils.isLocal(local));
		// A relative URI with no scheme counts as local.
		assertTrue(ByteUtils.isLocal(new URI("docs/a.xml")));
		assertTrue(ByteUtils.isUnsupported(buffer));
		// A data URI is neither local nor remote; it is only unsupported.
		assertFalse(ByteUtils.isLocal(buffer) || ByteUtils.isRemote(buffer));
	}

	@Test
	void referencesMatchTheDataKeyOfTheirDocument() throws Exception {
		URI document = new File("/tmp/my docs/umowa 1.pdf").toURI();
		String dataKey = ByteUtils.getFileName(document);
		// The data key is the decoded last path segment, with the space restored.
		assertEquals("umowa 1.pdf", dataKey);
		// a signature refers to the document by a relative URI; the digester compares raw paths
		URI reference = new URI("umowa%201.pdf");
		// Case is ignored, so escapes written in either hex case still match.
		assertTrue(reference.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(dataKey)));
		assertEquals("umowa%201.pdf", ByteUtils.toUriString(document));
		// and resolves it against the folder of the signature file
		URI folder = ByteUtils.resolveUri(new File("/tmp/my docs/umowa 1.pdf.xades").toURI(), true, true);
		assertEquals(document, folder.resolve(reference));
	}

	@Test
	void urisForMessages() throws Exception {
		assertEquals("https://example.org/tsa?x=1", ByteUtils.toDisplayString(new URI("https://example.org/tsa?x=1")));
		assertEquals("/tmp/a b.xml", ByteUtils.toDisplayString(new File("/tmp/a b.xml").toURI()));
		// A drive path loses its leading slash and keeps forward slashes.
		assertEquals("C:/dir/a.xml", ByteUtils.toDisplayString(new URI("file:/C:/dir/a.xml")));
	}

	@Test
	void cleanupDeletesTheTemporaryFiles() {
		File first = ByteUtils.createTempFile();
		File second = ByteUtils.createTempFile();
		assertTrue(first.exists() && second.exists());
		ByteUtils.cleanup();
		// cleanup removes every file that createTempFile made.
		assertFalse(first.exists() || second.exists());
	}
}
