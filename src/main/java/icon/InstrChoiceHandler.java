/*
 * Shows a label and a text field for the selected choice entry only when its description is not
 * "none", with the label set to the description and the text cleared, then repacks the dialog.
 */
package icon;

import java.awt.Choice;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Choice handler for instrument entry and editing.
 */
class InstrChoiceHandler
    implements
        ItemListener {

    Label tableLabel;

    TextField txt;

    Choice choiceField;

    Vector descriptions;

    DialogBox db;

    /** Creates a new instance of InstrChoiceHandler */
    public InstrChoiceHandler(
            Label tableLabel,
            TextField txt,
            Choice choiceField,
            Vector descriptions,
            DialogBox db) {
        this.tableLabel = tableLabel;
        this.txt = txt;
        this.choiceField = choiceField;
        this.db = db;
        this.descriptions = descriptions;
    }


    // Listen for when the choice changes.
    public void itemStateChanged(
            ItemEvent e) {
        // descriptions must hold one entry per choice item, in the same order.
        String desc = (String) descriptions.elementAt(choiceField
                .getSelectedIndex());

        if (desc.compareTo("none") != 0) {
            tableLabel.setVisible(true);
            txt.setVisible(true);
            tableLabel.setText(desc);
            txt.setText("");
        } else {
            tableLabel.setVisible(false);
            txt.setVisible(false);
        }
        // Repacks so the dialog resizes when the two components appear or disappear.
        db.pack();
    }
}
