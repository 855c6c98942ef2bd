/*
 * Wraps an AWT Checkbox in a panel and reports each user toggle to a single ActionListener with
 * action command "1" for checked or "0" for unchecked. Two captions are stored: setChecked shows
 * caption1 for state 0 and caption2 for any other value. A user click changes only the state, not
 * the caption.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class VarCheckbox extends Panel implements ItemListener
{
	private Checkbox	cb = new Checkbox();
	private String	caption1 = "", caption2 = "";
	private ActionListener	actionListener;
    
	public VarCheckbox()
	{
		super(new BorderLayout());
		cb.setState(false);
		add("West",cb);
		cb.addItemListener(this);
	}
	
	public void	addActionListener(ActionListener l)
	{
		// Only one listener is kept, so a later call replaces the earlier one.
		actionListener = l;
	}
    
	public void	setCB1Label(String label)
	{
		caption1 = label;
		cb.setLabel(label);
		cb.setSize(getSize());
	}

	public void	setCB2Label(String label)
	{
		// The caption is only stored here; it appears at the next setChecked call with a non-zero
		// state.
		caption2 = label;
	}
    
	public void setChecked(int state)
	{
		if(state == 0)
		{
			cb.setState(false);
			cb.setLabel(caption1);
			cb.setSize(getSize());
		}
        
        
		if(state != 0)
		{
			cb.setState(true);
			cb.setLabel(caption2);
			cb.setSize(getSize());
		}
	}

	public void	setSize(int w, int h)
	{
		cb.setSize(w,h);	
		super.setSize(w,h);
	}

	public void	itemStateChanged(ItemEvent e)
	{
		if (actionListener != null)
		{
			ActionEvent    ae;
			if(e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
				ae = new ActionEvent(this, 0, "1");
			else
				ae = new ActionEvent(this, 0, "0");
			actionListener.actionPerformed(ae);
		}
	}
}
