/*
 * Variant of the object dialog for a selection set. It always shows mask and match, and takes
 * alignment, font color, font size and background color from a packed properties value. It then
 * hides the caption and size fields and replaces the border and alignment grid with an
 * alignment-only column.
 */
package icon;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class EditSelectionSetSetup extends EditObjectSetup
  {
  
  EditSelectionSetSetup(Frame frame,String title,ObjectBase o, int properties, int mask, int match)
    {
    super(frame,title,o, true);
    justify = (IconUtils.getSignificantBits(2,properties));
    // Masking to three bits keeps both codes within the eight choice entries, since select throws
    // for a larger index.
    fontColor = (IconUtils.getSignificantBits(5,properties))&0x07;
    fontSize = (IconUtils.getSignificantBits(8,properties))&0x07;
    
    cp.setColor(new Color(properties));
    fontColorChoice.select(fontColor);
    fontSizeChoice.select(fontSize);
   
    if (mask>-1) maskField.setText(Integer.toHexString(mask));
    if (match>-1) matchField.setText(Integer.toHexString(match));
   
    // 0 = centre, 1 = left, 2 = right
    if (justify == 0)
      cb3.setState(true);
    else if (justify == 1)
      cb4.setState(true);
    else if (justify == 2)
      cb5.setState(true);
      
    cbPanel.removeAll();
    
    cbPanel = new Panel(new GridLayout(4,1));
    cbPanel.add(new Label("Alignment"));
    cbPanel.add(cb3);
    cbPanel.add(cb4);
    cbPanel.add(cb5);
      
    objectPropertiesPanel.add("North",cbPanel);
 
    tfPanel.setVisible(false);
    }
  }
