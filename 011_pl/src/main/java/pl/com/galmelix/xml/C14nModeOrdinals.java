/*
 * Maps each CanonicalizationMethods constant's ordinal to a fixed number from 1 to 6, so that a
 * switch on these numbers keeps its cases even if the enum's order changes.
 */
package pl.com.galmelix.xml;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;

class C14nModeOrdinals {

    static final int[] ordinalMap;
    
	static {
		// Unlisted constants keep 0, and each NoSuchFieldError catch lets initialisation continue
		// if a constant is missing at run time.
		ordinalMap = new int[CanonicalizationMethods.values().length];
		try {
			ordinalMap[CanonicalizationMethods.C14N_OMMIT_COMMENTS.ordinal()] = 1;
		} catch (NoSuchFieldError ffe1) {
		}
		try {
			ordinalMap[CanonicalizationMethods.C14N_WITH_COMMENTS.ordinal()] = 2;
		} catch (NoSuchFieldError ffe2) {
		}
		try {
			ordinalMap[CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS.ordinal()] = 3;
		} catch (NoSuchFieldError ffe3) {
		}
		try {
			ordinalMap[CanonicalizationMethods.C14N_EXC_WITH_COMMENTS.ordinal()] = 4;
		} catch (NoSuchFieldError ffe4) {
		}
		try {
			ordinalMap[CanonicalizationMethods.C14N11_OMMIT_COMMENTS.ordinal()] = 5;
		} catch (NoSuchFieldError ffe5) {
		}
		try {
			ordinalMap[CanonicalizationMethods.C14N11_WITH_COMMENTS.ordinal()] = 6;
		} catch (NoSuchFieldError ffe6) {
		}
	}

}
