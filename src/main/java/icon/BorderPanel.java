/*
 * Panel that paints its own frame, in a style chosen by a position constant. The styles are a
 * plain etched rectangle, an etched group box with the title at left, centre or right, or one or
 * two etched horizontal bars. getInsets reserves a taller top margin for captioned styles so that
 * child components sit below the caption. setCaption changes the title and style together and
 * repaints.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
  * BorderPanel is a class similar to Microsoft Visual Basic
  * group boxes in that it shows a caption text in a "etched" line
 **/  
class BorderPanel extends Panel {
    private String title = "";
    private int position;
    private Font font;
    /**
     * Public and read on every paint, so callers can change the caption colour directly.
     */
    public Color fontColor = Color.black ;

    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;
    public static final int BAR = 4;
    public static final int BAR2 = 5;
    public static final int JUSTIFY = 15;

    /**
     * Used for the left, right and bottom insets of every style.
     */
    public static final int MARGIN = 10;

    public BorderPanel() {
        setLayout(new BorderLayout());
        // A panel with no title gets the plain frame, while the title-only constructor picks LEFT.
        position = NONE;
        font = new Font("TimesRoman", Font.PLAIN, 12);
    }

    public BorderPanel(String title) {
        setLayout(new BorderLayout());
	this.title = title;
        position = LEFT;
        font = new Font("TimesRoman", Font.PLAIN, 12);
    }
    public BorderPanel(int position) {
        setLayout(new BorderLayout());
        this.position = position;
        font = new Font("TimesRoman", Font.PLAIN, 12);
    }
    public BorderPanel(String title, int position) {
        setLayout(new BorderLayout());
        this.title = title;
        this.position = position;
        font = new Font("TimesRoman", Font.PLAIN, 12);
    }
    public BorderPanel(String title, int position, Font font) {
        setLayout(new BorderLayout());
        this.title = title;
        this.position = position;
        this.font = font;
    }
    public void setCaption(String title, int position) {
        this.title = title;
        this.position = position;
	repaint();
    }
    public int getCaptionPosition() {
        return position;
    }

    public Insets getInsets() {
        // Styles without a caption keep a 10-pixel top inset; all other positions reserve 20
        // pixels for the caption text.
        if (position == NONE || position == BAR2 || position == BAR) 
	    return new Insets(10, MARGIN, MARGIN, MARGIN);
        else
	    return new Insets(20, MARGIN, MARGIN, MARGIN);
    }
    /**
     * Paints directly instead of letting the default update clear the area first; paint fills the
     * background itself.
     */
    public void update(Graphics g) {
        paint(g);	
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        g.setFont(font);

        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        int w = fm.stringWidth(title);
        // The frame's top line sits three quarters of the way down the text height; because of
        // integer division a 16-pixel font gives 16/4*3 = 12 and a 15-pixel font gives 3*3 = 9.
        int linePosition = h/4 * 3;

        g.setColor(getBackground());
        g.fillRect(0, 0, d.width-1, d.height-1);
        // Positions not handled here, such as JUSTIFY, get only the background fill.
        switch(position) {
        case NONE:
	  // draw border
	  g.setColor(Color.darkGray);
	  // A dark rectangle plus a white copy offset by one pixel produce the etched look shared by
	  // the framed styles.
	  g.drawRect(0, 0, d.width-2, d.height-2);
	  g.setColor(Color.white); 
	  g.drawRect(1, 1, d.width-2, d.height-2);
	  break;
        case LEFT:
            g.setColor(Color.darkGray);
            g.drawRect(1, linePosition, d.width-3, d.height-linePosition-3);
            g.setColor(Color.white);
            g.drawRect(2, linePosition+1, d.width-3, d.height-linePosition-3);
            g.setColor(getBackground());
            // Overdraws the top line in the background colour from x 14 across the title width
            // plus 2, so the caption appears to cut the line; the text starts at x 15 with its
            // baseline at the font height.
            g.drawRect(14, linePosition, w+2, 1);

	    g.setColor(fontColor);

            g.drawString(title, 15, h);
            break;
        case RIGHT:
            g.setColor(Color.darkGray);
            g.drawRect(1, linePosition, d.width-3, d.height-linePosition-3);
            g.setColor(Color.white);
            g.drawRect(2, linePosition+1, d.width-3, d.height-linePosition-3);
            g.setColor(getBackground());
            // Mirrors the LEFT case: the gap and the text end 15 pixels from the right edge.
            g.drawRect(d.width - 15 - w - 1, linePosition, w+2, 1);

	    g.setColor(fontColor);

            g.drawString(title, d.width - 15 - w, h);
            break;
        case CENTER:
            g.setColor(Color.darkGray);
            g.drawRect(1, linePosition, d.width-3, d.height-linePosition-3);
            g.setColor(Color.white);
            g.drawRect(2, linePosition+1, d.width-3, d.height-linePosition-3);
            g.setColor(getBackground());
            // Centres both the gap and the text on the panel width.
            g.drawRect(d.width/2 - w/2 - 1, linePosition, w+2, 1);

	    g.setColor(fontColor);

            g.drawString(title, d.width/2 - w/2, h);
            break;
        case BAR:
            g.setColor(Color.black);
            g.drawLine(0, 0, d.width, 0);
            g.setColor(Color.white);
            g.drawLine(0, 1, d.width, 1);
            break;
        case BAR2:
            g.setColor(Color.black);
            g.drawLine(0, 0, d.width, 0);
            // BAR2 adds the same dark-over-white pair of lines along the bottom edge.
            g.drawLine(0, d.height-2, d.width, d.height-2);
            g.setColor(Color.white);
            g.drawLine(0, 1, d.width, 1);
            g.drawLine(0, d.height-1, d.width, d.height-1);
            break;
        }
    }
}
