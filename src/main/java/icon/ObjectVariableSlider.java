/*
 * Links a SliderContainer, a 0-100 slider with a posLabel text component, to a value ranging from
 * lowVal to hiVal. An incoming trigger writes the rounded value to posLabel and moves the slider,
 * unless the user is dragging or update is cleared. Slider actions and Enter in posLabel convert
 * back to the value range and send with sendUpdateValue. Each send clears update, so the next
 * trigger skips moving the slider.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ObjectVariableSlider extends ObjectVariable implements ActionListener, KeyListener {
	
	SliderContainer sc;
	boolean update = true;
	
	ObjectVariableSlider(ObjectProperties op) {
		super(op);
		
		Dimension d = getDimensions();
				
		sc = new SliderContainer(0);
		sc.setSize(d.getSize().width, d.getSize().height );
		sc.setLocation(2, getSize().height-d.getSize().height - 2);
		
		// This panel listens for keys on posLabel so Enter in it reaches keyPressed.
		sc.posLabel.addKeyListener(this);
		
		add(sc);		
	}
	
	ObjectVariableSlider(ObjectVariableSlider o) {
		super(o);
		sc = new SliderContainer(0);
		sc.posLabel.addKeyListener(this);
		add(sc);
		// setSize places the slider as the other constructor does
		setSize(getSize().width, getSize().height);
	}
	
	
	public void setSize(int w, int h) {
		if(sc != null) {
			int w2 = w-4;
			int h2 = h-(20+(3*fontSize))-4;
			if(caption.equals("")) {
				h2 = h-4;
			}
			sc.setSize(w2, h2);
			sc.setLocation(2, h-h2 - 2);
		}
		super.setSize(w,h);
	}
		
	public void addActionListener(ActionListener l) {
		sc.addActionListener(l);
	}

	public void setBackground(Color c) {
		if(sc != null)
			sc.setBackground(c);
		super.setBackground(c);
	}
		
	public int returnVarType() {
		return 4;
	}
	
	public void setup() {
		if(objectOptions != -1) {
			if( (objectOptions & 1) == 1 ) {
				sc.removeInputBox();
			}
			if( (objectOptions & 2) == 2) {
				sc.showTicks();
			}
		}
	}
	
	public void trigger(float value) {
		if(previousValue != value) {
			Float fVal = new Float("3E38");
			float tempv = 0;

			if( (hiVal<fVal) && (lowVal<fVal) ) {
			}
			// tempv is the share of the range above value; e.g. low 0, high 50 and value 10 give
			// 40/50=0.8, so position 100-80=20.
			tempv = hiVal - value;
			tempv /= (hiVal-lowVal);
		
			sc.posLabel.setText( IconUtils.setAccuracy(value, option) );
					
			// previousValue advances only when the slider moves, so a skipped value is applied by
			// a later trigger with the same value.
			if(!sc.isSliderMoving() && update) {
				sc.setSliderPosition( (int)(100.0F - (tempv*100)) );
				previousValue = value;
			}
			update = true;
		}
	}
	
	public void trigger(int value) {
		trigger((float)value);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		Float fVal = new Float(s);
		// The command is a 0-100 position; e.g. 25 in a 10-50 range gives 40*0.25+10=20.
		float f = ((hiVal-lowVal) * (fVal/100)) + lowVal;
		sc.posLabel.setText(IconUtils.setAccuracy(f, option));

		// Only events with ID 0 send a value; others just update the text. The value is reparsed
		// from the rounded text, so it carries the display accuracy.
		if(e.getID() == 0) {
			update = false;
			fVal = new Float(sc.posLabel.getText());
			sendUpdateValue(fVal.floatValue());
		}
	}

	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			// set slider with new value
			try {
				Float fVal = new Float(sc.posLabel.getText());
				// An out-of-range entry, or text that is not a number, is ignored, and nothing
				// moves or is sent.
				if(fVal>=lowVal && fVal<=hiVal) {
					float val = hiVal - fVal;
					val /= (hiVal-lowVal);
					sc.setSliderPosition((int)( 100.0F - (val*100) ));
			
					update = false;
					fVal = new Float(IconUtils.setAccuracy(fVal.floatValue(), option));
					sendUpdateValue(fVal.floatValue());
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
