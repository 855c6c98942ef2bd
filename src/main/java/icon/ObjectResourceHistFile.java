/*
 * Resource button that opens a report window on click, creating the shared ReportUI on
 * Main.control only when none exists yet.
 */
package icon;

public class ObjectResourceHistFile extends ObjectResourceHelp
{
  ObjectResourceHistFile(ObjectProperties op)
  {
    super(op);
  }

  ObjectResourceHistFile(ObjectResourceExec o)
  {
    super(o);
  }

  public void doButtonClick()
  {
    if (Main.control.reportUI==null)
      Main.control.reportUI=new ReportUI(Main.net,caption);
  }

}
