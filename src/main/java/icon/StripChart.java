package icon;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Canvas that draws up to five traces onto a row of grid images, each one chart width wide. The
 * chart scrolls through them by offsetX and reports the value and time under the mouse as
 * ActionEvents: id 0 carries the value, id 1 the time.
 */
class StripChart extends Canvas implements MouseListener, MouseMotionListener {

    protected float minY, maxY;         // The maximum and minimum values for the chart
    protected int type;                 // Time period type of chart
    protected static final Color[] traceColor = { Color.black, new Color(0x339933), Color.red, Color.blue, Color.magenta};
    protected Color[] shadowColor = new Color[traceColor.length];

    /**
     * Last plotted value of each trace, indexed like traceColor. Its length of five caps how many
     * traces plotNextTrace accepts. getCurrentValues hands out this same array, not a copy.
     */
    private float [] prevValue = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    private Color gridLineColor = Color.gray;
    private Color chartColor = Color.lightGray;
    // We need to draw the chart composition in an offscreen grid. We also need to save image indexed
    // in time so that scrolling the chart is efficient
    private Image offscreenGrid, cImage;  // The graphics context for the chart grid and trace images
    protected Vector gridImage= new Vector();  // The image composition of each segment of the chart
    private Dimension offscreenSize = new Dimension(0,0);  // Used to know when to make offscreen
    protected int offsetX = 0;    // Current scrollbar position

    /** To compute points on the grid, we use a fractional pixel approach. We keep a fractional
    * position on the graph (pointsIn) and create whole valued lines on the window from pointsIn to
    * pointsIn + jump where jump is a fractional pixel displacment for each poll interval. The value
    * of jump will depend on the poll interval.
    */
    protected long nextPollTime = 0;  // What is the next time we can do a poll
    protected int pollInterval;   // How far apart are polls on this chart (in seconds)
    protected int numPoints = 0;       // How many points are on this charts' graph grid
    protected int fileType = 0;
    private float pointsIn = 0;   // The position on a chart where the last point has been plotted
    private int numSegments = 0;  // How many grid segments are in this chart
    private float intervalWidth;  // How many horizontal pixels on the screen is a segment
    protected int timeLength; // How long is this chart in seconds
    private boolean isStarted = false; // Has the starting plot position been set
    private boolean isMouseOn = true;
    // Event listener
    private ActionListener actionListener; // The listener that we fire mouse movement events to


    private static int IMAGE_BUFFER = 50;  // The number of segments in memory for 100% scroll bar

    // This is the constructor, it just sets up most of the display object
    StripChart(float y1, float y2, int t) {
	minY = y1;
	maxY = y2;
	type = t;

        // Shadows are the trace color at half brightness, for example 0x339933 becomes (25, 76,
        // 25). Black would stay black, so trace 0 gets gray.
        for (int i=0; i<traceColor.length; i++) {
          if (i==0) 
            shadowColor[i] = Color.gray;
          else
            shadowColor[i] = new Color((int)(traceColor[i].getRed()*.5),
                                        (int)(traceColor[i].getGreen()*.5),
                                        (int)(traceColor[i].getBlue()*.5));
}


	calcGraphParms(t);

	addMouseListener(this);
        addMouseMotionListener(this);
    }


/** This function controls the size of the chart, it ensures the height is at least 100 pixels
* At a lower height the chart does not display properly
*/

    public void setSize(int w, int h) {
      if (h < 100) {
        h = 100;
      }

      super.setSize(w,h);
    }


    public float[] getCurrentValues() {
      return prevValue;
    }


// This function synchronizes the drawing of the graph grid with the polling time

    public void findStartingPlot(long time) {

      // Needs a grid image, so paint must have run first. Until then isStarted stays false and the
      // next poll retries.
      if (!isStarted && gridImage.size() > 0) { // If this is the first time we are here, setup start time
                                            // otherwise we shouldn't be changing when
                                            // we start plotting

        isStarted = true;          // Prevent this function from being called after this point

        // Seconds into the current grid segment, used to line the first point up with the segment
        // lines. Example, type 1: 600/5 = 120 s segments, so time 1000 gives r 40, and at width
        // 600 pointsIn is 40.
        long r = time % (int)((float)timeLength/numSegments); // This is the number of seconds past the
                                                              // beginning of the period this poll is at
        // Now we find the fractional pixel this should be displayed at on the graph
        float pRatio = (float)getSize().width/timeLength;     // Ratio of width to time for this chart
        pointsIn = r * pRatio;                                // The fractional position in pixels
        nextPollTime = time;                                  // We plotted this point at the poll time
      }
    }


/** This function alerts the chart that a change has been made to its data. The graph grid
* will be completly redrawn and a new image created.
*/
    public void update() {
	offscreenGrid = null;  // What we had before is no good anymore
	repaint();       // The grid needs to be redrawn and new image made
    }


/** This method draws the graph scrolled to the right position as set by the scroll bar. It
* uses a set of backing grid lines (the chart without data) to do this.
*/
    public void paint(Graphics g) {

      Dimension d = getSize();
      int w = d.width;
      int h = d.height;

      // If we don't have an image or the chart size has changed,
      // rebuild the grid and start over with a single grid image.

      if (gridImage.size() == 0 || offscreenSize.width != w || offscreenSize.height != h ||
      offscreenGrid == null) {
          // offscreenGrid must be drawn before createGridImage, which copies it. Rebuilding
          // discards every plotted trace image.
          offscreenGrid = createImage(w, h); // We have to create a new image
          offscreenSize = new Dimension(w, h);  // Save these dimensions
          drawGraph(offscreenGrid.getGraphics(), w, h); // Draw grid in memory for reuse
          gridImage.removeAllElements();
          createGridImage(w,h);
      }

      // Calculate where we are on the canvas using the offsetX (0-100 %) and the number of
      // grid images we have

      int i = -(gridImage.size()-1)*w;   // Sum the width of all grid image
      int offset =  -Math.round(offsetX/100f*i);  // Shift to the right place on the canvas

      for (int j=0; j < gridImage.size(); j++) {
        Image image =  (Image)gridImage.elementAt(j);
        // A lone image is drawn unshifted, with no pointsIn alignment.
        if (gridImage.size() == 1) { // Only one image
          g.drawImage(image, offset, 0, this);
        }
        else {
          g.drawImage(image, (int)(i + offset + (w-pointsIn)), 0, this);
        }
        i += w;
      }
    }


/** This function draws the current trace up to a polled time. The number of points between
* the last polled value and the next value is calculated and the line is drawn sized to
* accomidate this adjustment. If the trace runs past the end of the current grid image, a
* new grid image is started and the rest of the trace is drawn there. Old grid images are
* removed to save memory.
*/
    public boolean plotNextTrace(long time, float[] iv, int[] t) {


      float jump;
      int x2;
      Graphics g = getGraphics();
      if (g == null) // If this chart is not displayable, don't try to draw
        return false;
      if (gridImage.size() == 0) {
        paint(g);
      }
      g.dispose();

      int w = getSize().width;
      int h = getSize().height;

      g = ((Image) gridImage.elementAt(gridImage.size()-1)).getGraphics(); // This is the image that is currently being drawn

      boolean timeError = false; // If we have missed any points
      if (!isStarted) {
        for (int j=0; j < iv.length; j++) {
          prevValue[j] = iv[j];
        }
        findStartingPlot(time);
        jump = 0.0f;
      } else {
        // nextPollTime is one interval past the last poll, so an on-time poll has tDif 0 and
        // adjust 1. With type 1 at width 600 (300 points), one step is 2 px, and a poll 2 s late
        // moves 4 px.
        int tDif = (int)(time - nextPollTime); // This is the number of seconds since we last polled
        float adjust = (float)tDif/pollInterval + 1.0f;
        // After a gap longer than the whole chart, the position is frozen and nothing is drawn for
        // this poll.
        if (tDif > timeLength) { // If its over one chart period we have some missed polls
          timeError = true;
          adjust = 1.0f;
        }
        jump = (float)w/numPoints * adjust;   // How far we should move the plot point
      }

      int x1 = Math.round(pointsIn);  // This is where we are now
      if (!timeError)
        pointsIn += jump;             // Move to the new point if we didn't miss time
      x2 = Math.round(pointsIn);    // Round position to a whole pixel
      // Above is the new position of this data point

      for(int j=0; j < iv.length; j++) {
        plotPoint(g, h, prevValue[j], iv[j], t[j], x1, x2, j, timeError) ;
          // prevValue is kept when the point runs off the image, so the rollover below redraws the
          // same step from the old value on the new image.
          if (x2 < w) prevValue[j] = iv[j];
      }

      // Rollover: x1 and x2 are shifted into the new image's coordinates. x1 may go negative so
      // the line enters from the left edge. pointsIn restarts one pixel past x2.
      if (x2 >= w) { // This is the end of a new grid image so we have to rollover the grids
        x2 -= w;
        x1 -= w;
        g.dispose();
        g =  createGridImage(w,h);  // Start a new grid for the next poll set and get graphics
        pointsIn = x2+1; // Ensure no gaps, move the next position

        // For each trace we are going to have to plot 1 points now to account
        // for ranges or fractional starting points on the grid.
        for(int j=0; j < iv.length; j++){
          plotPoint (g, h, prevValue[j], iv[j], t[j], x1+1, x2+1, j, false) ;
          prevValue[j] = iv[j];
        }
      }

      if (!timeError) // If we lost time in between polls, this poll is invalid
        nextPollTime = time + pollInterval;
      else       // If we don't have new data we still need to update the timer
        nextPollTime += pollInterval;

      g.dispose();
      repaint();
      return true;
    }


    public Graphics createGridImage(int w, int h) {
        Image i = createImage(w,h);
        Graphics g = i.getGraphics();
        g.drawImage(offscreenGrid, 0, 0, this);  // Create the grid in the new image

        // The oldest image is dropped before adding, so at most IMAGE_BUFFER + 1 images are kept.
        if (gridImage.size() > IMAGE_BUFFER)  // If we have more than IMAGE_BUFFER grid images, remove the first
          gridImage.removeElementAt(0);

        gridImage.addElement(i);   // Add this image to the composition of the chart
        return g;
    }


/** This function draws a trace line with its shadow from the last polled value to the
new value. Nothing is drawn if polls have been missed.
*/
public void plotPoint(Graphics g, int h, float oldValue, float newValue, int display, int x1, int x2, int index, boolean timeError) {

  if (timeError)
    return;
  if (display==6) { // Draw digital

    if (oldValue!= 0) oldValue = 1;
    if (newValue!=0) newValue = 1;

    int y1 = 0, y2 = 0;
    float tmpVal = newValue;
    if (oldValue != newValue) {
      // Digital traces each get a band two tenths of the height apart. A level change draws a
      // vertical edge at x2 across the band. Example: h 200, index 1 gives y1 159 and y2 140.
      y1 = Math.round(h-h*((index*2)/10.0f))-1;
      y2 = Math.round(h-h*((index*2+1)/10.0f));
      tmpVal = oldValue;
      oldValue = newValue;
    }
    int r1 = Math.round(h-h*((index*2+tmpVal)/10f));
    int r2 = Math.round(h-h*((index*2+tmpVal)/10f));
    g.setColor(shadowColor[index]);
    g.drawLine(x1, r1, x2, r2);
    // y1 stays 0 when the level did not change, which skips the edge.
    if (y1 != 0)
      g.drawLine(x2+1, y1, x2+1, y2);
    g.setColor(traceColor[index]);
    g.drawLine(x1, r1-1, x2, r2-1);
    if (y1 != 0)
      g.drawLine(x2, y1, x2, y2);
  }
  else if (display == 7) { //  Draw part digital
    if (oldValue!= 0) oldValue = 1;
    if (newValue!=0) newValue = 1;
    // A zero value sits on the bottom edge, and a nonzero one sits (2*index+1)/10 of the height
    // up. Example: h 200, index 2, value 1 gives y 100.
    int r1 = Math.round(h-h*((index*2*oldValue+oldValue)/10f));
    int r2 = Math.round(h-h*((index*2*newValue+newValue)/10f));
    g.setColor(shadowColor[index]);
    g.drawLine(x1, r1, x2, r2);
    g.setColor(traceColor[index]);
    g.drawLine(x1, r1-1, x2, r2-1);
  } else {
    // Out-of-range values are pinned one unit beyond the limit, so the trace runs just past the
    // chart edge.
    if (newValue>maxY)
      newValue = maxY+1;
    if (oldValue > maxY)
      oldValue = maxY+1;
    if (newValue<minY)
      newValue = minY-1;
    if (oldValue<minY)
      oldValue = minY-1;
    float range = maxY-minY;
    // A range of zero is treated as 1 so the scale below is finite.
    if (range == 0)
      range = 1;
    // Example: minY 0, maxY 100, h 200 gives pRatio 2, so 25 plots at y 150.
    float pRatio = ((float)h/range);
    newValue = h - (pRatio*(newValue-minY));
    oldValue = h -(pRatio*(oldValue-minY));
    int r1 = Math.round(oldValue);
    int r2 = Math.round(newValue);

    g.setColor(shadowColor[index]);
    // Shadow first, then the trace one pixel above it, so the shadow shows underneath.
    g.drawLine(x1, r1, x2, r2);
    g.setColor(traceColor[index]);
    g.drawLine(x1, r1-1, x2, r2-1);
  }

}

// This function resets class variables
    public void reset(float y1, float y2, int t) {
	minY = y1;
	maxY = y2;
	type = t;

	calcGraphParms(t);

  gridImage.removeAllElements();
  nextPollTime = 0;
  pointsIn = 0;
  offsetX = 0;
  isStarted = false;
	for (int i=0; i<5; i++)
    prevValue[i] = 268435456;
  // A zero size forces paint to rebuild the grid for the new chart type.
  offscreenSize = new Dimension(0,0);
    }


    public int getTimeLength() {
      return timeLength;
    }


/** This function calculates the following parameters of the chart: The number of
grid lines, the number of grid segments, the time between polls and the time length
of the chart in seconds (timeLength)
*/

    public void calcGraphParms(int a) {
	// In every case numPoints * pollInterval equals timeLength, so one on-time poll advances
	// w/numPoints pixels and a full width spans timeLength seconds.
	switch(a) {
	  case 1:
	    numPoints = 300; // 5 Intervals * 60 Points on each
	    numSegments = 5;  // 5 Intervals
	    pollInterval = 2; // 1 Interval every 2 seconds
            timeLength = 600;
	    break;
          case 2:
	    numPoints = 360; // 5 Intervals * 72 Points on each
	    numSegments = 5;  // 5 Intervals
	    pollInterval = 5; // 1 Interval every 5 seconds
            timeLength = 1800;
	    break;
          case 3:
	    numPoints = 360; // 4 Intervals * 90 Points on each
	    numSegments = 4;  // 4 Intervals, 1 every 15 Minutes
	    pollInterval = 10; // 1 Interval every 10 seconds
            timeLength = 3600;
	    break;
	  case 4:
	    numPoints = 360; // 4 Intervals * 90 Points on each
	    numSegments = 4;  // 4 Intervals, 1 every 30 Minutes
	    pollInterval = 20; // 1 Interval every 20 seconds
            timeLength = 7200;
	    break;
	  case 5:
	    numPoints = 240; // 4 Intervals, 1 every Hr, 60 Points on each
	    numSegments = 4;  // 4 Intervals
	    pollInterval = 60; // 1 Interval every 60 seconds
            timeLength = 14400;
	    break;
          case 6:
	    numPoints = 240;  // 4 Intervals, 1 every 2 Hrs, 60 points on each
	    numSegments = 4;   // 4 Intervals
	    pollInterval = 120; // one interval every 120 seconds
            timeLength = 28800;
	    break;
	  case 7:
	    numPoints = 288; // 4 Intervals, 1 every 6 Hrs, 72 Points on each
	    numSegments = 4; // 4 Intervals
	    pollInterval = 300; // 1 Interval Every Five Minutes
            timeLength = 86400;
	    break;
          case 8:
	    numPoints = 288; // 4 Intervals, 1 every 12 Hrs, 72 Points on each
	    numSegments = 4; // 4 Intervals
	    pollInterval = 600; // 1 Interval Every 10 Minutes
            timeLength = 172800;
	    break;
	  case 9:
	    numPoints = 168;  // 7 Intervals, 1 every day, 24 Points on each
	    numSegments = 7; // 7 Intervals
	    pollInterval = 3600; // 1 Interval Every 1 Hr
            timeLength = 604800;
	    break;
          default:
            numPoints = 300; // 5 Intervals 60 Points on each
	    numSegments = 5; // 5 Intervals, 1 every 1 minute
	    pollInterval = 1; // 1 intervals every 1 second
            timeLength = 300;
	    break;
        }

    }

/** This method draws the gridlines and all other static parts of the chart. It calculates
* how many horizontal and vertical gridlines need to be drawn and calls the drawGridLines
* function.
*/
    public void drawGraph(Graphics g, int w, int h) {

	// Then we want to draw the blank lines
	intervalWidth = (float)w/numSegments;  // How big the time interval segments are
	// Horizontal lines every tenth of the height match the tenths used by the digital bands.
	drawGridLines(g, w, h, intervalWidth, (h/10f));
    }


    public void drawGridLines(Graphics g, int w, int h, float wi, float hi) {

      // Fill in the background first with the chart color
      g.setColor(chartColor);
      g.fillRect(0, 0, w, h);

      // Draw horizontal Lines
      g.setColor(gridLineColor);
      for (float i=h; i > 1; i-=hi) {
	g.drawLine(0,Math.round(i), w, Math.round(i));
      }

      // Breaks up the horizontal lines with gaps in the chartColor
      g.setColor(chartColor);
      // Strips of chart color, 5 px wide at the same spacing as the rows, break the horizontal
      // lines into dashes.
      for (float i=1; i < w; i+=hi) {
        g.fillRect(Math.round(i), 0, 5, h);
      }

      g.setColor(gridLineColor);
      for (int i=0; i < numSegments; i++) {
	int x = Math.round(wi * i);
	g.drawLine(x,0, x, h);
      }

      // No segment line is drawn at x = w, so this 2 px strip closes the right edge.
      g.fillRect(w-2,0,2,h);
    }

  // Register an ActionListener to be notified of the value and time under the mouse.
  public void addActionListener(ActionListener l) {
    actionListener = l;
  }

  // Handle mouse events.
  // A press freezes the selected value and time; the next press releases it
  public void mousePressed(MouseEvent e) {
    // A press freezes the reported value and time. The next press only unfreezes them.
    if (isMouseOn) {
      isMouseOn = false;
      processMouseMove(e);
    }
    else {
      isMouseOn = true;
    }
  }

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {
    // Clear the reported value and time when the mouse leaves,
    // unless the selection has been frozen by a mouse press.
    ActionEvent aeV = new ActionEvent(this, 0, "");
    // Empty commands clear the listener's value and time fields.
    ActionEvent aeT = new ActionEvent(this, 1, "");

    if (actionListener != null && isMouseOn)  {
      actionListener.actionPerformed(aeV);
      actionListener.actionPerformed(aeT);
    }
  }

  public void mouseClicked(MouseEvent e) {}


  public void mouseMoved(MouseEvent e) {
    if (isMouseOn)
      processMouseMove(e);
  }

  public void mouseDragged(MouseEvent e) {}

// This function sends the value and time of the current mouse location on
// the chart to the registered action listener.
  public void processMouseMove(MouseEvent e) {

    int x = e.getX();
    int y = e.getY();
    int w = getSize().width;
    int h = getSize().height;

    // Height fraction from the bottom, mapped onto minY to maxY. Example: h 200, y 50, range 0 to
    // 100 gives 75.
    float val = (float)(h-y)/h;
    float range = maxY - minY;
    val *= range;
    val += minY;

    long time = 0;
    // nextPollTime runs one interval ahead, so this is the last plotted poll.
    long currentTime = (nextPollTime - pollInterval); // The last point plotted
    // Ratio of width to time for this chart
    float s_pRatio = (float)timeLength/w;

    if (gridImage.size() == 1) {
        // The advantage of using float pixel plotting comes in here where we can mathematically
        // get the current value of the start of the scroll in time points by using pixel
        // parameters. To get the time of the current point, we mathmaticaly find the difference
        // in pixels from the current point value plotted and convert this to time (points represent
        // equal intervals of time on the graph).

        float pDif = (pointsIn - x);
        // Pixels behind the plot point times seconds per pixel. Example: type 1 at width 600 is 1
        // s/px, so x 250 with pointsIn 300 is 50 s earlier.
        time = Math.round(pDif * s_pRatio);
        time = currentTime - time;
    }
    else {
        float offset = (gridImage.size()-1)*w;
        // This gets how far from the current plot of the stored values
        // we are from the current plot value. We scale this if the scroll
        // bar is off of the rightmost position

        offset *= (float)offsetX/100;
        // Matches paint: the plot point sits at the right edge, plus the scrolled-back width.
        offset += (float)(w-x);

        // Difference from the current plot point in pixels
        // now convert this offset to time

        time = Math.round(offset * s_pRatio);
        time = currentTime - time;
    }

    // We round to the nearest poll interval here
    long rTime = (time/pollInterval)*pollInterval;
    // Rounds to the nearest poll. Example: interval 5, time 1003 becomes 1005.
    if (time > rTime + (pollInterval/2))
      time = rTime + pollInterval;
    else
      time = rTime;

    // Value and time fields to report

    ActionEvent aeV = new ActionEvent(this, 0, val+"");
    ActionEvent aeT;

    // Positions after the last poll report an empty time.
    if (time<=currentTime)
      aeT = new ActionEvent(this, 1, time+"");
    else
      aeT = new ActionEvent(this, 1, "");

    // Fire the value and time events

    if (actionListener != null)  {
      actionListener.actionPerformed(aeV);
      actionListener.actionPerformed(aeT);
    }
  }

}
