package icon;

import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Dialog for picking an instruction and one of its override templates. Each override list keeps
 * "none" at item 0, so item i matches instrOverrideVector element i-1.
 */
public class InstrOverride implements ItemListener, ActionListener, IconConstants
{
  private Choice instrChoice;     //contains instruction list
  private Choice instrOverrideChoice;     //contains instruction Override list
  private int instrChoiceIndex;            //keeps track of last selected item in instrChoice
  private int instrOverrideChoiceIndex;            //keeps track of last selected item in instrOverrideChoice
  private Vector instrOverrideVector=new Vector(); //used to store instruction override information that is retrieved by querying the server.
  private Frame parent;

  private int instructionID; //when an instrChoice item is selected the server
                             //is queried for the instructionID and it is stored
                             //here for easy access.  Used to store overrides in DB
  private int serverIndex;

  private DialogBox db;

  private String activeSelection;

  private Button b;

  //titles for dialogs -------------------------------------------------------
  public final static String CONFIG_TITLE    = "HMI Instruction Override Configuration";
  public final static String SELECTION_TITLE = "HMI Instruction Selection";


  /**
   * The lists are built before the interface because setupUserInterface places both Choice fields
   * in the panel.
   */
  InstrOverride(Frame p, int iC, int iOC, int sI, Button butt)
  {
     parent               =p;
     instrChoiceIndex     =iC;
     instrOverrideChoiceIndex=iOC;
     serverIndex          =sI;
     b=butt;

     buildLists();                            //build list of names to be used in menu
     setupUserInterface();
  }

  public void start()
  {
    // The server is changed only when returnStatus reports acceptance; otherwise the instruction
    // and the override shown at the last acceptance are restored.
    int shownInstr=instrChoice.getSelectedIndex();
    db.showBox();

    if (db.returnStatus())  {
      // Both indexes are cast to short, so an index above 32767 would not survive the merge.
      IconUtils.BitChange bc=new IconUtils.BitChange((short) instrOverrideChoice.getSelectedIndex(),
                                                   (short) instrChoice.getSelectedIndex()  );

      Main.net.send_message("sconfig||1|" + bc.merge + "|" + 10 + "|0|" + serverIndex, false);

      b.setName("" + bc.merge);  //carries instr type and instr override
      activeSelection=instrOverrideChoice.getSelectedItem();  //used in routine clear
    }
    else {
      if (instrChoice.getSelectedIndex()!=shownInstr) {
        instrChoice.select(shownInstr);
        itemStateChanged(null);  //its ID and override list again
      }
      instrOverrideChoice.select(activeSelection);  //used for cancel support
    }
  }

  private void buildLists()
  {
    if (instrChoice==null) {
      instrChoice        =new Choice();
      instrOverrideChoice=new Choice();

      instrChoice.add("none");
      instrOverrideChoice.add("none");
      instrChoice.addItemListener(this);


      //instrChoice --------

      StringTokenizer messages=Main.net.send_recv_data("posh||" + instrChoiceIndex + "\nminst\nnum");
      // The reply is VERIFIED, then the module's instructions one per line, then the instruction
      // ID.
      messages.nextToken(); //skip over VERIFIED
      String moduleInstructions=messages.nextToken();  //retrieve instructions provided by module
      // With no ID the lists hold only "none", no item is selected by index, instructionID keeps
      // its old value and activeSelection stays null.
      if (!messages.hasMoreTokens())    //if instructionID does not exist do not process more items
        return;

      instructionID=Integer.parseInt(messages.nextToken());

      StringTokenizer stk=new StringTokenizer(moduleInstructions,"\n");

      while (stk.hasMoreTokens())
        instrChoice.add(stk.nextToken());

      // instrChoiceIndex counts "none" as item 0.
      instrChoice.select(instrChoiceIndex);
      buildInstrOverrideList(instructionID);
      // buildInstrOverrideList selects item 1 by default; the stored index overrides that choice.
      instrOverrideChoice.select(instrOverrideChoiceIndex);

      activeSelection=instrOverrideChoice.getSelectedItem();
    }

  }


  /**
   * Rebuilds the override list for one instruction ID. An ID of 0 or less, or a "fail" reply,
   * leaves only "none".
   */
  private void buildInstrOverrideList(int index)
  {
    // The vector and the list are cleared together to keep the i / i-1 pairing.
    instrOverrideVector.removeAllElements();

    instrOverrideChoice.removeAll();
    instrOverrideChoice.add("none");

    if (index>0) {
      String overrideStrings = Main.net.send_message("lhmis||" + index,true);

      if (!overrideStrings.equalsIgnoreCase("fail")) {
        StringTokenizer stk=new StringTokenizer(overrideStrings,"\n");
        String s;

        while (stk.hasMoreTokens()) {
          s=stk.nextToken();
          // Each server line must have a '}' after its first character; the title is the text
          // between them. For example "{Slow}..." lists as "Slow".
          instrOverrideChoice.add(s.substring(1,s.indexOf("}")));

          instrOverrideVector.addElement(s);  //used later by edit
        }

        if (instrOverrideChoice.getItemCount()>1)
          instrOverrideChoice.select(1);
        else
          instrOverrideChoice.select(0);

      }
    }
  }


  private void setupUserInterface()
  {
  //-----instruction list----------------------------------------
    Panel       p;
    p=new Panel(new GridLayout(5,1));
    p.add(new Label("Selected Instruction                    ")); //make size enough
    p.add(instrChoice);
    p.add(new Label()); //spacer
    p.add(new Label("Selected Override Template"));
    p.add(instrOverrideChoice);



  //----Buttons--------------
    Button addButton,editButton,checkButton,clearButton;
    Panel buttonPanel=new Panel(new FlowLayout(FlowLayout.CENTER,5,5));
    addButton   =new Button("Add");
    editButton  =new Button("Edit");
    checkButton =new Button("Check");
    clearButton =new Button("Delete");
    addButton.addActionListener(this);
    editButton.addActionListener(this);
    checkButton.addActionListener(this);
    clearButton.addActionListener(this);
    buttonPanel.add(addButton);
    buttonPanel.add(editButton);
    buttonPanel.add(checkButton);
    buttonPanel.add(clearButton);

    BorderPanel bp=new BorderPanel();
    bp.add("North", p);
    bp.add("Center",buttonPanel);

    db =new DialogBox(parent,"HMI Instruction Selection");

    db.add("Center",bp);
  }

  /**
   * Only the ID is queried here, not the instruction list, and the override list is rebuilt for
   * it.
   */
  public void itemStateChanged(ItemEvent e)
  {  //note that only instrChoice has this listener registered
     //so no need to check the source

    StringTokenizer messages;

    messages=Main.net.send_recv_data("posh||" + instrChoice.getSelectedIndex() + "\nnum");

    messages.nextToken(); //skip over VERIFIED
    // A reply without an ID (as for "none") leaves only "none" in the override list.
    instructionID=messages.hasMoreTokens() ? Integer.parseInt(messages.nextToken()) : 0;

    buildInstrOverrideList(instructionID);
  }

  public void actionPerformed(ActionEvent e)
  {
    String s=e.getActionCommand();

    if (s.equalsIgnoreCase("Add"))
      add();

    else if (s.equalsIgnoreCase("Edit"))
      edit();

    else if (s.equalsIgnoreCase("Check"))
      check();

    else if (s.equalsIgnoreCase("Delete"))
      clear();
  }

  public void add()
  {
    Override_Param opBox=new Override_Param(parent,CONFIG_TITLE,"");
    opBox.eekl=null;
    opBox.start();

    String title=opBox.getOverrideTemplateTitle();
    String overrideString=opBox.getOverrideString();

    // An empty title means nothing is added, so "none" cannot reappear as a real entry.
    if (!title.equals("")){  //prevent user from adding "none" edit problem
      String rx=Main.net.send_message("ihmis|" + overrideString + "|" + instructionID,true);

      // Appending to both the list and the vector keeps them in step.
      if (!rx.equals("fail")){
        instrOverrideChoice.add(title);
        instrOverrideChoice.select(title);
        instrOverrideVector.addElement(overrideString);
      }
    }
  }


  public void edit()
  {
    int index=instrOverrideChoice.getSelectedIndex()-1;  //done so that 0th element is "none"

    if (index>-1) {

      Override_Param opBox=new Override_Param(parent,CONFIG_TITLE,(String) instrOverrideVector.elementAt(index));
      opBox.eekl=null;
      opBox.start();
      String title=opBox.getOverrideTemplateTitle();
      String overrideString=opBox.getOverrideString();

        if (!title.equals("")){  //prevent user from renaming override with "none" as name edit problem
       // The server gets the list position (index+1), while the vector uses index.
       String rx=Main.net.send_message("shmis|" + overrideString + "|" + instructionID + "|" + (index+1),true);

       if (!rx.equals("fail")) {
         // Remove then insert at the same position renames the entry in place.
         instrOverrideChoice.remove(index+1);
         instrOverrideChoice.insert(title,index+1);
         instrOverrideChoice.select(index+1);
         instrOverrideVector.setElementAt(overrideString,index);
       }
      }
    }
  }


  public void check()
  {
    int index=instrOverrideChoice.getSelectedIndex();

    if (index>0) {

      // The request differs from the one in clear only by its last field, 0 here and 1 there. This
      // reply is shown as the objects that reference the override.
      TextArea ta=new TextArea(Main.net.send_message("dhmis||" + instructionID + "|" + index + "|0",true));
      // This local dialog shadows the field, so the main selection dialog is left alone.
      DialogBox db=new DialogBox(parent,"Instruction Override","Instruction override references object(s):");

      db.add(ta);
      db.showBox();

    }
  }


  public void clear()
  {
    int index=instrOverrideChoice.getSelectedIndex();
    DialogBox db;

    if (index>0) {

      String rx=Main.net.send_message("dhmis||" + instructionID + "|" + index + "|1",true);

System.out.println("dhmis||" + instructionID + "|" + instrOverrideChoice.getSelectedIndex() + "\n" + rx);


      // Only "OK" removes the entry locally. "fail" reports a failed delete, and any other reply
      // is listed as the objects blocking it.
      if (rx.equalsIgnoreCase("OK")) {
        instrOverrideChoice.remove(index);
        // The size check guards against a vector shorter than the list.
        if (index-1<instrOverrideVector.size())
          instrOverrideVector.removeElementAt(index-1);  //keep vector in step with the list
        instrOverrideChoice.select(activeSelection);

        if (instrOverrideChoice.getSelectedIndex()<0)  //prevents user from deleting list and leaving
          instrOverrideChoice.select(0);              //unselected because edit requires "none" to work properly
      }
      else if (rx.equalsIgnoreCase("fail")) {
        db=new DialogBox(parent,"Instruction Override", "Delete Failed");
        db.showBox();
      }
      else {
        TextArea ta=new TextArea(rx);
        db=new DialogBox(parent,"Instruction Override","Cannot delete due to object(s):");
        db.add(ta);
        db.showBox();
      }
    }
  }

}
