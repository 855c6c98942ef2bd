package icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;

/**
 *  Creates a ELabel object.  An extended Label with a new background
 *	color, new font, and new alignment.
 *
 */

public class ELabel extends Label {

    /**
     * Label whose background, font and alignment are all fixed at construction.
     */
    public ELabel (String s, Color bColor, Font font, int alignment) {
        super(s);
        setBackground(bColor);
        setFont(font);
        setAlignment(alignment);

    }

}
