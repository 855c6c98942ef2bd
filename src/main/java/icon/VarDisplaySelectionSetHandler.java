/*
 * Lets the user create, edit, check and delete named selection sets. Each set is held as an
 * encoded string in the shared vector, with its name shown at the same position in the Choice. A
 * set string is "{name}" followed by one "text[~mask~match]:properties}" per item.
 * generateSelectionSetString builds it from the list rows and the parallel mask, match and
 * propertiesInt arrays, which the item actions keep aligned with row positions. Set changes go to
 * Main.net as "ihmis", "shmis" or "dhmis" messages, and the local Choice and vector change only
 * when the reply allows it. setupInterface must run before any item action, since it creates the
 * fields and list those actions read.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class VarDisplaySelectionSetHandler implements
                                           ActionListener,
                                           KeyListener,
                                           IconConstants
{
    Frame     frame;
    DialogBox db;
    /**
     * Capacity of the per-item arrays, and so the most items a set can hold.
     */
    private final static int MAX_SS= 50;

    /* input and display variables */
    TextField    selectionSetNameField;
    TextField    addSelectionField;
    List         selectionSetList;
    String       activeSelection;
    Choice       varSelectSet;
    Vector       setStringVector;
    /**
     * These three arrays are indexed by list row, so every insert or removal of a row must shift
     * them the same way.
     */
    int[]        propertiesInt= new int[MAX_SS];
    /**
     * A value of -1 in mask or match means the item has none.
     */
    int[]        mask= new int[MAX_SS]; // integer variable masks
    int[]        match= new int[MAX_SS]; // integer variable match criteria

    ObjectBase   hmiObject;

    VarDisplaySelectionSetHandler(Frame parent,
                                  Choice selectSet,
                                  Vector lhmisVector,
                                  ObjectBase o)
    {
        frame= parent;
        varSelectSet=  selectSet;
        // Remembered so clearSet can return the Choice to this entry after a deletion.
        activeSelection= selectSet.getSelectedItem();
        setStringVector= lhmisVector;
        hmiObject= o;
        // Start every slot with no mask or match.
        for (int i= 0; i < MAX_SS; ++i)
        {
            mask[i]= -1;
            match[i]= -1;
        }
    }

    /**
     * Dispatches on the action command; the four item buttons use their labels as commands, and
     * unrecognised commands are ignored.
     */
    public void actionPerformed(ActionEvent ae)
    {
        String s= ae.getActionCommand();
        if (s.equals("Add"))
            addItem();
        else if (s.equals("Replace"))
            replaceItem();
        else if (s.equals("Delete"))
            deleteItem();
        else if (s.equals("Set Properties"))
            setProperties();
        else if (s.equals("Add Set"))
            addSet();
        else if (s.equals("Edit Set"))
            editSet();
        else if (s.equals("Check Set"))
            checkSet();
        else if (s.equals("Delete Set"))
            clearSet();
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Enter in the add field acts as Add and Delete in the list acts as Delete. The source is told
     * apart by finding its component name, such as "textfield0" or "list0", in the event's string
     * form.
     */
    public void keyPressed(KeyEvent e)
    {
        ActionEvent ae;
        switch(e.getKeyCode())
        {
            case KeyEvent.VK_ENTER:
            {
                if (e.toString().lastIndexOf("textfield") > -1)
                {
                    ae= new ActionEvent(this, e.getID(), "Add");
                    actionPerformed(ae);
                }
                break;
            }
            case KeyEvent.VK_DELETE:
            {
                if (e.toString().lastIndexOf("list") > -1)
                {
                    ae= new ActionEvent(this, e.getID(), "Delete");
                    actionPerformed(ae);
                }
                break;
            }
        }
    }

    /**
     * Opens a fresh dialog and adds the set unless it is cancelled or the name is blank.
     */
    private void addSet()
    {
        setupInterface();
        // default value for selection set name
        selectionSetNameField.setText("New Selection");
        db.showBox();
        if (!db.returnStatus() || 
            selectionSetNameField.getText().trim().equals(""))
            return;

        String s= generateSelectionSetString();
        String rx= Main.net.send_message("ihmis" + "|"
                                         + s + "|"
                + 0, true);
        try
        {
            // A numeric reply below the current Choice count counts as failure. With 3 entries,
            // "2" fails and "3" is accepted. A non-numeric reply is only printed and is accepted
            // unless it is "fail".
            if (Integer.parseInt(rx) < varSelectSet.getItemCount())
                rx="fail";
        }
        catch(NumberFormatException nfe)
        {
            System.out.println(nfe.toString());
        }
        if (!rx.equalsIgnoreCase("fail"))
        {
            setStringVector.addElement(s);
            // Extracts the name between the leading brace and the first closing brace, so
            // "{Pumps}a:46976204}" gives "Pumps".
            s= s.substring(1, s.indexOf('}'));
            varSelectSet.add(s);
            varSelectSet.select(varSelectSet.getItemCount()-1);
        }
        else
        {
            db= new DialogBox(frame, "Selection Set Add",
                              "Failed to Add Selection Set Item");
            db.showBox();
        }
    }

    private void editSet()
    {
        int index= varSelectSet.getSelectedIndex();
        // Entry 0 of the Choice is never edited; this also covers no selection (-1).
        if (index <= 0)
            return;
        setupInterface();

        // parse saved information for display
        StringTokenizer stk=
            new StringTokenizer((String) setStringVector.elementAt(index),
                                "{}");
        selectionSetNameField.setText(stk.nextToken());
        selectionSetList.removeAll();
        String s;
        for (int i= 0; stk.hasMoreTokens(); ++i)
        {
            s= stk.nextToken();
            // an item without "~mask~match" has none, whatever an earlier set left here
            mask[i]= match[i]= -1;
            StringTokenizer stkz= new StringTokenizer(s, ":");
            // A token starting with ':' has empty item text, so its first ':' token is already the
            // properties value.
            if (s.charAt(0)==':')
                selectionSetList.add("");
            else
            {
                s= stkz.nextToken();
                if (s.indexOf('~') > -1)
                {
                    StringTokenizer stkz2= new StringTokenizer(s, "~");
                    s= stkz2.nextToken();
                    try
                    {
                        // Mask and match are hex, so "pump~ff~1" gives mask 255 and match 1, and
                        // the row is rebuilt as "pump~ff~1". If either fails to parse, the row
                        // shows only the text.
                        if (stkz2.hasMoreTokens())
                            mask[i]= Integer.parseInt(stkz2.nextToken(), 16);
                        if (stkz2.hasMoreTokens())
                            match[i]= Integer.parseInt(stkz2.nextToken(), 16);
                        selectionSetList.add(s + "~" +
                                             Integer.toHexString(mask[i]) +
                                             "~" +
                                             Integer.toHexString(match[i]));
                    }
                    catch(NumberFormatException nfe)
                    {
                        selectionSetList.add(s);
                    }
                }
                else
                    selectionSetList.add(s);
            }
            // Items saved without a properties value get the same default that addItem uses.
            if (stkz.hasMoreTokens())
                propertiesInt[i]= Integer.parseInt(stkz.nextToken());
            else  // set default properties
                propertiesInt[i]= 46976204;
        }
        if (selectionSetList.getItemCount() > 0)
            selectionSetList.select(selectionSetList.getItemCount()-1);
        db.pack();
        db.showBox(db.getSize().width, 400);
        if (!db.returnStatus() || 
            selectionSetNameField.getText().trim().equals(""))
            return;

        // save changes to server
        s= generateSelectionSetString();
        // Sends the rebuilt string with the set's position so it replaces that set; the reply is
        // judged as in addSet.
        String rx= Main.net.send_message("shmis" + "|"
                                         + s + "|"
                + 0 + "|" +
                                         index, true);
        System.out.println(rx);
        try
        {
            if (Integer.parseInt(rx) < varSelectSet.getItemCount())
                rx="fail";
        }
        catch(NumberFormatException nfe){}
        if (!rx.equalsIgnoreCase("fail"))
        {
            setStringVector.setElementAt(s, index);
            // Remove and insert at the same index to rename the entry in place.
            varSelectSet.remove(index);
            varSelectSet.insert(selectionSetNameField.getText().trim(), index);
            varSelectSet.select(index);
        }
        else
        {
            db= new DialogBox(frame, "Selection Set Add",
                              "Failed to Edit Selection Set Item");
            db.showBox();
        }
    }

    public void checkSet()
    {
        int index= varSelectSet.getSelectedIndex();
        if (index <= 0)
            return;

        // Trailing 0 asks only which objects reference the set; the reply text is shown as is.
        String rx= Main.net.send_message("dhmis" + "|"
                                         + "" + "|"
                + 0 + "|" +
                                         index + "|" +
                0, true);
        TextArea ta= new TextArea(rx);
        DialogBox db=
            new DialogBox(frame, "Selection Set",
                          "Selection set references object(s):");
        db.add(ta);
        db.showBox();
    }

    private void clearSet()
    {
        int index= varSelectSet.getSelectedIndex();
        if (index <= 0)
            return;
        // Same message as checkSet with a trailing 1, which requests the delete. "OK" means it was
        // deleted, "fail" means an error, and any other reply lists the objects that block it.
        String rx= Main.net.send_message("dhmis" + "|"
                                         + "" + "|"
                + 0 + "|" +
                                         index + "|" +
                1, true);
        if (rx.equalsIgnoreCase("OK"))
        {
            varSelectSet.remove(index);
            setStringVector.removeElementAt(index);
            // Falls back to entry 0 when the remembered entry was the one deleted.
            varSelectSet.select(activeSelection);
            if (varSelectSet.getSelectedIndex() < 0)
                varSelectSet.select(0);
        }
        else if (rx.equalsIgnoreCase("fail"))
        {
            new DialogBox(frame, "Selection Set",
                              "Delete Failed").showBox();
        }
        else
        {
            TextArea ta= new TextArea(rx);
            DialogBox db= new DialogBox(frame, "Selection Set",
                              "Cannot delete due to object(s):");
            db.add(ta);
            db.showBox();
        }
    }

    private void addItem()
    {
        // With no selection the index is -1, so the new item goes to row 0.
        int index= selectionSetList.getSelectedIndex();
        // At most MAX_SS items, so every row has its slot in the arrays and index+1 stays inside them.
        if (selectionSetList.getItemCount() >= MAX_SS)
        {
            addSelectionField.setText("Cannot exceed 50 selection set items");
            return;
        }
        int mask= -1;
        int match= -1;
        String s= addSelectionField.getText();

        // shift variables & masks
        for(int i= MAX_SS-2; i > index; --i)
        {
            this.mask[i+1]= this.mask[i];
            this.match[i+1]= this.match[i];
            propertiesInt[i+1]= propertiesInt[i];
        }
        // Text like "a~ff~0" becomes row "a~ff~0" with mask 255 and match 0. Without a '~' the row
        // keeps the text and mask and match stay -1.
        if (s.indexOf('~') > -1)
        {
            StringTokenizer stk= new StringTokenizer(s, "~");
            s= stk.nextToken();
            try
            {
                if (stk.hasMoreTokens())
                    mask= Integer.parseInt(stk.nextToken(), 16);
                if (stk.hasMoreTokens())
                    match= Integer.parseInt(stk.nextToken(), 16);
                this.mask[index+1]= mask;
                this.match[index+1]= match;
                propertiesInt[index+1]= 46976204;  // set default properties
                s= s + "~" +
                    Integer.toHexString(this.mask[index+1]) +
                    "~" +
                    Integer.toHexString(this.match[index+1]);
            }
            catch(NumberFormatException nfe){}
        }
        selectionSetList.add(s, index+1);
        // Every added item starts with the default properties and its own mask and match (-1
        // when none were given).
        propertiesInt[index+1]= 46976204;
        this.mask[index+1]= mask;
        this.match[index+1]= match;
        selectionSetList.select(index+1);
        addSelectionField.setText("");
        addSelectionField.requestFocus();
    }

    /**
     * Without a '~' only the row text changes; the slot's mask, match and properties stay as they
     * were.
     */
    private void replaceItem()
    {
        if (selectionSetList.getItemCount() <= 0 ||
            addSelectionField.getText().equals(""))
            return;

        int index= selectionSetList.getSelectedIndex();
        String s= addSelectionField.getText();

        if (s.indexOf('~') > -1)
        {
            StringTokenizer stk= new StringTokenizer(s, "~");
            s= stk.nextToken();
            try
            {
                if (stk.hasMoreTokens())
                    this.mask[index]= Integer.parseInt(stk.nextToken(), 16);
                if (stk.hasMoreTokens())
                    this.match[index]= Integer.parseInt(stk.nextToken(), 16);
                s= s + "~" +
                    Integer.toHexString(this.mask[index]) +
                    "~" +
                    Integer.toHexString(this.match[index]);
            }
            catch(NumberFormatException nfe){}
        }
        selectionSetList.replaceItem(s, index);
        selectionSetList.select(index);
        addSelectionField.setText("");
        addSelectionField.requestFocus();
    }

    private void deleteItem()
    {
        if (selectionSetList.getItemCount() <= 0)
            return;
        int index= selectionSetList.getSelectedIndex();

        // shift masks & associated properties
        for(int i= index; i < MAX_SS-1; ++i)
        {
            this.mask[i]= this.mask[i+1];
            this.match[i]= this.match[i+1];
            propertiesInt[i]= propertiesInt[i+1];
        }
        // After this the row above is selected, or row 0 when the top row was removed.
        index--;
        selectionSetList.remove(index+1);  // the selected row, not the first with its text
        if (index >= 0)
            selectionSetList.select(index);
        else if (index < 0 && selectionSetList.getItemCount() > 0)
            selectionSetList.select(0);
    }

    private void setProperties()
    {
        if (selectionSetList.getItemCount() <= 0 || 
            selectionSetList.getSelectedIndex() < 0)
            return;

        int index= selectionSetList.getSelectedIndex();
        String title= selectionSetList.getSelectedItem();
        // The dialog title uses only the text before any "~mask~match" suffix.
        title= new StringTokenizer(title, "~").nextToken();  // in case of masks trim at separator
        EditSelectionSetSetup es= new EditSelectionSetSetup(frame,
                                                            "Selection Set Item: "
                + title,
                                                            hmiObject,
                                                            propertiesInt[index],
                                                            mask[index],
                                                            match[index]);
        es.pack();
        es.showBox(es.getWidth(), es.getHeight() + 50);
        if (es.returnStatus())
        {
            // Background, font size, font colour and justification are packed into one int, stored
            // as the item's properties.
            int colorPackedInt= IconUtils.packObjectProperties(es.getBackgroundInt(),
                                                               es.getFontSize(),
                                                               es.getFontColor(),
                                                               es.getJustification());
            int mask= es.getMask();
            int match= es.getMatch();
            this.mask[index]= mask;
            this.match[index]= match;
            propertiesInt[index]= colorPackedInt;
            // The suffix is shown only when both values are non-negative, so a row never shows a
            // half mask.
            if (mask > -1 && match > -1)
                selectionSetList.replaceItem(title + "~" +
                                             Integer.toHexString(mask) +
                                             "~" +
                                             Integer.toHexString(match), index);
            else
                selectionSetList.replaceItem(title, index);
            selectionSetList.select(index);
        }			
    }

    /**
     * With name "Pumps" and one row "a~ff~1" holding properties 46976204, this returns
     * "{Pumps}a~ff~1:46976204}". editSet parses this same layout back.
     */
    public String generateSelectionSetString()
    {
        String s= "{" +
            selectionSetNameField.getText().trim() + "}";
        for (int i= 0; i < selectionSetList.getItemCount() && i < MAX_SS; ++i)
        {
            s= s + selectionSetList.getItem(i);
            s=s + ":" + propertiesInt[i] + "}";
        }
        return s ;
    }

    /**
     * Builds a new dialog, fields and list on each call, so editSet fills them only after calling
     * this.
     */
    public void setupInterface()
    {
        db=  new DialogBox(frame, "Selection Set");

        // title
        selectionSetNameField= new TextField(25);
        // add item
        addSelectionField= new TextField(25);
        // selection set
        selectionSetList= new java.awt.List();

        Panel topPanel= new Panel(new GridLayout(2,1,0,5));
        BorderPanel titleBorderPanel= new BorderPanel("Enter Selection Set Name");
        titleBorderPanel.add(selectionSetNameField);
        BorderPanel addSelectionBorderPanel= new BorderPanel("Add Selection");
        addSelectionBorderPanel.add(addSelectionField);

        topPanel.add(titleBorderPanel);
        topPanel.add(addSelectionBorderPanel);
        Button addButton= new Button("Add");
        Button replaceButton= new Button("Replace");
        Button deleteButton= new Button("Delete");
        Button propertiesButton= new Button("Set Properties");
        addButton.addActionListener(this);
        replaceButton.addActionListener(this);
        // the delete button
        deleteButton.addActionListener(this);
        propertiesButton.addActionListener(this);
        // Key listeners give Enter and Delete the same effect as the Add and Delete buttons; see
        // keyPressed.
        addSelectionField.addKeyListener(this);
        selectionSetList.addKeyListener(this);

        Panel buttonPanel= new Panel(new FlowLayout(FlowLayout.CENTER,
                                                    5,5));
        buttonPanel.add(addButton);
        buttonPanel.add(replaceButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(propertiesButton);
        Panel cPanel= new Panel(new BorderLayout(0,5));
        cPanel.add("North", topPanel);
        cPanel.add("Center", buttonPanel);
        Panel ssPanel= new Panel(new BorderLayout(0,5));
        ssPanel.add("North", cPanel);
        ssPanel.add("Center", selectionSetList);

        BorderPanel ssBorderPanel= new BorderPanel("Selection Set");
        db.add("Center", ssBorderPanel.add(ssPanel));
    }
}
