package icon;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Round knob component, either discrete or continuous
 */
class Knob extends Canvas implements MouseListener, MouseMotionListener
{
  public boolean isMovingKnob=false;  //true while the mouse is held on the knob

  private int position;      //range defined by numPositions
  private int numPositions; //total number of postions for knob.
                            //if marker can only be 1 of 3 positions, setNumPositions(3)
                            //Increases clockwise.
  private boolean isContinuous=false;
  private boolean showValue=true;
  private float hValue=0, lValue=0; //range for continuous knob
  private float value=-1;           //value inside range for continuous knob
  private int quadrant=0;           //knob quadrant
  private int accuracy=0;           //sig digits to display
  private int fontSize=10;          //font size to display value
  private Image offscreen;          //volitile area for double buffering
  private Dimension offscreenSize=new Dimension(0,0); //size of volitile area
/*-----------------marker coordinates------------------------------------------*/
  private float fx,fy;         //top left coordinate of marker
  /** angle of marker in Radians */
  private double rad;
  private Color knobColor=Color.black;
  private Color fontColor=Color.white;

  private ActionListener actionListener; //notified when the mouse has stopped dragging

  /**
   * The position is not range-checked here; it is applied through setPosition on the first paint.
   */
  Knob(int numPositions,int position)
  {
    this.numPositions=numPositions;
    this.position=position;
    addMouseListener(this);
  }

  /**
   * Creates a continuous knob. A value outside the range is reset to low
   */
  Knob(int low, int hi, int val)
  {
    lValue=low;
    hValue=hi;
    value=val;
    if ((val<low) || (val>hi))
      value=lValue;
    isContinuous=true;
    addMouseListener(this);
  }

  public void addActionListener(ActionListener l)
  {
    actionListener=l;
  }

  /*
   * For discrete knob's, sets the position of the knob.
   * Positions increase clockwise [range 0-numPositions].
   * This works only with a square knob
   */
  public void setPosition(int position)
  {
    // Positions step 45 degrees clockwise: 0 lower-left, 1 left, 2 upper-left, 3 up, 4
    // upper-right, 5 right. Everything else below numPositions, including negative values, lands
    // lower-right.
    if (position<numPositions) {
      this.position=position;

      if (position==0) {
        rad=java.lang.Math.atan(1);
        quadrant=3;
      }
      else if (position==1) {
        rad=0;
        quadrant=3;
      }
      else if (position==2) {
        rad=java.lang.Math.atan(1);
        quadrant=2;
      }
      else if (position==3) {
        rad=java.lang.Math.atan2(90,0);
        quadrant=2;
      }
      else if (position==4){
        rad=java.lang.Math.atan(1);
        quadrant=1;
      }
      else if (position==5){
        rad=0;
        quadrant=1;
      }
      else {
        rad=java.lang.Math.atan(1);
        quadrant=4;
      }

      // fx,fy are the marker's top-left corner, so the centre passed in is shifted up-left by 5
      // pixels.
      calcMarkerCoords((getSize().width-10)/2,(getSize().height-10)/2);
      // Before the first paint only the angle is stored; paint calls this again once the buffer
      // exists.
      if (offscreen!=null){
        drawMarker(offscreen.getGraphics(),getSize().width,getSize().height);
        drawValue(offscreen.getGraphics(),getSize().width,getSize().height,true);
        repaint();
      }
    }
  }

  /**
   * Keeps the knob circular by making width and height equal
   */
  public void setSize(int w, int h)
  {
    if (w>h)
      w=h;
    else if (h>w)
      h=w;
    super.setSize(w,h);
  }

  public int getPosition()
  {
    return position;
  }

  public void setNumPositions(int numPositions)
  {
    this.numPositions=numPositions;
  }

  public int getNumPositions()
  {
    return numPositions;
  }

  /**
   * The current value is not re-clamped until the next setValue, which paint also calls.
   */
  public void setLowValue(float low)
  {
    lValue=low;
  }
  public float getLowValue()
  {
    return lValue;
  }

  public void setHighValue(float hi)
  {
    hValue=hi;
  }

  public float getHighValue()
  {
    return hValue;
  }

  public void setKnobColor(Color knobColor)
  {
    this.knobColor=knobColor;
    update();
  }

  public Color getKnobColor()
  {
    return knobColor;
  }

  public void setFontColor(Color fontColor)
  {
    this.fontColor=fontColor;
    update();
  }

  public Color getFontColor()
  {
    return fontColor;
  }

  public void setContinuous(boolean isContinuous)
  {
    this.isContinuous=isContinuous;
  }

  public boolean getContinous()
  {
    return isContinuous;
  }

  public void setAccuracy(int accuracy)
  {
    this.accuracy=accuracy;
  }

  public int getAccuracy()
  {
    return accuracy;
  }

  public void setBackground(Color c)
  {
    super.setBackground(c);
    update();
  }

  public void setFontSize(int fontSize)
  {
    this.fontSize=fontSize;
  }

  public int getFontSize()
  {
    return fontSize;
  }

  public void showValue(boolean show)
  {
    showValue=show;
  }


  /**
   * Sets value for continous knob. If value is less than low
   * or greater than high, only value will reset to low value
   */
  public void setValue(float val)
  {
    value=val;
    if ((val<lValue) || (val>hValue))
      value=lValue;

    // For example, with low 0, high 100 and value 50, deg is 135. The next branch gives rad =
    // 225-135 = 90 degrees in quadrant 1, straight up. A value of 0 points lower-left and 100
    // points lower-right.
    float range=java.lang.Math.abs(hValue-lValue);
    float deg;
    if (range>0)
      deg=(java.lang.Math.abs(value-lValue)/range)*270;
    else
      deg=0;

    rad=(deg/(360))*2*Math.PI;
    if (deg<45) {
      rad=java.lang.Math.atan(1)-rad;
      quadrant=3;
    }
    else if (deg<135) {
      rad=rad-java.lang.Math.atan(1);
      quadrant=2;
    }
    else if (deg<225) {
      rad=5*java.lang.Math.atan(1)-rad;
      quadrant=1;
    }
    else {
      rad=rad-5*java.lang.Math.atan(1);
      quadrant=4;
    }

    calcMarkerCoords((getSize().width-10)/2,(getSize().height-10)/2);
    if (offscreen!=null){
      drawMarker(offscreen.getGraphics(),getSize().width,getSize().height);
      // false keeps the value just set rather than recomputing it from the angle, which is rounded
      // to whole degrees.
      drawValue(offscreen.getGraphics(),getSize().width,getSize().height, false);
      repaint();
    }
  }

  /**
   * Returns knob value, only valid for continuous knob
   */
  public float getValue()
  {
    return value;
  }

  public void update()
  {
    // Dropping the buffer forces paint to redraw the whole knob with new colours.
    offscreen=null;
    repaint();
  }

  public void paint(Graphics g)
  {
    Dimension d=getSize();
    int w=d.width;
    int h=d.height;

    if ((offscreen==null) || (offscreenSize.width!=w) || (offscreenSize.height!=h)){
      offscreen=createImage(w,h);
      offscreenSize=new Dimension(w,h);

      // This recomputes the marker coordinates for the new size before drawKnob draws the marker.
      if (isContinuous)
        setValue(value);
      else
        setPosition(position);

      Graphics offgraphics=offscreen.getGraphics();

      drawKnob(offgraphics,w,h);
      // drawKnob refilled the inner dial over the text setValue drew, so the value goes on top.
      drawValue(offgraphics,w,h,false);
    }
    g.drawImage(offscreen,0,0,this);
  }

  private void drawKnob(Graphics g,int w,int h)
  {
    g.setColor(Color.gray);
    g.fillOval(0,0,w,h);
    g.setColor(Color.lightGray);
    g.fillArc(0,0,w,h,40,190);
    g.setColor(Color.white);
    g.fillArc(0,0,w,h,45,180);

    drawMarker(g,w,h); //draws marker area and inner circle
  }


  private void drawMarker(Graphics g,int w, int h)
  {
    g.setColor(knobColor);
    // Refilling the inner dial erases the old marker and value text.
    g.fillOval(5,5,w-10,h-10);
    g.setColor(Color.white);
    g.fillOval(Math.round(fx),Math.round(fy),w/10,h/10);
    g.setColor(Color.gray);
    g.fillArc(Math.round(fx),Math.round(fy),w/10,h/10,45,188);
    g.setColor(Color.black);
    // For example, at w=100 s is 2 and the pupil diameter is 6. At w=80 it would be 4, so it is
    // not drawn.
    int s=Math.round(w/10f/5);
    int diameter=Math.round(w/10f-2*s);
    if (diameter>5)
      g.fillOval(Math.round(fx)+s,Math.round(fy)+s,diameter,diameter);

  }


  private void drawValue(Graphics g,int w,int h,boolean updateValue)
  {
    if (isContinuous) {
      if (updateValue)
        value=calcPosValue();

      if (showValue){
        g.setFont(new Font("TimesRoman",Font.PLAIN,fontSize));
        FontMetrics fm=g.getFontMetrics();
        String s=IconUtils.setAccuracy(value,accuracy);
        g.setColor(fontColor);
        g.drawString(s,(w-fm.stringWidth(s))/2, (h+fm.getHeight())/2);
      }
    }
  }

  private void updateMarker(int x, int y, int w, int h)
  {
    int cx=(w-10)/2;    //center is at (w-10)
    int cy=(h-10)/2;
    // tx is positive when the mouse is left of centre, and ty is positive when it is above.
    int tx=cx-x;        //translated to origin
    int ty=cy-y;
    int tquadrant=quadrant;
    double trad=rad;
    boolean redraw=true;


    if (tx<0 )
      if (ty<0)
        quadrant=4;
      else
        quadrant=1;
    else
      if(ty<0)
        quadrant=3;
      else
        quadrant=2;

    rad=java.lang.Math.atan2(java.lang.Math.abs(ty),java.lang.Math.abs(tx));

    // In the lower quadrants the angle is capped at 45 degrees, so the marker never enters the
    // bottom gap of the sweep.
    if ((rad>java.lang.Math.atan(1)) && (quadrant==4))
      rad=java.lang.Math.atan(1);
    else if ((rad>java.lang.Math.atan(1)) && (quadrant==3))
      rad=java.lang.Math.atan(1);



    if ((rad==trad) && (quadrant==tquadrant))
      redraw=false;
    else if (!isContinuous){
      int pos=snapMarker();
      if (pos==position)
        redraw=false;
      // A snap to a position the knob does not have restores the previous angle.
      if (pos<numPositions)
        position=pos;
      else {
        quadrant=tquadrant;
        rad=trad;
      }
    }


    if (redraw) {
      calcMarkerCoords(cx,cy);
      Graphics og=offscreen.getGraphics();
      drawMarker(og,w,h);
      drawValue(og,w,h,true);
      og.dispose();
      repaint();
    }
  }

  /**
   * Snaps marker to predefined position but
   * returns actual(rounded to nearest integer) knob position between 0 and 6
   */
  private int snapMarker()
  {
    int pos;
    // This maps quadrants 3, 2, 1, 4 to counts 0, 1, 2, 3, in clockwise order.
    int count=java.lang.Math.abs(quadrant-3);
    if (quadrant==4)
      count=3;

    // The bands split at about 26.6 and 63.4 degrees, and rad snaps to 0, 45 or 90 degrees.
    if (rad<java.lang.Math.atan2(30,60)) {
      pos=0;
      rad=java.lang.Math.atan(0);
    }
    else if (rad<java.lang.Math.atan2(60,30)) {
      pos=1;
      rad=java.lang.Math.atan(1);
    }
    else {
      pos=2;
      rad=java.lang.Math.atan2(90,0);
    }


    switch (count)  {
      case 0:
        pos=(pos==0)?1:0;  //pos==0 from the checks above
        break;
      case 1: {
        int pos2=(pos==0)?1:2;
        pos=(pos==2)?3:pos2;
        break;
      }
      case 2: {
        int pos2=(pos==0)?5:4;
        pos=(pos==2)?3:pos2;
        break;
      }
      case 3:
        pos=(pos==0)?5:6;
    }

    return pos;
  }


  /**
   * Returns knob value between low and high values
   */
  private float calcPosValue()
  {
    float range=java.lang.Math.abs(hValue-lValue);
    if (range==0) {
      quadrant=2;
      return lValue;
    }

    // This rounds to whole degrees, then maps onto 0..270. For example, quadrant 1 at 90 degrees
    // gives 135, which is 50 in a 0..100 range.
    int deg=(int) Math.round((rad/(2*Math.PI))*360);

    if (quadrant==3)
      deg=45-deg;
    else if (quadrant==2)
      deg=45+deg;
    else if (quadrant==1)
      deg=225-deg;
    else if (quadrant==4)
      deg=225+deg;

    return (deg/270f*range)+lValue;
  }

  /**
   * Sets marker coordinates inside circle
   */
  private void calcMarkerCoords(int x, int y)
  {
    fx=(float) java.lang.Math.cos(rad);
    fy=(float) java.lang.Math.sin(rad);

    switch (quadrant) {
      case 1:
        // (x/10)*8 uses integer division. For example, x=45 gives a radius of 32, not 36.
        fx=x+fx*((x/10)*8);
        fy=y-fy*((y/10)*8);
        break;
      case 2:
        fx=x-fx*((x/10)*8);
        fy=y-fy*((y/10)*8);
        break;
      case 3:
        fx=x-fx*((x/10)*8);
        fy=y+fy*((y/10)*8);
        break;
      case 4:
        fx=x+fx*((x/10)*8);
        fy=y+fy*((y/10)*8);
    }
  }

  public void mousePressed(MouseEvent e)
  {
    updateMarker(e.getX(),e.getY(),getSize().width,getSize().height);
    // Drag tracking is attached only while the button is held.
    isMovingKnob=true;
    addMouseMotionListener(this);
  }

  public void mouseReleased(MouseEvent e)
  {
    // A continuous knob sends id 0 with its value; a discrete knob sends id 1 with its position.
    // Only the last listener added is notified.
    if (actionListener!=null) {
      ActionEvent ae;
      if (isContinuous)
        ae=new ActionEvent(this,0,value+"");
      else
        ae=new ActionEvent(this,1,position+"");

      actionListener.actionPerformed(ae);
    }
    isMovingKnob=false;
    removeMouseMotionListener(this);
  }

  public void mouseClicked(MouseEvent e) { }  //NA
  public void mouseEntered(MouseEvent e) { }  //NA
  public void mouseExited(MouseEvent e) { }   //NA

  public void mouseDragged(MouseEvent e)
  {
    updateMarker(e.getX(),e.getY(),getSize().width,getSize().height);
  }

  public void mouseMoved(MouseEvent e) { }    //NA
}
