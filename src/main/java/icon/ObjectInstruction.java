/*
 * Push button that, on a single click released over itself, opens a Gen_Param dialog for its
 * caption on the parent runtime window. It shows the wait cursor while the dialog is built and
 * keeps at most one dialog per object. Its pressed border follows the mouse in the same way as
 * ObjectButton.
 */
package icon;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ObjectInstruction extends ObjectBase implements MouseListener
{

  Gen_Param gpBox;
  int actualBorder;
  boolean isPushed=false;

  ObjectInstruction(ObjectProperties op)
  {
    super(op);
    actualBorder=op.border;
    if (op.isEnabled) addMouseListener(this);
  }

  ObjectInstruction(ObjectInstruction o)
  {
    super(o.getObjectProperties());
    actualBorder=o.border;
  }

  public int returnObjectType()
  {
    return 4;
  }
  public String returnObjectString()
  {
    return "Instruction";
  }

  public void mousePressed(MouseEvent e)
  {
    isPushed=true;
    border=3;
    update();
  }
  public void mouseReleased(MouseEvent e)
  {
    isPushed=false;
    // The listener is removed while the click is handled, so no further mouse events reach this
    // object until it is added again below.
    removeMouseListener(this);
    if (e.getClickCount()==1)
    {
      if (getComponentAt(e.getX(),e.getY())==this)
      {
        IconUtils.setCursor(getParent(),java.awt.Frame.WAIT_CURSOR);
        // Any dialog already open is disposed first, so only one stays open.
        if (gpBox!=null) {gpBox.dispose();gpBox=null;}
        RuntimeHMI r=(RuntimeHMI)getParent();
        // The index counts from the end of the parent's component list, so the last component gets
        // 1.
        int index=r.getComponentCount()-r.getComponentIndex(this);
        gpBox=new Gen_Param(r.exf, caption, 2, index, "helphmirun.htm", this );
        gpBox.start();

        IconUtils.setCursor(getParent(),java.awt.Frame.DEFAULT_CURSOR);
      }
    }
    addMouseListener(this);
    border=actualBorder;
    update();
  }
  public void mouseClicked(MouseEvent e)
  {
  }
  public void mouseEntered(MouseEvent e)
  {
    if (isPushed)
    {
      border=3;
      update();
    }
  }
  public void mouseExited(MouseEvent e)
  {
    if (isPushed)
    {
      border=actualBorder;
      update();
    }
  }
  public void mouseDragged(MouseEvent e)
  {
  }
  public void mouseMoved(MouseEvent e)
  {
  }
}
