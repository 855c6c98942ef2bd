/*
 * Shows a RadioButton group in an ObjectVariable panel. setup adds one choice per ssNameVector
 * entry and then calls done. An incoming trigger(int) checks a choice, and a user selection
 * reaches actionPerformed and is sent with sendUpdateValue. A selection clears update so the next
 * trigger leaves the checked choice alone, and every trigger(int) sets update again.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectVariableRadioButton extends ObjectVariable implements ActionListener {
	RadioButton rb;
	boolean update = true;
	
	ObjectVariableRadioButton(ObjectProperties op) {
		super(op);
		
		Dimension d = getDimensions();
				
		rb = new RadioButton();
		rb.setSize(d.getSize().width, d.getSize().height );
		rb.setLocation(2, getSize().height-d.getSize().height - 2);
		
		add(rb);		
	}
	
	ObjectVariableRadioButton(ObjectVariableRadioButton o) {
		super(o);
		rb = new RadioButton();
		add(rb);
		// setSize places the radio button as the other constructor does
		setSize(getSize().width, getSize().height);
	}
	
	public void setSize(int w, int h) {
		if(rb != null) {
			int w2 = w-4;
			int h2 = h-(20+(3*fontSize))-4;
			if(caption.equals("")) {
				h2 = h-4;
			}
			rb.setSize(w2, h2);
			rb.setLocation(2, h-h2 - 2);
		}
		super.setSize(w,h);
	}
	
	public void addActionListener(ActionListener l) {
		rb.addActionListener(l);
	}
	
	public void setBackground(Color c) {
		if(rb != null)
			rb.setBackground(c);
		super.setBackground(c);
	}
		
	public int returnVarType() {
		return 10;
	}
	
	public void setup() {
		for(int i=0; i<ssNameVector.size(); i++) {
			rb.setNewCB((String)ssNameVector.elementAt(i));
		}
		rb.done();		
	}
	
	/**
	 * Empty, so only integer values change the checked choice.
	 */
	public void trigger(float value) {
	}
	
	public void trigger(int value) {
		if(update) {
			rb.setChecked(value);	
		}
		update=true;
	}
	
	/**
	 * Synchronized on this panel; the command must parse as an int, or Integer.parseInt throws.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		update = false;
		sendUpdateValue(Integer.parseInt(s));
	}
}
