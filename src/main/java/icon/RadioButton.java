/*
 * Builds a column of mutually exclusive checkboxes and reports the selected index to one action
 * listener. Callers add labels with setNewCB and then call done, which sizes the grid and adds the
 * remaining boxes.
 */
package icon;

class RadioButton extends java.awt.Panel implements java.awt.event.ItemListener
{
	private java.awt.CheckboxGroup cbg;
	private java.awt.Checkbox cb0;
	private java.util.Vector cbVector;
	private java.awt.event.ActionListener actionListener;

	public RadioButton()
	{
		super(new java.awt.GridLayout(1,1));
		cbg = new java.awt.CheckboxGroup();
		cbVector = new java.util.Vector(5);
		cb0 = new java.awt.Checkbox();					// add the default checkbox
		cb0.setCheckboxGroup(cbg);
		cb0.addItemListener(this);
		add(cb0);
	}

	public void addActionListener(java.awt.event.ActionListener l)
	{
		actionListener = l;
	}

	// an index past the last checkbox clears the current selection
	public void setChecked(int state)
	{
		if (state >= cbVector.size())
		{
			for (int i=0;i<cbVector.size();i++)
			{
				java.awt.Checkbox cb = (java.awt.Checkbox)cbVector.elementAt(i);
				if (cb.getState())
				{
					// A selected checkbox in a group stays checked on setState(false), so it is
					// detached first and reattached after.
					cb.setCheckboxGroup(null);
					cb.setState(false);
					cb.setCheckboxGroup(cbg);
				}
			}
		}
		else
		{
			java.awt.Checkbox cb = (java.awt.Checkbox)cbVector.elementAt(state);
			cb.setState(true);
		}
	}

	public void setNewCB(String label)
	{
		// The first label goes onto cb0, which the constructor already added; later labels get new
		// checkboxes that done adds.
		if (cbVector.size() == 0)		// set the captions for the default checkbox
		{
			cb0.setLabel(label);
			cbVector.addElement(cb0);
		}
		else
		{
			java.awt.Checkbox cb = new java.awt.Checkbox(label,cbg,false);
			cb.addItemListener(this);
			cbVector.addElement(cb);
		}
	}

	public void done()
	{
		java.awt.GridLayout layout = (java.awt.GridLayout) this.getLayout();
		layout.setRows(cbVector.size());
		// Starts at 1 because cb0 is already in the panel.
		for (int i=1;i<cbVector.size();i++)
		{
			java.awt.Checkbox cb = (java.awt.Checkbox)cbVector.elementAt(i);
			cb.setCheckboxGroup(cbg);
			add(cb);
		}
		validate();
	}

	public void setSize( int w, int h )
	{
		cb0.setSize( w, h );
		super.setSize( w, h );
	}



	public void itemStateChanged(java.awt.event.ItemEvent e)
	{
		// Yields -1 when no checkbox, or one outside cbVector, is selected.
		int state = cbVector.indexOf(cbg.getSelectedCheckbox());

		if (actionListener != null)
		{
			actionListener.actionPerformed(
				new java.awt.event.ActionEvent(this,0,""+state));
		}
	}
}
