/*
 * Draws an analogue dial as a Canvas, with a needle for a float value between lValue and hValue.
 * setSize decides whether the face is a half circle or a full circle. The face and needle are
 * drawn into an offscreen image, and paint rebuilds that image whenever it is null or the size has
 * changed. update() discards the image to force a full redraw, while setValue repaints only the
 * needle area onto the existing image. valueToRadians gives the needle angle, and displayType
 * picks the caption beside it: the value, a compass direction or degrees.
 */
package icon;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

class Meter extends Canvas
{
	private float lValue;	// Bottom value
	private float hValue;	// Top value
	private float value;	
	private int accuracy = 0;
	private Color fontColor = Color.black;
	private Color needleColor = Color.black;

	private Image offscreen;
	private Dimension offscreenSize = new Dimension(0,0);
	private float rad;
	private float startRadPosition = 0.0f; // radians from top of meter
	private int fontSize = 10;
	/**
	 * drawNeedle writes no caption for NONE or for any number outside the four constants.
	 */
	private int displayType = VALUE;
	/**
	 * Changed only by setSize, so a meter that is never resized is drawn as a half circle.
	 */
	private boolean isFullCircle = false;
	private boolean showTicks = true;
	
	// Constants for displayType
	public static final int VALUE = 0;
	public static final int DIRECTION = 1;
	public static final int DEGREES = 2;
	public static final int NONE = 3;
	
	/**
	 * An out-of-range value is replaced by low, not clamped: with low 0, hi 100 and val 150, the
	 * meter starts at 0.
	 */
	Meter(float low, float hi, float val, int displayType)
	{
		lValue = low;
		hValue = hi;
		value = val;
		if ((val < low) || (val > hi))
			value = lValue;
		this.displayType = displayType;
	}

	Meter(float low, float hi, float val, int displayType, float startPosition)
	{
		lValue = low;
		hValue = hi;
		if ((val < low) || (val > hi))
			val = lValue;
		value = val;
		startRadPosition = startPosition;
		this.displayType = displayType;
	}

	public void showTickMarks(boolean s) {
		showTicks = s;
	}
	
	/**
	 * Neither the stored value nor the image is refreshed here, so the new range first shows at
	 * the next needle redraw.
	 */
	public void setLowValue(float low)
	{
		lValue = low;
	}

	public float getLowValue()
	{
		return lValue;
	}

	public void setHighValue(float hi)
	{
		hValue = hi;
	}

	public float getHighValue()
	{
		return hValue;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	
	public int getAccuracy () {
		return this.accuracy;
	}
	
	/**
	 * The needle is erased by filling with the background colour, so a colour change needs the
	 * whole image rebuilt.
	 */
	public void setBackground(Color c)
	{
		super.setBackground(c);
		update();
	}

	/**
	 * An out-of-range value snaps to lValue. Before the first paint there is no image, so only the
	 * value is stored.
	 */
	public void setValue(float val)
	{
		if ((val < lValue) || (val > hValue))
			val = lValue;
		value = val;
		if (offscreen != null) {
			Graphics og = offscreen.getGraphics();
			drawNeedle(og, getSize().width, getSize().height);
			og.dispose();
			repaint();
		}
	}

	public float getValue()
	{
		return value;
	}
	public void setFontColor(Color c) {
		fontColor = c;
		update();
	}
	public Color getFontColor() {
		return fontColor;
	}
	public void setFontSize(int size)
	{
		fontSize = size;
		update();
	}
	
	public int getFontSize()
	{
		return fontSize;
	}
	
	public void setStartPosition(float radians)
	{
		// Set to radians
		startRadPosition = radians;
		update();
	}
	
	public float getStartPosition()
	{
		// Returns radians
		return startRadPosition;
	}
	
	public void setDisplayType(int displayType)
	{
		this.displayType = displayType;
		update();
	}
	public int getDisplayType() {
		return this.displayType;
	}
	
	/**
	 * Maps the value to an angle. With range 0 to 100 and value 25, the ratio is 0.25, which gives
	 * 0.25π on a half circle. On a full circle with start 0 it gives 0.5π, and with start π it
	 * gives 1.5π. An empty or inverted range gives ratio 0.
	 */
	private float valueToRadians()
	{
		float range = hValue - lValue;
		float ratio = 0.0f;
		if (range > 0.0f)
			ratio = (value - lValue) / range;
		
		if (!isFullCircle)	// Not a full circle so curve defaults to semi
		{
			return ratio * (float)Math.PI;
		}
		float r = ratio * (float)Math.PI * 2.0f;
		// The remainder keeps full-circle angles below 2π, which is the range the two branches of
		// drawNeedle cover.
		r = (r + startRadPosition) % (float)(Math.PI * 2.0); // Put in range 0 - 2PI
		return r;
	}

	public void update()
	{
		offscreen = null;
		repaint();
	}

	/**
	 * Forces the shape. 300x100 becomes 200x100, a half circle. 150x100 becomes 150x75, a half
	 * circle. 100x150 becomes 100x100, a full circle.
	 */
	public void setSize(int w, int h)
	{
		if (w > (h * 2)) // Set to high semi circle
		{
			w = h * 2;
			isFullCircle = false;
		}
		else if (w > h) // Set to wide semi circle
		{
			h = w / 2;
			isFullCircle = false;
		}
		else if (w <= h) // Set to full circle
		{
			h = w;
			isFullCircle = true;
		}
		super.setSize(w, h);
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		int w = d.width;
		int h = d.height;
		
		if ((offscreen == null) || (offscreenSize.width != w) || (offscreenSize.height != h)) {
			offscreen = createImage(w, h);
			offscreenSize = new Dimension (w, h);
			Graphics offgraphics = offscreen.getGraphics();
			drawGraph(offgraphics, w, h);
			drawNeedle(offgraphics, w, h);
		}
		g.drawImage(offscreen, 0, 0, this);
	}

	public void drawGraph(Graphics g, int w, int h) {
		// Top left of face is 0,0
		int ht = h;

		// For a half circle the oval is drawn twice the canvas height, so only its top half falls
		// inside the canvas.
		if (!isFullCircle)
			ht = h * 2;
									
		g.setColor(Color.white);
		g.drawOval(0, 0, w-1, ht-1);
		g.setColor(Color.black);

		g.drawOval(w/10, w/10, w-(2*w/10)-1, ht-(2*w/10)-1);
		g.drawOval(0, 0, w-1, ht-1);
		// draw the tick marks
		if (showTicks) {
			// Each call draws one angle and its mirror on the right, and also on the bottom for a
			// full circle.
			drawTicks( (float) Math.atan(1.0), g, w-1, h-1);  // Top tick position at 45 degrees
			drawTicks( (float) Math.PI / 8.0f, g, w-1, h-1);  // Use 22.5 degrees as right tick position
			drawTicks( (float) (Math.PI *3.0 / 8.0), g, w-1, h-1); // use 67.5 degrees as left tick position
			// draw the top, left and right center tick marks
			g.drawLine(w/2, 0, w/2, ht/10);
			g.drawLine(0, ht/2, ht/10, ht/2);
			g.drawLine(w-1-ht/10, ht/2, w, ht/2);
		}
		// Fill in bottom area
		if (isFullCircle) {
			// Fill in not needed
			if (showTicks)
				// draw bottom center tick mark
				g.drawLine(w/2, ht-ht/10-1, w/2, ht);
		} else {
			// fill arround stand
			g.fillRect(0, h-2, ((2*h/10)+1), 2); // left area
			g.fillRect(w-(2*h/10), h-2, (2*h/10), 2); // right area
		}
	}
	
	/**
	 * The angle runs up from the left horizontal around a centre at (r, r), where r is h for a
	 * half circle and h/2 for a full circle. Each tick goes from the rim inward to radius r -
	 * w/10.
	 */
	private void drawTicks(float rad, Graphics g, int w, int h) {
		int r = h;
		if (isFullCircle)
			r = h/2;
		int x = r-(int)Math.round(r * Math.cos(rad));
		int y = r-(int)Math.round(r * Math.sin(rad));
		int l = r-w/10; // line starts at 1/10 away from side
		int x2 = r-(int)Math.round(l * Math.cos(rad));
		int y2 = r-(int)Math.round(l * Math.sin(rad));
		g.setColor(needleColor);
		g.drawLine(x, y, x2, y2);
		// Draw right tick
		g.drawLine(w-x, y, w-x2, y2);
		if (isFullCircle) {
			// Draw Bottom ticks
			// lower left
			g.drawLine(x, h-y, x2, h-y2);
			// Lower right
			g.drawLine(w-x, h-y, w-x2, h-y2);
		}
	}
	
	/**
	 * w and h are reduced to the last pixel index. rd is the radius and ht is the full-oval
	 * height. The tip sits at three quarters of the radius. Angle 0 points left and angles grow
	 * clockwise: π/2 is up, π is right and 3π/2 is down. Angles of π and above use the lower
	 * branch with rad - π.
	 */
	public void drawNeedle(Graphics g, int w, int h) {
		w--;
		h--;
		int rd = h;
		int ht = h;
		if (isFullCircle)
			rd = h/2;
		else
			ht = h*2;
		rad = valueToRadians();
		int l = rd-rd/4;	
		int x = (int)Math.round(l * Math.cos(rad % Math.PI));
		int y = (int)Math.round(l * Math.sin(rad % Math.PI));
		if (rad < Math.PI) {
			x = rd - x;
			y = rd - y;
		} else if (rad < (2 * Math.PI)) {
			x = rd + x;
			y = ht/2+y;
		} 
		
		// Erases the previous needle and caption by filling the inner face, leaving the rim and
		// ticks intact.
		g.setColor(getBackground());
		
		g.fillOval(w/10+3, ht/10+3, w-(2*(w/10+3)), ht-(2*(ht/10+3)));
		g.setColor(needleColor);

		int cr = 4; //center radius
		int x2, y2;
		if (!isFullCircle) {
			x2 = (w-5)/2;
			y2 = h-(h/5);
		} else {
			x2 = rd;
			y2 = ht/2;
		}
		g.fillOval(x2-cr, y2-cr, cr*2, cr*2);
		
		// Four thin triangles from the pivot to the tip, with bases turned in different
		// directions, give the needle its thickness.
		int[] ax1={x2-cr, x, x2+cr};
		int[] ay1={y2, y, y2};
		int[] ax2={x2, x, x2};
		int[] ay2={y2-cr, y, y2+cr};
		int[] ax3={x2-cr/2, x, x2+cr/2};
		int[] ay3={y2+cr/2, y, y2+cr/2};
		int[] ax4={x2-cr/2, x, x2+cr/2};
		int[] ay4={y2-cr/2, y, y2-cr/2};
		// Draw trangles
		g.fillPolygon(ax1, ay1, 3);
		g.fillPolygon(ax2, ay2, 3);
		g.fillPolygon(ax3, ay3, 3);
		g.fillPolygon(ax4, ay4, 3);
		
		// The caption is placed in the quadrant diagonally opposite the tip so it does not overlap
		// the needle. A half circle only yields the lower quadrants 1 and 2.
		int quadrant = 0;
		if ((y < (ht/2)) && isFullCircle) {
			if (x < rd) {
				// UL
				quadrant = 4;
			} else {
				// UR
				quadrant = 3;
			}
		} else {
			if (x < rd) {
				// LL
				quadrant = 1;
			} else {
				// LR
				quadrant = 2;
			}
		}
		// Full-circle angles are made relative to the start position. Half-circle angles are
		// doubled: a mid-range needle pointing up at π/2 becomes π, which reads as S or 180°.
		float radians = rad;
		if (isFullCircle) {
			radians = radians - startRadPosition;
			if (radians < 0)
				radians += (2 * Math.PI);
		} else {
			// half circles are from Top->Left when not 0 offset
			radians *= 2;
		}
		
		switch (displayType) {
		case VALUE:
			drawValue(IconUtils.setAccuracy(this.value, this.accuracy)+"", quadrant, g, w, ht);
			break;
		case DIRECTION:
			drawValue(getDirection(radians), quadrant, g, w, ht);
			break;
		case DEGREES:
			// Converts to whole degrees, so π/2 gives 90 followed by the degree sign.
			drawValue((Math.round(radians / (2 * (float) Math.PI) * 360.0f)) + "\u00b0" , quadrant, g, w, ht);
			break;
		case NONE:
		default:
		}
	}
	
	/**
	 * Quadrants outside 1 to 4 draw nothing. Left-side quadrants right-align the text at 3w/4.
	 */
	public void drawValue (String caption, int quadrant, Graphics g, int w, int h) {		
		g.setFont(new Font("TimesRoman", Font.PLAIN, fontSize));
		g.setColor(fontColor);
		FontMetrics fm = g.getFontMetrics();
		switch (quadrant) {
		case 1: // LL
			g.drawString(caption, (3*w/4)-fm.stringWidth(caption), (h/4)+fm.getHeight());
			break;
		case 2: // LR
			g.drawString(caption, w/4, (h/4)+fm.getHeight());
			break;
		case 3: // UR
			g.drawString(caption, w/4, (3*h/4));
			break;
		case 4: // UL
			g.drawString(caption, (3*w/4)-fm.stringWidth(caption), (3*h/4));
			break;
		}
	}
	
	// using radians from top = 0, clockwise
	public String getDirection (float radians) {
		// Sixteen sectors of π/8, each centred on its point with boundaries at odd multiples of
		// π/16. For example, π/2 is 8π/16, which lies between 7 and 9 and gives E. Angles from
		// 31π/16 upward wrap back to N.
		String direction = "N";
		if (radians < (Math.PI / 16))
			direction = "N";
		else if (radians < (3 * Math.PI / 16))
			direction = "NNE";
		else if (radians < (5 * Math.PI / 16))
			direction = "NE";
		else if (radians < (7 * Math.PI / 16))
			direction = "ENE";
		else if (radians < (9 * Math.PI / 16))
			direction = "E";
		else if (radians < (11 * Math.PI / 16))
			direction = "ESE";
		else if (radians < (13 * Math.PI / 16))
			direction = "SE";
		else if (radians < (15 * Math.PI / 16))
			direction = "SSE";
		else if (radians < (17 * Math.PI / 16))
			direction = "S";
		else if (radians < (19 * Math.PI / 16))
			direction = "SSW";
		else if (radians < (21 * Math.PI / 16))
			direction = "SW";
		else if (radians < (23 * Math.PI / 16))
			direction = "WSW";
		else if (radians < (25 * Math.PI / 16))
			direction = "W";
		else if (radians < (27 * Math.PI / 16))
			direction = "WNW";
		else if (radians < (29 * Math.PI / 16))
			direction = "NW";
		else if (radians < (31 * Math.PI / 16))
			direction = "NNW";
		else // radians >= (31 * Math.PI / 16)
			direction = "N";
		
		return direction;
	}
}
