/*
 * Abstract base for objects that hold a value. It keeps enable and override flags, low and high
 * limits, options and, for type 5, the selection names and properties. sendUpdateValue encodes a
 * value into an "sconfig||3|" command for updateObject and then calls the subclass trigger.
 * setProperties finishes configuration and calls the subclass setup last, after any selection
 * parsing.
 */
package icon;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

abstract public class ObjectVariable extends ObjectBase implements ActionListener
{
  protected boolean isSelection=false;
  protected Vector ssNameVector=new Vector();
  protected Vector ssPropertiesVector=new Vector();
  protected String ssTitle="";
  protected boolean isVarEnabled=true;
  protected boolean isOverride=false;
  protected float lowVal;
  protected float hiVal;
  protected int objectOptions=0;
  protected float previousValue=Float.POSITIVE_INFINITY;

  ObjectVariable(ObjectProperties op)
  {
    super(op);
  }

  ObjectVariable(ObjectVariable o)
  {
    super(o.getObjectProperties());
    isSelection=o.isSelection;
    // Vector.clone is shallow, so the copy shares the element objects but has its own lists.
    ssNameVector=(Vector)o.ssNameVector.clone();
    ssPropertiesVector=(Vector)o.ssPropertiesVector.clone();
    ssTitle=o.ssTitle;
    isVarEnabled=o.isVarEnabled;
    isOverride=o.isOverride;
    lowVal=o.lowVal;
    hiVal=o.hiVal;
  }

  public Dimension getDimensions()
  {
    Dimension d = new Dimension(getSize().width-4,
                                getSize().height-(20+3*this.fontSize)-4);
    if (caption.equals(""))
      d.setSize(d.getSize().width,getSize().height-4);
    return d;
  }

  public void ssSetup()
  {
    // The text before the first brace is the title, and each braced entry is "name:properties"; an
    // empty stringValue makes nextToken throw.
    StringTokenizer stk=new StringTokenizer(stringValue,"{}");
    ssTitle=stk.nextToken();
    while(stk.hasMoreTokens())
    {
      String s=stk.nextToken();
      StringTokenizer stk2=new StringTokenizer(s,":");
      // An entry starting with ":" gets an empty name, and its first token becomes the properties,
      // so "{:5}" gives name "" and properties "5".
      if (s.charAt(0)==':')
        ssNameVector.addElement("");
      else
        ssNameVector.addElement(stk2.nextToken());
      if (stk2.hasMoreTokens())
        ssPropertiesVector.addElement(stk2.nextToken());
      else
        ssPropertiesVector.addElement("46976204");
    }
  }

  abstract void setup();
  abstract void trigger(int i);
  abstract void trigger(float x);
  abstract void addActionListener(ActionListener a);
  abstract int returnVarType();

  public int returnObjectType()
  {
    return 3;
  }
  public String returnObjectString()
  {
    return "Variable";
  }

  public void sendUpdateValue(float f)
  {
    if (type==0)
    {
      // Type 0 sends the raw float bits with type field 0, so 1.0f is sent as 1065353216.
      updateObject("sconfig||3|"+Float.floatToIntBits(f)+"|"+0);
    }
    else
    {
      float f2=f;
      // Other types are clamped to 0..16777215 and rounded, so -3 becomes 0 and 2.6 becomes 3.
      if (f<0.0) f2=0.0f;
      if (f>0xffffff) f2=0xffffff;
      updateObject("sconfig||3|"+Math.round(f2)+"|"+type);
    }
    trigger(f);
  }

  public void sendUpdateValue(int i)
  {
    // The mask reads the int as unsigned, so -1 is sent as 4294967295.
    long l=i & 0xffffffffL;
    if (l<0) l=0;
    updateObject("sconfig||3|"+l+"|"+type);
    trigger(i);
  }

  public void setProperties(int isEnabled, int isOverride,
                            int lowVal, int hiVal, int option )
  {
    // A value of 1 or more does not enable the object again; it only leaves the current state.
    if (isEnabled<1)
    {
      isVarEnabled=false;
      setEnabled(false);
    }
    if (isOverride>0) this.isOverride=true;
    // The limits arrive as int bit patterns and are decoded into floats.
    this.lowVal=Float.intBitsToFloat(lowVal);
    this.hiVal=Float.intBitsToFloat(hiVal);
    objectOptions=option;
    // Selection lists are parsed before setup so that setup can use them; ssSetup appends, so a
    // second call adds duplicates.
    if (type==5)
    {
      isSelection=true;
      ssSetup();
    }
    setup();
  }

  public int displayObjectTitle(Graphics g, int width, int height)
  {
    FontMetrics fm=g.getFontMetrics();
    if (!caption.equals(""))
    {
      // Justification 1 draws the caption left with a half-line margin, 2 draws it right, and
      // anything else centres it; the baseline sits one line height down, and that height is
      // returned.
      switch (justification)
      {
        case 1:
        {
          g.drawString(caption,fm.getHeight()/2,fm.getHeight());
          break;
        }
        case 2:
        {
          g.drawString(caption,getSize().width-fm.getHeight()/2
                      -fm.stringWidth(caption),fm.getHeight());
          break;
        }
        case 0:
        default:
        {
          g.drawString(caption,(getSize().width-fm.stringWidth(caption))/2,
                       fm.getHeight());
          break;
        }
      }
      return fm.getHeight();
    }
    else return 0;
  }
}
