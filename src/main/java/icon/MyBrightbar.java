package icon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Class MyBrightbar
 * Horizontal brightness slider drawn as a color gradient.
 */
class MyBrightbar extends Panel implements MouseListener, MouseMotionListener {
	private int min = 0, max = 0;
	protected int val = 0;
	private Image mainImage;
	private int imgw = 0, imgh = 0;
	private int red = 255, green = 255, blue = 255;
	private ColorData colordata;
	private ActionListener actionListener;

	/**
	 * Instantiate the class.
	 */
	public MyBrightbar(int inmin, int inmax, int inval) {
		min = inmin;
		max = inmax;
		val = inval;
		
		addMouseListener(this);		  
		setBackground(Color.lightGray);
    	}
	
	
	/**
	 * Set min value of data
	 *
	 * @param  inmin  the min int value
	 */
	public void setmin(int inmin) {
		min = inmin;
		repaint();
	}		
	
	/**
	 * Set max value of data
	 *
	 * @param  inmax  the max int value
	 */
	public void setmax(int inmax) {
		max = inmax;
		repaint();
	}


        /**
	 * Set current value
	 *
	 * @param  inval  the input int value
	 */
	public void setvalue(int inval) {
        	val = inval;
        	repaint();
    	}
		
	
        /**
	 * Get min value of data
	 *
	 */
	public int getmin() {
        	return min;
	}
	

	/**
	 * Get max value of data
	 *
	 */
	public int getmax() {
        	return max;
	}
	

        /**
	 * Get current value
	 *
	 */
	public int getvalue() {
        	return val;
	}
	
	
        /**
	 * Color the scale
	 */
	public void setcolor(int c1, int c2, int c3) {
		red = c1;
		green = c2;
		blue = c3;
		repaint();
	}
	
	
        /**
	 * Override update, so it does not clear drawing area
	 */
	public void update(Graphics g) {
		// Skipping the background clear avoids flicker, since paint covers the whole area anyway.
		paint(g);
	}

	
        /**
	 * Draw scale bar
	 */
	public void paint(Graphics g) {
        	int x;
		int l, t, r, b;
		int div = 40;	// number of color divisions
		Rectangle boundrect = getBounds();
		int[] color = new int[3];         

        // find out if size change requires a new image
        if (imgw != boundrect.width || imgh != boundrect.height) {
            // The offscreen image is rebuilt only when the panel size changes.
            mainImage = createImage(boundrect.width, boundrect.height);
            imgw = boundrect.width;
            imgh = boundrect.height;
            }

	// The real Graphics is kept so the finished offscreen image can be copied to it at the end. If
	// createImage returned null, everything is drawn directly.
	Graphics holdg = g;             // setup double buffering
        if (mainImage != null) {
            g = mainImage.getGraphics();
	}

        l = 3;                  	// left margin
        t = 2;			   	// top margin
        b = boundrect.height - 4;       // bottom margin
        r = boundrect.width - 5;	// right margin

	g.setColor(Color.lightGray);
        g.fillRect(0, 0, boundrect.width, boundrect.height);
	
	// draw colors
        for (int i = 0; i < div; i++) {
           	// Each channel ramps linearly from 0 at the first division to the full setcolor value
           	// at the last. For example, red 255 at division 20 gives 255*20/39 = 130.
           	g.setColor(new Color (((red*i)/(div-1)), ((green*i)/(div-1)), ((blue*i)/(div-1))));
		// Each strip is 2 px wider than its step, so it overlaps the next one and integer rounding
		// leaves no gaps.
		g.fillRect(l+(((i*(r-l))/div)), t, (((r-l)/div)+2), (b-t)+2);
	}


	        // draw outline
        g.setColor(Color.black);
        g.drawRect(l, t, (r - l)+1, (b - t)+1);

	
	// draw value bar
	x = (l+(((val-min)*(r-l))/(max-min)));
	        g.setColor(Color.black);
       		g.drawRect(x-1, t, 3, (b-t)+1);
		
		// draw value bar frame
        g.setColor(Color.black);
        g.drawRect(x-3, t-2, 7, (b-t)+5);

        	g.setColor(Color.white);
		g.drawRect(x-2, t-1, 5, (b-t)+3);


	        if (mainImage != null) {
            g = holdg;
            g.drawImage(mainImage, 0, 0, this);
        }
	}

		
        /**
	 * Deal with mouse events
	 */
	public void mousePressed(MouseEvent me) {
		// Drag tracking is active only between press and release, so plain mouse moves never
		// change the value.
		addMouseMotionListener(this);
		moveslider(me.getX(), me.getY());
	}
			
        public void mouseDragged(MouseEvent me) {
		moveslider(me.getX(), me.getY());
	}
			
        public void mouseEntered(MouseEvent me) {}


        public void mouseReleased(MouseEvent me) {
		removeMouseMotionListener(this);
	}
        
	public void mouseExited(MouseEvent me) {}

	public void mouseClicked(MouseEvent me) {}

	public void mouseMoved(MouseEvent me) {}


        /**
	 * Set knob listener
	 */
	public void addActionListener(ActionListener l) {
		
		actionListener = l;
	}


        /**
	 * Move knob
	 */
	public void moveslider(int x, int y) {
		

            	// calculate new dial value
			val = min + (((x-8)*(max-min))/(this.getBounds().width-16));
			// Maps x to a value with an 8 px inset on each side. For example, with min 0, max 100
			// and width 216, x=108 gives 100*100/200 = 50. Clicks in the insets land outside the
			// range and are clamped below.
			if (val < min)
				val = min;
			if (val > max)
                		val = max;			
		
		// update dial
		repaint();
		
		// Notify the listener with the new value
            	if (actionListener != null) {
                	// The new value travels as the action command string.
                	actionListener.actionPerformed(new ActionEvent(this, 0, ""+val));
		        }
    	}

	

}
