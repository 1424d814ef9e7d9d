/*
 * Builds a table, once when the class is initialised, that turns each ActionType constant into a
 * fixed command number from 1 to 25, looked up by the constant's ordinal. The static block fills a
 * local array and assigns it to ordinalIndex only after every entry has been tried, so the field
 * is set exactly once.
 */
package pl.com.galmelix.crypto.applet;

import static pl.com.galmelix.crypto.applet.ActionType.*;

/**
 * This class is a map between applet's commands and their ordinal numbers.
 */
class CommandOrdinalMap {

	/**
	 * Numbers of the applet's commands, indexed by the commands' enum ordinals.
	 */
	final static int[] ordinalIndex;

	static {
		int[] map;
	  // The array is sized by the enum's constant count, so any constant not assigned below keeps
	  // the default 0, which is never one of the numbers 1 to 25 given here.
	  map = new int[ActionType.values().length];
	  // Each assignment has its own try, so a NoSuchFieldError, raised when a named constant is
	  // absent from the ActionType loaded at run time, skips only that entry and the rest of the
	  // table is still filled.
	  try {
	      map[START_COMPONENT.ordinal()] = 1;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[START_COMPONENT_URI.ordinal()] = 2;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SIGN_BIF_BASE64.ordinal()] = 3;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      // For example, ordinalIndex[SIGN_BIF_URI.ordinal()] gives 4, wherever SIGN_BIF_URI sits
	      // in the enum's declaration order.
	      map[SIGN_BIF_URI.ordinal()] = 4;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SIGN_BIF_URI_ARRAY.ordinal()] = 5;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SIGN_BIF_BASE64_PASS.ordinal()] = 6;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SIGN_BIF_BASE64TOURI.ordinal()] = 7;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SIGN_BIF_URI_PASS.ordinal()] = 8;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SIGN_BIF_URI_ARRAY_PASS.ordinal()] = 9;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[VERIFY_BIF_URI.ordinal()] = 10;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[VERIFY_BIF_URI_ARRAY.ordinal()] = 11;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[VERIFY_BIF_BASE64.ordinal()] = 12;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[GET_TASK_RESULT.ordinal()] = 13;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[ENCODE_BASE64.ordinal()] = 14;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[DECODE_BASE64.ordinal()] = 15;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[GET_SIGNATURE_INFO_URI.ordinal()] = 16;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[GET_SIGNATURE_INFO_BASE64.ordinal()] = 17;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[LIST_CERTIFICATES.ordinal()] = 18;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[TO_CERTIFICATE_XML_STRING.ordinal()] = 19;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[ENCRYPT.ordinal()] = 20;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[ENCRYPT_BASE64.ordinal()] = 21;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[DECRYPT.ordinal()] = 22;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[DECRYPT_BASE64.ordinal()] = 23;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[DECRYPT_BASE64_TO_URI.ordinal()] = 24;
	  } catch (NoSuchFieldError ignored) {}
	  try {
	      map[SET_PROPERTY.ordinal()] = 25;
	  } catch (NoSuchFieldError ignored) {}
	  ordinalIndex = map;
	}
}
