/*
 * Asks, through a dialog with one checkbox, whether a knob shows its value. The constructor sets
 * the checkbox from option, clearing it only for 0; start shows the dialog and returns 1 or 0 when
 * accepted.
 */
package icon;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;

//options dialog for a knob
class KnobOptions extends DialogBox  {
  Checkbox cb0;
  int option;

  KnobOptions(Frame frame,String title,int option) {
    super(frame,title);
    cb0=new Checkbox("Show Value",true);
    this.option=option;

    setupUserInterface();
  }

  public int start() {

    pack();
    // Width is fixed at 200, while pack supplies the height.
    showBox(200,getSize().height);

    // On cancel, the constructor's option comes back unchanged, even if it is neither 0 nor 1.
    if (returnStatus()) {
      if (cb0.getState())
        option=1;
      else
        option=0;
    }
    return option;
  }

  private void setupUserInterface() {

    //---component panels----------------------
    BorderPanel iPanel=new BorderPanel("Input Box");
    iPanel.setLayout(new GridLayout(1,1));

    //---add values----------------------------
    if (option==0)
      cb0.setState(false);

    iPanel.add(cb0);

    add("Center",iPanel);
  }

}
