/*
 * Shows an image whose URL is resolved against Main.hRef. setURL resolves the address and loads
 * it, loadGraphic fetches it, and update drops the offscreen buffer. paint then rebuilds the
 * buffer and rescales the image to the current size.
 */
package icon;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

public class ObjectResourceGraphic extends ObjectResource
{

  Image image;
  Image timage;

  ObjectResourceGraphic(ObjectProperties op)
  {
    super(op);
  }

  ObjectResourceGraphic(ObjectResourceGraphic o)
  {
    super(o);
    image=o.image;
  }

  public void loadGraphic()
  {
    image=Main.programApp.getAnImage(url);
    if (image!=null) prepareImage(image,this);
    update();
  }

  public void update()
  {
    // Clearing the buffer makes the next paint rebuild it and rescale the image.
    offscreen=null;
    repaint();
  }

  public void paint(Graphics g)
  {
    Dimension d=getSize();
    int w=d.width;
    int h=d.height;
    if (offscreen==null)
    {
      offscreen=createImage(w,h);
      offgraphics=offscreen.getGraphics();
      // The image is scaled 2 pixels smaller than the component, so a 100x50 object draws it at
      // 98x48.
      if (image!=null) timage=image.getScaledInstance(w-2,h-2,Image.SCALE_FAST);
    }
    if (image!=null)
    {
      offgraphics.drawImage(timage,0,0,this);
      g.drawImage(offscreen,2,2,null);
    }
    super.paint(g);
  }

  public void setURL()
  {
    try
    {
      url=new URL(Main.hRef,stringValue);
    }
    catch (MalformedURLException e)
    {
      // A malformed address leaves url null, and loadGraphic still runs with it.
      url=null;
    }
    loadGraphic();
  }
}
