/*
 * Shows a Toggle in an ObjectVariable panel and carries positions both ways. An incoming
 * trigger(int) sets the toggle unless the user is moving it or update is cleared. A change reaches
 * actionPerformed and is sent with sendUpdateValue. Each send clears update and every trigger(int)
 * sets it again, so only the trigger after a send is skipped.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectVariableToggle extends ObjectVariable implements ActionListener {
	Toggle tg;
	boolean update = true;
	
	ObjectVariableToggle(ObjectProperties op) {
		super(op);
		
		Dimension d = getDimensions();
				
		tg = new Toggle(3, 1);
		tg.setSize(d.getSize().width, d.getSize().height );
		tg.setLocation(2, getSize().height-d.getSize().height - 2);
		
		add(tg);
	}
	
	ObjectVariableToggle(ObjectVariableToggle o) {
		super(o);
		tg = new Toggle(3, 1);
		add(tg);
		// setSize places the toggle as the other constructor does
		setSize(getSize().width, getSize().height);
	}
	
	public void setSize(int w, int h) {
		if(tg != null) {
			int w2 = w-4;
			int h2 = h-(20+(3*fontSize))-4;
			if(caption.equals("")) {
				h2 = h-4;
			}
			tg.setSize(w2, h2);
			tg.setLocation(2, h-h2 - 2);
		}
		super.setSize(w,h);
	}
	
	public void addActionListener(ActionListener l) {
		tg.addActionListener(l);
	}

	public void setBackground(Color c) {
		if(tg != null)
			tg.setBackground(c);
		super.setBackground(c);
	}
		
	public int returnVarType() {
		return 3;
	}
	
	public void setup() {
		// Two positions are set only for exactly two names.
		if(ssNameVector.size() == 2) {
			tg.setNumPositions(2);
		}
	}
	
	/**
	 * Empty, so only integer values move the toggle.
	 */
	public void trigger(float value) {
	}
	
	public void trigger(int value) {
		if(!tg.isMovingSwitch && update) {
			tg.setSwitchPosition(value);
		}
		update = true;
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		update = false;
		// The command must parse as an int, or Integer.parseInt throws.
		sendUpdateValue(Integer.parseInt(s));
	}
}
