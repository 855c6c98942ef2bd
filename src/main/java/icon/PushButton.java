/*
 * Draws a two-state button with double buffering: paint rebuilds an offscreen image through
 * drawPushButton only when none exists or the size changed, then copies it to the screen. A
 * single-click press flips buttonState and clears the buffer through update. The matching release
 * sends the new state to the one action listener. When both labels are set, the per-state arrays
 * supply the caption, font color, font size and background.
 */
package icon;

// two-state push button drawn on a canvas; each press toggles the state between OFF and ON

class PushButton extends java.awt.Canvas implements java.awt.event.MouseListener
{
	private java.awt.Image offscreen;
	private java.awt.Dimension offscreenSize = new java.awt.Dimension(0,0);	// size of offscreen buffer

	/**
	 * Each array is indexed by state, 0 for OFF and 1 for ON; drawPushButton reads them only when
	 * both labels are non-null.
	 */
	public String label[] = new String[2];
	public int justify[] = new int[2];
	public int fSize[] = new int[2];
	public java.awt.Color fColor[] = new java.awt.Color[2];
	public java.awt.Color backColor[] = new java.awt.Color[2];

	private java.awt.Color fontColor = java.awt.Color.black;
	private String caption = "";
	private int buttonState = OFF;

	public static final int ON = 1;
	public static final int OFF = 0;

	/**
	 * Set by a single-click press and cleared by the release, so a release without such a press
	 * fires nothing.
	 */
	private boolean isPushed = false;

	private java.awt.event.ActionListener actionListener;

	PushButton(int buttonState)
	{
		this.buttonState = buttonState;
		addMouseListener(this);
	}


	public void addActionListener(java.awt.event.ActionListener l)
	{
		// Replaces any earlier listener; only one is kept.
		actionListener = l;
	}

	public void setBackground ( java.awt.Color c )
	{
		super.setBackground( c );
	}

	public void setFontColor( java.awt.Color c )
	{
		fontColor = c;
	}

	public java.awt.Color getFontColor()
	{
		return fontColor;
	}

	public void setCaption(String s)
	{
		caption = s;
	}

	public String getCaption()
	{
		return caption;
	}

	public void setState(int p)
	{
		if ( buttonState != p )
		{
			buttonState = p;
			update();
		}
	}

	public int getState()
	{
		return buttonState;
	}

	public boolean isPushed()
	{
		return isPushed;
	}

	public void update()
	{
		// Nulling the buffer makes paint redraw the face even when the size is unchanged.
		offscreen = null;
		repaint();
	}

	public void paint(java.awt.Graphics g)
	{
		java.awt.Dimension d = getSize();
		int w = d.width;
		int h = d.height;
			// create offscreen buffer on initial pass OR on resize
		if ( (offscreen == null) ||
			 (offscreenSize.width != w) || (offscreenSize.height != h) )
		{
			offscreen = createImage(w, h);
			offscreenSize = new java.awt.Dimension(w, h);
			java.awt.Graphics offgraphics = offscreen.getGraphics();
			drawPushButton(offgraphics,w,h);
			offgraphics.dispose();
		}
		g.drawImage(offscreen, 0, 0, this);
	}

	public void drawPushButton(java.awt.Graphics g, int w, int h)
	{
		final int OBJECT_BORDER_WIDTH = 2;
		if( (label[0] != null) && (label[1] != null) )
		{
				// state range = 0 to 1
			int i = 0;
			if( buttonState == ON )
				i = 1;
			// These setters change the component's own caption, font color and font, which
			// drawString then reads, so they stay in effect afterwards.
			setCaption( label[i] );
			setFontColor( fColor[i] );
			setFont(new java.awt.Font("TimesRoman",java.awt.Font.PLAIN,fSize[i]) );
			g.setColor( backColor[i] );
			g.fillRect(0,0,w, h);;
		}
		java.awt.Color c1 = java.awt.Color.white;
		java.awt.Color c2 = java.awt.Color.darkGray;
		// Swapping the light and dark edge colors makes the ON state look sunken.
		if (buttonState == ON)
		{
			c1 = java.awt.Color.darkGray;
			c2 = java.awt.Color.white;
		}
			// Six-point band 2 pixels wide along the top and left edges; for example, w=100 and
			// h=30 give (0,0),(100,0),(98,2),(2,2),(2,28),(0,30).
			int x_coords[] = new int[6];
			int y_coords[] = new int[6];
			x_coords[0] = 0;
			x_coords[1] = w;
			x_coords[2] = w - OBJECT_BORDER_WIDTH;
			x_coords[3] = OBJECT_BORDER_WIDTH;
			x_coords[4] = OBJECT_BORDER_WIDTH;
			x_coords[5] = 0;
			y_coords[0] = 0;
			y_coords[1] = 0;
			y_coords[2] = OBJECT_BORDER_WIDTH;
			y_coords[3] = OBJECT_BORDER_WIDTH;
			y_coords[4] = h - OBJECT_BORDER_WIDTH;
			y_coords[5] = h;

			// Mirror band along the bottom and right edges, filled second so it covers the first
			// at the shared corners.
			int x_coords2[] = new int[6];
			int y_coords2[] = new int[6];
			x_coords2[0] = w;
			x_coords2[1] = 0;
			x_coords2[2] = OBJECT_BORDER_WIDTH;
			x_coords2[3] = w - OBJECT_BORDER_WIDTH;
			x_coords2[4] = w - OBJECT_BORDER_WIDTH;
			x_coords2[5] = w;
			y_coords2[0] = h;
			y_coords2[1] = h;
			y_coords2[2] = h - OBJECT_BORDER_WIDTH;
			y_coords2[3] = h - OBJECT_BORDER_WIDTH;
			y_coords2[4] = OBJECT_BORDER_WIDTH;
			y_coords2[5] = 0;

		g.setColor(c1);
		g.fillPolygon(x_coords, y_coords, 6);
		g.setColor(c2);
		g.fillPolygon(x_coords2, y_coords2, 6);

		drawString(g,w,h);
	}

	public void drawString(java.awt.Graphics g,int w,int h)
	{
		g.setColor(fontColor);
		g.setFont(this.getFont());
		java.awt.FontMetrics fm = g.getFontMetrics();
		// Centers the text horizontally; the baseline at half the height plus a quarter of the
		// font height puts it near the middle, e.g. h=30 with font height 16 gives y=19.
		g.drawString(caption, (w-fm.stringWidth(caption)) / 2,
									h / 2 + fm.getHeight() / 4);
	}

	// Mouse listener methods
	public void mousePressed( java.awt.event.MouseEvent e )
	{
		// Only the first click of a sequence toggles, so a double click flips the state once.
		if(e.getClickCount() == 1)		// we don't care for double clicks ...
		{
			isPushed = true;
			if( buttonState == OFF )
				buttonState = ON;
			else
				buttonState = OFF;

			update();
		}
	}

	public void mouseReleased( java.awt.event.MouseEvent e )
	{
			// fire if the mouse was pressed ( and should be released )
		if( isPushed )
		{
			isPushed = false;
			if( actionListener != null )
			{
				// The command string is the state after the toggle, "0" or "1".
				actionListener.actionPerformed(
					new java.awt.event.ActionEvent(this, 0, ""+buttonState ));
			}
		}
	}

	public void mouseClicked( java.awt.event.MouseEvent e ) {}
	public void mouseEntered( java.awt.event.MouseEvent e ) {}
	public void mouseExited ( java.awt.event.MouseEvent e ) {}


}
