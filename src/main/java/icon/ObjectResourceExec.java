/*
 * Resource button whose click runs stringValue as a system command through Runtime.exec; I/O and
 * security failures are shown in a dialog on the parent plane's frame.
 */
package icon;

import java.awt.Frame;
import java.io.IOException;

public class ObjectResourceExec extends ObjectResourceHelp
{

  ObjectResourceExec(ObjectProperties op)
  {
    super(op);
  }

  ObjectResourceExec(ObjectResourceExec o)
  {
    super(o);
  }

  public void doButtonClick()
  {
    // The parent must be an ObjectPlane, or the cast throws ClassCastException.
    ObjectPlane o=(ObjectPlane)getParent();
    Frame f=o.exf;
    try
    {
      Runtime r=Runtime.getRuntime();
      // The started process is not waited on, and its result is ignored.
      r.exec(stringValue);
    }
    catch (IOException ie)
    {
      DialogBox db=new DialogBox(f,"I/O Exception",ie.toString());
      db.showBox();
    }
    catch (SecurityException se)
    {
      DialogBox db=new DialogBox(f,"Security Exception",se.toString());
      db.showBox();
    }
  }

}
