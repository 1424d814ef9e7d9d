/*
 * Builds a table of 69 strings when the class loads, then uses it in three ways: some entries
 * become public constants, entry 66 names the element this codec accepts, and other entries fill
 * fixed name groups. Each piece is unmasked by XORing every char with a stage key and a value
 * picked by its position. fromNode checks that a DOM element has the expected local name, wraps
 * it, and stores a header taken from its first child. encode passes a fixed table entry to the
 * inherited serializer. The four matches methods test a local name, ignoring case, against their
 * own groups of entries.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class ElementCodec extends AbstractSerializer {
	/**
	 * Holds entry 66, the same entry fromNode compares an element's local name against.
	 */
	public static final String elementName;
	public static final String text51;
	public static final String text6;
	public static final String text33;
	public static final String text52;
	public static final String text47;
	public static final String text0;
	public static final String text53;
	public static final String text21;
	public static final String text48;
	public static final String text61;
	public static final String text18;
	public static final String text15;
	public static final String text9;
	public static final String text20;
	public static final String text56;
	public static final String text26;
	public static final String text45;
	public static final String text8;
	public static final String text57;
	public static final String text4;
	public static final String text46;
	public static final String text1;
	public static final String text17;
	public static final String text41;
	public static final String text67;
	public static final String text27;
	public static final String text44;
	public static final String text23;
	public static final String text63;
	public static final String text58;
	public static final String text42;
	public static final String text36;
	public static final String text12;
	public static final String text31;
	public static final String text13;
	public static final String text38;
	public static final String text7;
	/**
	 * Keeps all 69 entries; many indexes are read only through this array and have no constant of
	 * their own.
	 */
	private static final String[] table;

	static {
		// Unpacks the string table: every piece is preceded by its length and is
		// XOR-masked with the stage key and a value depending on the char position.
		String[] dest = new String[69];
		// Counts the pieces written so far; it is also the index of the next slot in dest.
		int count = 0;
		String src = "";
		int srcLen = "".length();
		// Length of the first piece; each later length is read from the char that follows the
		// previous piece.
		char pieceLen = 9;
		// Starts at -1 so that the pre-increment at the top of the loop reads the first piece from
		// offset 0.
		int pos = -1;
		int key = 60;
		boolean lastStage = false;

		for (;;) {
			++pos;
			String piece = src.substring(pos, pos + pieceLen);
			char[] chars = piece.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 chars; for example, index 8 gives 8 % 7 = 1, so mask
				// 113, and with key 60 the char is XORed with 60 ^ 113 = 77.
				switch (index % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 2;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal entries share one instance.
			dest[count++] = new String(chars).intern();
			// Skips past the piece just read; if input remains, the char at pos is the next
			// length, and the next loop pass steps over it.
			if ((pos += pieceLen) < srcLen) {
				pieceLen = src.charAt(pos);
				continue;
			}
			// Ends the loop after the second stage runs out; the first stage falls through to
			// start the second.
			if (lastStage) {
				break;
			}
			src = "";
			srcLen = "".length();
			// The second stage starts over with its own first length of 15 and key 83, and writes
			// after the entries already in dest.
			pieceLen = 15;
			pos = -1;
			key = 83;
			lastStage = true;
		}

		table = dest;
		String[] values = table;
		text52 = values[52];
		text0 = values[0];
		text13 = values[13];
		text15 = values[15];
		text9 = values[9];
		text67 = values[67];
		text36 = values[36];
		text7 = values[7];
		text48 = values[48];
		text57 = values[57];
		text1 = values[1];
		text53 = values[53];
		text63 = values[63];
		text18 = values[18];
		text61 = values[61];
		text42 = values[42];
		text6 = values[6];
		text56 = values[56];
		text27 = values[27];
		text45 = values[45];
		text4 = values[4];
		text58 = values[58];
		elementName = values[66];
		text47 = values[47];
		text12 = values[12];
		text51 = values[51];
		text33 = values[33];
		text44 = values[44];
		text21 = values[21];
		text26 = values[26];
		text23 = values[23];
		text46 = values[46];
		text31 = values[31];
		text20 = values[20];
		text17 = values[17];
		text38 = values[38];
		text41 = values[41];
		text8 = values[8];
	}

	public ElementCodec() {
	}

	public byte[] encode(String id, String arg) {
		// Passes the fixed entry 34 with both arguments to the inherited serializeWith and returns
		// the bytes it produces.
		return serializeWith(table[34], id, arg);
	}

	/**
	 * The local name must not be null, or the equals call throws; if it differs from entry 66, an
	 * XmlException with entry 2 as its message is thrown.
	 */
	public static ElementCodec fromNode(Node element) throws XmlException {
		String[] strings = AbstractEnvelope.getDecodedStrings();
		if (element.getLocalName().equals(table[66])) {
			ElementCodec encoder = new ElementCodec();
			encoder.setNode(element);

			// item(0) returns null when the element has no children, and then the header is left
			// empty.
			Node header = element.getChildNodes().item(0);
			// A header is read only when both the decoded strings and a first child exist; in
			// every other case the header is set to the empty string.
			if (strings != null && header != null) {
				try {
					String headerString = DomSerializer
							.identity(header.getNodeValue());

					encoder.setHeader(headerString);
				} catch (XmlException xmlException) {
					// wrapException returns the same exception, so the exception from
					// DomSerializer.identity reaches the caller unchanged.
					throw wrapException(xmlException);
				}
				return encoder;
			}
			encoder.setHeader("");

			return encoder;
		}
		throw new XmlException(table[2]);
	}

	/**
	 * When the decoded strings are null, only the first entry, 62, is tested; otherwise the method
	 * returns true if any of the twelve entries matches, and false if none does.
	 */
	public static boolean matchesFirstGroup(String localname) {
		String[] strings = AbstractEnvelope.getDecodedStrings();
		boolean ret = localname.equalsIgnoreCase(table[62]);
		if (strings != null) {
			if (!ret) {
				ret = localname.equalsIgnoreCase(table[3]);
				if (strings != null) {
					if (!ret) {
						ret = localname.equalsIgnoreCase(table[43]);
						if (strings != null) {
							if (!ret) {
								ret = localname.equalsIgnoreCase(table[68]);
								if (strings != null) {
									if (!ret) {
										ret = localname.equalsIgnoreCase(table[50]);
										if (strings != null) {
											if (!ret) {
												ret = localname.equalsIgnoreCase(table[19]);
												if (strings != null) {
													if (!ret) {
														ret = localname.equalsIgnoreCase(table[49]);
														if (strings != null) {
															if (!ret) {
																ret = localname.equalsIgnoreCase(table[35]);
																if (strings != null) {
																	if (!ret) {
																		ret = localname.equalsIgnoreCase(table[40]);
																		if (strings != null) {
																			if (!ret) {
																				ret = localname.equalsIgnoreCase(table[11]);
																				if (strings != null) {
																					if (!ret) {
																						ret = localname.equalsIgnoreCase(table[64]);
																						if (strings != null) {
																							if (!ret) {
																								ret = localname.equalsIgnoreCase(table[29]);
																								if (!ret)
																									return false;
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
			// Reached only after some comparison has matched, since a miss on the last entry has
			// already returned false.
			ret = true;
		}
		return ret;
	}

	/**
	 * Uses the same scheme as the first group: with null decoded strings only entry 54 is tested;
	 * otherwise any match among the eight entries gives true.
	 */
	public static boolean matchesSecondGroup(String localname) {
		String[] strings = AbstractEnvelope.getDecodedStrings();
		boolean ret = localname.equalsIgnoreCase(table[54]);
		if (strings != null) {
			if (!ret) {
				ret = localname.equalsIgnoreCase(table[25]);
				if (strings != null) {
					if (!ret) {
						ret = localname.equalsIgnoreCase(table[28]);
						if (strings != null) {
							if (!ret) {
								ret = localname.equalsIgnoreCase(table[32]);
								if (strings != null) {
									if (!ret) {
										ret = localname.equalsIgnoreCase(table[24]);
										if (strings != null) {
											if (!ret) {
												ret = localname.equalsIgnoreCase(table[59]);
												if (strings != null) {
													if (!ret) {
														ret = localname.equalsIgnoreCase(table[65]);
														if (strings != null) {
															if (!ret) {
																ret = localname.equalsIgnoreCase(table[22]);
																if (!ret)
																	return false;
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
			ret = true;
		}
		return ret;
	}

	/**
	 * Uses the same scheme: with null decoded strings only entry 30 counts; otherwise any match
	 * among the five entries gives true.
	 */
	public static boolean matchesThirdGroup(String localname) {
		String[] strings = AbstractEnvelope.getDecodedStrings();
		boolean ret = localname.equalsIgnoreCase(table[30]);
		if (strings != null) {
			if (!ret) {
				ret = localname.equalsIgnoreCase(table[14]);
				if (strings != null) {
					if (!ret) {
						ret = localname.equalsIgnoreCase(table[39]);
						if (strings != null) {
							if (!ret) {
								ret = localname.equalsIgnoreCase(table[60]);
								if (strings != null) {
									if (!ret) {
										ret = localname.equalsIgnoreCase(table[55]);
										if (!ret)
											return false;
									}
								}
							}
						}
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Uses the same scheme: with null decoded strings only entry 5 counts; otherwise any match
	 * among the four entries gives true.
	 */
	public static boolean matchesFourthGroup(String localname) {
		String[] strings = AbstractEnvelope.getDecodedStrings();
		boolean ret = localname.equalsIgnoreCase(table[5]);
		if (strings != null) {
			if (!ret) {
				ret = localname.equalsIgnoreCase(table[37]);
				if (strings != null) {
					if (!ret) {
						ret = localname.equalsIgnoreCase(table[16]);
						if (strings != null) {
							if (!ret) {
								ret = localname.equalsIgnoreCase(table[10]);
								if (!ret)
									return false;
							}
						}
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static XmlException wrapException(XmlException e) {
		return e;
	}
}
