/*
 * Shows whether more instructions exist above and below, using two labels and a small triangle
 * indicator. moreAbove and moreBelow each set their label's text and colour, store the flag, and
 * ask the triangle panel to redraw. The inner TrianglePanel reads the outer flags when painting,
 * drawing each triangle green when its flag is true and gray when it is false.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;

public  class MoreInstrPanel extends Panel
{
	  private boolean moreAbove;
	  private boolean moreBelow;
	  private Label moreAboveLabel = new Label ();
	  private Label moreBelowLabel = new Label ();
	  private TrianglePanel tp = new TrianglePanel ();
	  /**
	   * Refers to this same panel and is set as the last step of the constructor.
	   */
	  MoreInstrPanel mip;
	  
	 public MoreInstrPanel (boolean moreAbove, boolean moreBelow) {
		 Panel p = new Panel (new GridLayout(2, 1));
		 p.add(moreAboveLabel);
		 p.add(moreBelowLabel);
		 this.add(p);
		 this.add(tp);
		 this.moreAbove = moreAbove;
		 this.moreBelow = moreBelow;
		 // Calling the setters gives the labels their initial text and colour; they assign the
		 // flags again as well.
		 this.moreAbove(moreAbove);
		 this.moreBelow(moreBelow);
		 mip = this;
	 }
	 public void moreAbove(boolean moreAbove) {
		 if (moreAbove) {
			 this.moreAboveLabel.setText("More instructions exist");
			 this.moreAboveLabel.setForeground(Color.black);
		 } else {
			 this.moreAboveLabel.setText("No more instructions");
			 this.moreAboveLabel.setForeground(Color.lightGray);
		 }
		 this.moreAbove = moreAbove;
		 this.tp.update();
	 }
	 public void moreBelow(boolean moreBelow) {
		 if (moreBelow) {
			 this.moreBelowLabel.setText("More instructions exist");
			 this.moreBelowLabel.setForeground(Color.black);
		 } else {
			 this.moreBelowLabel.setText("No more instructions");
			 this.moreBelowLabel.setForeground(Color.lightGray);
		 }
		 this.moreBelow = moreBelow;
		 this.tp.update();
	 }
	 /**
	  * A fixed 10x40 area with a null layout, and the triangle coordinates are hard-coded to fit
	  * it.
	  */
	 public class TrianglePanel extends Panel {
		 
		private Image offscreen;
		private Graphics offgraphics;
		 
		public TrianglePanel () {
			 super (null);
			 setSize(10, 40);
		 }
		 
		 public void update() {
			 offscreen = null;
			 repaint ();
		 }
		
		 public void paint (Graphics g) {
			 Dimension d = getSize();
			 int w = d.width;
			 int h = d.height;
			 // The image is kept between paints, and both triangles are drawn again each time,
			 // each fully covering its earlier pixels with the current colour.
			 if (offscreen == null) {
				 offscreen = createImage(w,h);
				 offgraphics = offscreen.getGraphics();
			 }
			 drawTriangles(offgraphics, w, h);
			 g.drawImage(offscreen, 0, 0, null);
		 }
		 
		 private void drawTriangles (Graphics g, int w, int h) {
			 // The upper triangle points up, with apex at y 6 and base at y 15. The lower one
			 // points down, with apex at y 35 and base at y 26. Both span x 0 to 10.
			 int xPoints1[] = {0, 5, 10};
			 int yPoints1[] = {15, 6, 15};
			 
			 int xPoints2[] = {0, 5, 10};
			 int yPoints2[] = {26, 35, 26};
			 if (moreAbove) 
				 g.setColor(Color.green);
			 else
				 g.setColor(Color.gray);
			 g.fillPolygon (xPoints1, yPoints1, 3);
			 if (moreBelow) 
				 g.setColor(Color.green);
			 else 
				 g.setColor(Color.gray);
			 g.fillPolygon (xPoints2, yPoints2, 3);
		 }
	 }
}
