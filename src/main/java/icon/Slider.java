/*
 * Draws a slider track with a draggable thumb on a Canvas, horizontal when it is at least as wide
 * as it is tall and vertical otherwise, and reports the position as 0-100 (vertical has 100 at the
 * top). Painting is double-buffered: paint rebuilds the offscreen image when it is missing or the
 * size changed, and update drops it to force that rebuild. Pressing the mouse stores its
 * coordinates, draws the thumb and adds the motion listener. Each drag redraws and sends an
 * ActionEvent with id 1 and the position as text, and release removes the motion listener and
 * sends id 0. Each add method replaces the single listener held.
 */
package icon;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Slider control implementation.
 */

class Slider extends Canvas implements MouseListener, MouseMotionListener {
  public static final int H_POS = 0;
  public static final int V_POS = 1;
  public static final int S_WIDTH = 12;
  /**
   * Half the thumb width, round(6.0) = 6; thumb centers and tick positions are offset by it.
   */
  public static final int HS_WIDTH = Math.round(S_WIDTH / 2.0f);

  protected int layout = H_POS;
  /**
   * Thumb center in pixels: only x is used in the horizontal layout and only y in the vertical
   * one.
   */
  protected int x = 0, y = 0;
  protected boolean isMovingSlider = false, drawTicks = false;

  protected Image offscreen;
  protected Graphics offgraphics;
  protected Dimension offscreenSize = new Dimension (0, 0);

  private ActionListener actionListener;
  private AdjustmentListener adjustmentListener;

  public Slider(int position) {
    addMouseListener(this);
    // initial position until setSliderPosition is called
    x = position;
    y = position;
  }

  public void addActionListener(ActionListener l) {
    actionListener = l;
  }

  public void addAdjustmentListener(AdjustmentListener l) {
    adjustmentListener = l;
  }

  public void setSliderLayout(int w, int h)  {
    if (w >= h)
      layout = H_POS;
    else
      layout = V_POS;
  }

  public void setSize(int w, int h) {
    setSliderLayout(w, h);
    super.setSize(w, h);
  }

  // A layout manager sizes the slider through setBounds, not setSize.
  public void setBounds(int bx, int by, int w, int h) {
    setSliderLayout(w, h);
    super.setBounds(bx, by, w, h);
  }

  /**
   * Converts a percentage to a thumb center inside the track, range = size - S_WIDTH. Width 112
   * gives range 100, so p = 50 puts x at 56. In the vertical layout it is inverted: height 112 and
   * p = 25 give y = round(0.75*100 + 6) = 81. The component's size must already be set, or the
   * range is negative.
   */
  public void setSliderPosition(int p) {
    switch(layout) {
      case V_POS:
        int h = getSize().height;
        float range = h - S_WIDTH;
        y = Math.round((100-p)/100.0f * range + HS_WIDTH);
        break;
      case H_POS:
      default:
        int w = getSize().width;
        range = w - S_WIDTH;
        x = Math.round(p/100.0f * range + HS_WIDTH);
        break;
    }
    update();
  }

  /**
   * Inverse of setSliderPosition. The stored mouse coordinates are first clamped to [6, size-6],
   * so a press or drag past either end reports 0 or 100. Example: w = 112 and px = 56 give
   * round(100*50/100) = 50; vertically, h = 112 and py = 81 give 100 - 75 = 25.
   */
  public int getSliderPosition() {
    int px = x, py = y;
    int w = getSize().width;
    int h = getSize().height;
    if (px < HS_WIDTH) px = HS_WIDTH;
    if (px > w - HS_WIDTH) px = w - HS_WIDTH;
    if (py < HS_WIDTH) py = HS_WIDTH;
    if (py > h - HS_WIDTH) py = h - HS_WIDTH;

    switch(layout) {
      case V_POS: 
        int range = h - S_WIDTH;
        return (100 - Math.round(100.0f * ((float)py - HS_WIDTH) / range));
      case H_POS: 
      default: 
        range = w - S_WIDTH;
        return (Math.round(100.0f * ((float)px - HS_WIDTH) / range));
    }
  }

  public void showTicks() {
    drawTicks = true;
  }

  public void update() {
    offscreen = null;
    repaint();
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    int w = d.width;
    int h = d.height;

    // The buffer is redrawn only here, so a thumb moved by setSliderPosition appears after update
    // has discarded the old image.
    if ( (offscreen == null) || (offscreenSize.width != w) || 
         (offscreenSize.height != h)) {
      offscreen = createImage (w,h);
      offscreenSize = new Dimension (w,h);
      offgraphics = offscreen.getGraphics();

      drawSlider(offgraphics, w, h);   
    }
    g.drawImage (offscreen, 0, 0, this);
  }

  /**
   * The drawing position is clamped to one pixel inside the half-width margin so the thumb stays
   * within the border. The thumb is drawn as a black body, a light gray outline and white
   * highlights on its leading edges.
   */
  public void drawSlider(Graphics g, int w, int h) {
    int px = x, py = y;

    /* paint track */
    drawTrack(g,w,h);
    
    switch(layout) {
      case V_POS: 
        if (py <= HS_WIDTH) py = HS_WIDTH + 1;
        if (py >= h - HS_WIDTH) py = h - HS_WIDTH - 1; 
        // slider colors and rectangle
        g.setColor(Color.black); 
        g.fillRect(1, py - HS_WIDTH, w, S_WIDTH);
        g.setColor(Color.lightGray); 
        g.drawRect(1, py - HS_WIDTH, w-3, S_WIDTH-1);
        g.setColor(Color.white); 
        g.drawLine(2, py - HS_WIDTH+1, w-4, py - HS_WIDTH+1);
        g.drawLine(2, py - HS_WIDTH+1, 2, py + HS_WIDTH-3);
        // small mark on the slider
        g.fillRect(w-6, py-HS_WIDTH+4, 2, 4);
        break;
      case H_POS: 
      default:
        if (px <= HS_WIDTH) px = HS_WIDTH + 1;
        if (px >= w - HS_WIDTH) px = w - HS_WIDTH - 1;
        // slider colors and rectangle
        g.setColor(Color.black); 
        g.fillRect(px - HS_WIDTH, 1, S_WIDTH, h-2);
        g.setColor(Color.lightGray); 
        g.drawRect(px - HS_WIDTH, 1, S_WIDTH-1, h-3);
        g.setColor(Color.white); 
        g.drawLine(px - HS_WIDTH+1, 2, px - HS_WIDTH+1, h-4);
        g.drawLine(px - HS_WIDTH+1, 2, px + HS_WIDTH-3, 2);
        // small mark on the slider
        g.fillRect(px-HS_WIDTH+4, 5, 4, 2);
        break;
    } 
    // Schedules paint, which copies the buffer to the screen without redrawing it when the buffer
    // exists and the size is unchanged.
    repaint();
  }

  public void drawTrack (Graphics g, int w, int h) {
      /* background */ 
      g.setColor(Color.white);
      g.fillRect (0, 0, w-1, h-1);
      g.setColor(Color.black); 
      g.drawRect (0, 0, w-1, h-1);
      drawTicks(g, w, h, 0);
  }

  /**
   * Five ticks at quarters of the range: with w = 112, range 100 and interval 25, they fall at 6,
   * 31, 56, 81 and 106. Ticks 1 and 3 are a twelfth of the cross size and the others a sixth,
   * capped at 10 pixels. offset moves them inward; drawTrack passes 0.
   */
  public void drawTicks (Graphics g, int w, int h, int offset) {
    int tick, interval;
    
    g.setColor(Color.red);
    if (!drawTicks) return;

    switch(layout) {
      case V_POS: 
        int range = h - S_WIDTH;
        interval = Math.round(range/4.0f);
        for (int i=0; i<5; i++) {
          if (i==1 || i==3) tick = w/12;   // small tick marks
          else tick = w/6;                 // longer tick marks
          if (tick>10) tick = 10;
          g.drawLine (w-tick-(offset*2), interval*i+HS_WIDTH, w-2-(offset*2), interval*i+HS_WIDTH);
        }
        break;
      case H_POS: 
      default: 
        range = w - S_WIDTH;
        interval = Math.round(range/4.0f);
        for (int i=0; i<5; i++) {
          if (i==1 || i==3) tick = h/12;   // small tick marks
          else tick = h/6;                 // longer tick marks
          if (tick>10) tick = 10;
          g.drawLine (interval*i+HS_WIDTH, 1+offset, interval*i+HS_WIDTH, tick+offset);
        }
        break;
    }
  }

  public void mousePressed(MouseEvent e) {
    x = e.getX();
    y = e.getY();
    isMovingSlider = true;
    // Draws into the buffer that paint creates, so paint must have run before the first press. After
    // update() dropped it, this draws into the old one and the pending paint draws the new position.
    drawSlider(offgraphics, getSize().width, getSize().height);
    // Drag events arrive only between a press and its release, because the motion listener is
    // removed in mouseReleased.
    addMouseMotionListener(this);
  }

  public void mouseReleased(MouseEvent e) {
    isMovingSlider = false;
    removeMouseMotionListener(this);
    if (actionListener != null) {
      // Id 0 marks the final position on release; drags send id 1.
      actionListener.actionPerformed(new ActionEvent(this, 0, ""+getSliderPosition()));
    }
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mouseMoved(MouseEvent e) { }

  public void mouseDragged(MouseEvent e) {
    /* follow the dragged mouse position */
    x = e.getX();
    y = e.getY();
    drawSlider(offgraphics, getSize().width, getSize().height);
    if (actionListener != null) {
      actionListener.actionPerformed(new ActionEvent(this, 1, ""+getSliderPosition()));
    }
  }

  
}
