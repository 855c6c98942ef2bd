/*
 * Puts a Meter gauge inside an ObjectVariable panel and keeps it sized, configured and updated.
 * setSize keeps the gauge inset 2 pixels and below the caption area. setup applies the range, the
 * accuracy and the packed option bits. trigger moves the needle only on a changed value. setup
 * reads lowVal, hiVal, option and objectOptions, so it must run after those inherited fields hold
 * their values.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectVariableMeter extends ObjectVariable {
	
	Meter meter;
	
	ObjectVariableMeter(ObjectProperties op) {
		super(op);
		Dimension d = getDimensions();
		
		meter = new Meter(0.0F, 0.0F, 0.0F, 3);
		
		meter.setSize(d.getSize().width, d.getSize().height );
		meter.setLocation(2, getSize().height-d.getSize().height - 2);
		meter.setFontSize(IconUtils.resolveFontSize(fontSize));
		add(meter);
	}
			
	ObjectVariableMeter(ObjectVariableMeter o) {
		super(o);
		meter = new Meter(0.0F, 0.0F, 0.0F, 3);
		meter.setFontSize(IconUtils.resolveFontSize(fontSize));
		add(meter);
		// setSize places the meter as the other constructor does
		setSize(getSize().width, getSize().height);
	}
	
	/**
	 * meter is still null while the superclass constructor runs, so the guard skips the child
	 * layout then.
	 */
	public void setSize(int w, int h) {
		if(meter != null) {
			int w2 = w-4;
			// With a caption, the gauge loses 20 pixels plus three per fontSize step, plus the
			// 4-pixel inset; e.g. h=120 and fontSize=2 give h2=120-26-4=90, placed at
			// y=120-90-2=28.
			int h2 = h-(20+(3*fontSize))-4;
			if(caption.equals("")) {
				h2 = h-4;
			}
			meter.setSize(w2, h2);
			meter.setLocation(2, h-h2 - 2);
		}
		super.setSize(w,h);
	}
	
	public int returnVarType() {
		return 7;
	}
	
	public void setup() {
		meter.setAccuracy(option);
		// The range is truncated to int, so 0.5 to 9.7 becomes 0 to 9, and the needle starts at
		// the low end.
		meter.setLowValue((int)lowVal);
		meter.setHighValue((int)hiVal);
		meter.setValue((int)lowVal);
		
		// -1 means no option bits, leaving the gauge as the constructor set it.
		if(objectOptions != -1) {
			int i=0;
			// bits 2-3 select the display type
			i = ( objectOptions & 0xC ) >>> 2;
			// The two-bit code maps in reverse, with code 0 giving type 3 and code 3 giving type
			// 0; e.g. objectOptions 0x16 has bits 2-3 equal to 01, so display type 1.
			if (i == 0)	meter.setDisplayType(3);
			else if (i == 1) meter.setDisplayType(1);
			else if (i == 2) meter.setDisplayType(2);
			else if (i == 3) meter.setDisplayType(0);
			
			// bits 0-1 select the start angle
			i = objectOptions & 0x3;
			// Angles are in radians; 0x16 has bits 0-1 equal to 2, so the start is 1.5π.
			if(i == 0) meter.setStartPosition((float)(Math.PI * .5) );
			else if(i == 1) meter.setStartPosition((float)(Math.PI * 1));
			else if(i == 2) meter.setStartPosition((float)(Math.PI * 1.5));
			else if(i == 3) meter.setStartPosition(0.0F);
			
			// Only a set bit 4 changes anything, turning tick marks off; a clear bit leaves the
			// current setting.
			i = (objectOptions & 0x10) >>> 4;
			if(i == 1) meter.showTickMarks(false);
		}
	}
	
	public void trigger(float value) {
		// An unchanged value leaves the gauge untouched; previousValue records the value last
		// shown.
		if (previousValue != value) {
			meter.setValue(value);
			previousValue = value;
		}
	}
	
	public void trigger(int value) {
		trigger( (float)value );
	}
	
	public void setBackground(Color c) {
		if(meter != null)
			meter.setBackground(c);
		super.setBackground(c);
	}
	
	/**
	 * Empty, so attaching a listener has no effect and the gauge sends nothing back.
	 */
	public void addActionListener(ActionListener l) {
	}
	
	public void actionPerformed(ActionEvent e) {
	}

}
