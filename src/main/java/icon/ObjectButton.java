/*
 * Push button that shows a pressed border while held and, when released over itself, sends its
 * stringValue as the action command to a single listener. Its own actionPerformed hides or
 * disposes the containing runtime window depending on option. It then shows an already open HMI
 * that matches value and stringValue, or creates, registers and starts a new one.
 */
package icon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ObjectButton extends ObjectBase implements MouseListener,ActionListener
{
  ActionListener actionListener;
  int actualBorder;
  boolean isPushed=false;

  ObjectButton(ObjectProperties op)
  {
    super(op);
    actualBorder=op.border;
    // Only enabled objects react to the mouse; the copy constructor registers no listener.
    if (op.isEnabled) addMouseListener(this);
  }
  ObjectButton(ObjectButton o)
  {
    super(o.getObjectProperties());
    actualBorder=o.border;
  }

  public void addActionListener(ActionListener l)
  {
    // Holds one listener; a later call replaces the earlier one.
    actionListener=l;
  }

  public int returnObjectType()
  {
    return 2;
  }
  public String returnObjectString()
  {
    return "Button";
  }

  public void mousePressed(MouseEvent e)
  {
    isPushed=true;
    // Border 3 draws the pressed look; actualBorder keeps the configured border to restore.
    border=3;
    update();
  }
  public void mouseReleased(MouseEvent e)
  {
    isPushed=false;
    border=actualBorder;
    update();
    if (actionListener!=null)
      if (getComponentAt(e.getX(),e.getY())==this)
      {
        ActionEvent ae=new ActionEvent(this,e.getID(),stringValue);
        actionListener.actionPerformed(ae);
      }
  }
  public void mouseClicked(MouseEvent e)
  {
  }
  public void mouseEntered(MouseEvent e)
  {
    // While the button is held, leaving and re-entering it toggles the pressed look.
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
  public void mouseDragged(MouseEvent e) {}
  public void mouseMoved(MouseEvent e) {}

  public void actionPerformed(ActionEvent e)
  {
    boolean frameFound;

    RuntimeHMI r = (RuntimeHMI)getParent();
    // Option 1 hides the frame, option 2 disposes it and removes the HMI from control, and other
    // values leave it open.
    switch (option)
    {
      case 1:
        r.exf.setVisible(false);
        break;
      case 2:
        r.exf.dispose();
        Main.control.removeHMI(r);
        break;
      default:
        break;
    }

    frameFound=Main.control.checkAndShowExistingHMI(value,stringValue);
    if (!frameFound)
    {
      // The new window uses the current window's HMIcontrol and becomes its current HMI.
      RuntimeHMI runObjectsHome = new RuntimeHMI(r.HMIcontrol,value,stringValue);
      r.HMIcontrol.setCurrentHMI(runObjectsHome);
      r.HMIcontrol.addHMI(runObjectsHome);
      runObjectsHome.start();
    }
  }
}
