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
  }

}
