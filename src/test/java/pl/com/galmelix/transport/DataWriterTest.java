package pl.com.galmelix.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataWriterTest {

	@TempDir
	Path dir;

	@Test
	void signedDataIsWrittenToALocalTarget() throws Exception {
		byte[] signature = "<Signature/>".getBytes(StandardCharsets.UTF_8);
		File target = dir.resolve("a b.xml").toFile();
		DataWriter.writeData(target.toURI(), signature);
		assertArrayEquals(signature, Files.readAllBytes(target.toPath()));

		// a large signature goes through a temporary file first
		File temp = dir.resolve("sig.tmp").toFile();
		Files.write(temp.toPath(), signature);
		File copy = dir.resolve("copy.p7s").toFile();
		DataWriter.writeData(new java.net.URI(null, null, copy.getPath(), null), temp);
		assertArrayEquals(signature, Files.readAllBytes(copy.toPath()));
	}

	@Test
	void readingStopsAtTheReadersHiddenStringTable() {
		assertThrows(ExceptionInInitializerError.class, () -> DataReader.readFromFile(dir.toString()));
	}
}
