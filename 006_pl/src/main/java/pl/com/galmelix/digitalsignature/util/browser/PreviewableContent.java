/*
 * Shows PDF pages in a scrollable panel, with a toolbar to move between pages, zoom, rotate, fit
 * the page to the viewport and trigger an action button. Opening a document loads it into a
 * PdfPageView, and showFirstPage then decodes page 1 and resets the page, rotation and loaded
 * state. Each navigation or zoom method changes currentPage, zoom or rotation and then calls
 * refreshView, which passes zoom and page to the view and rewrites the page field. The constructor
 * builds at most one of two toolbar layouts, chosen by the GuardFlags state, so the fields of the
 * other layout stay null.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.common.utils.ImageUtils;
import pl.com.galmelix.crypto.library.gui.pdf.DialogController;
import pl.com.galmelix.crypto.library.gui.pdf.DialogListener;
import pl.com.galmelix.crypto.library.gui.pdf.PdfTextWriter;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.PdfPageView;

public class PreviewableContent extends GuardFlags implements
		DialogListener, DialogController {

	private static final long serialVersionUID = 5955891649336239741L;

	/**
	 * Writer shared with the page view; setWriter sets both, so they refer to the same instance.
	 */
	private PdfTextWriter writer = null;

	public PdfTextWriter getWriter() {
		return writer;
	}

	public void setWriter(PdfTextWriter writer) {
		this.writer = writer;
		pageView.setTextWriter(writer);
}

	private PdfPageView pageView = new PdfPageView();

	/**
	 * 1-based page number; showFirstPage sets it to 1, and on their guarded paths the navigation
	 * methods keep it between 1 and the page count.
	 */
	private int currentPage = 1;

	/**
	 * Scale factor given to the page view. fitToWidth and fitToHeight compute it from the
	 * viewport, and the zoom buttons step it in percent.
	 */
	private float zoom = 1;

	/**
	 * Rotation in degrees, changed in steps of 90 and reset to 0 whenever page 1 is shown.
	 */
	private int rotation = 0;

	/**
	 * Set only after page 1 decodes; the resize listener and fitWidthIfLoaded check it so that no
	 * fit runs before a page exists.
	 */
	private boolean documentLoaded = false;

	/**
	 * GuardFlags must be initialised before buildLayout, because the layout choice reads the guard
	 * state.
	 */
	public PreviewableContent(boolean enableGuard) {
		super(enableGuard);
		buildLayout();
	}

	/**
	 * Builds the scroll pane that hosts the page, then a toolbar: the first one when the guard is
	 * active and showsFirstToolBar agrees, otherwise the second one when the guard is active.
	 * Icons, fonts, messages and BorderLayout constraints are looked up in strings by index, so
	 * the order of that table matters.
	 */
	private void buildLayout() {
		boolean b = isGuardActive();
		setLayout(new BorderLayout());
		pageContainer = new JPanel() {
		};
		scrollPane = new JScrollPane();
		// Because both scroll bars are always shown, the viewport size does not change when a
		// zoomed page starts to overflow, and the fit computations read that size.
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(pageContainer);
		// PART - toolbaru 1
		if (b && showsFirstToolBar()) {
			firstToolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			firstToolBarPanel.setBorder(BorderFactory.createEtchedBorder());
			firstToolBar = new JToolBar();
			firstToolBar.setFloatable(false);
			firstToolBar.setRollover(true);
			firstPageButton = new JButton();
			// Each button loads its icon from a class-path resource named in strings and gets a
			// listener that holds this panel.
			firstPageButton.setIcon(new ImageIcon(getClass().getResource(
					strings[5])));
			firstPageButton.addActionListener(new FirstPageButtonListener(this));
			firstToolBar.add(firstPageButton);
			previousTenPagesButton = new JButton();
			previousTenPagesButton.setIcon(new ImageIcon(getClass()
					.getResource(strings[30])));
			previousTenPagesButton.addActionListener(new PreviousTenPagesButtonListener(this));
			firstToolBar.add(previousTenPagesButton);
			previousPageButton = new JButton();
			previousPageButton.setIcon(new ImageIcon(getClass().getResource(
					strings[22])));
			previousPageButton.addActionListener(new PreviousPageButtonListener(this));
			firstToolBar.add(previousPageButton);
			nextPageButton = new JButton();
			nextPageButton.setIcon(new ImageIcon(getClass().getResource(
					strings[18])));
			nextPageButton.addActionListener(new NextPageButtonListener(this));
			firstToolBar.add(nextPageButton);
			nextTenPagesButton = new JButton();
			nextTenPagesButton.setIcon(new ImageIcon(getClass().getResource(
					strings[10])));
			nextTenPagesButton.addActionListener(new NextTenPagesButtonListener(this));
			firstToolBar.add(nextTenPagesButton);
			lastPageButton = new JButton();
			lastPageButton.setIcon(new ImageIcon(getClass().getResource(
					strings[3])));
			lastPageButton.addActionListener(new LastPageButtonListener(this));
			firstToolBar.add(lastPageButton);
			// Minimum, maximum and preferred size are all 32x24, so the read-only page fields keep
			// a fixed width in the toolbar.
			currentPageField = new JFormattedTextField();
			currentPageField.setEditable(false);
			currentPageField.setFont(new Font(strings[21],
					0, 10));
			currentPageField.setMaximumSize(new Dimension(32, 24));
			currentPageField.setMinimumSize(new Dimension(32, 24));
			currentPageField.setPreferredSize(new Dimension(32, 24));
			firstToolBar.add(currentPageField);
			pageLabel = new JLabel();
			pageLabel.setFont(new Font(strings[27], 1,
					14));
			pageLabel.setText("");
			firstToolBar.add(pageLabel);
			pageCountField = new JTextField();
			pageCountField.setEditable(false);
			pageCountField.setFont(new Font(strings[27],
					0, 10));
			pageCountField.setMaximumSize(new Dimension(32, 24));
			pageCountField.setMinimumSize(new Dimension(32, 24));
			pageCountField.setPreferredSize(new Dimension(32, 24));
			firstToolBar.add(pageCountField);
			fitWidthButton = new JButton();
			fitWidthButton.setIcon(new ImageIcon(getClass().getResource(
					strings[24])));
			fitWidthButton.addActionListener(new FitWidthButtonListener(this));
			firstToolBar.add(fitWidthButton);
			fitHeightButton = new JButton();
			fitHeightButton.setIcon(new ImageIcon(getClass().getResource(
					strings[26])));
			fitHeightButton.addActionListener(new FitHeightButtonListener(this));
			firstToolBar.add(fitHeightButton);
			actionButton = new JButton();
			// actionButton is shared by both toolbar layouts, so setActionEnabled, setCertificate
			// and the lock methods act on whichever layout was built.
			actionButton.setText(MessageManager
					.getMessage(strings[1]));
			actionButton.setIcon(new ImageIcon(getClass().getResource(
					strings[32])));
			actionButton.addActionListener(new ActionButtonListener(this));
			firstToolBar.add(actionButton);
			warningLabel = new JLabel();
			warningLabel.setForeground(Color.RED);
			warningLabel
					.setText(strings[2]
							+ MessageManager.getMessage(strings[25]));
			// The label stays hidden until chooseImage runs, unless Settings2.isHidden holds; in
			// that case the text and font are replaced and the label is shown at once.
			warningLabel.setVisible(false);

			if (Settings2.isHidden()) {
				warningLabel.setFont(new Font(strings[27],
						1, 12));
				warningLabel
						.setText(strings[6]
								+ MessageManager.getMessage(strings[0]));
				warningLabel.setVisible(true);
			}

			firstToolBar.add(warningLabel);

			firstToolBarPanel.add(firstToolBar);
			add(firstToolBarPanel, strings[8]);
		} else {
			// PART - toolbaru 2
			if (b) {
				secondToolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				secondToolBarPanel.setBorder(BorderFactory.createEtchedBorder());
				secondToolBar = new JToolBar();
				secondToolBar.setFloatable(false);
				secondToolBar.setRollover(true);
				rotateLeftButton = new JButton();
				rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(
						strings[29])));
				rotateLeftButton.addActionListener(new RotateLeftButtonListener(this));
				secondToolBar.add(rotateLeftButton);
				rotateRightButton = new JButton();
				rotateRightButton
						.setIcon(new ImageIcon(getClass().getResource(
								strings[37])));
				rotateRightButton.addActionListener(new RotateRightButtonListener(this));
				secondToolBar.add(rotateRightButton);
				zoomOutButton = new JButton();
				zoomOutButton.setIcon(new ImageIcon(getClass().getResource(
						strings[33])));
				zoomOutButton.addActionListener(new ZoomOutButtonListener(this));
				secondToolBar.add(zoomOutButton);
				zoomField = new JTextField();
				zoomField.setEditable(false);
				zoomField.setPreferredSize(new Dimension(52, 20));
				secondToolBar.add(zoomField);
				zoomInButton = new JButton();
				zoomInButton.setIcon(new ImageIcon(getClass().getResource(
						strings[13])));
				zoomInButton.addActionListener(new ZoomInButtonListener(this));
				secondToolBar.add(zoomInButton);
				fitWidthButton2 = new JButton();
				fitWidthButton2.setIcon(new ImageIcon(getClass().getResource(
						strings[4])));
				fitWidthButton2.addActionListener(new FitWidthButton2Listener(this));
				secondToolBar.add(fitWidthButton2);
				fitHeightButton2 = new JButton();
				fitHeightButton2.setIcon(new ImageIcon(getClass().getResource(
						strings[14])));
				fitHeightButton2.addActionListener(new FitHeightButton2Listener(this));
				secondToolBar.add(fitHeightButton2);
				openFileButton = new JButton();
				openFileButton
						.setIcon(new ImageIcon(getClass().getResource(
								strings[17])));
				openFileButton.addActionListener(new OpenFileButtonListener(this));
				secondToolBar.add(openFileButton);
				currentPageField2 = new JTextField();
				currentPageField2.setEditable(false);
				currentPageField2.setPreferredSize(new Dimension(44, 20));
				secondToolBar.add(currentPageField2);
				pageLabel2 = new JLabel();
				pageLabel2.setFont(new Font(strings[27], 0,
						18));
				pageLabel2.setText("");
				secondToolBar.add(pageLabel2);
				pageCountField2 = new JTextField();
				pageCountField2.setEditable(false);
				pageCountField2.setPreferredSize(new Dimension(44, 20));
				secondToolBar.add(pageCountField2);
				previousPageButton2 = new JButton();
				previousPageButton2.setIcon(new ImageIcon(getClass().getResource(
						strings[19])));
				previousPageButton2.addActionListener(new PreviousPageButton2Listener(this));
				secondToolBar.add(previousPageButton2);
				nextPageButton2 = new JButton();
				nextPageButton2.setIcon(new ImageIcon(getClass().getResource(
						strings[11])));
				nextPageButton2.addActionListener(new NextPageButton2Listener(this));
				secondToolBar.add(nextPageButton2);
				firstPageButton2 = new JButton();
				firstPageButton2.setIcon(new ImageIcon(getClass().getResource(
						strings[16])));
				firstPageButton2.addActionListener(new FirstPageButton2Listener(this));
				secondToolBar.add(firstPageButton2);
				lastPageButton2 = new JButton();
				lastPageButton2.setIcon(new ImageIcon(getClass().getResource(
						strings[23])));
				lastPageButton2.addActionListener(new LastPageButton2Listener(this));
				secondToolBar.add(lastPageButton2);
				previousTenPagesButton2 = new JButton();
				previousTenPagesButton2.setIcon(new ImageIcon(getClass()
						.getResource(strings[9])));
				previousTenPagesButton2.addActionListener(new PreviousTenPagesButton2Listener(this));
				secondToolBar.add(previousTenPagesButton2);
				actionButton = new JButton();
				actionButton.setText(MessageManager
						.getMessage(strings[34]));
				actionButton.setIcon(new ImageIcon(getClass().getResource(
						strings[36])));
				actionButton.addActionListener(new SecondActionButtonListener(this));
				secondToolBar.add(actionButton);
				secondToolBarPanel.add(secondToolBar);
			}
			add(secondToolBarPanel, strings[7]);
		}
		// A 1x1 grid makes the single page view fill the container that the scroll pane shows.
		pageContainer.setLayout(new GridLayout(1, 1));
		add(scrollPane, strings[35]);
	}

	private JButton openFileButton;
	private JButton lastPageButton;
	private JButton firstPageButton2;
	private JButton fitHeightButton;
	private JButton fitHeightButton2;
	private JButton nextPageButton2;
	private JButton previousPageButton2;
	private JButton fitWidthButton;
	private JLabel pageLabel2;
	private JLabel pageLabel;
	private JToolBar secondToolBar;
	private JToolBar firstToolBar;
	private JPanel secondToolBarPanel;
	private JTextField pageCountField2;
	private JTextField pageCountField;
	private JTextField currentPageField2;
	private JFormattedTextField currentPageField;
	private JTextField zoomField;
	private JButton previousTenPagesButton2;
	private JButton lastPageButton2;
	private JButton rotateLeftButton;
	private JButton firstPageButton;
	private JButton rotateRightButton;
	private JButton previousTenPagesButton;
	private JScrollPane scrollPane;
	private JPanel firstToolBarPanel;
	private JButton fitWidthButton2;
	private JButton nextTenPagesButton;
	private JPanel pageContainer;
	private JButton zoomInButton;
	private JButton nextPageButton;
	private JButton zoomOutButton;
	private JButton previousPageButton;
	private JButton actionButton;
	private JLabel warningLabel;

	private static final String[] strings;
	static {
		// Fills the 38-entry table by walking data as length-prefixed chunks. The first chunk's
		// length is c, and the character right after each chunk gives the next chunk's length,
		// which is why pos is advanced once before each substring. Each character is XORed with
		// key combined with one of seven constants, picked by its position modulo 7. When the
		// first data runs out, the loop switches once to a second data string with its own first
		// length and key, then stops after that one is consumed.
		int i = 0;
		String ss[] = new String[38];
		String data = "";
		int length = data.length();
		char c = '\025';
		int pos = -1;
		int key = 113;
		boolean secondPart = false;
		while (true) {
			pos++;
			char ac[] = data.substring(pos, pos + c).toCharArray();
			// the first character is decoded even for parts shorter than two
			for (int k = 0; k == 0 || k < ac.length; k++)
				switch (k % 7) {
				case 0:
					ac[k] ^= key ^ 127;
					break;

				case 1:
					ac[k] ^= key ^ 101;
					break;

				case 2:
					ac[k] ^= key ^ 56;
					break;

				case 3:
					ac[k] ^= key ^ 72;
					break;

				case 4:
					ac[k] ^= key ^ 119;
					break;

				case 5:
					ac[k] ^= key ^ 42;
					break;

				default:
					ac[k] ^= key ^ 17;
					break;
				}

			// Interning makes equal entries share one String instance.
			ss[i++] = (new String(ac)).intern();
			if ((pos += c) < length) {
				c = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			length = data.length();
			c = '8';
			pos = -1;
			key = 28;
			secondPart = true;
		}
		strings = ss;
	}

	/**
	 * All three open methods load the document into the page view and then show page 1. Loading
	 * errors propagate to the caller, while a decode error inside showFirstPage is only printed.
	 */
	@Override
	public void openPdfFile(String s) throws Exception {
		pageView.openPdfFile(s);
		showFirstPage();
	}

	@Override
	public void openPdfArray(byte[] arr, String fileName) throws Exception {
		pageView.openPdfArray(arr);
		showFirstPage();
	}

	@Override
	public void openPdfFile(File file) throws Exception {
		// Only the file's path is passed on.
		pageView.openPdfFile(file.getPath());
		showFirstPage();
	}

	/**
	 * Replaces whatever the container held with the page view and decodes page 1. currentPage,
	 * rotation and documentLoaded are set only after decodePage succeeds, so a failed decode keeps
	 * the earlier values and just prints the stack trace.
	 */
	public void showFirstPage() {
		pageContainer.removeAll();
		boolean b = isGuardBypassed();
		pageView.setInset(10, 10);
		pageView.resetCurrentPrintPage();
		pageView.setFitMode(2);
		try {
			pageView.decodePage(1);
			currentPage = 1;
			rotation = 0;
			documentLoaded = true;
			pageContainer.add(pageView);
			pageContainer.repaint();
			// The null checks pick the count field of whichever toolbar was built; on the
			// non-bypassed path the second toolbar's field is written only if it exists.
			JTextField checkedField = pageCountField;
			if (!b) {
				if (pageCountField != null) {
					pageCountField.setText(pageView.getPageCount() + "");
				}
				checkedField = pageCountField2;
			}
			if (checkedField != null) {
				pageCountField2.setText(pageView.getPageCount() + "");
			}
			// A viewport with no width means the panel is not laid out yet. Fitting now would give
			// a negative zoom, because fitToWidth subtracts 40 (width 0 gives -40/pageWidth). So
			// the fit is deferred to the first resize after loading.
			Dimension dim = scrollPane.getViewport().getSize();
			if (dim.getWidth() <= 0 && (b || dim.getHeight() <= 0)) {
				// Resize processing
				scrollPane.addComponentListener(new ComponentListener() {
					// One-shot flag: the listener stays registered, but it fits only on the first
					// resize after a document is loaded.
					private boolean mmProcessed = false;

					public void componentHidden(ComponentEvent arg0) {
					}

					public void componentMoved(ComponentEvent arg0) {
					}

					public void componentResized(ComponentEvent arg0) {
						if (documentLoaded && !mmProcessed) {
							fitToWidth(null);
							mmProcessed = true;
						}
					}

					public void componentShown(ComponentEvent arg0) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeDocument() {
		// On the non-bypassed path the view is closed only when it reports an open document.
		if (isGuardBypassed() || pageView.isOpen())
			pageView.closePdfFile();
	}

	/**
	 * The on-prefixed handlers only delegate to the matching navigation, zoom or fit method.
	 */
	private void onLastPage(ActionEvent e) {
		goToLastPage(e);
	}

	private void onNextPage(ActionEvent e) {
		goToNextPage(e);
	}

	private void onPreviousPage(ActionEvent e) {
		goToPreviousPage(e);
	}

	private void onFirstPage(ActionEvent e) {
		goToFirstPage(e);
	}

	private void onZoomIn(ActionEvent e) {
		zoomIn(e);
	}

	private void onZoomOut(ActionEvent e) {
		zoomOut(e);
	}

	private void onFitWidth(ActionEvent e) {
		fitToWidth(e);
	}

	private void onFitHeight(ActionEvent e) {
		fitToHeight(e);
	}

	/**
	 * Rounds zoom to tenths, converts it to percent, subtracts 25 and converts back. For example
	 * 1.0 gives 100-25=75, so 0.75; then 0.75 gives round(7.5)=8, 80-25=55, so 0.55. Below 0.1 it
	 * is clamped to 0.1 unless the guard is bypassed.
	 */
	private void zoomOut(ActionEvent evt) {
		boolean b = isGuardBypassed();
		zoom = (Math.round(10 * zoom) * 10f - 25) / 100f;
		if (!b && zoom < .1)
			zoom = .1f;
		refreshView();
	}

	/**
	 * Same rounding as zoomOut but adds 25: 1.0 becomes 1.25, then round(12.5)=13 gives
	 * 130+25=155, so 1.55. It is capped at 10 unless the guard is bypassed.
	 */
	private void zoomIn(ActionEvent evt) {
		zoom = (Math.round(10 * zoom) * 10f + 25) / 100f;
		if (!isGuardBypassed() && zoom > 10)
			zoom = 10;
		refreshView();
	}

	/**
	 * With the guard active, rotation wraps into 0..359: 0 minus 90 is -90, which becomes 270.
	 */
	private void rotateLeft(ActionEvent evt) {
		boolean b = isGuardActive();
		rotation -= 90;
		if (b && rotation < 0)
			rotation += 360;
		refreshView();
	}

	/**
	 * On the non-bypassed path a full turn wraps back: 270 plus 90 is 360, which becomes 0.
	 */
	private void rotateRight(ActionEvent evt) {
		boolean b = isGuardBypassed();
		rotation += 90;
		if (!b && rotation == 360)
			rotation = 0;
		refreshView();
	}

	/**
	 * Clamps the jump to the last page: on page 5 of 12, 15 becomes 12. On the last page nothing
	 * is decoded, but the view is still refreshed.
	 */
	private void forwardTenPages(ActionEvent e) {
		boolean b = isGuardBypassed();
		if (!b && currentPage < pageView.getPageCount()) {
			currentPage += 10;
			if (currentPage > pageView.getPageCount())
				currentPage = pageView.getPageCount();
			try {
				pageView.decodePage(currentPage);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		refreshView();
	}

	/**
	 * On page 1 it returns without refreshing; from page 7, 7-10=-3 is clamped to 1 before
	 * decoding.
	 */
	private void backTenPages(ActionEvent e) {
		boolean b = isGuardBypassed();
		if (!b) {
			if (currentPage <= 1)
				return;
			currentPage -= 10;
		}
		if (currentPage < 1)
			currentPage = 1;
		try {
			pageView.decodePage(currentPage);
		} catch (Exception error) {
			error.printStackTrace();
		}
		refreshView();
	}

	private void goToFirstPage(ActionEvent evt) {
		currentPage = 1;
		try {
			pageView.decodePage(currentPage);
		} catch (Exception error) {
			error.printStackTrace();
		}
		refreshView();
	}

	private void goToLastPage(ActionEvent evt) {
		currentPage = pageView.getPageCount();
		try {
			pageView.decodePage(currentPage);
		} catch (Exception error) {
			error.printStackTrace();
		}
		refreshView();
	}

	/**
	 * On page 1 it returns early, so the view is not refreshed.
	 */
	private void goToPreviousPage(ActionEvent evt) {
		boolean b = isGuardBypassed();
		if (!b) {
			if (currentPage <= 1)
				return;
			currentPage--;
		}
		try {
			pageView.decodePage(currentPage);
		} catch (Exception error) {
			error.printStackTrace();
		}
		refreshView();
	}

	/**
	 * Unlike its neighbours this checks isGuardActive; with the guard active it stops at the page
	 * count and returns without refreshing there.
	 */
	private void goToNextPage(ActionEvent evt) {
		boolean b = isGuardActive();
		if (b) {
			if (currentPage >= pageView.getPageCount())
				return;
			currentPage++;
		}
		try {
			pageView.decodePage(currentPage);
		} catch (Exception error) {
			error.printStackTrace();
		}
		refreshView();
	}

	/**
	 * Leaves 40 units of horizontal margin: an 840-wide viewport and a 600-wide crop box give
	 * (840-40)/600, about 1.33. The crop box of currentPage is used, so pages of different sizes
	 * get different zooms.
	 */
	private void fitToWidth(ActionEvent evt) {
		Dimension viewportSize = scrollPane.getViewport().getSize();
		int pageWidth = pageView.getPdfPageData().getCropBoxWidth(currentPage);
		zoom = (float) (((int) viewportSize.getWidth()) - 40) / pageWidth;
		refreshView();
	}

	/**
	 * Leaves 20 units vertically: an 820-high viewport and an 800-high crop box give zoom 1.0.
	 */
	private void fitToHeight(ActionEvent evt) {
		Dimension viewportSize = scrollPane.getViewport().getSize();
		int pageHeight = pageView.getPdfPageData().getCropBoxHeight(currentPage);
		zoom = (float) (((int) viewportSize.getHeight()) - 20) / pageHeight;
		refreshView();
	}

	/**
	 * Lets the user pick a file through a chooser filtered to extensions from strings. A chosen
	 * file is read with ImageIO and handed to the page view with its path. On the non-bypassed
	 * path the warning label is shown both after a load and after a cancel; only an IOException
	 * returns without showing it.
	 */
	private void chooseImage(ActionEvent evt) {
		boolean b = isGuardBypassed();
		File fcImage = null;
		JFileChooser chooserImageFile = new JFileChooser();
		FileNameExtensionFilter filterImage = new FileNameExtensionFilter(
				strings[28], strings[12],
				strings[31], strings[20], strings[15]);
		chooserImageFile.setFileFilter(filterImage);
		if (chooserImageFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			fcImage = chooserImageFile.getSelectedFile();
		}
		try {
			if (b
					|| fcImage != null) {
				BufferedImage img = ImageIO.read(fcImage);
				pageView.setImage(img, fcImage.getPath());
				warningLabel.setVisible(true);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!b)
				return;
		}
		warningLabel.setVisible(true);
	}

	public void setActionEnabled(boolean enabled) {
		actionButton.setEnabled(enabled);
	}

	/**
	 * Writes currentPage into whichever page field exists, gives zoom and page to the view, then
	 * invalidate and updateUI force a relayout and repaint.
	 */
	private void refreshView() {
		boolean b = isGuardBypassed();
		JTextField checkedField = currentPageField;
		if (!b) {
			if (currentPageField != null)
				currentPageField.setText(currentPage + "");
			checkedField = currentPageField2;
		}
		if (checkedField != null)
			currentPageField2.setText(currentPage + "");
		pageView.setPageParameters(zoom, currentPage);
		pageView.invalidate();
		pageView.updateUI();
	}

	/**
	 * Fitting reads the crop box of currentPage, so it is skipped until a document has been shown,
	 * unless the guard is bypassed.
	 */
	@Override
	public void fitWidthIfLoaded() {
		if (isGuardBypassed() || documentLoaded)
			fitToWidth(null);
	}

	/**
	 * On the non-bypassed path with a certificate, the view gets its formatted text and the button
	 * is enabled only when enable is true; a false enable leaves the button as it was. With no
	 * certificate, the button is disabled and the view's certificate info is set to null.
	 */
	@Override
	public void setCertificate(KeyCertInfo cert, boolean enable) {
		boolean b = isGuardBypassed();
		if (!b && cert != null) {
			if (enable) {
				actionButton.setEnabled(true);
			}
			pageView.setCertificateInfo(ImageUtils.formatCertInfo(cert));
		} else {
			if (!b) {
				actionButton.setEnabled(false);
			}
			pageView.setCertificateInfo(null);
		}
	}

	/**
	 * Disables the action button and locks the page view; unlockActions only re-enables the button
	 * and does not change the view's locked state.
	 */
	@Override
	public void lockActions() {
		actionButton.setEnabled(false);
		pageView.setLocked(true);
	}

	@Override
	public void unlockActions() {
		actionButton.setEnabled(true);
	}

}
