/*
 * Shows a Switch in an ObjectVariable panel and carries positions both ways. An incoming
 * trigger(int) moves the switch unless the user is moving it or update is cleared. A position
 * change reaches actionPerformed and is sent with sendUpdateValue. Each send clears update and
 * every trigger(int) sets it, so only the trigger after a send is skipped.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectVariableSwitch extends ObjectVariable implements ActionListener {
	Switch sw;
	boolean update = true;
	
	ObjectVariableSwitch(ObjectProperties op) {
		super(op);
		
		Dimension d = getDimensions();
				
		sw = new Switch(3, 1);
		sw.setSize(d.getSize().width, d.getSize().height );
		sw.setLocation(2, getSize().height-d.getSize().height - 2);
		
		add(sw);
	}
	
	ObjectVariableSwitch(ObjectVariableSwitch o) {
		super(o);
		sw = new Switch(3, 1);
		add(sw);
		// setSize places the switch as the other constructor does
		setSize(getSize().width, getSize().height);
	}
	
	public void setSize(int w, int h) {
		if(sw != null) {
			int w2 = w-4;
			int h2 = h-(20+(3*fontSize))-4;
			if(caption.equals("")) {
				h2 = h-4;
			}
			sw.setSize(w2, h2);
			sw.setLocation(2, h-h2 - 2);
		}
		super.setSize(w,h);
	}
	
	public void addActionListener(ActionListener l) {
		sw.addActionListener(l);
	}

	public void setBackground(Color c) {
		if(sw != null)
			sw.setBackground(c);
		super.setBackground(c);
	}
		
	public int returnVarType() {
		return 2;
	}
	
	public void setup() {
		// The position count is set only for exactly two names.
		if(ssNameVector.size() == 2) {
			sw.setNumPositions(2);
		}
	}
	
	/**
	 * Empty, so only integer values move the switch.
	 */
	public void trigger(float value) {
	}
	
	public void trigger(int value) {
		if(!sw.isMovingSwitch && update) {
			sw.setSwitchPosition(value);
		}
		update = true;
	}
	
	public synchronized void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		
		update = false;
		// The command must parse as an int, or Integer.parseInt throws.
		sendUpdateValue(Integer.parseInt(s));
	}
}
