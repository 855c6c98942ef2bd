/*
 * Abstract base for objects of type 5 that keep a URL; each subclass's setURL decides how
 * stringValue becomes that URL, and the copy constructor reuses the source's URL reference.
 */
package icon;

import java.net.URL;

abstract public class ObjectResource extends ObjectBase
{

  URL url;

  ObjectResource(ObjectProperties op)
  {
    super(op);
  }

  public int returnObjectType()
  {
    return 5;
  }
  public String returnObjectString()
  {
    return "Resource";
  }

  ObjectResource(ObjectResource o)
  {
    super(o.getObjectProperties());
    url=o.url;
  }

  abstract void setURL();

}
