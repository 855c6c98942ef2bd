/*
 * Push-button resource that opens help pages. While held it shows a pressed border. A single click
 * released over itself calls doButtonClick, which subclasses override; here it opens
 * Main.URLforHelp followed by stringValue in a browser. setURL separately resolves the same text
 * into url.
 */
package icon;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

public class ObjectResourceHelp extends ObjectResource implements MouseListener
{

  ActionListener actionListener;
  int actualBorder;
  boolean isPushed=false;

  ObjectResourceHelp(ObjectProperties op)
  {
    super(op);
    actualBorder=op.border;
    if (op.isEnabled) addMouseListener(this);
  }

  ObjectResourceHelp(ObjectResourceHelp o)
  {
    super(o);
    // The copy keeps the source border but registers no mouse listener.
    actualBorder=o.border;
  }

  public void update()
  {
    offscreen=null;
    repaint();
  }

  public void addActionListener(ActionListener l)
  {
    actionListener=l;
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
    // Removing the listener during the click keeps further mouse events out until the handler has
    // finished.
    removeMouseListener(this);
    if (e.getClickCount()==1)
    {
      if (getComponentAt(e.getX(),e.getY())==this)
      {
        doButtonClick();
      }
    }
    addMouseListener(this);
    border=actualBorder;
    update();
  }
  public void mouseClicked(MouseEvent e)
  {
  }
  public void mouseDragged(MouseEvent e)
  {
  }
  public void mouseMoved(MouseEvent e)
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

  public void doButtonClick()
  {
    // This joins the two strings directly, unlike setURL, which resolves stringValue against the
    // help URL.
    BareBonesBrowserLaunch.openURL(Main.URLforHelp+stringValue);
  }

  public void setURL()
  {
    try
    {
      // On a malformed address, url keeps its previous value.
      url=new URL(new URL(Main.URLforHelp), stringValue);
    }
    catch (MalformedURLException e) {}
  }

}
