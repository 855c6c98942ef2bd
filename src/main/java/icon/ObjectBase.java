/*
 * Base AWT panel with no layout manager for objects shown in an ObjectPlane. It is built from an
 * ObjectProperties record, and getObjectProperties turns its current position, size, colours and
 * text back into one. Painting goes through an offscreen image: the caption is rendered into it
 * only when the image is (re)created, while the border is redrawn on every paint. A selected or
 * marked object gets a double-line border whose colour pulses in brightness. A background thread
 * makes the pulse by redrawing the border straight onto the screen every 100 ms. updateObject
 * reports changes to the server, tagged with the object's stacking position.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * ObjectBase is the base class that ObjectPlane
 * uses to display objects. 
 */
 
public class ObjectBase extends Panel implements Runnable, IconConstants {
 
    /**
     * Border style: 0 draws in the background colour, 1 draws a black double line, 3 draws a
     * sunken bevel, and any other value draws a raised bevel.
     */
    int border;
    /**
     * Caption alignment: 0 centred, 1 left, 2 right; other values draw no text.
     */
    int justification;
    int fontSize;
    int fontColor;

    String caption = "";
    
    boolean selected = false;
    
    boolean marked = false;
    
    int value = 0;
    
    int option = 0;
    
    int type = 0;
    
    String stringValue = "";
    
    String parameters = "";
    
    String objectType = "";
    
    boolean isEnabled = false;
    
    Image offscreen;
    
    Graphics offgraphics;
    
    /**
     * Size the offscreen image was created at; paint does not compare it with the current size.
     */
    Dimension offscreenSize = new Dimension(0, 0);

    private Thread borderAnimator;
    
    /**
     * Mark and select colours are overwritten by the animator thread on each tick, so they drift
     * in brightness while keeping hue and saturation.
     */
    private Color markColor = new Color((0x66CC66));
 
    private Color selectColor = new Color((0xCCCC00));
  
    /**
     * Pulse brightness in percent, moved by direction each tick within 60-100.
     */
    private int brightness = 75;
    
    private int direction = 5;
    
    ObjectBase() {
    	
    	super(null);
    	
    	setBackground(new Color(0xCCCCCC));
    	
    }
    
    ObjectBase(ObjectProperties op) {
    	
    	super(null);
    	
    	setLocation(0, 0);
    
    	// A coordinates value of 0 leaves the object at (0,0). Otherwise x comes from the high
    	// part and y from the low part, and each is reset to 0 when the masked bits are set.
    	if (op.coordinates != 0) {
    	
			IconUtils.BitChange bc = new IconUtils.BitChange((op.coordinates));
			
			int x = bc.high;
			int y = bc.low;
    	
			if ((x & 0x2000) > 0) x = 0;
			if ((y & 0xF000) > 0) y = 0;
			
			setLocation(x, y);

    	}
    
    	// 100x50 is the size whenever dimensions is 0.
    	setSize(100, 50);
    	
    	if (op.dimensions != 0) {
			IconUtils.BitChange bc = new IconUtils.BitChange((op.dimensions));
			setSize(bc.high, bc.low);
    	}
    
		border = op.border;
		 
		justification = op.justification;
		
		setFont(new Font("TimesRoman", Font.PLAIN, IconUtils.resolveFontSize(op.fontSize)));
        fontSize = op.fontSize;
            
		fontColor = op.fontColor;
        setBackground(new Color(op.backgroundColor));  
		caption = op.caption;
		objectType = op.objectType;
		parameters = op.parameters;
        isEnabled = op.isEnabled;
    	
    }
    
    public ObjectPlane getContainer() {
    
		return (ObjectPlane)getParent();
    
    }
    
    public ObjectProperties getObjectProperties() {

		ObjectProperties op = new ObjectProperties();

		// Location and size are cast to short before packing, so values outside the short range
		// wrap.
		IconUtils.BitChange bc = new IconUtils.BitChange((short)getLocation().x, (short)getLocation().y);
		op.coordinates = bc.merge;
		bc = new IconUtils.BitChange((short)getSize().width, (short)getSize().height);
		op.dimensions = bc.merge;
		op.border = border;
		op.justification = justification;
		op.fontSize = fontSize;
		op.fontColor = fontColor;
                
        Color color = getBackground();
        // Repacks the background into a single RGB int, blue in the low byte; for example red 204,
        // green 204, blue 204 gives 0xCCCCCC, the same form the constructor passes to new Color.
        op.backgroundColor = color.getBlue() | (color.getGreen() << 8) | (color.getRed() << 16);
    
		op.caption = caption;
		op.parameters = parameters;
		op.objectType = objectType;
        op.isEnabled = isEnabled;
        
		return op;

    }
    
    public int returnObjectType(){
		return 0;
    }

    public String returnObjectString() {
    	return "Base";
    }
    
    public void update() {
    	// Dropping the image makes the next paint rebuild it and redraw the caption with the
    	// current font, colour and size. paint never rebuilds it on its own after a resize.
    	offscreen = null;
    	repaint();
    }
    
    public void paint(Graphics g){
		int w,h;
	
		Dimension d = getSize();
		w = d.width;
		h = d.height;

		if (offscreen == null) {
		    offscreen = this.createImage(w, h);
			offscreenSize = new Dimension(w, h);
			offgraphics = offscreen.getGraphics();
			offgraphics.setFont(new Font("TimesRoman", Font.PLAIN, IconUtils.resolveFontSize(fontSize)));
			g.setFont(offgraphics.getFont());
			offgraphics.setColor(IconUtils.resolveFontColor(fontColor));
			displayObjectTitle(offgraphics, w, h);		    
		}	
		
		// The border is redrawn on every paint so it shows the current selected/marked state and
		// glow colour.
		drawBorder(offgraphics, w, h);
	
		if (offscreen != null)
	    	g.drawImage(offscreen, 0, 0, null);

	}
		 
    public void setSelected (boolean selected) {
		
		this.selected = selected;
		repaint();
		
    }
   
    public boolean getSelected() {
    	return selected;
    }
    
    public void setMarked(boolean marked) {

		this.marked = marked;
		repaint();

    }
    
    public boolean getMarked() {
    	return marked;
    }
    
    public void updateObject(String buffer) {

		ObjectPlane r;
		int position, elements;

		r = (ObjectPlane)getParent();
		elements = r.getComponentCount();
		// Position counts from the end of the parent's component list: with 3 children, index 0
		// gives 3 and index 2 gives 1. The server's reply is ignored.
		position = (elements - (r.getComponentIndex(this)));
			
		Main.net.send_recv_data("hpos||" + position + "\n" + buffer);
    			
    }
    
    public int displayObjectTitle(Graphics g, int width, int height) {

		String current;
		FontMetrics fm = g.getFontMetrics();

		int margins, column, spacingL, spacingR;
		
		if (!caption.equals("")) {
		
    	    column = 0;
    	    
    	    // Spaces are returned as tokens too, so joining tokens rebuilds the original spacing.
    	    StringTokenizer stk = new StringTokenizer(caption, " ", true);
    		
    	    String line_prev = stk.nextToken();
		
    	    // Wrap width leaves one font height of margin in total.
    	    margins = (width-fm.getHeight());
		
    		if (fm.stringWidth(caption) > margins) {
    		
	    		while (stk.hasMoreTokens()) {
					
	    			current = stk.nextToken();
					
					// When adding the next token would overflow, the line so far is drawn and the
					// token starts the next line. A leading space there is removed by trim when
					// drawn.
					if (fm.stringWidth(line_prev + current) > margins) {
					
						switch	(this.justification) {
							
							case 0:
								spacingL = (width-fm.stringWidth(line_prev))/2;
								g.drawString(line_prev.trim(), spacingL, (fm.getHeight()+column));
						    		break;
							
							case 1:
					    		g.drawString(line_prev.trim(), (fm.getHeight()/2), (fm.getHeight()+column));
								break;
								
							case 2:
								spacingR = width - fm.stringWidth(line_prev.trim());
								spacingR -= (fm.getHeight()/2);
								g.drawString(line_prev.trim(), spacingR, (fm.getHeight()+column));
								break;
					    	}
					    		
							column = column + fm.getHeight();
						
		    			line_prev = current;
					
					} else {
					
	    				line_prev = line_prev + current;	    		
					}
				}
			
			} else {
			
				line_prev = caption;
			
			}
			
			switch	(this.justification) {
					
				case 0:
					spacingL = (width-fm.stringWidth(line_prev))/2;
				    	g.drawString(line_prev.trim(), spacingL, fm.getHeight()+column);
					break;

				case 1:
				    g.drawString(line_prev.trim(), fm.getHeight()/2, fm.getHeight()+column);
					break;

				case 2:
				    	spacingR = width - fm.stringWidth(line_prev.trim());
				    	spacingR -= (fm.getHeight()/2);
					g.drawString(line_prev.trim(), spacingR, fm.getHeight() + column);
					break;
		
			}

			// The return value is the total height used by the text: with a font height of 14, two
			// lines return 28. An empty caption returns 0.
			column = column + fm.getHeight();
			
			return column;
		
		} else {
		
			return 0;
		
		}
    	
    }
    
	
    public synchronized void drawBorder(Graphics g, int w, int h) {
    	
    	if (selected || marked) {
			
	    	// Marked takes precedence over selected when both are set.
	    	if (marked) {
				
				g.setColor(markColor);
			
	    	} else {
		
				g.setColor(selectColor);
			
	    	}
			
			g.drawRect(0, 0, w - 1, h - 1);
			g.drawRect(1, 1, w - 3, h - 3);
    	
			// Only one animator runs at a time, because startThread does nothing while one exists.
			startThread();
	    	
    	} else {
    	
			stopThread();
		
			switch (border) {

				case 0:
	    	
					// Painting the two outer rings in the background colour also erases a leftover
					// glow border after deselection.
					g.setColor(this.getBackground());
					g.drawRect(0, 0, w-1, h-1);
					g.drawRect(1, 1, w-3, h-3);
					
					break;

				case 1:
					
					g.setColor(Color.black);
					g.drawRect(0, 0, w-1, h-1);
					g.drawRect(1, 1, w-3, h-3);
                    
                    break;

				default:
				
					int x_coords[] = new int[6];
					int y_coords[] = new int[6];
					int x_coords2[] = new int[6];
					int y_coords2[] = new int[6];
					
					// The first polygon covers the top and left edges: (0,0), (w,0), (w-2,2),
					// (2,2), (2,h-2), (0,h). The second covers the bottom and right edges,
					// mirrored from (w,h).
					x_coords[1] = w;
					x_coords[2] = w-2;
					x_coords[3] = 2;
					x_coords[4] = 2;

					y_coords[2] = 2;
					y_coords[3] = 2;
					y_coords[4] = h-2;
					y_coords[5] = h;
	    				    			
					x_coords2[0] = w;
					x_coords2[2] = 2;
					x_coords2[3] = w-2;
					x_coords2[4] = w-2;
					x_coords2[5] = w;
	    				
					y_coords2[0] = h;
					y_coords2[1] = h;
					y_coords2[2] = h-2;
					y_coords2[3] = h-2;
					y_coords2[4] = 2;
					
					Color c1 = Color.white;
					Color c2 = Color.darkGray;
					
					// border 3 is drawn sunken, other 3D borders raised
					if (border == 3) {
		
						c1 = Color.darkGray;
						c2 = Color.white;
		
		    		}
		
					g.setColor(c1);
					g.fillPolygon(x_coords, y_coords, 6);

					g.setColor(c2);
					g.fillPolygon(x_coords2, y_coords2, 6);
	    		
		    		break;
		
			}
    	}
			
    }
    
    public Color getGlowColor(Color c, int brightness) {
    
    	int[] color = new int[3];
            
        float[] hsbcolor = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
             
        float pthue = hsbcolor[0];
        float ptsat = hsbcolor[1];
            
        // Keeps hue and saturation and sets HSB brightness to brightness/100, so 75 gives 0.75.
        // The packed ARGB result is then split into its red, green and blue bytes.
        int colorpack = Color.HSBtoRGB(pthue, ptsat, (((float)brightness)/(float)100.0));
            
        color[0] = ((colorpack & 16711680) >> 16);
        color[1] = ((colorpack & 65280) >> 8);
        color[2] = (colorpack & 255);			
                
        return new Color(color[0], color[1], color[2]);
    
    }
    
    public void run() {
		
		Thread me = Thread.currentThread();
		
		// The loop ends once stopThread clears borderAnimator or another thread replaces it, at
		// most one 100 ms sleep later.
		while (borderAnimator == me) {

			// Starting from 75 with step 5, the value climbs to 100, turns to 95 and falls to 60,
			// then turns to 65, so it stays within 60-100.
			if (brightness >= 100 || brightness <= 60)
				direction = direction * -1;
			
			brightness = brightness + direction;
		
			if (marked) {
			
				markColor = getGlowColor(markColor, brightness);
		
			} else if (selected) {
			
				selectColor = getGlowColor(selectColor, brightness);
		
			}
			
			// Draws straight to the screen, not the offscreen image. A null Graphics, which
			// happens when the panel is not displayable, stops the animation.
			Graphics g = getGraphics();
			if (g != null) {
			
				drawBorder(g, getSize().width, getSize().height);
				g.dispose();
			
			} else {
			
				stopThread();
			
			}

	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}

		}
	
    } 

	private void startThread() {
		
		if (borderAnimator == null) {
			
			borderAnimator = new Thread(this);
			borderAnimator.start();
		
		}
    
    }
    
    private void stopThread() {
		
		// Only clears the reference; the running thread notices on its next loop check.
		borderAnimator = null;
    
    }
}
