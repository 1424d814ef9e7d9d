package pl.com.galmelix.xml;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;

/** The case numbers of {@link Options#createEncoder}'s switch by algorithm (in no part; written from its caller). */
class DigestEncoderMap {
	/**
	 * Sized by the enum, so every value has a slot; a value not set below stays 0, which matches
	 * none of the cases 1 to 6.
	 */
	static final int[] switchMap = new int[CanonicalizationMethods.values().length];

	static {
		// Indexed by ordinal, so reordering the enum is harmless, but a new value needs its own
		// line here.
		switchMap[CanonicalizationMethods.C14N_OMMIT_COMMENTS.ordinal()] = 1;
		switchMap[CanonicalizationMethods.C14N_WITH_COMMENTS.ordinal()] = 2;
		switchMap[CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS.ordinal()] = 3;
		switchMap[CanonicalizationMethods.C14N_EXC_WITH_COMMENTS.ordinal()] = 4;
		switchMap[CanonicalizationMethods.C14N11_OMMIT_COMMENTS.ordinal()] = 5;
		switchMap[CanonicalizationMethods.C14N11_WITH_COMMENTS.ordinal()] = 6;
	}
}
