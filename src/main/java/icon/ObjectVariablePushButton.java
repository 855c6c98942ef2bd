/*
 * Shows a two-state PushButton in an ObjectVariable panel and carries values both ways. setup
 * loads per-state labels, colours and font sizes. An incoming trigger(int) sets the button state,
 * while a click reaches actionPerformed and is sent with sendUpdateValue. The update flag links
 * the two paths: a click clears it, so the next trigger(int) leaves the button alone, and that
 * trigger sets it again.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectVariablePushButton extends ObjectVariable implements ActionListener {
	PushButton pushButton;
	boolean update = true;
	
	ObjectVariablePushButton(ObjectProperties op) {
		super(op);
		
		Dimension d = getDimensions();
				
		pushButton = new PushButton(0);
		pushButton.setSize(d.getSize().width, d.getSize().height );
		pushButton.setLocation(2, getSize().height-d.getSize().height - 2);
		pushButton.setFont(new Font("TimesRoman", Font.PLAIN, IconUtils.resolveFontSize(fontSize)));
		add(pushButton);
				
	}
	
	ObjectVariablePushButton(ObjectVariablePushButton o) {
		super(o);
		pushButton = new PushButton(0);
		pushButton.setFont(new Font("TimesRoman", Font.PLAIN, IconUtils.resolveFontSize(fontSize)));
		add(pushButton);
		// setSize places the button as the other constructor does
		setSize(getSize().width, getSize().height);
	}
	
	public void setSize(int w, int h) {
		if(pushButton != null) {
			int w2 = w-4;
			// Same caption rule as the meter panel: with a caption the button loses 20 +
			// 3*fontSize + 4 pixels of height, otherwise only the 4-pixel inset.
			int h2 = h-(20+(3*fontSize))-4;
			if(caption.equals("")) {
				h2 = h-4;
			}
			pushButton.setSize(w2, h2);
			pushButton.setLocation(2, h-h2 - 2);
		}
		super.setSize(w,h);
	}
	
	public int returnVarType() {
		return 8;
	}
	
	public void setup() {
		setPushButtonProperties();
		pushButton.setState(value);
		pushButton.update();
		// Recording the state here means a later trigger with the same value changes the button
		// only if its shown state differs.
		previousValue = value;
	}
	
	public void trigger(float value) {
	}
	
	public void trigger(int value) {
		// A value is applied only when it differs from the last value or the shown state, the
		// button is not held down, and no click has cleared update.
		if((previousValue != value || pushButton.getState() != value) && !pushButton.isPushed() && update){
			pushButton.setState(value);
			previousValue = value;
		}
		update=true;
	}
	
	public void setPushButtonProperties() {
		// Properties are applied only for exactly two entries, one per state; otherwise the
		// constructor defaults stay. Each entry must be a decimal integer string, or parseInt
		// throws NumberFormatException.
		if( ssPropertiesVector.size() == 2) {
			for(int i=0; i<2; i++) {
				int properties = Integer.parseInt((String)ssPropertiesVector.elementAt(i));
				pushButton.label[i] = (String)ssNameVector.elementAt(i);
				
				// evaluate properties
				pushButton.justify[i] = IconUtils.getSignificantBits(2,properties);
				
				// Font colour and size come from three-bit codes in the packed value, and its low
				// 24 bits give the RGB background; e.g. 0x00FF0000 gives red.
				int fc = IconUtils.getSignificantBits(5,properties) & 7;
				pushButton.fColor[i] = IconUtils.resolveFontColor(fc);
				
				fc = IconUtils.getSignificantBits(8,properties) & 7;
				pushButton.fSize[i] = IconUtils.resolveFontSize(fc);
				
				fc = properties & 0x00FFFFFF;
				pushButton.backColor[i] = new Color(fc);
			}
		}
	}
	
	public void setBackground(Color c) {
		if(pushButton != null)
			pushButton.setBackground(c);
		super.setBackground(c);
	}
	
	public void addActionListener(ActionListener l) {
		pushButton.addActionListener(l);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		
		update = false;
		// The action command must parse as an int, or Integer.parseInt throws.
		sendUpdateValue(Integer.parseInt(s));
	}
}
