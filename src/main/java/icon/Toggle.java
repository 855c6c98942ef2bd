/*
 * Draws a toggle switch with up to three positions, horizontal or vertical, from the inherited
 * layout, switchPosition and x/y state. Each draw fills a light-gray face with a white inset
 * track. It then draws a gray lever bar at one edge or at the centre; at an edge position, a
 * light-gray slanted quadrilateral joins the bar to the track. Nothing is drawn when
 * findKnobLocation returns -1; otherwise drawing ends by requesting a repaint and setting
 * sendNewPosition.
 */
package icon;

import java.awt.Color;
import java.awt.Graphics;

// Toggle Class
class Toggle extends Switch
{
	public Toggle(int numPositions, int position)
	{
		super(numPositions, position);
	}
    
	public void drawSwitch(Graphics g, int width, int height)
	{
		int sw, sh, dx, dy;
        
		// The inset is one fifth of each side and the track spans the middle three fifths. For a
		// 50x30 switch, sw=10, sh=6, dx=30 and dy=18.
		sw = width / (2 + 3);
		sh = height / (2 + 3);
		dx = width - (2 * sw);
		dy = height- (2 * sh);
		switch(layout)
		{
		case H_POS:
			{
				// Horizontally draw toggle switch
				int x = findKnobLocation(this.x, width);
				if(x == -1)
					break;
				drawTrack(g, width, height, sw, sh, dx, dy);
                
				switch(switchPosition)
				{
				// Left Toggle
				case POS_1:
					g.setColor(Color.gray);
					// The bar is a tenth of the width. The polygon runs from the bar's full height
					// to x = sw + sh, narrowing to the track's edges at sh and sh + dy; for 50x30
					// that is x 5 to 16.
					g.fillRect(0, 0, width / 10, height - 1);
					g.setColor(Color.lightGray);
					int xp[] = {width / 10, sw + sh, sw + sh, width / 10};
					int yp[] = {0, sh, sh + dy, height};
					g.fillPolygon(xp, yp, 4);
					g.setColor(Color.black);
					g.drawPolygon(xp, yp, 4);
					g.drawRect(0, 0, width / 10, height - 1);
					break;

				// Right Toggle
				case POS_2:
					g.setColor(Color.gray);
					g.fillRect(width - (width / 10), 0, width / 10, height - 1);
					g.setColor(Color.lightGray);
					// This mirrors the left position: the bar sits at the right edge and the
					// polygon narrows leftward to width - sw - sh.
					int xp2[] = {width - sw - sh, width - (width / 10), width - (width / 10), width - sw - sh};
					int yp2[] = {sh, 0, height, sh + dy};
					g.fillPolygon(xp2, yp2, 4);
					g.setColor(Color.black);
					g.drawPolygon(xp2, yp2, 4);
					g.drawRect(width - (width / 10), 0, width / 10, height - 1);
					break;

				// Middle Toggle
				case POS_3:
					g.setColor(Color.gray);
					// The centre bar starts at (width - width/10) / 2, which is 22 for a width of
					// 50; no polygon is drawn in this position.
					g.fillRect((width - (width / 10)) / 2, 0, width / 10, height - 1);
					g.setColor(Color.black);
					g.drawRect((width - (width / 10)) / 2, 0, width / 10, height - 1);
					break;
				}
				// This runs after the position switch even when no case matched, so the flag is
				// set for any located knob.
				repaint();
				sendNewPosition = true;
			}
			break;
        
		case V_POS:
			{
				// Vertically draw toggle switch
				int y = findKnobLocation(this.y, height);
				if (y == -1)
					break;
				drawTrack(g, width, height, sw, sh, dx, dy);
                
				switch(switchPosition)
				{
				case POS_1:
					g.setColor(Color.gray);
					// Vertically, the bar is a tenth of the height at the top. The polygon spans
					// the full width under the bar and narrows to the track's x range sh lower.
					g.fillRect(0, 0, width - 1, height / 10);
					g.setColor(Color.lightGray);
					int xp[] = {0, sw, sw + dx, width};
					int yp[] = {height / 10, sh + (height / 10), sh + (height / 10), height / 10};
					g.fillPolygon(xp, yp, 4);
					g.setColor(Color.black);
					g.drawPolygon(xp, yp, 4);
					g.drawRect(0, 0, width - 1, height / 10);
					break;
                    
				case POS_2:
					g.setColor(Color.gray);
					g.fillRect(0, height - (height / 10), width - 1, height / 10);
					g.setColor(Color.lightGray);
					int xp2[] = {sw, sw + dx, width - 1, 0};
					int yp2[] = {sh + dy - (height / 10), sh + dy - (height / 10), height - 
						(height / 10), height - (height / 10)};
					g.fillPolygon(xp2, yp2, 4);
					g.drawPolygon(xp2, yp2, 4);
					g.setColor(Color.black);
					g.drawPolygon(xp2, yp2, 4);
					g.drawRect(0, height - (height / 10), width - 1, (height / 10) - 1);
					break;
                    
				case POS_3:
					g.setColor(Color.gray);
					g.fillRect(0, (height - (height / 10)) / 2, width - 1, (height / 10) - 1);
					g.setColor(Color.black);
					g.drawRect(0, (height - (height / 10)) / 2, width - 1, (height / 10) - 1);
					break;
				}
                
				repaint();
				sendNewPosition = true;
			}
			break;
		}
	}

	/**
	 * The whole face is filled first, so any lever drawn earlier is painted over before the new
	 * one.
	 */
	public void drawTrack(Graphics g, int width, int height, int sw, int sh, int dx, int dy)
	{
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.white);
		g.fillRect(sw, sh, dx, dy);
		g.setColor(Color.black);
		g.drawRect(sw, sh, dx, dy);
	}
}
