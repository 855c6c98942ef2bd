/*
 * Sets up a bin or event graph from server data. setGraphVariables sends one request for the
 * header and status of a period file or an event file. It builds one trace caption for each
 * selected header line and stores the status fields. It then configures the inherited strip chart
 * and checks the poll interval against the disk write interval, showing a warning dialog when they
 * do not fit. processStatus must run before checkValidGraph, because the check reads
 * recordingInterval.
 */
package icon;

import java.util.StringTokenizer;

public class ObjectBinChart extends ObjectStripChart
{
  int binFile;
  int lastRecord;
  int recordingInterval=0;
  int numRecordsInPeriodFile;
  int initialLastPoll;
  int numBinFiles;
  int lastRecordWritten;
  long latestTime=0;

  /**
   * Header line numbers chosen for up to five traces; a value of 0 or less means the trace is
   * unused.
   */
  int binNumbers[];
  int skip_int; //number of points to skip
  boolean isSetup=false;
  boolean isError=false;
  int fileType; //0 = period, 1 = events
  

  ObjectBinChart(ObjectProperties op)
  {
    super(op);
  }

  ObjectBinChart(ObjectBinChart o)
  {
    super(o.getObjectProperties());
  }

  public int returnObjectType()
  {
    return 7;
  }
  public String returnObjectString()
  {
    return "Bin/Event Graph";
  }

  public void setGraphVariables(float yMin,float yMax,int gType,int bins[], int fileType)
  {
    // The server file index is one less than option, so option 1 asks for file 0.
    binFile=option-1;
    binNumbers=bins;
    this.fileType=fileType;

    String rx="";
    String sx="";
    String captions[];
    StringTokenizer messages;

    // fileType 0 asks for the period header and status, and any other value asks for the event
    // ones; the first two tokens of the reply are read as header, then status.
    if (fileType==0)
        messages=Main.net.send_recv_data("hper||"+binFile+"\nsper||"+binFile);
    else
        messages=Main.net.send_recv_data("hevt||"+binFile+"\nsevt||"+binFile);

    rx=messages.nextToken();
    sx=messages.nextToken();
    captions=processHeader(rx,bins);
    processStatus(sx);
    numTraces=captions.length;
    stripChart.setup(yMin,yMax,gType,captions,caption);
    stripChart.setGraphVariables(yMin,yMax,gType);
    checkValidGraph();
    isSetup=true;
    update();
  }

  private String[] processHeader(String s,int bins[])
  {
    int len=0;
    String[] captions;
    StringTokenizer stk;
    String buf;
    StringTokenizer stkz;
    int[] decPtOrDigital;

    // Only the first five entries of bins are read, and captions gets one slot per positive entry;
    // a selected line that is missing or has no caption part leaves its slot null.
    for (int i=0;i<5;i++)
      if (bins[i]>0) len++;

    captions=new String[len];
    decPtOrDigital=new int[5];

    len=0;
    for (int i=0;i<5;i++)
    {
      // The tokenizer restarts for each trace, so bins[i] is a 1-based line number; a number past
      // the last line keeps the last line read.
      stk=new StringTokenizer(s,"\n");
      buf="";
      for (int j=0;j<bins[i];j++)
      {
        if(stk.hasMoreTokens()) buf=stk.nextToken();
      }
      if (bins[i]>0 && !buf.equals(""))
      {
        stkz=new StringTokenizer(buf,"|");
        // The text before the first "|" is parsed as that trace's accuracy; non-numeric text
        // throws NumberFormatException here.
        decPtOrDigital[i]=Integer.parseInt(stkz.nextToken());
        if (stkz.hasMoreTokens())
        {
          captions[len]=stkz.nextToken().trim();
          len++;
        }
      }
    }

    stripChart.setAccuracy(decPtOrDigital);

    return captions;
  }

  private void processStatus(String s)
  {
    StringTokenizer stk=new StringTokenizer(s,"|");

    try
    {
      // With fewer than six fields the previous values stay, so recordingInterval stays 0 and the
      // graph is flagged as an error; the fourth field is skipped.
      if (stk.countTokens()<6) return;
      numBinFiles=Integer.parseInt(stk.nextToken());
      numRecordsInPeriodFile=Integer.parseInt(stk.nextToken());
      lastRecordWritten=Integer.parseInt(stk.nextToken());
      stk.nextToken();
      initialLastPoll=Integer.parseInt(stk.nextToken());
      recordingInterval=Integer.parseInt(stk.nextToken());
    }
    catch (NumberFormatException e)
    {
    }

  }

  private void checkValidGraph()
  {
    if (fileType==0)
    {
      if (recordingInterval==0)
      {
        skip_int=0;
        isError=true;
      }
      else
      {
        // Period graphs need the poll interval to be a positive whole multiple of the write
        // interval: poll 60 and write 15 give skip_int 4, poll 10 gives 0 (error), and poll 20
        // leaves remainder 5 (error).
        skip_int=getPollInterval()/recordingInterval;
        if (skip_int==0) isError=true;
        if ((getPollInterval() % recordingInterval) != 0) isError=true;
      }
    }
    if (isError)
    {
        DialogBox db=new DialogBox(Main.control.getCurrentHMIFrame(),
          "Warning!","Graph parameters are not correct. " +
          "Graph poll interval="+getPollInterval()+
          " Disk write interval="+recordingInterval);
        db.showBox();
    }
  }

  public float[] getCurrentValues()
  {
    return stripChart.getCurrentValues();
  }

  public int getPollInterval()
  {
    return stripChart.getPollInterval();
  }

  public long getNextPollTime()
  {
    return stripChart.getNextPollTime();
  }

  public int getNumPoints()
  {
    return stripChart.getNumPoints();
  }

  public int getGraphTimeLength()
  {
     return stripChart.getTimeLength();
  }
}
