/*
 * Groups the AWT labels one strip chart displays: the y-axis limits, five caption and value pairs,
 * the last poll time, sample rate, interval, title, and the captions and values for the
 * mouse-selected point. The constructor only creates them with their starting text.
 */
package icon;

import java.awt.Label;

//Labels used in each chart in the strip chart window

class StripChartLabels  {

  Label yMin, yMax;
  Label[] captionLabels, valueLabels;
  Label time, sampleRate, interval, title,
         mouseValueCaption, mouseTimeCaption,
         mouseValue, mouseTime;

  StripChartLabels() {

    yMin = new Label();
    yMax = new Label();

    captionLabels = new Label[5];
    valueLabels = new Label[5];

    for (int i=0; i<5; i++) {
      captionLabels[i] = new Label();
      valueLabels[i] = new Label();
    }

    time = new Label("Last Poll: "+IconUtils.decodeUSDate(0L, Main.dateFormat, true));
    sampleRate = new Label();
    interval = new Label();
    title = new Label();
    mouseValueCaption = new Label("Selected Value:");
    mouseTimeCaption = new Label("Selected Time:");
    mouseValue = new Label(SCcontainer.BLANK_SPACER);
    mouseTime = new Label(SCcontainer.BLANK_SPACER);
  }
}
