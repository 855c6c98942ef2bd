/*
 * Dialog that edits a bar graph's settings, which are packed into one int. setupUserInterface
 * decodes the incoming option into a colour palette, two choices and two checkboxes. start shows
 * the dialog and repacks the selections with IconUtils.packObjectProperties, or returns the
 * original option if the dialog was not confirmed.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

class BarGraphOptions extends DialogBox 
{
    Choice fontSizeChoice = new Choice();
    Choice backColorChoice = new Choice();
    ColorPalette cp;
    Checkbox cb = new Checkbox("Show value", true);
    Checkbox cb1 = new Checkbox("Show tick marks", false);

    int option;

    BarGraphOptions(Frame frame, String title, int option)
    {
        super(frame, title);
	this.option = option;
        setupUserInterface();
    }

    public int start()
    {
        pack();
        showBox();
        if (returnStatus())
	  {
	    int i = 0;
	    // Bit 0 means hide the value, so it is the inverse of the checkbox, and bit 1 means show
	    // tick marks; unchecking "Show value" and checking tick marks gives 3.
	    if(!cb.getState()) i = 1;
	    if(cb1.getState()) i|=2;
	    return IconUtils.packObjectProperties(cp.getColorInt(),
					   backColorChoice.getSelectedIndex(),
				           fontSizeChoice.getSelectedIndex(), i);
	  }
	else
	  return option;
    }

    private void setupUserInterface() 
    {
	int i; 
        BorderPanel bp = new BorderPanel("Bar Color"); 
	BorderPanel fp = new BorderPanel("Font Size and Back Color"); 
	// Seven rows, one for each component added below.
	fp.setLayout(new GridLayout(7,1));	

	int flags=IconUtils.getSignificantBits(2, option);
	// Both indices are masked to 0–7 to match the eight back colours and the eight font sizes 8,
	// 10, ..., 22, where index i stands for size 8 + 2i.
	int backColor=IconUtils.getSignificantBits(8, option) & 7;
	int fontSize=IconUtils.getSignificantBits(5, option) & 7;
	int barColor=option & 0x00FFFFFF;

	cp = new ColorPalette(new Color(barColor));

	for (i=8; i<=22; i=i+2)
	    fontSizeChoice.add(String.valueOf(i));
	
	fillBackColorChoice();
	
	// An option of -1 gets fixed defaults instead of the decoded fields: font index 2 (size 12),
	// Light Gray background and a dark gray bar.
	if(option==-1) {
	  fontSizeChoice.select(2);
	  backColorChoice.select(1);
	  cp.setColor(Color.darkGray);
	} else {
	  fontSizeChoice.select(fontSize);	  
	  backColorChoice.select(backColor);	  
	  if((flags&1)==1) 
	    cb.setState(false);

	  if((flags&2)==2) 
	    cb1.setState(true);
	}

	fp.add(new Label("Font Size"));
	fp.add(fontSizeChoice);
	fp.add(new Label("Back Color"));
	fp.add(backColorChoice);
	fp.add(new Label());
	fp.add(cb);
	fp.add(cb1);

        bp.add("North",cp);

        Panel n = new Panel(new BorderLayout()); 
	n.add("North", fp);

	Panel p = new Panel(new GridLayout(1,2,5,5));
	p.add(n);
	p.add(bp);

	add("Center", p);
    }


    private void fillBackColorChoice() 
    {
        backColorChoice.add("White");
        backColorChoice.add("Light Gray");
        backColorChoice.add("Gray");
        backColorChoice.add("Dark Gray");
        backColorChoice.add("Black");
        backColorChoice.add("Blue");
        backColorChoice.add("Green");
	backColorChoice.add("Red");	
    }

}
