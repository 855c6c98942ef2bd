/*
 * Dialog that picks one of two box types with a radio group. start returns 0 for multi-state text
 * or 1 for multi-state images when confirmed, and otherwise the option it was created with.
 */
package icon;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridLayout;

class BoxOptions extends DialogBox 
{
    CheckboxGroup cbg = new CheckboxGroup();
    Checkbox cb0 = new Checkbox("Multi-state text", cbg, true);
    Checkbox cb1 = new Checkbox("Multi-state images", cbg, false);

    int option;

    BoxOptions(Frame frame, String title, int option)
    {
        super(frame, title);
	this.option = option;
        setupUserInterface();
    }

    public int start()
    {
        pack();
        showBox(200, getSize().height);
        if (returnStatus())
	  {
            if(cb0.getState()) 
	      option = 0;
	    else 
	      option = 1;
	  }
	return option;
    }

    private void setupUserInterface() 
    {
        BorderPanel iPanel = new BorderPanel("Type");
        iPanel.setLayout(new GridLayout(2, 1)); 

	// Only 1 preselects images; any other value leaves text selected.
	if(option==1) cb1.setState(true);

	iPanel.add(cb0);
	iPanel.add(cb1);

	add("Center", iPanel);
    }
}
