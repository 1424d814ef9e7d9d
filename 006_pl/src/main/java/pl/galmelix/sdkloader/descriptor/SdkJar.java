package pl.galmelix.sdkloader.descriptor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarException;
import java.util.jar.JarFile;

import pl.galmelix.sdkloader.hash.JarVerifier;
import pl.galmelix.sdkloader.hash.ManifestReader;
import pl.galmelix.sdkloader.hash.SignatureStore;

/**
 * One manifest entry as the loader fetches it: a jar of the SDK or a native file for one
 * architecture.
 */
public class SdkJar {

	private final ResourceDescriptor sdk;

	public SdkJar(ResourceDescriptor sdk) {
		this.sdk = sdk;
	}

	public static List<SdkJar> wrapAll(ResourceDescriptor[] entries) {
		List<SdkJar> list = new ArrayList<SdkJar>();
		for (ResourceDescriptor entry : entries) {
			list.add(new SdkJar(entry));
		}
		return list;
	}

	public static URL[] toURLs(List<File> files) throws MalformedURLException {
		URL[] urls = new URL[files.size()];
		// The URLs keep the order of the files.
		for (int i = 0; i < urls.length; i++) {
			urls[i] = files.get(i).toURI().toURL();
		}
		return urls;
	}

	public ResourceDescriptor getSdk() {
		return sdk;
	}

	public String getName() {
		return sdk.getFileName();
	}

	/** The name the file is kept under in the cache (without its architecture token). */
	public String getBaseName() {
		return sdk.getBaseName();
	}

	public boolean isJar() {
		// The check ignores case, so NAME.JAR counts as a jar.
		return getName().toLowerCase().endsWith(".jar");
	}

	/** Whether this entry is for any architecture or for this JVM's. */
	public boolean matchesAny() {
		// UNKNOWN never matches, so entries with no recognised token are skipped on every JVM.
		return sdk.getType() == Arch.ANY || sdk.getType() == Arch.current();
	}

	/**
	 * Whether the cached copy can be used: it exists, is the manifest's version (a jar's manifest
	 * value, else the file's size) and, for a jar, its hash is accepted or its signatures verify.
	 */
	public boolean verify(File cached, SignatureStore store, JarVerifier verifier) throws IOException {
		if (!cached.exists()) {
			return false;
		}
		// With a location, it must equal the value read from the cached jar's manifest. Without
		// one, the file's length as decimal text must equal the version, e.g. a 1048576-byte file
		// needs version "1048576".
		if (sdk.getLocation() != null) {
			if (!sdk.getLocation().equals(ManifestReader.getJarManifestValue(cached))) {
				return false;
			}
		} else if (!String.valueOf(cached.length()).equals(sdk.getVersion())) {
			return false;
		}
		// A file that is not a jar is accepted once its version matches, with no hash or signature
		// check. A jar whose hash the store accepts skips signature verification.
		if (!isJar() || store.matchesFile(cached)) {
			return true;
		}
		// Only a JarException makes the copy unusable; any other IOException from opening or
		// reading propagates. The jar is closed on every path.
		try (JarFile jar = new JarFile(cached)) {
			verifier.verifyJar(jar, getName());
			return true;
		} catch (JarException e) {
			return false;
		}
	}
}
