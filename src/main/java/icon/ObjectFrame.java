package icon;

/**
 * The grouping frame HMI object (type 1): a box drawn by ObjectBase that, with Magnetize on,
 * carries the objects lying on it. It is also the object made for an unknown type name.
 */
public class ObjectFrame extends ObjectBase
{

  ObjectFrame(ObjectProperties op)
  {
    super(op);
  }

  ObjectFrame(ObjectFrame o)
  {
    super(o.getObjectProperties());
  }

  public int returnObjectType()
  {
    return 1;
  }
  public String returnObjectString()
  {
    return "Frame";
  }

}
