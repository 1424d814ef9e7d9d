package pl.galmelix.sdkloader.descriptor;

/**
 * The processor architecture a manifest entry is built for. A native file of one architecture
 * carries its token in its name (for example {@code pkcs11_x64.dll}); entries for any architecture
 * carry none.
 */
public enum Arch {

	/**
	 * ANY and UNKNOWN have 0 bits; only X86 and X64 name a real width.
	 */
	ANY("any", 0), UNKNOWN("unknown", 0), X86("x86", 32), X64("x64", 64);

	private final String token;
	private final int bits;

	Arch(String token, int bits) {
		this.token = token;
		this.bits = bits;
	}

	public int getBits() {
		return bits;
	}

	public String getBaseName() {
		return token;
	}

	/** The architecture of this JVM. */
	public static Arch current() {
		// Any os.arch containing "64" (amd64, x86_64, aarch64) gives X64; anything else, including
		// a missing property, gives X86. ANY and UNKNOWN are never returned.
		return System.getProperty("os.arch", "").contains("64") ? X64 : X86;
	}

	/** The architecture named by a type value or found in a file name; UNKNOWN if none. */
	public static Arch fromName(String name) {
		String lower = name.toLowerCase();
		// "any" must be the whole name, while x64 and x86 match anywhere in it, e.g.
		// pkcs11_x64.dll gives X64. A name holding both tokens gives X64.
		if (lower.equals(ANY.token)) {
			return ANY;
		}
		for (Arch arch : new Arch[] { X64, X86 }) {
			if (lower.contains(arch.token)) {
				return arch;
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return token;
	}
}
