/*
 * Shows a PDF page inside a scroll pane, with a toolbar for fitting the page to the viewport,
 * zooming in 10 percent steps and moving between pages, and passes signature visualization data on
 * to a PDFGfxDecoder. The constructor builds either a compact toolbar or a larger one with a zoom
 * percent field, depending on the small mode held by the superclass. open loads the file into the
 * decoder, puts the decoder component into the view panel and renders the first page. Each toolbar
 * action changes the shared page, scale or fit mode fields and then calls showPage, which decodes
 * and redraws the page and refreshes the text fields. resize reapplies the last fit mode and does
 * nothing until open has run.
 */
package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import pl.com.galmelix.szafir.util.viewer.AbstractViewer;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Komponent zawierający widok pliku PDF.
 *
 */
public class PDFGfxViewer extends AbstractViewer {

    /** Wielkość marginesu. */
    private static final int INSET = 4;
    /** Ścieżka do ikon. */
    private static final String ICON_PATH =
            "/pl/com/galmelix/szafir/resources/image/viewer/";
    /** Czy dostępne są przyciski obrotu. */
    private static final boolean ROTATE_BUTTON_ENABLED = false;
    /** Czy dostępne są przyciski przejścia co 10 stron. */
    private static final boolean PREV_NEXT_10_BUTTON_ENABLED = false;
    /** Tryb dokumentu PDF dla trybu małego. */
    private static final ViewDocumentMode VIEW_MODE_FOR_SMALL_MODE =
            ViewDocumentMode.WIDTH;
    /** Tryb dokumentu PDF dla trybu normalnego. */
    private static final ViewDocumentMode VIEW_MODE_FOR_NORMAL_MODE =
            ViewDocumentMode.PAGE;

    /** Dekoder dokumentów PDF. */
    private final PDFGfxDecoder pdfDecoder = new PDFGfxDecoder();
    /** Tryb widoku dokumentu PDF. */
    private ViewDocumentMode viewDocumentMode = ViewDocumentMode.WIDTH;
    /** Bieżąca strona. */
    private int page = 1;
    /** Skala dokumentu. */
    private float scale = 0.8f;
    /** Obrót. */
    private int rotation = 0;
    /** Korekcja obrotu. */
    private int rotationCorrection = 0;
    /** Czy dokument jest otwarty. */
    private boolean isOpen = false;
    /** Tryb wizualizacji. */
    private PDFGfxDecoder.GfxMode gfxMode = PDFGfxDecoder.GfxMode.ONLY_PREVIEW;

    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JToolBar toolBar;
    /** Komponent wyświetlający wizualizację dokumentu PDF. */
    private JPanel viewPDF;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JPanel buttonPanel;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JScrollPane scrollPDFPane;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton scalePageButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton scaleWidthButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton scaleHeightButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton zoomOutButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton zoomInButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton firstPageButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton prevPage10Button;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton prevPageButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JTextField pageNumberField;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JLabel separatorLabel;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JTextField pageCountField;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JTextField percentField;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton nextPageButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton nextPage10Button;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton lastPageButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton rotateLeftButton;
    /** Komponent wykorzystywany do wyświetlania komponentów. */
    private JButton rotateRightButton;


    /**
     * Konstruktor.
     *
     * @param smallMode <code>true</code>, jeżeli komponent ma działać w trybie
     *      małym
     */
    public PDFGfxViewer(final boolean smallMode) {
        // The superclass is called first because initComponents reads isSmallMode, which has to
        // reflect the constructor argument before any toolbar is built.
        super(smallMode);
        initComponents();

        // The decoder field already exists when the constructor body runs, so the default
        // ONLY_PREVIEW mode held in gfxMode is pushed to it here; setGfxMode later keeps both
        // values in step.
        pdfDecoder.setGfxMode(gfxMode);
    }

    /** Binduje komponenty. */
    private void initComponents() {
        // BorderLayout puts the toolbar panel at the top and the scroll pane in the centre, where
        // it takes all remaining space.
        setLayout(new BorderLayout());

        viewPDF = new JPanel();

        // The scroll pane wraps viewPDF, and its viewport size is what every fit action divides
        // by.
        scrollPDFPane = new JScrollPane();
        scrollPDFPane.setViewportView(viewPDF);

        // Small mode builds 16-pixel icons, fixed-size page fields with a smaller font and no zoom
        // percent field; the normal branch uses 24-pixel icons and adds percentField. Each branch
        // assigns its own default fit mode, so resize knows which fit to reapply.
        if (isSmallMode()) {
            // Small mode starts in width fit, so the resize after open scales the page to fill the
            // viewport width.
            viewDocumentMode = VIEW_MODE_FOR_SMALL_MODE;

            buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttonPanel.setBorder(BorderFactory.createEtchedBorder());

            // The toolbar is not floatable, so it cannot be dragged out of the panel; rollover
            // draws button borders only under the mouse.
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.setRollover(true);

            scalePageButton = new JButton();
            scalePageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-image-resize16.gif")));
            scalePageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    scalePageAction();
                }
            });
            toolBar.add(scalePageButton);

            // przycisk RESIZE_HEIGHT
            scaleHeightButton = new JButton();
            scaleHeightButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-page-height16.gif")));
            scaleHeightButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    scaleHeightAction();
                }
            });
            toolBar.add(scaleHeightButton);

            // przycisk RESIZE_WIDTH
            scaleWidthButton = new JButton();
            scaleWidthButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-page-width16.gif")));
            scaleWidthButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    scaleWidthAction();
                }
            });
            toolBar.add(scaleWidthButton);

            // przycisk ZOOM-OUT
            zoomOutButton = new JButton();
            zoomOutButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-zoom-out16.gif")));
            zoomOutButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    zoomOutAction();
                }
            });
            toolBar.add(zoomOutButton);

            // przycisk ZOOM-IN
            zoomInButton = new JButton();
            zoomInButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-zoom-in16.gif")));
            zoomInButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    zoomInAction();
                }
            });
            toolBar.add(zoomInButton);

            // przycisk 1 (FIRST_PAGE)
            firstPageButton = new JButton();
            firstPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-start16.gif")));
            firstPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    firstPageAction();
                }
            });
            toolBar.add(firstPageButton);

            // przycisk 1 (BACK1)
            prevPageButton = new JButton();
            prevPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-back16.gif")));
            prevPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    // Moves back by exactly one page; prevPageAction keeps the result at page 1 or
                    // above.
                    prevPageAction(1);
                }
            });
            toolBar.add(prevPageButton);

            // wyświetla numer bieżącej strony
            pageNumberField = new JFormattedTextField();
            pageNumberField.setEditable(false);
            // deriveFont keeps the current style and makes the font one point smaller than the
            // default, so the text fits the small 32x24 field.
            pageNumberField.setFont(pageNumberField.getFont().deriveFont(
                    pageNumberField.getFont().getStyle(),
                    pageNumberField.getFont().getSize() - 1));
            // Setting the maximum, minimum and preferred sizes to the same 32x24 stops the toolbar
            // layout from stretching or shrinking the field.
            pageNumberField.setMaximumSize(new Dimension(32, 24));
            pageNumberField.setMinimumSize(new Dimension(32, 24));
            pageNumberField.setPreferredSize(new Dimension(32, 24));
            toolBar.add(pageNumberField);

            // separator ("/")
            separatorLabel = new JLabel();
            separatorLabel.setFont(separatorLabel.getFont().deriveFont(
                    separatorLabel.getFont().getStyle(),
                    separatorLabel.getFont().getSize() + 3));
            // The label only shows a slash between the current page number and the page count.
            separatorLabel.setText("/");
            toolBar.add(separatorLabel);

            // wyświetla liczbę stron
            pageCountField = new JTextField();
            pageCountField.setEditable(false);
            pageCountField.setFont(pageCountField.getFont().deriveFont(
                    pageCountField.getFont().getStyle(),
                    pageCountField.getFont().getSize() - 1));
            pageCountField.setMaximumSize(new Dimension(32, 24));
            pageCountField.setMinimumSize(new Dimension(32, 24));
            pageCountField.setPreferredSize(new Dimension(32, 24));
            toolBar.add(pageCountField);

            // przycisk 1 (FORWARD1)
            nextPageButton = new JButton();
            nextPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-forward16.gif")));
            nextPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    // Moves forward by exactly one page; nextPageAction stops at the last page.
                    nextPageAction(1);
                }
            });
            toolBar.add(nextPageButton);

            // przycisk [LAST_PAGE]
            lastPageButton = new JButton();
            lastPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-end16.gif")));
            lastPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    lastPageAction();
                }
            });
            toolBar.add(lastPageButton);

            // The toolbar sits inside the etched panel, which is placed at the top of the viewer.
            buttonPanel.add(toolBar);
            add(buttonPanel, BorderLayout.PAGE_START);
        } else {
            // Normal mode records page fit, although open in this mode shows the first page at
            // scale 1.0 without fitting it.
            viewDocumentMode = VIEW_MODE_FOR_NORMAL_MODE;

            buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttonPanel.setBorder(BorderFactory.createEtchedBorder());

            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.setRollover(true);

            // przycisk RESIZE_PAGE
            scalePageButton = new JButton();
            scalePageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-image-resize24.gif")));
            scalePageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    scalePageAction();
                }
            });
            toolBar.add(scalePageButton);

            // przycisk RESIZE_HEIGHT
            scaleHeightButton = new JButton();
            scaleHeightButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-page-height24.gif")));
            scaleHeightButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    scaleHeightAction();
                }
            });
            toolBar.add(scaleHeightButton);

            // przycisk RESIZE_WIDTH
            scaleWidthButton = new JButton();
            scaleWidthButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-page-width24.gif")));
            scaleWidthButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    scaleWidthAction();
                }
            });
            toolBar.add(scaleWidthButton);

            // przycisk ZOOM-OUT
            zoomOutButton = new JButton();
            zoomOutButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-zoom-out24.gif")));
            zoomOutButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    zoomOutAction();
                }
            });
            toolBar.add(zoomOutButton);

            // wyświetla zoom
            percentField = new JTextField();
            // percentField is created only in this branch; showPage writes to it only outside
            // small mode, since in small mode the field stays null.
            percentField.setEditable(false);
            percentField.setPreferredSize(new Dimension(52, 20));
            toolBar.add(percentField);

            // przycisk ZOOM-IN
            zoomInButton = new JButton();
            zoomInButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-zoom-in24.gif")));
            zoomInButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    zoomInAction();
                }
            });
            toolBar.add(zoomInButton);

            // przycisk 1 (FIRST_PAGE)
            firstPageButton = new JButton();
            firstPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-start24.gif")));
            firstPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    firstPageAction();
                }
            });
            toolBar.add(firstPageButton);

            // przycisk 1 (BACK1)
            prevPageButton = new JButton();
            prevPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-back24.gif")));
            prevPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    prevPageAction(1);
                }
            });
            toolBar.add(prevPageButton);

            // wyświetla numer bieżącej strony
            pageNumberField = new JTextField();
            pageNumberField.setEditable(false);
            // Only the preferred size is set here, unlike the fixed size of the small-mode fields.
            pageNumberField.setPreferredSize(new Dimension(44, 20));
            toolBar.add(pageNumberField);

            // separator ("/")
            separatorLabel = new JLabel();
            // The separator font is seven points larger than the default, to match the height of
            // the larger toolbar.
            separatorLabel.setFont(separatorLabel.getFont().deriveFont(
                    separatorLabel.getFont().getStyle(),
                    separatorLabel.getFont().getSize() + 7));
            separatorLabel.setText("/");
            toolBar.add(separatorLabel);

            // wyświetla liczbę stron
            pageCountField = new JTextField();
            pageCountField.setEditable(false);
            pageCountField.setPreferredSize(new Dimension(44, 20));
            toolBar.add(pageCountField);

            // przycisk 1 (FORWARD1)
            nextPageButton = new JButton();
            nextPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-forward24.gif")));
            nextPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    nextPageAction(1);
                }
            });
            toolBar.add(nextPageButton);

            // przycisk [LAST_PAGE]
            lastPageButton = new JButton();
            lastPageButton.setIcon(new ImageIcon(getClass().getResource(
                    ICON_PATH + "icon-end24.gif")));
            lastPageButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    lastPageAction();
                }
            });
            toolBar.add(lastPageButton);

            buttonPanel.add(toolBar);
            add(buttonPanel, BorderLayout.PAGE_START);
        }

        // A 1x1 grid makes the single child, the decoder component added by open, fill the whole
        // view panel.
        viewPDF.setLayout(new GridLayout(1, 1));

        // The scroll pane takes the centre, so the page area grows and shrinks with the viewer.
        add(scrollPDFPane, BorderLayout.CENTER);
    }

    public PDFGfxDecoder.GfxMode getGfxMode() {
        return gfxMode;
    }

    public void setGfxMode(final PDFGfxDecoder.GfxMode gfxMode) {
        // The guards in the setters and getters of this class read the local field, so the field
        // and the decoder must always change together.
        this.gfxMode = gfxMode;
        pdfDecoder.setGfxMode(gfxMode);
    }

    /**
     * Ustawia parametry wizualizacji przekazane w postaci obiektu.
     *
     * @param gfxInfo parametry wizualizacji
     */
    public void setGfxInfo(final PDFGfxInfo gfxInfo) {

        // In DISABLED mode the visualization parameters are dropped and the decoder keeps whatever
        // it already had.
        if (gfxMode != PDFGfxDecoder.GfxMode.DISABLED) {
            pdfDecoder.setGfxInfo(gfxInfo);
        }

    }

    /**
     * Zwraca parametry wizualizacji przekazane w postaci obiektu (ze zaktualizowanym numerem
     * strony.)
     * @return parametry wizualizacji lub {@code null}, jeżeli wizualizacja jest wyłączona.
     */
    public PDFGfxInfo getGfxInfoResult() {

        // When visualization is disabled, null is returned without asking the decoder.
        if (gfxMode == PDFGfxDecoder.GfxMode.DISABLED) {
            return null;
        }

        // The current page number of the viewer is written into the decoder's info object, so the
        // result points at the page on screen; a null from the decoder is passed through
        // unchanged.
        PDFGfxInfo result = pdfDecoder.getGfxInfo();
        if (result != null) {
            result.setPageNumber(page);
        }

        return result;

    }

    /**
     * Ustawia obraz podpisu w wizualizacji dokumentu.
     *
     * @param image obraz podpisu
     * @param imageFilePath ścieżka do pliku graficznego podpisu
     */
    public void setGfxImage(final BufferedImage image, final String imageFilePath) {

        // In DISABLED mode the signature image is ignored.
        if (gfxMode != PDFGfxDecoder.GfxMode.DISABLED) {
            pdfDecoder.setImage(image, imageFilePath);
        }

    }

    /**
     * Ustawia tekst podpisu w wizualizacji dokumentu.
     *
     * @param certInfo tekst wizualizacji
     */
    public void setGfxText(final String certInfo) {

        // In DISABLED mode the signature text is ignored.
        if (gfxMode != PDFGfxDecoder.GfxMode.DISABLED) {
            pdfDecoder.setGfxText(certInfo);
        }

    }


    /**
     * Zwraca dekoder dokumentów PDF.
     *
     * @return dekoder dokumentów PDF
     */
    public PDFGfxDecoder getPDFDecoder() {
        return pdfDecoder;
    }

    /** Akcja zmiany skali dokumentu do wielkości strony. */
    private void scalePageAction() {
        // Scale 1.0 is set for the current page before the page width and height are read, so the
        // ratios below are taken against the size at scale 1.0 and give the absolute scale to use.
        pdfDecoder.setPageParameters(1.0f, page);
        Dimension viewSize = scrollPDFPane.getViewport().getSize();

        float scaleW;
        float scaleH;
        // When the rotation correction, normalized by getRotation360, is 0 or 180, the page width
        // lies along the viewport width; for any other value the page is turned a quarter, so
        // width and height swap in the division. Only the correction is checked, not the page's
        // own rotation.
        if (PDFGfxDecoder.getRotation360(rotationCorrection) == 0 || PDFGfxDecoder.getRotation360(rotationCorrection) == 180) {
            // Each dimension adds its inset twice, once per edge, so the margin around the page
            // also fits into the viewport.
            scaleW = (float) viewSize.getWidth() / ((float) pdfDecoder.getPDFWidth() + pdfDecoder.getInsetW() * 2);
            scaleH = (float) viewSize.getHeight() / ((float) pdfDecoder.getPDFHeight() + pdfDecoder.getInsetH() * 2);
        } else {
            scaleW = (float) viewSize.getWidth() / ((float) pdfDecoder.getPDFHeight() + pdfDecoder.getInsetH() * 2);
            scaleH = (float) viewSize.getHeight() / ((float) pdfDecoder.getPDFWidth() + pdfDecoder.getInsetW() * 2);
        }

        // The smaller ratio makes the whole page fit. Example: a 600x800 viewport, a 595x842 page
        // and insets of 4 give scaleW 600/603 ≈ 0.995 and scaleH 800/850 ≈ 0.941, so scale becomes
        // 0.941 and the field shows 94 %.
        scale = Math.min(scaleW, scaleH);
        // Recording PAGE means a later resize recomputes this fit for the new viewport size.
        viewDocumentMode = ViewDocumentMode.PAGE;
        showPage();
    }

    /** Akcja zmiany skali dokumentu do szerokości strony. */
    private void scaleWidthAction() {
        pdfDecoder.setPageParameters(1.0f, page);
        Dimension viewSize = scrollPDFPane.getViewport().getSize();
        if (PDFGfxDecoder.getRotation360(rotationCorrection) == 0 || PDFGfxDecoder.getRotation360(rotationCorrection) == 180) {
            // Width fit ignores the height, so a tall page scrolls vertically. Example: a 600-wide
            // viewport and a 595-wide page with insets of 4 give 600 / 603 ≈ 0.995.
            scale = (float) viewSize.getWidth() / ((float) pdfDecoder.getPDFWidth() + pdfDecoder.getInsetW() * 2);
        } else {
            scale = (float) viewSize.getWidth() / ((float) pdfDecoder.getPDFHeight() + pdfDecoder.getInsetH() * 2);
        }
        // Recording WIDTH makes resize refit to the width whenever the viewport changes size.
        viewDocumentMode = ViewDocumentMode.WIDTH;
        showPage();
    }

    /** Akcja zmiany skali dokumentu do wysokości strony. */
    private void scaleHeightAction() {
        pdfDecoder.setPageParameters(1.0f, page);
        Dimension viewSize = scrollPDFPane.getViewport().getSize();
        if (PDFGfxDecoder.getRotation360(rotationCorrection) == 0 || PDFGfxDecoder.getRotation360(rotationCorrection) == 180) {
            // Height fit divides the viewport height by the page height plus both insets; with a
            // quarter-turn correction the page width is used instead.
            scale = (float) viewSize.getHeight() / ((float) pdfDecoder.getPDFHeight() + pdfDecoder.getInsetH() * 2);
        } else {
            scale = (float) viewSize.getHeight() / ((float) pdfDecoder.getPDFWidth() + pdfDecoder.getInsetW() * 2);
        }
        // Recording HEIGHT makes resize refit to the height whenever the viewport changes size.
        viewDocumentMode = ViewDocumentMode.HEIGHT;
        showPage();
    }

    /** Akcja pomniejszenia dokumentu. */
    private void zoomOutAction() {
        // Rounds the scale to the nearest tenth, turns it into a percent and subtracts 10 percent.
        // Example: 0.8 gives round(8.0) = 8, then 80 - 10 = 70, so 0.7; a fitted 0.941 gives
        // round(9.41) = 9, then 90 - 10 = 80, so 0.8, which snaps any fitted scale onto tenths.
        scale = ((float) Math.round(scale * 10f) * 10f - 10f) / 100f;
        // Lower bound: from 0.1 the formula gives round(1.0) = 1, then 10 - 10 = 0, which is
        // raised back to 0.1 so the page never shrinks to zero size.
        if (scale < 0.1) {
            scale = 0.1f;
        }
        // NONE makes resize leave the chosen zoom unchanged when the viewport changes size.
        viewDocumentMode = ViewDocumentMode.NONE;
        showPage();
    }

    /** Akcja powiększenia dokumentu. */
    private void zoomInAction() {
        // The same rounding to tenths plus 10 percent. Example: 0.8 gives 80 + 10 = 90, so 0.9.
        scale = ((float) Math.round(scale * 10f) * 10f + 10f) / 100f;
        // Upper bound: from 10.0 the formula gives round(100) = 100, then 1000 + 10 = 1010, so
        // 10.1, which is clamped back to 10.0.
        if (scale > 10.0f) {
            scale = 10.0f;
        }
        viewDocumentMode = ViewDocumentMode.NONE;
        showPage();
    }

    /** Akcja przejścia do pierwszej strony dokumentu. */
    private void firstPageAction() {
        // Only the page changes; scale and fit mode are kept, so showPage redraws page 1 at the
        // current scale.
        page = 1;
        showPage();
    }

    /** Akcja przejścia do ostatniej strony dokumentu. */
    private void lastPageAction() {
        // The page count comes from the decoder, so this jumps to the last page of the open file.
        page = pdfDecoder.getPageCount();
        showPage();
    }

    /** Akcja przejścia do poprzedniej strony dokumentu. */
    private void prevPageAction(final int pageCount) {
        // On page 1 nothing happens and nothing is redrawn; otherwise the step is subtracted and
        // clamped. Example with a step of 10 from page 4: 4 - 10 = -6, which becomes 1.
        if (page > 1) {
            page = page - pageCount;
            if (page < 1) {
                page = 1;
            }
            showPage();
        }
    }

    /** Akcja przejścia do następnej strony dokumentu. */
    private void nextPageAction(final int pageCount) {
        // On the last page nothing happens; a step past the end lands on the last page. Example:
        // page 8 of 10 plus a step of 10 gives 18, which becomes 10.
        if (page < pdfDecoder.getPageCount()) {
            page = page + pageCount;
            if (page > pdfDecoder.getPageCount()) {
                page = pdfDecoder.getPageCount();
            }
            showPage();
        }
    }

    /** Akcja obrotu dokumentu w lewo. */
    private void rotateLeftAction() {
        // Turns the view a quarter to the left by lowering the correction by 90; resize then
        // refits with width and height swapped, and in NONE mode it redraws nothing.
        rotationCorrection = rotationCorrection - 90;
        resize();
    }

    /** Akcja obrotu dokumentu w prawo. */
    private void rotateRightAction() {
        // Turns the view a quarter to the right by raising the correction by 90, then refits
        // through resize in the same way.
        rotationCorrection = rotationCorrection + 90;
        resize();
    }

    /**
     * Wyświetla bieżącą stronę dokumentu.
     */
    private void showPage() {

        try {

            // The page is decoded first, so its own rotation can be read from the page data.
            pdfDecoder.decodePage(page);
            rotation = pdfDecoder.getPdfPageData().getRotation(page);
            // The final rotation is the page's own rotation plus the user correction, normalized
            // by getRotation360, and it is passed together with the current scale.
            pdfDecoder.setPageParameters(scale, page, PDFGfxDecoder.getRotation360(rotation + rotationCorrection));
            // invalidate and updateUI make Swing lay out and repaint the decoder component at its
            // new size.
            pdfDecoder.invalidate();
            pdfDecoder.updateUI();

            // percentField exists only in normal mode, so small mode updates just the page fields.
            // Example: scale 0.941 gives (int) 94.1 = 94 and the text " 94 % ".
            if (isSmallMode()) {
                pageNumberField.setText(" " + page + " ");
                pageCountField.setText(" " + pdfDecoder.getPageCount() + " ");
            } else {
                percentField.setText(" " + (int) (scale * 100f) + " %" + " ");
                pageNumberField.setText(" " + page + " ");
                pageCountField.setText(" " + pdfDecoder.getPageCount() + " ");
            }

        } catch (Exception ex) {
            // Any failure while decoding or drawing is swallowed, and the decoder closes its file
            // if it is still open; page and scale keep their new values.
            if (pdfDecoder.isOpen()) {
                pdfDecoder.closePdfFile();
            }
        }

    }

    @Override
    public void open(final File file) throws Exception {
        // A null file is rejected before the decoder is touched.
        ParameterValidator.assertNotNull("file", file);

        // The decoder options are set before the file is opened; the numeric values are decoder
        // settings passed on as they stand.
        pdfDecoder.getDecoderOptions().setPageMode(1);
        pdfDecoder.getDecoderOptions().setPageAlignment(2);

        // An inset of INSET pixels on each side; the fit actions add twice the inset to the page
        // sizes.
        pdfDecoder.setInset(INSET, INSET);
        pdfDecoder.flushObjectValues(true);
        // The decoder opens the file by its absolute path.
        pdfDecoder.openPdfFile(file.getAbsolutePath());
        pdfDecoder.setRenderMode(3);
        pdfDecoder.setPDFBorder(BorderFactory.createLineBorder(Color.black, 1));

        // Removing the old children first keeps exactly one child in the view panel, which its 1x1
        // grid fills.
        viewPDF.removeAll();
        viewPDF.add(pdfDecoder);

        // Each opened file starts at page 1 and scale 1.0 with the first page's own rotation;
        // rotationCorrection is not reset, so a rotation applied earlier stays in effect.
        page = 1;
        scale = 1.0f;
        rotation = pdfDecoder.getPdfPageData().getRotation(page);

        // This must be set before the resize below, since resize does nothing while isOpen is
        // false.
        isOpen = true;

        if (isSmallMode()) {
            // In small mode the page is fitted to the viewport, which has no size until Swing has
            // laid out the component.
            Dimension viewSize = scrollPDFPane.getViewport().getSize();
            // Only when both width and height are zero or less is the fit put off; the listener
            // calls resize on the first size change and then removes itself, so later size changes
            // do not refit through it.
            if ((viewSize.getWidth() <= 0) && (viewSize.getHeight() <= 0)) {
                // widok nie ma jeszcze rozmiaru - skalowanie po pierwszej zmianie wielkości
                scrollPDFPane.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(final ComponentEvent evt) {
                        resize();
                        scrollPDFPane.removeComponentListener(this);
                    }
                });
            } else {
                resize();
            }
        } else {
            // Normal mode shows the first page at scale 1.0 without fitting it.
            showPage();
        }
    }


    @Override
    public void close() {
        // The decoder is closed only when it reports an open file, so calling close twice or
        // before open does nothing.
        if (pdfDecoder.isOpen()) {
            pdfDecoder.closePdfFile();
        }
    }

    @Override
    public void resize() {
        // Before open nothing is rescaled. The switch reapplies the last fit, which recomputes the
        // scale from the current viewport and redraws; NONE, set by zooming, keeps the user's
        // scale and draws nothing.
        if (isOpen) {
            switch (viewDocumentMode) {
                case PAGE: scalePageAction(); break;
                case WIDTH: scaleWidthAction(); break;
                case HEIGHT: scaleHeightAction(); break;
                default: break;
            }
        }
    }


    /**
     * Tryb widoku dokumentu PDF.
     */
    private enum ViewDocumentMode {
        /**
         * NONE means a manual zoom that resize leaves alone; PAGE, WIDTH and HEIGHT name the fit
         * that resize recomputes.
         */
        NONE, PAGE, WIDTH, HEIGHT
    }

}
