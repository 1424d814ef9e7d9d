package pl.com.galmelix.ui;

public class LabelFactory {

    private LabelFactory() {
        // disable
    }

    /**
     * Creates a <code>JLabel</code> instance
     *
     * @param text  The text to be displayed by the label.
     * @param b     Label Border
     * @return new Label instance.
     */
    public static javax.swing.JLabel createLabel(String text, javax.swing.border.Border b) {
        return createLabel(text, null, b);
    }

    /**
     * Creates a <code>JLabel</code> instance
     *
     * @param text The text to be displayed by the label.
     * @param icon The image to be displayed by the label.
     * @return new Label instance.
     */
    public static javax.swing.JLabel createLabel(String text, javax.swing.Icon icon) {
        return createLabel(text, icon, javax.swing.JLabel.LEADING, null);
    }

    public static javax.swing.JLabel createLabel(String text, javax.swing.Icon icon, javax.swing.border.Border b) {
        return createLabel(text, icon, javax.swing.JLabel.LEADING, b);
    }

    public static javax.swing.JLabel createLabel(String text,
                                                 javax.swing.Icon icon,
                                                 int align,
                                                 javax.swing.border.Border b) {
        javax.swing.JLabel o = new javax.swing.JLabel(text, icon, align);
        o.setBorder(b);
        return o;
    }

    /**
     * Creates a <code>JLabel</code> instance
     *
     * @param text  The text to be displayed by the label.
     * @param style java.awt.Font style
     * @return new Label instance.
     */
    public static javax.swing.JLabel createLabel(String text, int style) {
        return createLabel(text, null, null, style);
    }

    public static javax.swing.JLabel createLabel(String text, int align, javax.swing.border.Border b) {
        return createLabel(text, null, align, b);
    }

    public static javax.swing.JLabel createLabel(String text, javax.swing.border.Border b, int style) {
        return createLabel(text, null, b, style);
    }

    public static javax.swing.JLabel createLabel(String text, javax.swing.Icon icon, int style) {
        return createLabel(text, icon, null, style);
    }

    /**
     * Creates a <code>JLabel</code> instance
     *
     * @param text  The text to be displayed by the label.
     * @param icon  The image to be displayed by the label.
     * @param b     Label Border
     * @param style java.awt.Font style
     * @return new Label instance.
     */
    public static javax.swing.JLabel createLabel(String text, javax.swing.Icon icon, javax.swing.border.Border b, int style) {
        return createLabel(text, icon, javax.swing.JLabel.LEADING, b, style);
    }

    /**
     * Creates a <code>JLabel</code> instance
     *
     * @param text  The text to be displayed by the label.
     * @param icon  The image to be displayed by the label.
     * @param align One of the following constants defined in
     *              <code>javax.swing.SwingConstants</code>:
     *              <code>SwingConstants.LEFT</code>,
     *              <code>SwingConstants.CENTER</code>, or
     *              <code>SwingConstants.RIGHT</code>.
     * @param b     Label Border
     * @param style java.awt.Font style
     * @return new Label instance.
     */
    public static javax.swing.JLabel createLabel(String text,
                                                 javax.swing.Icon icon,
                                                 int align,
                                                 javax.swing.border.Border b,
                                                 int style) {
        javax.swing.JLabel o = new javax.swing.JLabel(text, icon, align);
        o.setBorder(b);
        o.setFont(o.getFont().deriveFont(style));
        return o;
    }

    public static javax.swing.JLabel createLabel(String text, java.awt.Font f) {
        return createLabel(text, null, null, f);
    }

    public static javax.swing.JLabel createLabel(String text, javax.swing.border.Border b, java.awt.Font f) {
        return createLabel(text, null, b, f);
    }

    public static javax.swing.JLabel createLabel(String text, javax.swing.Icon icon, java.awt.Font f) {
        return createLabel(text, icon, null, f);
    }

    public static javax.swing.JLabel createLabel(String text, javax.swing.Icon icon, javax.swing.border.Border b, java.awt.Font f) {
        return createLabel(text, icon, javax.swing.JLabel.LEADING, b, f);
    }

    /**
     * Creates a <code>JLabel</code> instance
     *
     * @param text  The text to be displayed by the label.
     * @param icon  The image to be displayed by the label.
     * @param align One of the following constants defined in
     *              <code>javax.swing.SwingConstants</code>:
     *              <code>SwingConstants.LEFT</code>,
     *              <code>SwingConstants.CENTER</code>, or
     *              <code>SwingConstants.RIGHT</code>.
     * @param b     Label Border
     * @param f     java.awt.Font
     * @return new Label instance.
     */
    public static javax.swing.JLabel createLabel(String text,
                                                 javax.swing.Icon icon,
                                                 int align,
                                                 javax.swing.border.Border b,
                                                 java.awt.Font f) {
        javax.swing.JLabel o = new javax.swing.JLabel(text, icon, align);
        o.setBorder(b);
        o.setFont(f);
        return o;
    }

}
