/*
 * Colour picker built from a ColorWheel, its brightness bar, a "Web Colors" checkbox and a hex
 * text field. The text field holds the palette's value: wheel actions write their command string
 * into it, and getColor and getColorInt read it back. Pressing Enter parses the field with
 * IconUtils.hexToInt and pushes the colour into the wheel. The checkbox switches the wheel's
 * web-safe mode.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ColorPalette extends Panel implements ActionListener, 
		            KeyListener, ItemListener
{
  ColorWheel cw;
  TextField colorText;
  
  public final int MARGIN = 10;
  
  ColorPalette(Color startColor) {
    super(new BorderLayout(10, 10));
    
    cw = new ColorWheel();
    cw.addActionListener(this);
    cw.setBackground(Color.lightGray);
    colorText = new TextField(25);
    colorText.addKeyListener(this);
    
    Panel c = new Panel(null);
    c.setSize(150, 150);
    c.add(cw);
    add("North", c);
    // The brightness bar belongs to the wheel but is laid out here, below the fixed 150 by 150
    // wheel panel.
    add("Center", cw.brightbar);
    Panel p = new Panel(new GridLayout(3,1));
    Checkbox cb = new Checkbox("Web Colors", true);
    cb.addItemListener(this);
    p.add(cb);
    p.add(new Label("Color ID"));
    p.add(colorText);
    add("South", p);
    
    // simulate selecting extern initial color
    colorText.setText(ColorPalette.generateColorHexString(startColor).toUpperCase());
    keyPressed(new KeyEvent(this, 0, 0, 0, KeyEvent.VK_ENTER, '\n'));

  } // end constructor


  public static String generateColorHexString(Color c) {
    // Prefixing "0" and keeping the last two characters always yields two hex digits: 5 becomes
    // "05", while 171 gives "0ab" and then "ab".
    String r = "0" + Integer.toHexString(c.getRed());
    r = r.substring(r.length() - 2, r.length());
    String g = "0" + Integer.toHexString(c.getGreen());
    g = g.substring(g.length() - 2, g.length());
    String b = "0" + Integer.toHexString(c.getBlue());
    b = b.substring(b.length() - 2, b.length());
    return r + g + b;
  }

  public Color getColor() {
    return new Color(IconUtils.hexToInt(colorText.getText()));
  }

  /**
   * Returns the parsed text rather than the wheel state, so an edit that has not been confirmed
   * with Enter is already reported.
   */
  public int getColorInt() {
    return IconUtils.hexToInt(colorText.getText());
  }

  public void setColor(Color c)
  {
      cw.colordata.setcolor(0, c.getRed(), c.getGreen(), c.getBlue());
      colorText.setText(ColorPalette.generateColorHexString(c).toUpperCase());
      // Writes the colour data and the text directly, bypassing the Enter path, then asks the
      // wheel to refresh through forceupdate.
      cw.forceupdate();
  }

  public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();
    colorText.setText(s.toUpperCase());
  }
  
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	    Color color = new Color(IconUtils.hexToInt(colorText.getText()));
	    // simulate selecting an external color
            cw.colordata.setcolor(0, color.getRed(), color.getGreen(), color.getBlue());
            cw.forceupdate();
	}
  }
  public void keyReleased(KeyEvent e) {
  }
  public void keyTyped(KeyEvent e) {
  }

  public void itemStateChanged(ItemEvent e){
    if (e.getStateChange() == ItemEvent.SELECTED) {
      cw.setwebsafe(true);
    } else {
      cw.setwebsafe(false);
    }
  }

  public Insets getInsets() {
      return new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
  }
}
