/*
 * Draws a two- or three-position toggle switch on an AWT canvas and reports the position the user
 * drags it to. A pixel coordinate, set by the mouse or by drawSwitchPosition, is mapped by
 * findKnobLocation to a position and knob offset. drawSwitch renders that into an offscreen image,
 * which paint copies to the screen. A press starts a drag, and the release sends the chosen
 * position to the single registered listener.
 */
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

// This class is used to create a graphical toggle switch component

class Switch extends Canvas implements MouseListener, MouseMotionListener {

  public static final int H_POS = 0;  // Switch is horizontal
  public static final int V_POS = 1;  // Switch is vertical
  public static final int POS_1 = 0;  // The first end position
  public static final int POS_2 = 1;  // The second end position
  public static final int POS_3 = 2;  // The center position

  int layout = H_POS;
  int numPositions = 2;
  /**
   * Holds the constructor argument, so the constructor's drawSwitchPosition call sees no change
   * and draws nothing; the first paint then maps the field x or y, still 0, to a position.
   */
  int switchPosition = -1;
  int x = 0;
  int y = 0;
  /**
   * While true, findKnobLocation returns an offset even for an unchanged position, so a newly
   * created offscreen image gets its knob; that call clears it.
   */
  boolean update = true;
  boolean sendNewPosition = false;
  /**
   * Set from press to release so setSwitchPosition cannot move the knob during a drag.
   */
  boolean isMovingSwitch = false;

  Image offscreen;
  Graphics offgraphics;
  ActionListener actionListener;

// Constructor

public Switch(int n, int p) {
  numPositions = n;
  switchPosition = p;
  addMouseListener(this);
  drawSwitchPosition(p);
}

  public void addActionListener(ActionListener l) {
    actionListener = l;
  }

// This function figures out if the switch is vertical of horizontal based on width, height

public void setSwitchLayout(int w, int h) {
  if (w >= h) layout = H_POS;
  else layout = V_POS;
}

public void setSize(int w, int h) {
  // The layout is chosen before resizing, then update discards the old image so paint rebuilds it
  // at the new size.
  setSwitchLayout(w, h);
  super.setSize(w,h);
  update();
}

public void setSwitchPosition(int p) {
  if (!isMovingSwitch) {
    drawSwitchPosition(p);
  }
}

public void setNumPositions(int p) {
  numPositions = p;
}

public void update() {
  offscreen = null;
  update = true;
  repaint();
}

public void paint (Graphics g) {
  Dimension d = getSize();
  int w = d.width;
  int h = d.height;

  if (offscreen == null) {
    offscreen = createImage (w, h);
    offgraphics = offscreen.getGraphics();
    drawSwitch(offgraphics, w, h);
  }

  g.drawImage(offscreen, 0, 0, this);
}

/**
 * Turns a position into a pixel inside the matching zone of findKnobLocation: 0 for POS_1, the
 * full width or height for POS_2, the middle for POS_3, and 0 otherwise; an unchanged position is
 * ignored.
 */
public void drawSwitchPosition(int p) {
  if (p != switchPosition) {
    switch (p) {
      case Switch.POS_1:
        x = 0;
        y = 0;
        break;
      case Switch.POS_2:
        x = getSize().width;
        y = getSize().height;
        break;
      case Switch.POS_3:
        x = getSize().width / 2;
        y = getSize().height / 2;
        break;
      default:
        x = 0;
        y = 0;
        break;
    }
    update();
  }
}

public void drawSwitch(Graphics g, int w, int h) {
  switch (layout) {
    case H_POS:
      // The knob offset is kept apart from the field x, which stays the pixel that paint maps again.
      int x = findKnobLocation(this.x, w);
      // -1 means the position is unchanged with no forced redraw, so the previous image is kept.
      if (x != -1) {
        drawBorder(g, w, h);
        g.setColor(Color.gray);
        g.fillRect(5, h/2-h/20-1, w-11, h/10+2);
        g.setColor(Color.darkGray);
        g.fillRect(5, h/2-h/20, w-11, h/10);
        g.fillRect(x, 5, w/5+1, h-11);
        // The ridge step w/(w/5) is about 5 pixels; for w = 100 the knob is 21 wide and the bound
        // is x+15, so ridges fall at x, x+5 and x+10.
        for (int i = x; i < w/5+5+x - w/(w/5)*2; i += w / (w/5)) {
          g.setColor(Color.white);
          g.drawRect(i+1, 5, 1, h-11);
          g.setColor(Color.black);
          g.drawRect(i, 5, 1, h-11);
        }
        g.setColor(Color.black);
        g.drawRect(x, 5, w/5+1, h-11);
        repaint();         // Update the display
        // Marks the knob as redrawn, so the next mouse release reports switchPosition.
        sendNewPosition = true;
      }
      break;
    case V_POS:
      int y = findKnobLocation(this.y, h);
      if (y != -1) {
        drawBorder(g, w, h);
        g.setColor(Color.gray);
        g.fillRect(w/2-w/20-1, 5, w/10+2, h-11);
        g.setColor(Color.darkGray);
        g.fillRect(w/2-w/20, 5, w/10, h-11);
        g.fillRect(5, y, w-11, h/5+1);
        for (int i = y; i < h/5+5+y - h/(h/5)*2; i += h / (h/5)) {
          g.setColor(Color.white);
          g.drawRect(5, i+1, w-11, 1);
          g.setColor(Color.black);
          g.drawRect(5, i, w-11, 1);
        }
        g.setColor(Color.black);
        g.drawRect(5, y, w-11, h/5+1);
        repaint();         // Update the display
        sendNewPosition = true;
      }
      break;
  }
}

public void drawBorder(Graphics g, int w, int h) {
  g.setColor(Color.black);
  g.fillRect(0, 0, w, h);
  g.setColor(Color.lightGray);
  g.fillRect(3, 3, w-6, h-6);
}

/**
 * Returns the knob's left or top offset for coordinate s along length d, updating switchPosition,
 * or -1 when nothing changed. With d = 100, integer division gives zones below 33 (POS_1, offset
 * 5), above 75 (POS_2, offset 72) and between, which is POS_3 at offset 40 on a three-position
 * switch.
 */
public int findKnobLocation(int s, int d) {
  if (s < d/3) {               // Moving to position 1
	  if (switchPosition == POS_1 && !update) {
      return -1;
    }
	  else {
      switchPosition = POS_1;
      update = false;
      return 5;
    }
  }
  else if (s > d/4*3) {   // Moving to position 2
	  if (switchPosition == POS_2 && !update) {
      return -1;
    }
    else {
      switchPosition = POS_2;
      update = false;
      return d-d/5-8;
    }
	}
  else {
    if (numPositions == 3) {  // Switch has a third (center) position
      if (switchPosition == POS_3 && !update) {
        return -1;
      }
      else {
        switchPosition = POS_3;
        update = false;
        return d/2-(d/5)/2;
      }
    }
    else {  // Two positions, handle mouse off sync
      // Two-position switches snap to the nearer half when that differs from the current
      // position or the switch is redrawn.
      if (s < d/2 && (switchPosition != POS_1 || update)) {
        switchPosition = POS_1;
        update = false;
        return 5;
      }
      else if (s >= d/2 && (switchPosition != POS_2 || update)) {
        switchPosition = POS_2;
        update = false;
        return d-d/5-8;
      }
    }
  }
  return -1;
}

  public void mousePressed(MouseEvent e) {
    x = e.getX();
    y = e.getY();
    isMovingSwitch = true;
    // Draws into the existing offscreen image, so paint must have created it before the first
    // press.
    Graphics og = offscreen.getGraphics();
    drawSwitch(og, getSize().width, getSize().height);
    og.dispose();
    addMouseMotionListener(this);
  }


  public void mouseReleased(MouseEvent e) {
    removeMouseMotionListener(this);
    if (sendNewPosition && actionListener != null) {
      sendNewPosition = false;
      // The command string is the position number, such as "1" for POS_2.
      actionListener.actionPerformed(new ActionEvent(this, 0, (switchPosition+"")));
    }
    isMovingSwitch = false;
  }


  public void mouseEntered(MouseEvent e) {}


  public void mouseExited(MouseEvent e) {
  }


  public void mouseClicked(MouseEvent e) {
  }


  public void mouseMoved(MouseEvent e) {
  }


  public void mouseDragged(MouseEvent e) {
    x = e.getX();
    y = e.getY();
    Graphics og = offscreen.getGraphics();
    drawSwitch(og, getSize().width, getSize().height);
    og.dispose();
  }


}
