/*
 * Shows a read-only bar graph on top of the Slider base. setBarPosition clamps a percentage to
 * 0–100, scales it into the slider's x or y coordinate for the current layout and calls update().
 * drawSlider then paints the track, the filled bar, an optional value label and the tick marks.
 * Where the label goes and what colour it gets depend on whether the bar has passed the midpoint.
 */
package icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class BarGraph extends Slider 
{
    private Color barColor = Color.darkGray;
    private int fontSize = 10;
    private String value ="";
    private boolean showValue = true;
    public static Color DEFAULT_COLOR = new Color(0xCCCCCC);

    public BarGraph(int position)
    {
        super(position);
        // Removes this object as a mouse listener, so the inherited mouse handling no longer
        // reaches it and the bar moves only through setBarPosition.
        removeMouseListener(this);

        setBackground(DEFAULT_COLOR);
    }

    public void setBarColor(Color c)
    {
	barColor=c;
    }

    public void setFontSize(int size)
    {
	fontSize = size;
    }

    public void showValue(boolean showValue)
    {
	this.showValue=showValue;
    }

    public void setBarPosition(int p, String value)
    {
        if (p > 100) p = 100;
	if (p < 0) p = 0;

	this.value=value;

        switch(layout) {
	case V_POS:
	  // The 5 pixels leave room for the track border; with a height of 105 and p of 50, y =
	  // round(0.5 * 100) = 50.
	  y = Math.round(p/100.0f * (getSize().height-5));
	  break;
	default:
	  x = Math.round(p/100.0f * (getSize().width-5));
        }
        update();
    }

    public void drawSlider(Graphics g, int w, int h)
    {
        drawTrack(g, w, h);

        g.setColor(barColor); // Draw bar
	g.setFont(new Font("TimesRoman", Font.PLAIN, fontSize));
	FontMetrics fm = g.getFontMetrics();
        switch (layout) {
	case V_POS:
	  // Vertical bars grow upward: the rectangle ends at h-3 and is y pixels tall.
	  g.fillRect(2, h - 3 -y, w-5, y);
	  if(showValue) {
	    // Past half the height the label is drawn inside the bar in the background colour;
	    // otherwise it sits just above the bar in the bar colour.
	    if(y>h/2) {
	      g.setColor(getBackground());
	      g.drawString(value, (w-fm.stringWidth(value))/2, h - y + fm.getAscent());
	    } else {
	      g.setColor(barColor);
	      g.drawString(value, (w - fm.stringWidth(value))/2, h - y - 5);
	    }
	  }
	  break;
	default:
	  g.fillRect(2, 2, x, h-5);
	  if(showValue) {
	    // The same rule applies horizontally: past the midpoint the label ends 5 pixels inside the
	    // bar, otherwise it starts 5 pixels beyond it.
	    if(x>w/2) {
	      g.setColor(getBackground());
	      g.drawString(value, x-fm.stringWidth(value)-5, 
	                   h/2 + fm.getAscent()/2 - fm.getLeading());

	    } else {
	      g.setColor(barColor);
	      g.drawString(value, x + 5, h/2 + fm.getAscent()/2 - fm.getLeading());
	    }
	  }
        }

        drawTicks(g, w, h, 1);

	repaint();
    }

    public void drawTrack(Graphics g, int w, int h)
    {
        // A white rectangle one pixel below and right of the black one gives the track an etched
        // edge.
        g.setColor(Color.white); 
	g.drawRect(1, 1, w-2, h-2);
        g.setColor(Color.black); 
	g.drawRect(0, 0, w-2, h-2);
    }

}
