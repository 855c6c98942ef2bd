/*
 * Lays out a Slider with a position text field centered below it inside a panel with no layout
 * manager. paint does the layout on every call: the field is sized to its preferred size, placed
 * at the bottom center (its left edge kept at 0 or more), and the slider gets the remaining
 * height. After removeInputBox the slider takes the full height.
 */
package icon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;

class SliderContainer extends Panel implements IconConstants {
  Slider sl;
  TextField posLabel = new TextField("N/A");
  boolean tfPresent = true, isSetup = false;

  SliderContainer(int position) {
    // A null layout means every child is positioned by hand in paint.
    super(null);
    sl = new Slider(position);
    sl.setLocation(0,0);
    posLabel.setBackground(Color.white);
    add(posLabel);
    add(sl);
  }

  public void addActionListener(ActionListener l) {
    sl.addActionListener(l);
  }

  public void setSliderPosition(int p) {
    sl.setSliderPosition(p);
  }

  public boolean isSliderMoving() {
    return sl.isMovingSlider;
  }

  public void removeInputBox() {
    remove(posLabel);
    tfPresent = false;
    isSetup = false;
    repaint();
  }

  public void showTicks() {
    sl.showTicks();
  }

  public void paint(Graphics g) {
    int w = getSize().width;
    int h = getSize().height;

    if (tfPresent) {
      posLabel.setSize(posLabel.getPreferredSize());
      posLabel.setLocation((w-posLabel.getSize().width)/2, (h-posLabel.getSize().height));

      // the text field has a real size once it has been laid out
      if (posLabel.getSize().height > 0) isSetup = true;
      if (posLabel.getLocation().x < 0) posLabel.setLocation(0, posLabel.getLocation().y);
    }

    if (sl != null) {
      if (tfPresent)
        sl.setSize(w, h - posLabel.getSize().height);
      else
        sl.setSize(w,h);
    }
  }   
}
