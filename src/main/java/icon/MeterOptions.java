/*
 * A dialog for editing meter options packed into one int. Bits 0 to 1 hold the start position
 * (top, right, bottom, left). Bits 2 to 3 hold the display type. Bit 4 is set when tick marks are
 * hidden. The constructor unpacks the int into checkbox states, and start shows the dialog and
 * repacks them when returnStatus is true, otherwise it returns the option as given.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

class MeterOptions extends DialogBox
{
	CheckboxGroup cbgS = new CheckboxGroup();
	CheckboxGroup cbgD = new CheckboxGroup();
	Checkbox cb0;
	Checkbox cb1;
	Checkbox cb2;
	Checkbox cb3;
	Checkbox cb4;
	Checkbox cb5;
	Checkbox cb6;
	Checkbox cb7;
	Checkbox cb8;
	
	int option;
	
	MeterOptions(Frame frame, String title, int option) {
		super (frame, title);
		// -1 selects the default 0x03: left start, display type None, ticks shown.
		if (option == -1)
			this.option = 0x03;
		else
			this.option = option;
		setupUserInterface();
	}

	public int start() {
		pack ();
		showBox(200, getSize().height);
		// retireve data and set option
		if (returnStatus()) {
			// Rebuilt from zero, and Top and None add no bits. For example, Right with Degrees and
			// ticks unchecked gives 0x01 | 0x08 | 0x10 = 0x19.
			option = 0;
			if (cb5.getState()) {
				option =Meter.DIRECTION << 2; // 0x04;
			} else if (cb6.getState()) {
				option = Meter.DEGREES << 2; // 0x08;
			} else if (cb4.getState()) {
				// Here 3 stands for Value and 0 for None, the reverse of Meter.VALUE and
				// Meter.NONE, so Value is written as the literal 0x0c.
				option = 0x0c;
			}

			if (cb1.getState()) {
				option |= 0x01;
			} else if (cb2.getState()) {
				option |= 0x02;
			} else if (cb3.getState()) {
				option |= 0x03;
			}

			if (!cb8.getState())
				option |= 0x10;
		}
		return option;
	}
	
	private void setupUserInterface ()
	{
		BorderPanel spPanel = new BorderPanel("Needle Starting Position");
		BorderPanel dtPanel = new BorderPanel("Display Type");
		BorderPanel tPanel = new BorderPanel("Tick Marks");
		spPanel.setLayout(new GridLayout(4, 1));
		dtPanel.setLayout(new GridLayout(4, 1));
		cb0 = new Checkbox ("Top");
		cb0.setCheckboxGroup(cbgS);
		spPanel.add(cb0);
		
		cb1 = new Checkbox ("Right");
		cb1.setCheckboxGroup(cbgS);
		spPanel.add(cb1);
		
		cb2 = new Checkbox ("Bottom");
		cb2.setCheckboxGroup(cbgS);
		spPanel.add(cb2);
		
		cb3 = new Checkbox ("Left");
		cb3.setCheckboxGroup(cbgS);
		spPanel.add(cb3);
		
		cb7 = new Checkbox ("None");
		cb7.setCheckboxGroup(cbgD);
		dtPanel.add(cb7);
 
		cb5 = new Checkbox ("Direction");
		cb5.setCheckboxGroup(cbgD);
		dtPanel.add(cb5);
		
		cb6 = new Checkbox ("Degrees");
		cb6.setCheckboxGroup(cbgD);
		dtPanel.add(cb6);
		
		cb4 = new Checkbox ("Value");
		cb4.setCheckboxGroup(cbgD);
		dtPanel.add(cb4);
		
		// Unpacks each field. For 0x19 the results are sp 1 (Right), dt 2 (Degrees) and t 1 (ticks
		// off).
		int sp = option & 0x03;
		int dt = (option & 0x0c) >>> 2;
		int t = (option & 0x10) >>> 4;
		
		if (sp == 0) {
			cb0.setState(true);
		} else if (sp == 1) {
			cb1.setState(true);
		} else if (sp == 2) {
			cb2.setState(true);
		} else {
			cb3.setState(true);
		}
		
		if (dt == 0) {
			cb7.setState(true);
		} else if (dt == Meter.DIRECTION){
			cb5.setState(true);
		} else if (dt == Meter.DEGREES) {
			cb6.setState(true);
		} else {
			cb4.setState(true);
		}
		// Tick marks checkbox
		cb8 = new Checkbox("Show tick marks", true);
		// A set bit 4 means hidden, so the box starts unchecked.
		if (t == 1)
			cb8.setState(false);
		tPanel.add(cb8);
		
		Panel p = new Panel (new BorderLayout ());
		p.add("North", spPanel);
		p.add("Center", dtPanel);
		p.add("South", tPanel);
		add("Center", p);
	}
}
