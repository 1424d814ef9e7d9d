/*
 * Maps a signature-format element between DOM nodes and encoded bytes, and sorts declared format
 * strings into four families by case-insensitive comparison against a string table. The static
 * initializer fills that table once, at class load. Every method and every public constant reads
 * from it by index, so the table order ties each index used here to its meaning. decode reads a
 * node's first child into the inherited value, and encodeXML hands a table entry to the inherited
 * element builder. Each is-method walks its own ordered list of entries, and a flag obtained from
 * DataObject picks the path.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class SignatureFormat extends XmlElementBase {

	/**
	 * Filled by the static initializer with 69 entries at fixed positions, so every lookup below
	 * depends on the order of the encoded data.
	 */
	private static final String formatStrings[];

	/**
	 * Each public constant is a copy of one table entry, assigned at the end of the static
	 * initializer; elementName is entry 41, the same name that decode checks.
	 */
	public static final String FORMAT_47;
	public static final String FORMAT_26;
	public static final String elementName;
	public static final String FORMAT_36;
	public static final String FORMAT_9;
	public static final String FORMAT_35;
	public static final String FORMAT_53;
	public static final String FORMAT_67;
	public static final String FORMAT_7;
	public static final String FORMAT_65;
	public static final String FORMAT_50;
	public static final String FORMAT_48;
	public static final String FORMAT_27;
	public static final String FORMAT_59;
	public static final String FORMAT_14;
	public static final String FORMAT_62;
	public static final String FORMAT_2;
	public static final String FORMAT_13;
	public static final String FORMAT_37;
	public static final String FORMAT_51;
	public static final String FORMAT_55;
	public static final String FORMAT_20;
	public static final String FORMAT_29;
	public static final String FORMAT_46;
	public static final String FORMAT_56;
	public static final String FORMAT_24;
	public static final String FORMAT_31;
	public static final String FORMAT_17;
	public static final String FORMAT_42;
	public static final String FORMAT_57;
	public static final String FORMAT_39;
	public static final String FORMAT_43;
	public static final String FORMAT_52;
	public static final String FORMAT_10;
	public static final String FORMAT_60;
	public static final String FORMAT_11;
	public static final String FORMAT_21;
	public static final String FORMAT_18;

	/**
	 * Passes table entry 45 plus the caller's namespace and prefix to the inherited
	 * buildSignedElement and returns its bytes.
	 */
	public byte[] encodeXML(String namespace, String prefix) {
		return buildSignedElement(formatStrings[45], namespace, prefix);
	}

	public SignatureFormat() {
		super();
	}

	/**
	 * Accepts only a node whose local name equals table entry 41; any other node throws
	 * XmlException with entry 68 as its message. The value comes from the first child only when
	 * DataObject.getFlag() returns 0 and such a child exists; otherwise the value is set to the
	 * empty string.
	 */
	public static SignatureFormat decode(Node node) throws XmlException {
		int flag = DataObject.getFlag();
		if (node.getLocalName().equals(formatStrings[41])) {
			SignatureFormat signatureFormat = new SignatureFormat();
			signatureFormat.setNode(node);
			Node valueNode = node.getChildNodes().item(0);
			if (flag == 0 && valueNode != null) {
				try {
					signatureFormat.setValue(
						DomSerializer.identity(valueNode.getNodeValue()) );
				} catch(XmlException xmlException) {
					// passThrough returns its argument, so this rethrows the same XmlException
					// that came from identity or setValue.
					throw passThrough(xmlException);
				}
			} else {
				signatureFormat.setValue("");
			}
			return signatureFormat;
		}
		throw new XmlException(formatStrings[68]);
	}

	/**
	 * Case-insensitive, and a null argument throws NullPointerException from equalsIgnoreCase.
	 * When probeFlag() is 0, only entry 30 decides the result. Otherwise entries 30, 8, 44, 38 and
	 * 15 are tried in that order, and the first match returns true. For example, a string equal to
	 * entry 44 fails the first two checks and ends at true.
	 */
	public static boolean isPAdES(String formatAsDeclared) {
		int flag = DataObject.probeFlag();
		boolean bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[30]);
		if (flag == 0) {
			return bVal;
		}
		if (!bVal) {
			bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[8]);
			if (flag == 0) {
				return bVal;
			}
			if (!bVal) {
				bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[44]);
				if (flag == 0) {
					return bVal;
				}
				if (!bVal) {
					bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[38]);
					if (flag == 0) {
						return bVal;
					}
					if (!bVal) {
						bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[15]);
						if (flag == 0) {
							return bVal;
						}
						if (!bVal) {
							// Reached only with a nonzero flag, after all five comparisons fail.
							bVal = false;
							return bVal;
						}
					}
				}
			}
		}
		bVal = true;
		return bVal;
	}

	/**
	 * Uses the opposite flag test from isPAdES. With getFlag() at 0, the twelve entries 16, 66, 6,
	 * 54, 40, 58, 28, 23, 63, 19, 32 and 0 are compared in order, and any match yields true. With
	 * a nonzero flag, the result is just the comparison with entry 16.
	 */
	public static boolean isXAdes(String formatAsDeclared) {
		int flag = DataObject.getFlag();
		boolean b = formatAsDeclared.equalsIgnoreCase(formatStrings[16]);
		if (flag == 0) {
			if (!b) {
				b = formatAsDeclared.equalsIgnoreCase(formatStrings[66]);
				if (flag == 0) {
					if (!b) {
						b = formatAsDeclared.equalsIgnoreCase(formatStrings[6]);
						if (flag == 0) {
							if (!b) {
								b = formatAsDeclared.equalsIgnoreCase(formatStrings[54]);
								if (flag == 0) {
									if (!b) {
										b = formatAsDeclared.equalsIgnoreCase(formatStrings[40]);
										if (flag == 0) {
											if (!b) {
												b = formatAsDeclared.equalsIgnoreCase(formatStrings[58]);
												if (flag == 0) {
													if (!b) {
														b = formatAsDeclared.equalsIgnoreCase(formatStrings[28]);
														if (flag == 0) {
															if (!b) {
																b = formatAsDeclared.equalsIgnoreCase(formatStrings[23]);
																if (flag == 0) {
																	if (!b) {
																		b = formatAsDeclared.equalsIgnoreCase(formatStrings[63]);
																		if (flag == 0) {
																			if (!b) {
																				b = formatAsDeclared.equalsIgnoreCase(formatStrings[19]);
																				if (flag == 0) {
																					if (!b) {
																						b = formatAsDeclared.equalsIgnoreCase(formatStrings[32]);
																						if (flag == 0) {
																							if (!b) {
																								b = formatAsDeclared.equalsIgnoreCase(formatStrings[0]);
																								if (flag == 0) {
																									if (!b) {
																										b = false;
																										return b;
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Reached when one comparison in the cascade matched, since a full miss has already
			// returned false above.
			b = true;
		}
		return b;
	}

	/**
	 * Same shape as isXAdes over eight entries: 64, 12, 5, 33, 3, 4, 61 and 1. A nonzero flag
	 * leaves only entry 64 in play.
	 */
	public static boolean isPkcs7(String formatAsDeclared) {
		int flag = DataObject.getFlag();
		boolean bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[64]);
		if (flag == 0) {
			if (!bVal) {
				bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[12]);
				if (flag == 0) {
					if (!bVal) {
						bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[5]);
						if (flag == 0) {
							if (!bVal) {
								bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[33]);
								if (flag == 0) {
									if (!bVal) {
										bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[3]);
										if (flag == 0) {
											if (!bVal) {
												bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[4]);
												if (flag == 0) {
													if (!bVal) {
														bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[61]);
														if (flag == 0) {
															if (!bVal) {
																bVal = formatAsDeclared.equalsIgnoreCase(formatStrings[1]);
																if (flag == 0) {
																	if (!bVal) {
																		bVal = false;
																		return bVal;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			bVal = true;
		}
		return bVal;
	}

	/**
	 * Same shape again over four entries: 49, 34, 22 and 25. Entry 49 alone decides when the flag
	 * is nonzero.
	 */
	public static boolean isASIC(String formatAsDeclared) {
		int flag = DataObject.getFlag();
		boolean b = formatAsDeclared.equalsIgnoreCase(formatStrings[49]);
		if (flag == 0) {
			if (!b) {
				b = formatAsDeclared.equalsIgnoreCase(formatStrings[34]);
				if (flag == 0) {
					if (!b) {
						b = formatAsDeclared.equalsIgnoreCase(formatStrings[22]);
						if (flag == 0) {
							if (!b) {
								b = formatAsDeclared.equalsIgnoreCase(formatStrings[25]);
								if (flag == 0) {
									if (!b) {
										b = false;
										return b;
									}
								}
							}
						}
					}
				}
			}
			b = true;
		}
		return b;
	}

	/**
	 * Identity helper used as throw passThrough(e), which keeps the original exception and its
	 * stack trace.
	 */
	static private XmlException passThrough(XmlException thrown) {
		return thrown;
	}

	// Decodes the string table: the first encoded part uses key 93, the second key 32.
	static {
		// The index runs across both parts, so the second part's strings follow the first part's
		// in the same array.
		String strings[] = new String[69];
		int index = 0;
		String encrypted = "";
		int length = encrypted.length();
		// Length of the first chunk, 12; the length of every later chunk is read from the
		// character just before it.
		char chunkLength = '\f';
		// Starts at -1 because the loop increments before each read. After a 12-char chunk at
		// 0..11, pos lands on 12, that character gives the next length, and the next chunk starts
		// at 13.
		int pos = -1;
		int key = 93;
		boolean secondPart = false;
		while (true) {
			pos++;
			char cypher[] = encrypted.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles every seven characters and is combined with the current part's
				// key, so position i is altered by key ^ mask(i % 7).
				switch (i % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 67;
					break;
				}
				cypher[i] = (char) (cypher[i] ^ (key ^ mask));
				i++;
			} while (i < cypher.length);
			// Interning makes each entry the canonical instance, so it shares identity with any
			// equal string literal.
			strings[index++] = new String(cypher).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = encrypted.charAt(pos);
				continue;
			}
			// When the first part runs out, the second pass resets the position, the first chunk
			// length (7) and the key. The loop ends only when the second part runs out.
			if (secondPart) {
				break;
			}
			encrypted = "";
			length = encrypted.length();
			chunkLength = '\007';
			pos = -1;
			key = 32;
			secondPart = true;
		}
		// Constants are assigned only after the whole table is built, so each one reads a filled
		// slot.
		formatStrings = strings;
		FORMAT_47 = formatStrings[47];
		FORMAT_26 = formatStrings[26];
		elementName = formatStrings[41];
		FORMAT_36 = formatStrings[36];
		FORMAT_9 = formatStrings[9];
		FORMAT_35 = formatStrings[35];
		FORMAT_53 = formatStrings[53];
		FORMAT_67 = formatStrings[67];
		FORMAT_7 = formatStrings[7];
		FORMAT_65 = formatStrings[65];
		FORMAT_50 = formatStrings[50];
		FORMAT_48 = formatStrings[48];
		FORMAT_27 = formatStrings[27];
		FORMAT_59 = formatStrings[59];
		FORMAT_14 = formatStrings[14];
		FORMAT_62 = formatStrings[62];
		FORMAT_2 = formatStrings[2];
		FORMAT_13 = formatStrings[13];
		FORMAT_37 = formatStrings[37];
		FORMAT_51 = formatStrings[51];
		FORMAT_55 = formatStrings[55];
		FORMAT_20 = formatStrings[20];
		FORMAT_29 = formatStrings[29];
		FORMAT_46 = formatStrings[46];
		FORMAT_56 = formatStrings[56];
		FORMAT_24 = formatStrings[24];
		FORMAT_31 = formatStrings[31];
		FORMAT_17 = formatStrings[17];
		FORMAT_42 = formatStrings[42];
		FORMAT_57 = formatStrings[57];
		FORMAT_39 = formatStrings[39];
		FORMAT_43 = formatStrings[43];
		FORMAT_52 = formatStrings[52];
		FORMAT_10 = formatStrings[10];
		FORMAT_60 = formatStrings[60];
		FORMAT_11 = formatStrings[11];
		FORMAT_21 = formatStrings[21];
		FORMAT_18 = formatStrings[18];
	}
}
