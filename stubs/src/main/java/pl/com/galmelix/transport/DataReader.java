package pl.com.galmelix.transport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Compile placeholder for the SDK's DataReader (its copies in the SDK parts do not compile yet):
 * only readFromFile, the one member the thick client calls. Delete this file when an SDK copy
 * of DataReader comes into the build.
 */
public class DataReader {

	public static byte[] readFromFile(String name) throws IOException {
		return Files.readAllBytes(Paths.get(name));
	}
}
