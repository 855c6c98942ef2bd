/*
 * Holds a single RGB colour as three ints. While web-safe mode is on, each channel is snapped to
 * the nearest multiple of 51.
 */
package icon;

class ColorData 
{
  private int[][] colorlist;  
  private boolean websafe = true;  
  
  public ColorData()
  {
    colorlist = new int[1][3];
    colorlist[0][0]=0;
    colorlist[0][1]=0;
    colorlist[0][2]=0;
  }
  
  public void setwebsafe(boolean ws) {
    websafe = ws;
    
    // Turning the mode on snaps the stored colour at once; turning it off keeps the already
    // snapped values.
    if(websafe) 
      websafecolor(0);
    }
    
  public boolean getwebsafe() { 
    return websafe;
  }    
  
  /**
   * The thresholds are the midpoints between the steps 0, 51, ..., 255, so 100 becomes 102 and 200
   * becomes 204.
   */
  public void websafecolor(int index) {
    for(int i=0;i<3;i++) {
      if(colorlist[index][i]<26) {
        colorlist[index][i]=0;
      } else if (colorlist[index][i]<77) {
          colorlist[index][i]=51;
      } else if (colorlist[index][i]<128) {
        colorlist[index][i]=102;
      } else if (colorlist[index][i]<179) {
        colorlist[index][i]=153;
      } else if (colorlist[index][i]<230) {
        colorlist[index][i]=204;
      } else {
        colorlist[index][i]=255;
      } 
    }
  }
  
  public void setcolor(int which, int r, int g, int b) {
    colorlist[0][0] = r;
    colorlist[0][1] = g;
    colorlist[0][2] = b;
    if(websafe) 
        websafecolor(0);
  }

  /**
   * The caller supplies an array with room for at least three channels.
   */
  public void getcolor(int which, int[] color) {
    color[0] = colorlist[0][0];
    color[1] = colorlist[0][1];
    color[2] = colorlist[0][2];
  }
  
}
