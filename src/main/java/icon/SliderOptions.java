package icon;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;

/**
 * Shows two checkboxes and encodes the choice as bit flags: bit 1 hides the value and bit 2 shows
 * tick marks. An option of -1 selects the defaults. start returns the rebuilt flags when the
 * dialog is accepted and the incoming option otherwise, which may be -1.
 */
class SliderOptions extends DialogBox {

  Checkbox cb0 = new Checkbox ("Show Value", true);
  Checkbox cb1 = new Checkbox ("Show tick marks", false);
  int option;

  SliderOptions (Frame frame, String title, int option) {
    super (frame, title);
    this.option = option;
    setupUserInterface();
  }

  public int start () {  
    pack();
    showBox (200, getSize().height);
    if (returnStatus()) {
      option = 0;
      if (!cb0.getState()) 
        option = 1;
      if (cb1.getState())
        option |= 2;
    }  
    return option;
  }

  private void setupUserInterface () {
    BorderPanel iPanel = new BorderPanel();
    iPanel.setLayout (new GridLayout (2, 1));
        
    if (option == -1) {
      cb0.setState(true);
      cb1.setState(false);
    } else {
      // The checkboxes start as value shown and ticks hidden, so only flags that change those
      // defaults need to be applied.
      if ((option & 1) == 1) cb0.setState(false);
      if ((option & 2) == 2) cb1.setState(true);
    }

    iPanel.add(cb0);
    iPanel.add(cb1);

    add ("Center", iPanel);
  }
}
