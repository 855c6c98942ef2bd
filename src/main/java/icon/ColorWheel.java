package icon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Panel that shows a hue/saturation wheel at the current brightness and writes the picked color
 * into ColorData slot curtarget. Hue is the angle from the +x axis, growing clockwise on screen
 * because y points down. Saturation is the distance from the center divided by the radius.
 */
class ColorWheel extends Panel
							implements MouseListener, MouseMotionListener, ActionListener {

    // --- color selection variables ---
    //
    private int brightness = 100;
    /**
     * pthue and ptsat run 0..1, as Color.HSBtoRGB takes them. brightness runs 0..100 and is
     * divided by 100 before use.
     */
    private float pthue = 0;
    private float ptsat = 0;
    /**
     * Brightness the cached wheelImage was last painted at. 999 lies outside 0..100, so it never
     * matches a real value.
     */
    private int holdbright = 999;

    // Double buffered
    private Image wheelImage;
    private Image mainImage;
    /**
     * Size the buffers were made for. 0 forces them to be created on the first paint.
     */
    private int imgw = 0;
    private int imgh = 0;
	/**
	 * Last selection point in panel coordinates, kept so a brightness change can recompute the
	 * color at the same spot.
	 */
	private int X, Y;

    protected ColorData colordata;      // color database
    protected MyBrightbar brightbar;    // brightbars

    // Current target. One of the numbers indicating where in the database
    // to place the color
    private int curtarget = 0;




    // --- Wheel drawing variables ---
    //
    private int rstep = 12;     // Number of divisions radially
    private int astep = 40;     // Number of divisions angularly
    /**
     * One column per quad. 13 rings times 41 angle passes gives 533 columns, which buildpolygons
     * fills exactly. Rows are the X1..B constants below.
     */
    private float polydata[][] = new float[11][(rstep + 1) * (astep + 1)];
                // Matrix of storage for storing polygons. Yes its'a double array.





	// Row indices into polydata
	private final int X1 = 0;
	private final int X2 = 1;
	private final int X3 = 2;
	private final int X4 = 3;
	private final int Y1 = 4;
	private final int Y2 = 5;
	private final int Y3 = 6;
	private final int Y4 = 7;
	private final int R = 8;
	private final int G = 9;
	private final int B = 10;

	/**
	 * Only one listener is held; addActionListener replaces any earlier one.
	 */
	private ActionListener actionListener;
	



    //
    // --- Constructor ---
    //
    public ColorWheel() {
	    super(null);
        brightbar = new MyBrightbar(0, 100, 100);
        colordata = new ColorData();

        //Add the MouseListeners to this panel and ActionListener to brightbars
        addMouseListener(this);
        brightbar.addActionListener(this);

        // Loads hue, saturation and brightness from slot 0. The polygons are built once here;
        // paintwheel only scales them to the current radius and brightness.
        settarget(curtarget);
        buildpolygons(rstep, astep);
        setSize(150, 150);
    }





    public void setwebsafe(boolean ws) {
        colordata.setwebsafe(ws);
    }






    //
    // --- buildpolygons ---
    // This routine builds the polygons about the center by
    // incremental addition rather than recalculation.

    private void buildpolygons(int raddiv, int anglediv) {
        // Points are unit-circle coordinates (radius 1), so they scale to any panel size later.
        // Quad j spans radius (j-1)/raddiv to j/raddiv, between the previous angle and angle i.
        // The j = 0 quads and all quads at i = 0 have zero area but still take a column.
        int index = 0;
        float pt[][] = new float[2][2];
        float cur[][] = new float[2][2];
        float oldpt[][] = new float[2][2];
        int gray[] = new int[3];
        int color[] = new int[3];
        float step[][] = new float[2][2];
        float curfloat[][] = new float[2][2];
        float colorfloat[] = new float[3];
        float colorstep[] = new float[3];
        int colorpack;
        int istep;
        int i, j;

        // anglediv must divide 360 evenly so the loop runs exactly anglediv + 1 times. 40 gives 9
        // degree steps and 41 passes, matching polydata's width.
        istep = 360 / anglediv;

        // Assume white for gray center
		gray[2] = gray[1] = gray[0] = 255;

        // Set starting point. Point on circumference in angle zero degrees
        pt[0][0] = 1;               // Startx
        pt[0][1] = 0;               // Starty
        step[0][0] = 1 / (float) raddiv;            // increstartx
        step[0][1] = 0;             // increstarty

        for(i = 0; i <= 360; i += istep) {

            // Get color around circumferance
            float hue = (float) i / (float) 360;
            // At 360 degrees the hue wraps to 0, the same color as the first pass.
            if(hue == 1.0)
                hue = 0.0f;
            colorpack =  Color.HSBtoRGB(hue, 1, 1);
            color[0] = ((colorpack & 0xff0000) >> 16);
            color[1] = ((colorpack & 0xff00) >> 8);
            color[2] =  (colorpack & 0xff);

            // Get ending point. Point on circumference in angle i degrees
            pt[1][0] = (float) Math.cos(((float) i) * .017453293);
            pt[1][1] = (float) Math.sin(((float) i) * .017453293);
            step[1][0] = pt[1][0] / raddiv;
            step[1][1] = pt[1][1] / raddiv;
            // Per-ring color step from white at the center to the full hue at the rim. For hue 0
            // (255,0,0) the steps are (0, -21.25, -21.25), so ring 6 gets (255,127,127).
            colorstep[0] = (float) (color[0] - gray[0]) / (float) raddiv;
            colorstep[1] = (float) (color[1] - gray[1]) / (float) raddiv;
            colorstep[2] = (float) (color[2] - gray[2]) / (float) raddiv;

            // Initialize polygon from center
            oldpt[0][0] = 0f;           // oldpt[0][0] is x
            oldpt[0][1] = 0f;           // oldpt[0][1] is y
            oldpt[1][0] = 0f;           // oldpt[1][0] is x
            oldpt[1][1] = 0f;           // oldpt[1][1] is y

            curfloat[0][0] = 0f;           // curfloat[0][0] is x
            curfloat[0][1] = 0f;           // curfloat[0][1] is y
            curfloat[1][0] = 0f;           // curfloat[1][0] is x
            curfloat[1][1] = 0f;           // curfloat[1][1] is y

            colorfloat[0] = (float) gray[0];
            colorfloat[1] = (float) gray[1];
            colorfloat[2] = (float) gray[2];

            int red = 1;
            int green = 1;
            int blue;

            // Calculate end points on old and new polygons
            for(j = 0; j <= raddiv; j++) {

                // Save old polygon points
                cur[0][0] = curfloat[0][0];
                cur[0][1] = curfloat[0][1];
                cur[1][0] = curfloat[1][0];
                cur[1][1] = curfloat[1][1];

                // Incrementally add points to new polygon
                curfloat[0][0] += step[0][0];
                curfloat[0][1] += step[0][1];
                curfloat[1][0] += step[1][0];
                curfloat[1][1] += step[1][1];

                // Color is read before the increment, so ring j gets gray + j * colorstep and the
                // outer ring (j = raddiv) gets the pure hue.
                red = (int) colorfloat[0];
                green = (int) colorfloat[1];
                blue = (int) colorfloat[2];
                // Incrementally add colors to new polygon
                colorfloat[0] += colorstep[0];
                colorfloat[1] += colorstep[1];
                colorfloat[2] += colorstep[2];

                // Install polygon points for later relative location determination
                polydata[X1][index] = oldpt[0][0];
                polydata[Y1][index] = oldpt[0][1];
                polydata[X2][index] = cur[0][0];
                polydata[Y2][index] = cur[0][1];
                polydata[X3][index] = cur[1][0];
                polydata[Y3][index] = cur[1][1];
                polydata[X4][index] = oldpt[1][0];
                polydata[Y4][index] = oldpt[1][1];

                // Install color for polygon
                polydata[R][index] = red;
                polydata[G][index] = green;
                polydata[B][index] = blue;
                ++index;

                // Save old polygon points
                oldpt[0][0] = cur[0][0];
                oldpt[0][1] = cur[0][1];
                oldpt[1][0] = cur[1][0];
                oldpt[1][1] = cur[1][1];
            }
            // Update for new angle
            step[0][0] = step[1][0];
            step[0][1] = step[1][1];
            pt[0][0] = pt[1][0];
            pt[0][1] = pt[1][1];
        }
    }




	//When updating it looks like we just need to paint
	public void update(Graphics g) {
		// Skips the background clear done by Component.update; paint redraws the whole panel from
		// the buffer.
		paint(g);
	}
	
	


    //Paint the wheel into the graphics.
    //
    public void paint(Graphics g) {

        // Buffers are rebuilt only when the panel size changes. Otherwise the wheel image is
        // repainted only when brightness changed. The marker and color block are drawn fresh each
        // time over a copy.
        Rectangle boundrect = getBounds();
        int colorpack, color[] = new int[3];

        // Create main image buffer for double buffer
        if (imgw == getBounds().width && imgh == getBounds().height) {
            // If the color brightness changed, recalculate the wheel
            if (holdbright != brightness) {
                paintwheel(wheelImage.getGraphics());
                    holdbright = brightness;
            }
        } else { // first time
            mainImage = createImage(getBounds().width, getBounds().height);
            wheelImage = createImage(getBounds().width, getBounds().height);
            imgw = getBounds().width;
            imgh = getBounds().height;
            paintwheel(wheelImage.getGraphics());
            holdbright = brightness;
        }

        Graphics holdg = g;         // remember it

        // createImage can return null, for example while the panel is not displayable. In that
        // case drawing goes straight to the given graphics.
        if (mainImage != null) {
            g = mainImage.getGraphics(); // use it insted
        }

        // Find center and calculate radius
        int cx = boundrect.width / 2;
        int cy = boundrect.height / 2;
        // Leaves a 2-pixel margin: a 150x150 panel gives size 146 and rad 73.
        int size = Math.min(boundrect.width, boundrect.height) - 4;
        int rad = size / 2;

        // Draw background image of color wheel
        if (wheelImage != null) {
            g.drawImage(wheelImage, 0, 0, this);
        } else {
            paintwheel(g);
        }

        // Calculate selection point from wheel sextant parameters
        X = (int) (rad * ptsat * Math.cos(pthue * 360.0 * .017453293)) + cx;
        Y = (int) (rad * ptsat * Math.sin(pthue * 360.0 * .017453293)) + cy;

        // Draw selection point
        g.setColor(Color.white);
        g.drawOval(X - 3, Y - 3, 6, 6);
        g.setColor(Color.black);
        g.drawOval(X - 4, Y - 4, 8, 8);
        g.drawOval(X - 2, Y - 2, 4, 4);

        // Draw the current color block
        colorpack =  Color.HSBtoRGB(pthue, ptsat, (float) brightness / (float) 100);
        color[0] = ((colorpack & 0xff0000) >> 16);
        color[1] = ((colorpack & 0xff00) >> 8);
        color[2] =  (colorpack & 0xff);

        g.setColor(new Color(color[0], color[1], color[2]));
        // The 18-pixel swatch sits 2 pixels inside the bottom-right corner. On a 150 wide panel its
        // left edge is at 130.
        g.fillRect(cx + boundrect.width / 2 - 20, cy + boundrect.height / 2 - 20,
                                            18, 18);
        g.setColor(Color.black);
        g.drawRect(cx + boundrect.width / 2 - 20, cy + boundrect.height / 2 - 20,
                                            18, 18);


        // If double buffered image is available use it
        if (mainImage != null) {
            g.dispose();
            g = holdg;              // restore old value
            g.drawImage(mainImage, 0, 0, this);
        }



    }







    //
    // --- Methods ---
    //

    // Paint the color wheel
    public void paintwheel(Graphics g) {
        // Scales the unit quads to rad and the ring colors by brightness. brightness must stay in
        // 0..100, or a component leaves 0..255 and new Color throws IllegalArgumentException.
        Rectangle boundrect = getBounds();
        int red;
		int green;
		int blue;


        // Find center and calculate radius
        int cx = boundrect.width / 2;
        int cy = boundrect.height / 2;
        int size = Math.min(boundrect.width, boundrect.height) - 4;
        int rad = size / 2;




        // Cycle through polygons drawing each one
        for(int i = 0; i < (rstep + 1) * (astep + 1); i++) {

            Polygon py = new Polygon();

            py.addPoint(cx + (int) (rad * polydata[X1][i]),
                        cy + (int) (rad * polydata[Y1][i]));
            py.addPoint(cx + (int) (rad * polydata[X2][i]),
                        cy + (int) (rad * polydata[Y2][i]));
            py.addPoint(cx + (int) (rad * polydata[X3][i]),
                        cy + (int) (rad * polydata[Y3][i]));
            py.addPoint(cx + (int) (rad * polydata[X4][i]),
                        cy + (int) (rad * polydata[Y4][i]));

            // Get color
            red = (int) (polydata[R][i] * brightness * 0.01);
            green = (int) (polydata[G][i] * brightness * 0.01);
            blue = (int) (polydata[B][i] * brightness * 0.01);

            g.setColor(new Color(red, green, blue));
            g.fillPolygon(py);
        }
    }
	


    // Set the brightness
    public void setbrightness(int b) {
        // Stores the color at the new brightness into slot curtarget at once; hue and saturation
        // are unchanged.
        int colorpack, color[] = new int[3];

        brightness = b;
        repaint();

        // Set current color into currently selected target
        colorpack =  Color.HSBtoRGB(pthue, ptsat, (float) brightness / (float) 100);
        color[0] = ((colorpack & 0xff0000) >> 16);
        color[1] = ((colorpack & 0xff00) >> 8);
        color[2] =  (colorpack & 0xff);

        colordata.setcolor(curtarget, color[0], color[1], color[2]);
    }


    // Set the target database index
    public void settarget(int t) {
        // Reloads hue, saturation and brightness from the slot. Brightness is truncated: RGB
        // (128,128,128) gives 128/255 = 0.502, so brightness 50.
        curtarget = t;
        int colorpack, color[] = new int[3];

        colordata.getcolor(curtarget, color);


        // Setup color wheel
        float hsl[] = new float[3];

        hsl = Color.RGBtoHSB(color[0], color[1], color[2], null);
        pthue = hsl[0];
        ptsat = hsl[1];
        brightness = (int) (hsl[2] * 100.0);
        brightbar.setvalue(brightness);

        // The bar is tinted with the full-brightness version of the color.
        colorpack =  Color.HSBtoRGB(pthue, ptsat, (float) 1);
        color[0] = ((colorpack & 0xff0000) >> 16);
        color[1] = ((colorpack & 0xff00) >> 8);
        color[2] =  (colorpack & 0xff);

        brightbar.setcolor(color[0], color[1], color[2]);

        repaint();
    }


    // Force update. Reloads the wheel from color database index 0.
    public void forceupdate() {
        // Same as settarget, but always reads slot 0 and leaves curtarget unchanged.
        float hsl[] = new float[3];
        int colorpack, color[] = new int[3];


        // Read color database index 0
        colordata.getcolor(0, color);


        // Setup color wheel
        hsl = Color.RGBtoHSB(color[0], color[1], color[2], null);
        pthue = hsl[0];
        ptsat = hsl[1];
        brightness = (int) (hsl[2] * 100.0);
        brightbar.setvalue(brightness);

        colorpack =  Color.HSBtoRGB(pthue, ptsat, (float) 1);
        color[0] = ((colorpack & 0xff0000) >> 16);
        color[1] = ((colorpack & 0xff00) >> 8);
        color[2] =  (colorpack & 0xff);

        brightbar.setcolor(color[0], color[1], color[2]);

        repaint();
    }




    public void mousePressed(MouseEvent me) {
        // pointplace sets X and Y first, so actionPerformed recomputes at the new point.
        pointplace(me.getX(), me.getY());
		actionPerformed(new ActionEvent(this, me.getID(),
								Integer.toString(brightness)));
                // The motion listener is attached only while the button is held and removed in
                // mouseReleased, so plain moves do nothing.
                addMouseMotionListener(this);
    }
    
    public void mouseDragged(MouseEvent me) {
        // pointplace sets X and Y first, as in mousePressed, so the listener gets this point's color.
        pointplace(me.getX(), me.getY());
        actionPerformed(new ActionEvent(this, me.getID(),
									Integer.toString(brightness)));
    }

    public void mouseClicked(MouseEvent me) {
    }
	    
	public void mouseEntered(MouseEvent me){
	}

	public void mouseReleased(MouseEvent me){
                removeMouseMotionListener(this);
	}

	public void mouseExited(MouseEvent me){
	}
	
	public void mouseMoved(MouseEvent me){
	}

	public void actionPerformed(ActionEvent e){
		// The command must be a decimal integer; the mouse handlers pass the current brightness.
		// Anything else makes Integer.parseInt throw NumberFormatException.
    	brightness = Integer.parseInt(e.getActionCommand());
 
        pointplace(X, Y);
        
        if (actionListener != null){
      
           // Build a two-digit hex string per component
           int[] color = new int[3];
           // The listener always gets slot 0 as six hex digits, whatever curtarget is. Prepending
           // "0" and keeping the last two characters pads each part: 10 becomes "0A", 255 stays
           // "FF".
           colordata.getcolor(0, color);
           String r = Integer.toHexString(color[0]);
           r = "0" + r.toUpperCase();
           r = r.substring(r.length() - 2);
           String g = Integer.toHexString(color[1]);
           g = "0" + g.toUpperCase();
           g = g.substring(g.length() - 2);
           String b = Integer.toHexString(color[2]);
           b = "0" + b.toUpperCase();
           b = b.substring(b.length() - 2);
	       actionListener.actionPerformed(new ActionEvent(this, 0, r+g+b));
	    }
	}
	
	public void addActionListener(ActionListener l){
		actionListener = l;
	}
	
	public void pointplace(int x, int y) {
        int colorpack, color[] = new int[3];

        // Save old position
        X = x;
        Y = y;

        // Find center and calculate radius
        Rectangle boundrect = getBounds();
        // Saturation is distance over rad, clamped so clicks outside the wheel pick the rim. dx
        // 30, dy 40 with rad 73 gives 50/73 = 0.68.
        int cx = boundrect.width / 2;
        int cy = boundrect.height / 2;
        int size = Math.min(boundrect.width, boundrect.height) - 4;
        int rad = size / 2;

        // Calculate sextant parameters from selection point
        int dx = x - cx;
        int dy = y - cy;
        ptsat = (float) (Math.sqrt((float)(dx * dx + dy * dy)) / rad);
        if(ptsat < 0)
            ptsat = 0;
        else if(ptsat > 1)
            ptsat = 1;

        // Hue is found by quadrant from atan of the ratio, in degrees over 360. Example: dx -30,
        // dy 40 gives 0.5 - 53.13/360 = 0.352, about 127 degrees.
        if(dx >= 0 && dy >= 0)
            pthue = (float) ((Math.atan((float) dy / dx) * 57.29577951308232) / 360.0);
        else if(dx < 0 && dy >= 0)
            pthue = (float) (0.5 - ((Math.atan((float) dy / -dx) * 57.29577951308232) / 360.0));
        else if(dx < 0 && dy < 0)
            pthue = (float) (0.5 + ((Math.atan((float) dy / dx) * 57.29577951308232) / 360.0));
        else if(dx >= 0 && dy < 0)
            pthue = (float) (1 - ((Math.atan((float) -dy / dx) * 57.29577951308232) / 360.0));
        else
            pthue = 0;

        if(pthue < 0)
            pthue = 0;
        else if(pthue > 1)
            pthue = 1;
		
		repaint();

        // Set current color into currently selected target
        colorpack = Color.HSBtoRGB(pthue, ptsat, (float) brightness / (float) 100);
        color[0] = ((colorpack & 0xff0000) >> 16);
        color[1] = ((colorpack & 0xff00) >> 8);
        color[2] =  (colorpack & 0xff);

        // The slot gets the color at the current brightness; the bar below gets it at full
        // brightness.
        colordata.setcolor(curtarget, color[0], color[1], color[2]);



        // Set bar color
        colorpack = Color.HSBtoRGB(pthue, ptsat, 1);
        color[0] = ((colorpack & 0xff0000) >> 16);
        color[1] = ((colorpack & 0xff00) >> 8);
        color[2] =  (colorpack & 0xff);

        brightbar.setcolor(color[0], color[1], color[2]);
	}

}
