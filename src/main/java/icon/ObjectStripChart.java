/*
 * Wraps an SCcontainer chart inside a 2-pixel frame. setGraphVariables reads up to five
 * "~"-separated trace names from stringValue, gives every trace option as its accuracy and passes
 * the y range on. Plotting and the getters delegate to the chart. update resizes the chart and
 * repaints the parent plane.
 */
package icon;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.StringTokenizer;

public class ObjectStripChart extends ObjectBase
{
  SCcontainer stripChart;
  int numTraces=5;
  String[] sccaptions={"Trace 1","Trace 2","Trace 3","Trace 4","Trace 5"};
  int drawn=0;

  ObjectStripChart(ObjectProperties op)
  {
    super(op);
    Dimension d=getDimensions();
    // The chart starts with a 0 to 100 range and five default trace names until setGraphVariables
    // runs.
    stripChart=new SCcontainer(0,100,0,sccaptions,caption);
    stripChart.setSize(d.getSize().width,d.getSize().height);
    // Places the chart 2 pixels from the left and from the bottom edge.
    stripChart.setLocation(2,getSize().height-d.getSize().height-2);
    super.setSize(stripChart.getSize().width+4, getSize().height);
    add(stripChart);
  }

  ObjectStripChart(ObjectStripChart o)
  {
    this(o.getObjectProperties());
  }

  public void setSize(int w, int h)
  {
    // stripChart is null until the constructor assigns it, so a call before then only resizes this
    // object.
    if (stripChart!=null)
    {
      stripChart.setLocation(2,2);
    }
    super.setSize(w,h);
  }

  public int returnObjectType()
  {
    return 6;
  }

  public String returnObjectString()
  {
    return "Variable Graph";
  }

  public Dimension getDimensions()
  {
    // Leaves a 2-pixel margin on each side, so 104x84 gives 100x80.
    Dimension d = new Dimension(getSize().width-4, getSize().height-4);
    return d;
  }

  public int displayObjectTitle(Graphics g, int width, int height)
  {
    stripChart.setTitle(caption);
    return 0;
  }

  public int getTimeLength()
  {
    return stripChart.getTimeLength();
  }

  public void setGraphVariables(float yMin,float yMax,int gType)
  {
    String sval[]=new String[5];
    String captions[];
    StringTokenizer stk=new StringTokenizer(stringValue,"~");
    int accuracy[];
    int i=0;
    // the chart draws five traces, so names after the fifth are left out
    while(stk.hasMoreTokens() && i<5)
    {
      sval[i]=stk.nextToken().trim();
      // Blank names take no slot, so "A~ ~B" gives two traces, A and B.
      if (!sval[i].equals("")) i++;
    }
    numTraces=i;
    captions=new String[numTraces];
    for (i=0;i<numTraces;i++)
      captions[i]=sval[i];

    stripChart.setup(yMin,yMax,gType,captions,caption);
    accuracy=new int[5];
    for (i=0;i<5;i++) accuracy[i]=option;
    stripChart.setAccuracy(accuracy);
    stripChart.setGraphVariables(yMin,yMax,gType);
    update();
  }

  public int getNumPoints()
  {
    return stripChart.getNumPoints();
  }

  public void plotNextPoint(long time,float[] iarray)
  {
    stripChart.plotNextPoint(time,iarray,true);
  }
  public void update()
  {
    Dimension d=getDimensions();
    stripChart.setSize(d.getSize().width,d.getSize().height);
    // The parent must be an ObjectPlane; getGraphics returns null while it is not displayable,
    // hence the check before dispose.
    ObjectPlane op=(ObjectPlane)getParent();
    Graphics g=op.getGraphics();
    op.paintAll(g);
    if (g!=null) g.dispose();
    super.update();
  }
}
