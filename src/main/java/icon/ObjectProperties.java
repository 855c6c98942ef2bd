/*
 * Plain holder of the layout, style and text settings that each object is built from, with
 * defaults set in place.
 */
package icon;

class ObjectProperties
{
  boolean isEnabled=false;
  int coordinates=0;
  int dimensions=0;
  int border=0;
  int justification=0;
  int fontSize=1;
  int fontColor=0;
  int backgroundColor=0;
  String objectType="";
  String caption="";
  String parameters="";
}
