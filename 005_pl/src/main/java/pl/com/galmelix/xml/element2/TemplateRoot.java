package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.base.ArchiveTimestampHolder;
import pl.com.galmelix.xml.element.base.CertificateRefHolder;
import pl.com.galmelix.xml.element.base.CertificateValuesHolder;
import pl.com.galmelix.xml.element.base.MultipartForm;
import pl.com.galmelix.xml.element.base.TimestampHolder;
import pl.com.galmelix.xml.xades.KeyInfoBuilder;

public class TemplateRoot extends XmlNodeBase {

	private ArrayList pages = new ArrayList();
	private ArrayList fragments = new ArrayList();

	private ArrayList<TimestampHolder> blocks = new ArrayList<TimestampHolder>();
	private ArrayList<CertificateRefHolder> rows = new ArrayList<CertificateRefHolder>();
	private ArrayList<ArchiveTimestampHolder> lists = new ArrayList<ArchiveTimestampHolder>();
	private ArrayList<CertificateValuesHolder> entries = new ArrayList<CertificateValuesHolder>();

	private CertificateDigestList header = null;
	private RevocationDigestList footer = null;
	private Summary summary = null;
	private Title title = null;
	private NamedElement legend = null;
	private RevocationValues note = null;
	private GroupNode caption = null;
	private Signature signature = null;

	private ArrayList<String> registeredTags = new ArrayList<String>();

	public TemplateRoot() {

	}

	public ArrayList<String> getRegisteredTags() {
		return registeredTags;
	}

	public RevocationValues getNote() {

		return note;
	}

	public void setNote(RevocationValues note) {
		this.note = note;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[26]))
			registeredTags.add(TemplateRoot.strings[26]);
	}

	public ArrayList getPages() {
		return pages;
	}

	public void setPages(ArrayList pages) {
		this.pages = pages;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[3]))
			registeredTags.add(TemplateRoot.strings[3]);
	}

	public ReferenceElement[] getPageArray() {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[3]))
			registeredTags.add(TemplateRoot.strings[3]);

		return (ReferenceElement[]) pages.toArray((ReferenceElement[]) new ReferenceElement[pages.size()]);
	}

	public ArrayList getFragments() {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[14]))
			registeredTags.add(TemplateRoot.strings[8]);

		return fragments;
	}

	public void setFragments(ArrayList fragments) {
		this.fragments = fragments;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[8]))
			registeredTags.add(TemplateRoot.strings[8]);
	}

	public CertificateDigestList getHeader() {
		return header;
	}

	public void setHeader(CertificateDigestList header) {
		this.header = header;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[22]))
			registeredTags.add(TemplateRoot.strings[22]);
	}

	public RevocationDigestList getFooter() {
		return footer;
	}

	public void setFooter(RevocationDigestList footer) {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[17]))
			registeredTags.add(TemplateRoot.strings[17]);

		this.footer = footer;
	}

	public NamedElement getLegend() {
		return legend;
	}

	public void setLegend(NamedElement legend) {
		this.legend = legend;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[15]))
			registeredTags.add(TemplateRoot.strings[15]);
	}

	public ArrayList<TimestampHolder> getBlocks() {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[27]))
			registeredTags.add(TemplateRoot.strings[10]);

		return blocks;
	}

	public void setBlocks(ArrayList<TimestampHolder> blocks) {
		this.blocks = blocks;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[10])) {
			registeredTags.add(TemplateRoot.strings[10]);
		}
	}

	public ArrayList<CertificateRefHolder> getRows() {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[1]))
			registeredTags.add(TemplateRoot.strings[1]);

		return rows;
	}

	public void setRows(ArrayList<CertificateRefHolder> rows) {
		this.rows = rows;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[1]))
			registeredTags.add(TemplateRoot.strings[1]);
	}

	public ArrayList<ArchiveTimestampHolder> getLists() {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[7]))
			registeredTags.add(TemplateRoot.strings[7]);

		return lists;
	}

	public void setLists(ArrayList<ArchiveTimestampHolder> lists) {
		this.lists = lists;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[7]))
			registeredTags.add(TemplateRoot.strings[7]);
	}

	public ArrayList<CertificateValuesHolder> getEntries() {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[11]))
			registeredTags.add(TemplateRoot.strings[11]);

		return entries;
	}

	public void setEntries(ArrayList<CertificateValuesHolder> entries) {
		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[25]))
			registeredTags.add(TemplateRoot.strings[11]);

		this.entries = entries;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[24]))
			registeredTags.add(TemplateRoot.strings[24]);
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[21]))
			registeredTags.add(TemplateRoot.strings[2]);
	}

	public GroupNode getCaption() {
		return caption;
	}

	public void setCaption(GroupNode caption) {
		this.caption = caption;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[29]))
			registeredTags.add(TemplateRoot.strings[29]);
	}

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;

		if (ElementContext.current() != null && !registeredTags.contains(TemplateRoot.strings[9]))
			registeredTags.add(TemplateRoot.strings[9]);
	}

	public byte[] render(String namespacePrefix, String ind, String charset) {

		XmlWriter w = new XmlWriter(ind, charset);

		w.openElement(namespacePrefix + TemplateRoot.strings[19], valid);

		boolean fragmentRendered = false;
		boolean blocksRendered = false;
		boolean rowsRendered = false;
		boolean headerRendered = false;
		boolean footerProcessed = false;
		boolean summaryRendered = false;
		boolean titleRendered = false;
		boolean legendProcessed = false;
		boolean noteRendered = false;
		boolean captionRendered = false;
		boolean signatureRendered = false;

		// children are written in the order in which their tags were registered
		for (String tagName : registeredTags) {
			if (tagName.startsWith(TemplateRoot.strings[3])) {
				for (int i = 0; i < pages.size(); i++) {
					if (tagName.equalsIgnoreCase(TemplateRoot.strings[3] + ((ReferenceElement) pages.get(i)).getDescriptor().getId())) {
						w.append(((ReferenceElement) pages.get(i)).render(namespacePrefix, ind + "", charset));
					}
				}
			} else if (tagName.equals(TemplateRoot.strings[8])) {
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.get(i) instanceof EncapsulatedTimestamp)
						w.append(((EncapsulatedTimestamp) fragments.get(i)).render(namespacePrefix, ind + "", charset));
					else
						w.append(((MultipartForm) fragments.get(i)).render(namespacePrefix, ind + "", charset));
				}

				fragmentRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[10])) {
				for (int i = 0; i < blocks.size(); i++) {
					w.append(((TimestampHolder) blocks.get(i)).render(namespacePrefix, ind + "", charset));
				}

				blocksRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[1])) {
				for (int i = 0; i < rows.size(); i++) {
					w.append(((CertificateRefHolder) rows.get(i)).render(namespacePrefix, ind + "", charset));
				}

				rowsRendered = true;
			} else if (tagName.startsWith(TemplateRoot.strings[7])) {
				for (int i = 0; i < lists.size(); i++) {
					ArchiveTimestampHolder tst = (ArchiveTimestampHolder) lists.get(i);

					if (tagName.equalsIgnoreCase(TemplateRoot.strings[7] + tst.getDetails().getKey())) {
						w.append(tst.render(namespacePrefix, ind + "", charset));
					}
				}
			} else if (tagName.startsWith(TemplateRoot.strings[11])) {
				for (int i = 0; i < entries.size(); i++) {
					CertificateValuesHolder val = (CertificateValuesHolder) entries.get(i);
					String valueID = val.getReference().getIdentifier();

					if (tagName.equalsIgnoreCase(TemplateRoot.strings[11] + valueID)) {
						w.append(val.render(namespacePrefix, ind + "", charset));
					}
				}
			} else if (tagName.equals(TemplateRoot.strings[22])) {
				if (header != null) {
					w.append(header.render(namespacePrefix, ind + "", charset));
				}

				headerRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[17])) {
				if (footer != null) {
					w.append(footer.render(namespacePrefix, ind + "", charset));
				}

				footerProcessed = true;
			} else if (tagName.equals(TemplateRoot.strings[24])) {
				if (summary != null) {
					w.append(summary.render(namespacePrefix, ind + "", charset));
				}

				summaryRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[2])) {
				if (title != null) {
					w.append(title.render(namespacePrefix, ind + "", charset));
				}

				titleRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[15])) {
				if (legend != null) {
					w.append(legend.render(namespacePrefix, ind + "", charset));
				}

				legendProcessed = true;
			} else if (tagName.equals(TemplateRoot.strings[26])) {
				if (note != null) {
					w.append(note.render(namespacePrefix, ind + "", charset));
				}

				noteRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[29])) {
				if (caption != null) {
					w.append(caption.render(namespacePrefix, ind + "", charset));
				}

				captionRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[9])) {
				if (signature != null) {
					w.append(signature.render(namespacePrefix, ind + "", charset));
				}

				signatureRendered = true;
			}
		}

		// children without a registered tag are appended afterwards
		for (int i = 0; i < pages.size(); i++) {
			if (!registeredTags.contains(TemplateRoot.strings[3] + ((ReferenceElement) pages.get(i)).getDescriptor().getId()))
				w.append(((ReferenceElement) pages.get(i)).render(namespacePrefix, ind + "", charset));

		}

		for (int i = 0; i < lists.size(); i++) {
			ArchiveTimestampHolder tst = (ArchiveTimestampHolder) lists.get(i);
			if (!registeredTags.contains(TemplateRoot.strings[7] + tst.getDetails().getKey())) {
				w.append(tst.render(namespacePrefix, ind + "", charset));
			}
		}

		for (int i = 0; i < entries.size(); i++) {
			CertificateValuesHolder val = (CertificateValuesHolder) entries.get(i);
			if (!registeredTags.contains(TemplateRoot.strings[11] + val.getId())) {
				w.append(val.render(namespacePrefix, ind + "", charset));
			}
		}

		if (!fragmentRendered) {
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) instanceof EncapsulatedTimestamp)
					w.append(((EncapsulatedTimestamp) fragments.get(i)).render(namespacePrefix, ind + "", charset));
				else
					w.append(((MultipartForm) fragments.get(i)).render(namespacePrefix, ind + "", charset));
			}
		}

		if (!blocksRendered) {
			for (int i = 0; i < blocks.size(); i++)
				w.append(((TimestampHolder) blocks.get(i)).render(namespacePrefix, ind + "", charset));

		}

		if (!rowsRendered) {
			for (int i = 0; i < rows.size(); i++)
				w.append(((CertificateRefHolder) rows.get(i)).render(namespacePrefix, ind + "", charset));

		}

		if (!headerRendered && header != null) {
			w.append(header.render(namespacePrefix, ind + "", charset));
		}

		if (!footerProcessed && footer != null) {
			w.append(footer.render(namespacePrefix, ind + "", charset));
		}

		if (!summaryRendered && summary != null) {
			w.append(summary.render(namespacePrefix, ind + "", charset));
		}

		if (!titleRendered && title != null) {
			w.append(title.render(namespacePrefix, ind + "", charset));
		}

		if (!legendProcessed && legend != null) {
			w.append(legend.render(namespacePrefix, ind + "", charset));
		}

		if (!noteRendered && note != null) {
			w.append(note.render(namespacePrefix, ind + "", charset));
		}

		if (!captionRendered && caption != null) {
			w.append(caption.render(namespacePrefix, ind + "", charset));
		}
		if (!signatureRendered && signature != null) {
			w.append(signature.render(namespacePrefix, ind + "", charset));
		}

		w.closeElement(namespacePrefix + TemplateRoot.strings[0]);

		byte[] result = w.getOutput();

		return result;
	}

	public static TemplateRoot parse(Node node, int signerType) throws XmlException {
		TemplateRoot tr = new TemplateRoot();
		tr.setNode(node);

		tr.setSignerType(signerType);

		NodeList nl = node.getChildNodes();

		boolean synthetic;

		for (int i = 0; i < nl.getLength(); i++) {
			String tagName = nl.item(i).getLocalName();
			if (tagName == null) {
				continue;
			}
			synthetic = tagName.equals(TemplateRoot.strings[12]);

			if (synthetic) {

				ReferenceElement page = ReferenceElement.parse(nl.item(i), signerType);
				tr.pages.add(page);

				if (!tr.registeredTags.contains(TemplateRoot.strings[3])) {
					tr.registeredTags.add(TemplateRoot.strings[3] + page.getDescriptor().getId());
				}

			} else {
				synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[8]);

				if (synthetic) {
					if (signerType == 1) {
						MultipartForm fragment = MultipartForm.parse(nl.item(i), signerType);
						tr.fragments.add(fragment);
					} else {
						EncapsulatedTimestamp fragment = EncapsulatedTimestamp.parse(nl.item(i), signerType);
						tr.fragments.add(fragment);
					}

					if (!tr.registeredTags.contains(TemplateRoot.strings[8])) {
						tr.registeredTags.add(TemplateRoot.strings[8]);
					}

				} else {
					synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[10]);

					if (synthetic) {
						TimestampHolder sta = TimestampHolder.parse(nl.item(i), signerType);
						tr.blocks.add(sta);

						if (!tr.registeredTags.contains(TemplateRoot.strings[10])) {
							tr.registeredTags.add(TemplateRoot.strings[10]);
						}
					} else {
						synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[23]);

						if (synthetic) {
							CertificateRefHolder str = CertificateRefHolder.parse(nl.item(i), signerType);
							tr.rows.add(str);

							if (!tr.registeredTags.contains(TemplateRoot.strings[1])) {
								tr.registeredTags.add(TemplateRoot.strings[1]);
							}
						} else {
							synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[5]);

							if (synthetic) {
								ArchiveTimestampHolder tst = ArchiveTimestampHolder.parse(nl.item(i), signerType);
								tr.lists.add(tst);

								if (!tr.registeredTags.contains(TemplateRoot.strings[7] + tst.getDetails().getKey())) {
									tr.registeredTags.add(TemplateRoot.strings[7] + tst.getDetails().getKey());
								}
							} else {
								synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[11]);

								if (synthetic) {
									CertificateValuesHolder val = CertificateValuesHolder.parse(nl.item(i), signerType);
									tr.entries.add(val);
									String valueID = val.getId();

									if (valueID == null || valueID.length() <= 0)
										valueID = KeyInfoBuilder.computeId(val.getContent());
									else
										valueID = val.getId();

									if (!tr.registeredTags.contains(TemplateRoot.strings[11] + valueID)) {
										tr.registeredTags.add(TemplateRoot.strings[11] + valueID);
									}

								} else {
									synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[6]);

									if (synthetic) {
										CertificateDigestList headerElement = CertificateDigestList.parse(nl.item(i), signerType);
										tr.setHeader(headerElement);

										if (!tr.registeredTags.contains(TemplateRoot.strings[22])) {
											tr.registeredTags.add(TemplateRoot.strings[22]);
										}

									} else {
										synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[4]);

										if (synthetic) {
											RevocationDigestList footerElement = RevocationDigestList.parse(nl.item(i), signerType);
											tr.setFooter(footerElement);

											if (!tr.registeredTags.contains(TemplateRoot.strings[17])) {
												tr.registeredTags.add(TemplateRoot.strings[17]);
											}

										} else {
											synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[13]);

											if (synthetic) {
												Summary summaryElement = Summary.parse(nl.item(i), signerType);
												tr.setSummary(summaryElement);

												if (!tr.registeredTags.contains(TemplateRoot.strings[24])) {
													tr.registeredTags.add(TemplateRoot.strings[24]);
												}

											} else {
												synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[2]);

												if (synthetic) {
													Title titleElement = Title.parse(nl.item(i), signerType);
													tr.setTitle(titleElement);

													if (!tr.registeredTags.contains(TemplateRoot.strings[2])) {
														tr.registeredTags.add(TemplateRoot.strings[2]);
													}

												} else {
													synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[18]);

													if (synthetic) {
														NamedElement legendElement = NamedElement.parse(nl.item(i), signerType);
														tr.setLegend(legendElement);

														if (!tr.registeredTags.contains(TemplateRoot.strings[15])) {
															tr.registeredTags.add(TemplateRoot.strings[15]);
														}

													} else {
														synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[20]);

														if (synthetic) {
															RevocationValues noteElement = RevocationValues.parse(nl.item(i), signerType);
															tr.setNote(noteElement);

															if (!tr.registeredTags.contains(TemplateRoot.strings[26])) {
																tr.registeredTags.add(TemplateRoot.strings[26]);
															}

														} else {
															synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[28]);

															if (synthetic) {
																GroupNode captionElement = GroupNode.parse(nl.item(i), signerType);
																tr.setCaption(captionElement);

																if (!tr.registeredTags.contains(TemplateRoot.strings[29])) {
																	tr.registeredTags.add(TemplateRoot.strings[29]);
																}

															} else {
																synthetic = nl.item(i).getLocalName()
																		.equals(TemplateRoot.strings[16]);

																if (synthetic) {
																	Signature signatureElement = Signature.parse(nl.item(i), signerType);
																	tr.setSignature(signatureElement);

																	if (!tr.registeredTags.contains(TemplateRoot.strings[9])) {
																		tr.registeredTags.add(TemplateRoot.strings[9]);
																	}

																} else if (!tr.registeredTags.contains(nl.item(i).getLocalName())) {
																	tr.registeredTags.add(nl.item(i).getLocalName());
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

		return tr;
	}

	// unpacks the string table: two packed blocks of length-prefixed chunks, each chunk XOR-masked
	static {
		String[] decoded = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001b';
		int position = -1;
		int salt = 1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 9;
					break;
				case 3:
					key = 35;
					break;
				case 4:
					key = 2;
					break;
				case 5:
					key = 36;
					break;
				default:
					key = 66;
					break;
				}
				chars[j] = (char) (chars[j] ^ (salt ^ key));
				j++;
			} while (j < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (salt != 1) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u0019';
			position = -1;
			salt = 59;
		}

		strings = decoded;
		DEFAULT_PREFIX = TemplateRoot.strings[0];

	}

	public static final String DEFAULT_PREFIX;
	private static final String strings[];
}
