/*
 * Holds the parsed children of one XML element and writes them back out as bytes in the order they
 * were first seen. parse walks a DOM node's children, builds a typed object for each known local
 * name, and appends a tag key to registeredTags the first time each key appears. render replays
 * registeredTags in order, writing each matching child. It then writes any child whose key was
 * never registered. Setters, and some getters, also append keys when HyperlinkRange.flag is 0, so
 * calls made after parsing change the output order.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.FooterDef;
import pl.com.galmelix.xml.elements.HeaderDef;
import pl.com.galmelix.xml.elements.HyperlinkDef;
import pl.com.galmelix.xml.elements.HyperlinkRange;
import pl.com.galmelix.xml.elements.MetadataDef;
import pl.com.galmelix.xml.elements.NavigationDef;
import pl.com.galmelix.xml.elements.SectionDef;
import pl.com.galmelix.xml.elements.TableDef;
import pl.com.galmelix.xml.elements.entries.ArchiveRefsEntry;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.CellItem;
import pl.com.galmelix.xml.elements.entries.RefsTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.SectionItem;

/**
 * The element's children live in three single-valued groups: the lists, the nullable single
 * children, and registeredTags. registeredTags is the only record of their relative order, so
 * every add or remove must keep it in step with the data.
 */
public class TemplateRoot extends XmlNodeBase {

	/**
	 * Raw list whose entries render and getPageArray cast to ElementDef.
	 */
	private ArrayList pages = new ArrayList();
	/**
	 * Raw list holding SectionDef or SectionItem objects, chosen per element by the signerType
	 * given to parse; render tests each entry with instanceof.
	 */
	private ArrayList fragments = new ArrayList();

	private ArrayList<CellItem> blocks = new ArrayList<CellItem>();
	private ArrayList<RefsTimeStampEntry> rows = new ArrayList<RefsTimeStampEntry>();
	private ArrayList<ArchiveTimeStampEntry> lists = new ArrayList<ArchiveTimeStampEntry>();
	private ArrayList<ArchiveRefsEntry> entries = new ArrayList<ArchiveRefsEntry>();

	private HeaderDef header = null;
	private FooterDef footer = null;
	private NavigationDef summary = null;
	private TableDef title = null;
	private CertificateDigest legend = null;
	private CertificateId note = null;
	private HyperlinkDef caption = null;
	private MetadataDef signature = null;

	/**
	 * Ordered output plan with one key per group or per keyed child. A key is either a bare table
	 * entry or a table prefix plus a descriptor name or id. Each registration checks contains
	 * first, so no path shown here adds the same key twice.
	 */
	private ArrayList<String> registeredTags = new ArrayList<String>();

	public TemplateRoot() {

	}

	public ArrayList<String> getRegisteredTags() {
		return registeredTags;
	}

	public CertificateId getNote() {

		return note;
	}

	public void setNote(CertificateId note) {
		this.note = note;

		// Registration happens only while HyperlinkRange.flag is 0. A newly added key goes to the
		// end of the list, so a child set for the first time after parsing is written after
		// everything registered earlier.
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[26]))
			registeredTags.add(TemplateRoot.strings[26]);
	}

	public ArrayList getPages() {
		return pages;
	}

	public void setPages(ArrayList pages) {
		this.pages = pages;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[3]))
			registeredTags.add(TemplateRoot.strings[3]);
	}

	/**
	 * toArray with a sized ElementDef array gives a typed copy. It throws ArrayStoreException if
	 * any entry is not an ElementDef.
	 */
	public ElementDef[] getPageArray() {
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[3]))
			registeredTags.add(TemplateRoot.strings[3]);

		return (ElementDef[]) pages.toArray(new ElementDef[pages.size()]);
	}

	public ArrayList getFragments() {
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[14]))
			registeredTags.add(TemplateRoot.strings[8]);

		return fragments;
	}

	public void setFragments(ArrayList fragments) {
		this.fragments = fragments;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[8]))
			registeredTags.add(TemplateRoot.strings[8]);
	}

	public HeaderDef getHeader() {
		return header;
	}

	public void setHeader(HeaderDef header) {
		this.header = header;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[22]))
			registeredTags.add(TemplateRoot.strings[22]);
	}

	public FooterDef getFooter() {
		return footer;
	}

	public void setFooter(FooterDef footer) {
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[17]))
			registeredTags.add(TemplateRoot.strings[17]);

		this.footer = footer;
	}

	public CertificateDigest getLegend() {
		return legend;
	}

	public void setLegend(CertificateDigest legend) {
		this.legend = legend;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[15]))
			registeredTags.add(TemplateRoot.strings[15]);
	}

	public ArrayList<CellItem> getBlocks() {
		// Reading a list through this getter can register its key. Merely calling it may therefore
		// add that list's position to the output order.
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[27]))
			registeredTags.add(TemplateRoot.strings[10]);

		return blocks;
	}

	public void setBlocks(ArrayList<CellItem> blocks) {
		this.blocks = blocks;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[10])) {
			registeredTags.add(TemplateRoot.strings[10]);
		}
	}

	public ArrayList<RefsTimeStampEntry> getRows() {
		// Like the other list getters, this registers the rows key on read, so callers that only
		// inspect rows still affect render order.
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[1]))
			registeredTags.add(TemplateRoot.strings[1]);

		return rows;
	}

	public void setRows(ArrayList<RefsTimeStampEntry> rows) {
		this.rows = rows;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[1]))
			registeredTags.add(TemplateRoot.strings[1]);
	}

	public ArrayList<ArchiveTimeStampEntry> getLists() {
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[7]))
			registeredTags.add(TemplateRoot.strings[7]);

		return lists;
	}

	public void setLists(ArrayList<ArchiveTimeStampEntry> lists) {
		this.lists = lists;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[7]))
			registeredTags.add(TemplateRoot.strings[7]);
	}

	public ArrayList<ArchiveRefsEntry> getEntries() {
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[11]))
			registeredTags.add(TemplateRoot.strings[11]);

		return entries;
	}

	public void setEntries(ArrayList<ArchiveRefsEntry> entries) {
		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[25]))
			registeredTags.add(TemplateRoot.strings[11]);

		this.entries = entries;
	}

	public NavigationDef getSummary() {
		return summary;
	}

	public void setSummary(NavigationDef summary) {
		this.summary = summary;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[24]))
			registeredTags.add(TemplateRoot.strings[24]);
	}

	public TableDef getTitle() {
		return title;
	}

	public void setTitle(TableDef title) {
		this.title = title;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[21]))
			registeredTags.add(TemplateRoot.strings[2]);
	}

	public HyperlinkDef getCaption() {
		return caption;
	}

	public void setCaption(HyperlinkDef caption) {
		this.caption = caption;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[29]))
			registeredTags.add(TemplateRoot.strings[29]);
	}

	public MetadataDef getSignature() {
		return signature;
	}

	public void setSignature(MetadataDef signature) {
		this.signature = signature;

		if (HyperlinkRange.flag == 0 && !registeredTags.contains(TemplateRoot.strings[9]))
			registeredTags.add(TemplateRoot.strings[9]);
	}

	/**
	 * Writes the opening element, then children in registeredTags order, then every child not
	 * covered by a key, then a closing element built from the prefix and strings[0]. Each child's
	 * render gets the same prefix, indent and charset. Its bytes are copied in with writeRawBytes.
	 */
	public byte[] render(String namespacePrefix, String ind, String charset) {

		XmlWriter w = new XmlWriter(ind, charset);

		w.writePrefixed(namespacePrefix + TemplateRoot.strings[19], valid);

		// Each flag records that a group's key was met in the main loop, even when its object was
		// null. The fallback pass below then skips that group instead of writing it a second time.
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
			// Branches are tested top to bottom, so a key that starts with the page prefix is
			// never compared with any later branch. Within it, a page is written when prefix plus
			// its descriptor name equals the key ignoring case.
			if (tagName.startsWith(TemplateRoot.strings[3])) {
				for (int i = 0; i < pages.size(); i++) {
					if (tagName.equalsIgnoreCase(TemplateRoot.strings[3] + ((ElementDef) pages.get(i)).getDescriptor().getName())) {
						w.writeRawBytes(((ElementDef) pages.get(i)).render(namespacePrefix, ind + "", charset));
					}
				}
			} else if (tagName.equals(TemplateRoot.strings[8])) {
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.get(i) instanceof SectionDef)
						w.writeRawBytes(((SectionDef) fragments.get(i)).render(namespacePrefix, ind + "", charset));
					else
						w.writeRawBytes(((SectionItem) fragments.get(i)).render(namespacePrefix, ind + "", charset));
				}

				fragmentRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[10])) {
				for (int i = 0; i < blocks.size(); i++) {
					w.writeRawBytes(blocks.get(i).render(namespacePrefix, ind + "", charset));
				}

				blocksRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[1])) {
				for (int i = 0; i < rows.size(); i++) {
					w.writeRawBytes(rows.get(i).render(namespacePrefix, ind + "", charset));
				}

				rowsRendered = true;
			} else if (tagName.startsWith(TemplateRoot.strings[7])) {
				for (int i = 0; i < lists.size(); i++) {
					ArchiveTimeStampEntry tst = lists.get(i);

					if (tagName.equalsIgnoreCase(TemplateRoot.strings[7] + tst.getDescriptor().getId())) {
						w.writeRawBytes(tst.render(namespacePrefix, ind + "", charset));
					}
				}
			} else if (tagName.startsWith(TemplateRoot.strings[11])) {
				for (int i = 0; i < entries.size(); i++) {
					ArchiveRefsEntry val = entries.get(i);
					String valueID = val.getDescriptor().getLabel();

					if (tagName.equalsIgnoreCase(TemplateRoot.strings[11] + valueID)) {
						w.writeRawBytes(val.render(namespacePrefix, ind + "", charset));
					}
				}
			} else if (tagName.equals(TemplateRoot.strings[22])) {
				// A null single child writes nothing, but its flag is still set, so the fallback
				// pass also writes nothing for it.
				if (header != null) {
					w.writeRawBytes(header.render(namespacePrefix, ind + "", charset));
				}

				headerRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[17])) {
				if (footer != null) {
					w.writeRawBytes(footer.render(namespacePrefix, ind + "", charset));
				}

				footerProcessed = true;
			} else if (tagName.equals(TemplateRoot.strings[24])) {
				if (summary != null) {
					w.writeRawBytes(summary.render(namespacePrefix, ind + "", charset));
				}

				summaryRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[2])) {
				if (title != null) {
					w.writeRawBytes(title.render(namespacePrefix, ind + "", charset));
				}

				titleRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[15])) {
				if (legend != null) {
					w.writeRawBytes(legend.render(namespacePrefix, ind + "", charset));
				}

				legendProcessed = true;
			} else if (tagName.equals(TemplateRoot.strings[26])) {
				if (note != null) {
					w.writeRawBytes(note.render(namespacePrefix, ind + "", charset));
				}

				noteRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[29])) {
				if (caption != null) {
					w.writeRawBytes(caption.render(namespacePrefix, ind + "", charset));
				}

				captionRendered = true;
			} else if (tagName.equals(TemplateRoot.strings[9])) {
				if (signature != null) {
					w.writeRawBytes(signature.render(namespacePrefix, ind + "", charset));
				}

				signatureRendered = true;
			}
		}

		// children without a registered tag are appended afterwards
		for (int i = 0; i < pages.size(); i++) {
			if (!registeredTags.contains(TemplateRoot.strings[3] + ((ElementDef) pages.get(i)).getDescriptor().getName()))
				w.writeRawBytes(((ElementDef) pages.get(i)).render(namespacePrefix, ind + "", charset));

		}

		for (int i = 0; i < lists.size(); i++) {
			ArchiveTimeStampEntry tst = lists.get(i);
			// Lists fall back on descriptor id, the same field the main loop matched on.
			if (!registeredTags.contains(TemplateRoot.strings[7] + tst.getDescriptor().getId())) {
				w.writeRawBytes(tst.render(namespacePrefix, ind + "", charset));
			}
		}

		for (int i = 0; i < entries.size(); i++) {
			ArchiveRefsEntry val = entries.get(i);
			// Here the fallback key is built from getId, while the main loop compared getLabel.
			if (!registeredTags.contains(TemplateRoot.strings[11] + val.getDescriptor().getId())) {
				w.writeRawBytes(val.render(namespacePrefix, ind + "", charset));
			}
		}

		// Groups without a per-child key are written whole, only when their key never appeared in
		// registeredTags.
		if (!fragmentRendered) {
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) instanceof SectionDef)
					w.writeRawBytes(((SectionDef) fragments.get(i)).render(namespacePrefix, ind + "", charset));
				else
					w.writeRawBytes(((SectionItem) fragments.get(i)).render(namespacePrefix, ind + "", charset));
			}
		}

		if (!blocksRendered) {
			for (int i = 0; i < blocks.size(); i++)
				w.writeRawBytes(blocks.get(i).render(namespacePrefix, ind + "", charset));

		}

		if (!rowsRendered) {
			for (int i = 0; i < rows.size(); i++)
				w.writeRawBytes(rows.get(i).render(namespacePrefix, ind + "", charset));

		}

		// Single children are appended in a fixed order, header first and signature last, only
		// when non-null and not already reached through a key.
		if (!headerRendered && header != null) {
			w.writeRawBytes(header.render(namespacePrefix, ind + "", charset));
		}

		if (!footerProcessed && footer != null) {
			w.writeRawBytes(footer.render(namespacePrefix, ind + "", charset));
		}

		if (!summaryRendered && summary != null) {
			w.writeRawBytes(summary.render(namespacePrefix, ind + "", charset));
		}

		if (!titleRendered && title != null) {
			w.writeRawBytes(title.render(namespacePrefix, ind + "", charset));
		}

		if (!legendProcessed && legend != null) {
			w.writeRawBytes(legend.render(namespacePrefix, ind + "", charset));
		}

		if (!noteRendered && note != null) {
			w.writeRawBytes(note.render(namespacePrefix, ind + "", charset));
		}

		if (!captionRendered && caption != null) {
			w.writeRawBytes(caption.render(namespacePrefix, ind + "", charset));
		}
		if (!signatureRendered && signature != null) {
			w.writeRawBytes(signature.render(namespacePrefix, ind + "", charset));
		}

		w.writeOpenTag(namespacePrefix + TemplateRoot.strings[0]);

		byte[] result = w.getOutput();

		return result;
	}

	/**
	 * signerType is stored with setIndex and passed to every child's parse. A value of 1 also
	 * makes fragments parse as SectionItem instead of SectionDef. Any XmlException or
	 * URISyntaxException from a child parse ends the whole parse.
	 */
	public static TemplateRoot parse(Node node, int signerType) throws XmlException, java.net.URISyntaxException {
		TemplateRoot tr = new TemplateRoot();
		tr.setNode(node);

		tr.setIndex(signerType);

		NodeList nl = node.getChildNodes();

		boolean synthetic;

		for (int i = 0; i < nl.getLength(); i++) {
			String tagName = nl.item(i).getLocalName();
			// getLocalName returns null for text and comment nodes, and for nodes built without
			// namespace support. Those are skipped, but the index i still counts them.
			if (tagName == null) {
				continue;
			}
			// Each branch compares the local name with one table entry, but the key it registers
			// may be a different entry. For example, a name equal to strings[23] adds a rows
			// object and registers strings[1], which is the key render looks for.
			synthetic = tagName.equals(TemplateRoot.strings[12]);

			if (synthetic) {

				ElementDef page = ElementDef.parse(nl.item(i), signerType);
				tr.pages.add(page);

				// The contains test is against the bare prefix, while the added key carries the
				// page's descriptor name.
				if (!tr.registeredTags.contains(TemplateRoot.strings[3])) {
					tr.registeredTags.add(TemplateRoot.strings[3] + page.getDescriptor().getName());
				}

			} else {
				synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[8]);

				if (synthetic) {
					if (signerType == 1) {
						SectionItem fragment = SectionItem.parse(nl.item(i), signerType);
						tr.fragments.add(fragment);
					} else {
						SectionDef fragment = SectionDef.parse(nl.item(i), signerType);
						tr.fragments.add(fragment);
					}

					if (!tr.registeredTags.contains(TemplateRoot.strings[8])) {
						tr.registeredTags.add(TemplateRoot.strings[8]);
					}

				} else {
					synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[10]);

					if (synthetic) {
						CellItem sta = CellItem.parse(nl.item(i), signerType);
						tr.blocks.add(sta);

						if (!tr.registeredTags.contains(TemplateRoot.strings[10])) {
							tr.registeredTags.add(TemplateRoot.strings[10]);
						}
					} else {
						synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[23]);

						if (synthetic) {
							RefsTimeStampEntry row = RefsTimeStampEntry.parse(nl.item(i), signerType);
							tr.rows.add(row);

							if (!tr.registeredTags.contains(TemplateRoot.strings[1])) {
								tr.registeredTags.add(TemplateRoot.strings[1]);
							}
						} else {
							synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[5]);

							if (synthetic) {
								ArchiveTimeStampEntry tst = ArchiveTimeStampEntry.parse(nl.item(i), signerType);
								tr.lists.add(tst);

								if (!tr.registeredTags.contains(TemplateRoot.strings[7] + tst.getDescriptor().getId())) {
									tr.registeredTags.add(TemplateRoot.strings[7] + tst.getDescriptor().getId());
								}
							} else {
								synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[11]);

								if (synthetic) {
									ArchiveRefsEntry val = ArchiveRefsEntry.parse(nl.item(i), signerType);
									tr.entries.add(val);
									// A missing or empty id falls back to the child's position
									// among all child nodes. For example, with a whitespace text
									// node before it, the first such element has i = 1 and gets
									// key strings[11] plus "1".
									String valueID = val.getDescriptor().getId();

									if (valueID == null || valueID.length() <= 0)
										valueID = i + "";
									else
										valueID = val.getDescriptor().getId();

									if (!tr.registeredTags.contains(TemplateRoot.strings[11] + valueID)) {
										tr.registeredTags.add(TemplateRoot.strings[11] + valueID);
									}

								} else {
									synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[6]);

									if (synthetic) {
										HeaderDef headerElement = HeaderDef.parse(nl.item(i), signerType);
										// The setter may already have registered the key while the
										// flag is 0; the explicit check that follows adds it when
										// the flag is not 0, and otherwise finds it present and
										// does nothing.
										tr.setHeader(headerElement);

										if (!tr.registeredTags.contains(TemplateRoot.strings[22])) {
											tr.registeredTags.add(TemplateRoot.strings[22]);
										}

									} else {
										synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[4]);

										if (synthetic) {
											FooterDef footerElement = FooterDef.parse(nl.item(i), signerType);
											tr.setFooter(footerElement);

											if (!tr.registeredTags.contains(TemplateRoot.strings[17])) {
												tr.registeredTags.add(TemplateRoot.strings[17]);
											}

										} else {
											synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[13]);

											if (synthetic) {
												NavigationDef summaryElement = NavigationDef.parse(nl.item(i), signerType);
												tr.setSummary(summaryElement);

												if (!tr.registeredTags.contains(TemplateRoot.strings[24])) {
													tr.registeredTags.add(TemplateRoot.strings[24]);
												}

											} else {
												synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[2]);

												if (synthetic) {
													TableDef titleElement = TableDef.parse(nl.item(i), signerType);
													tr.setTitle(titleElement);

													if (!tr.registeredTags.contains(TemplateRoot.strings[2])) {
														tr.registeredTags.add(TemplateRoot.strings[2]);
													}

												} else {
													synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[18]);

													if (synthetic) {
														CertificateDigest legendElement = CertificateDigest.parse(nl.item(i), signerType);
														tr.setLegend(legendElement);

														if (!tr.registeredTags.contains(TemplateRoot.strings[15])) {
															tr.registeredTags.add(TemplateRoot.strings[15]);
														}

													} else {
														synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[20]);

														if (synthetic) {
															CertificateId noteElement = CertificateId.parse(nl.item(i), signerType);
															tr.setNote(noteElement);

															if (!tr.registeredTags.contains(TemplateRoot.strings[26])) {
																tr.registeredTags.add(TemplateRoot.strings[26]);
															}

														} else {
															synthetic = nl.item(i).getLocalName().equals(TemplateRoot.strings[28]);

															if (synthetic) {
																HyperlinkDef captionElement = HyperlinkDef.parse(nl.item(i), signerType);
																tr.setCaption(captionElement);

																if (!tr.registeredTags.contains(TemplateRoot.strings[29])) {
																	tr.registeredTags.add(TemplateRoot.strings[29]);
																}

															} else {
																synthetic = nl.item(i).getLocalName()
																		.equals(TemplateRoot.strings[16]);

																if (synthetic) {
																	MetadataDef signatureElement = MetadataDef.parse(nl.item(i), signerType);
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
		// Fills the 30-entry table that every strings[n] lookup relies on. The entries are stored
		// in decoding order: the first block, then the second.
		String[] decoded = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// The first chunk's length is given here. Each later chunk's length is the character that
		// comes just before that chunk.
		char chunkLength = '\u001b';
		// position is incremented before every read to step over the length character. Starting at
		// -1 makes the first chunk begin at index 0.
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
				// The mask is salt XOR a key that cycles through seven values by j modulo 7. For
				// example, in the first block (salt 1) j = 8 uses key 30 and mask 31. In the
				// second block (salt 59) j = 0 uses key 110 and mask 85.
				chars[j] = (char) (chars[j] ^ (salt ^ key));
				j++;
			} while (j < chars.length);

			// intern makes each entry the canonical instance for its text. After the chunk,
			// position lands on the next length character.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// Once the first block is used up, salt is still 1, so the loop switches to the second
			// block. When that one ends, salt is 59 and the loop stops.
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
		// Both finals are assigned exactly once here. strings is read through the qualified name
		// because its declaration comes later in the class.
		DEFAULT_PREFIX = TemplateRoot.strings[0];

	}

	/**
	 * Public copy of table entry 0, the same name render uses for the closing element.
	 */
	public static final String DEFAULT_PREFIX;
	/**
	 * Indexed from 0 to 29 throughout the class; every index used must stay below the 30 slots the
	 * static block fills.
	 */
	private static final String strings[];
}
