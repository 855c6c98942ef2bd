/*
 * Dialog that edits the display properties of an ObjectBase: caption, width and height, border
 * style, alignment, font size and color, background color and, when asked for, hex mask and match
 * values. The constructor copies the object's current values and then builds the widgets from
 * them. Callers read the user's choices back through the getters, which query the widgets
 * directly. Font size, font color, border and alignment are passed around as small integer codes
 * whose meaning comes from the order of the choice entries and the checks in the getters.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class EditObjectSetup extends DialogBox implements IconConstants
  {
  protected ObjectBase hmiObject;
  protected TextField captionField;
  protected TextField widthField;
  protected TextField heightField;
  protected TextField matchField;
  protected TextField maskField;
  
  protected CheckboxGroup cbgB = new CheckboxGroup();
  protected CheckboxGroup cbgJ = new CheckboxGroup();
  protected Checkbox cb0;
  protected Checkbox cb1;
  protected Checkbox cb2;
  protected Checkbox cb3;
  protected Checkbox cb4;
  protected Checkbox cb5;
  protected Checkbox cb6;
  
  protected Choice fontSizeChoice = new Choice();
  protected Choice fontColorChoice = new Choice();
  protected ColorPalette cp;
  
  protected int border;
  protected int justify;
  protected int fontSize;
  protected int fontColor;
  
  protected Panel tfPanel;
  protected Panel cbPanel;
  protected BorderPanel objectPropertiesPanel;
  private boolean showMaskNMatch;

  EditObjectSetup(Frame frame,String title,ObjectBase o, boolean showMaskNMatch)
    {
    super(frame,title);
    hmiObject = o;
    // Substituting a default object lets the dialog open with no object, so every read of
    // hmiObject below and in setupInterface has a value.
    if (hmiObject==null) hmiObject = new ObjectBase();
    cp = new ColorPalette(hmiObject.getBackground());
    // These copies keep the starting values; the getters never read them and ask the checkboxes
    // and choices instead.
    border = hmiObject.border;
    fontColor = hmiObject.fontColor;
    fontSize = hmiObject.fontSize;
    justify = hmiObject.justification;
    // Must be set before setupInterface, which reads it to size the font panel and to decide
    // whether the hex fields are added.
    this.showMaskNMatch = showMaskNMatch;
    setupInterface();
    }

  protected void setupInterface()
    {
    captionField = new TextField(hmiObject.caption,15);
    // Size is shown as decimal text and parsed back by getObjectSize.
    widthField = new TextField(hmiObject.getSize().width+"");
    heightField = new TextField(hmiObject.getSize().height+"");
    matchField = new TextField();
    maskField = new TextField();
    
    captionField.addKeyListener(eekl);
    widthField.addKeyListener(eekl);
    heightField.addKeyListener(eekl);
    matchField.addKeyListener(eekl);
    maskField.addKeyListener(eekl);
    
    captionField.addMouseListener(ghc);
    widthField.addMouseListener(ghc);
    heightField.addMouseListener(ghc);

    fontSizeChoice.addKeyListener(eekl);
    fontColorChoice.addKeyListener(eekl);
    
    Panel captionPanel = new Panel(new BorderLayout());
    captionPanel.add("North",new Label("HMI Object Caption"));
    captionPanel.add("Center",captionField);
    
    Panel xYpanel = new Panel(new GridLayout(2,2,5,5));
    xYpanel.add(new Label("Width"));
    xYpanel.add(new Label("Height"));
    xYpanel.add(widthField);
    xYpanel.add(heightField);
    tfPanel = new Panel(new GridLayout(2,1));
    tfPanel.add(captionPanel);
    tfPanel.add(xYpanel);

    Panel bottomPanel = new Panel(new BorderLayout());
    // Five rows of two: the two headings, then border and alignment options side by side, with the
    // fourth border option cb6 alone in the last row.
    cbPanel = new Panel(new GridLayout(5,2));

    cb0 = new Checkbox("No Border",false);
    cb0.setCheckboxGroup(cbgB);
    cb1 = new Checkbox("Black Border",false);
    cb1.setCheckboxGroup(cbgB);
    cb2 = new Checkbox("3D Raised Border",false);
    cb2.setCheckboxGroup(cbgB);
    cb6 = new Checkbox("3D Recessed Border",false);
    cb6.setCheckboxGroup(cbgB);

    // Codes map 0 to cb0, 1 to cb1, 2 to cb2 and 3 to cb6; any other value leaves no border box
    // checked, which getBorder then reports as 3.
    switch(hmiObject.border)
      {
      case 0: cb0.setState(true); break;
      case 1: cb1.setState(true); break;
      case 2: cb2.setState(true); break;
      case 3: cb6.setState(true); break;
      }
    
    cb3 = new Checkbox("Center",false);
    cb3.setCheckboxGroup(cbgJ);
    cb4 = new Checkbox("Left Justify",false);
    cb4.setCheckboxGroup(cbgJ);
    cb5 = new Checkbox("Right Justify",false);
    cb5.setCheckboxGroup(cbgJ);
    
    // A value outside 0 to 2 leaves no alignment box checked, and getJustification then reports 2.
    switch(hmiObject.justification)
      {
      case 0: cb3.setState(true); break;
      case 1: cb4.setState(true); break;
      case 2: cb5.setState(true); break;
      }

    cbPanel.add(new Label("Border Style"));
    cbPanel.add(new Label("Alignment"));
    cbPanel.add(cb0);
    cbPanel.add(cb3);
    cbPanel.add(cb1);
    cbPanel.add(cb4);
    cbPanel.add(cb2);
    cbPanel.add(cb5);
    cbPanel.add(cb6);
    
    Panel fontPanel;
    // Eight rows hold the four font rows plus a label and field each for mask and match.
    if (showMaskNMatch)
      fontPanel = new Panel(new GridLayout(8,1));
    else fontPanel = new Panel(new GridLayout(4,1));
      
    fillFontSizeChoice();
    fillColorChoice();
    // Must follow the fill calls, because Choice.select(int) throws IllegalArgumentException for
    // an index outside the entries; a stored size or color code above 7 fails here.
    fontSizeChoice.select(hmiObject.fontSize);
    fontColorChoice.select(hmiObject.fontColor);

    
    fontPanel.add(new Label("Font Size"));
    fontPanel.add(fontSizeChoice);
    fontPanel.add(new Label("Font Color"));
    fontPanel.add(fontColorChoice);
    if (showMaskNMatch)
      {
      fontPanel.add(new Label("Mask (hex)"));
      fontPanel.add(maskField);
      fontPanel.add(new Label("Match (hex)"));
      fontPanel.add(matchField);
      }
    
    bottomPanel.add(new Label());
    bottomPanel.add("Center",cbPanel);
    bottomPanel.add("South",fontPanel);
    
    objectPropertiesPanel = new BorderPanel("Object Properties");
    objectPropertiesPanel.add("North",tfPanel);
    objectPropertiesPanel.add("South",bottomPanel);
        
    BorderPanel colorPanel = new BorderPanel("Background Color");
    colorPanel.add("North",cp);

    Panel p = new Panel(new BorderLayout(5,5));
    p.add("West",objectPropertiesPanel);
    p.add("East",colorPanel);
    add("Center",p);
    }

  /**
   * getRGB carries the alpha byte in the top bits; masking keeps the 24-bit RGB, so opaque red
   * 0xFFFF0000 becomes 0xFF0000.
   */
  public int getBackgroundInt()
    { return cp.getColor().getRGB()&0xFFFFFF; }
  
  public int getFontSize()
    { return fontSizeChoice.getSelectedIndex(); }

  public int getFontColor()
    { return fontColorChoice.getSelectedIndex(); }

  /**
   * Checked in order; 3 means either the recessed box or no box at all.
   */
  public int getBorder()
    {
    if (cb0.getState()) return 0; 
    if (cb1.getState()) return 1; 
    if (cb2.getState()) return 2;
    return 3;
    }
  
  public int getJustification()
    {
    if (cb3.getState()) return 0; 
    if (cb4.getState()) return 1; 
    return 2;
    }

  /**
   * Returns the caption typed in the dialog, not the window title.
   */
  @Override
  public String getTitle() { return captionField.getText(); }
  
  /**
   * The text is read as hex, so "ff" gives 255. Empty or non-hex text, or a value past
   * Integer.MAX_VALUE such as "80000000", gives -1, which callers can treat as unset.
   */
  public int getMask()
    { 
    try { return Integer.parseInt(maskField.getText(),16); }
    catch (NumberFormatException e)  { return -1; }
    }

  public int getMatch()
    { 
    try { return Integer.parseInt(matchField.getText(),16); }
    catch (NumberFormatException e)  { return -1; }
    }
  
  /**
   * Falls back to 100 by 50. The fields are parsed in order, so width "120" with height "abc"
   * yields 120 by 50.
   */
  public Dimension getObjectSize()
    {
    
    int w=100;
    int h=50;
    
    try
      {
      w = Integer.parseInt(widthField.getText());
      h = Integer.parseInt(heightField.getText());
      }
    catch (NumberFormatException e)  { ; }
    return new Dimension(w,h);
    }

  /**
   * Eight entries 8, 10, ... 22, so index i stands for size 8+2i; for example, index 3 is 14.
   */
  protected void fillFontSizeChoice()
    {
    for (int i=8; i<=22; i+=2)
      fontSizeChoice.add(i+"");
    }
  
  /**
   * The entry order defines the stored color code, from 0 for Black to 7 for Red.
   */
  protected void fillColorChoice()
    {
    fontColorChoice.add("Black");
    fontColorChoice.add("Blue");
    fontColorChoice.add("White");
    fontColorChoice.add("Green");
    fontColorChoice.add("Gray");
    fontColorChoice.add("Yellow");
    fontColorChoice.add("Orange");
    fontColorChoice.add("Red");
    }
  }
