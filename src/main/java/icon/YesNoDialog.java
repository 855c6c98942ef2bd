/*
 * Shows a message in a modal dialog with one OK button. The constructor does not return until OK
 * closes and disposes the dialog.
 */
package icon;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YesNoDialog extends Dialog implements ActionListener
{
    private Button okButton= new Button("OK");
    public YesNoDialog(Frame parent, String message)
    {
        super(parent, true);  // modal dialog box
        add("Center", new Label(message));
        Panel p= new Panel();
        p.setLayout(new FlowLayout());
        okButton.addActionListener(this);
        p.add(okButton);
        add("South", p);
        setSize(300, 100);
        setLocation(100,200);
        // pack resizes the dialog to its contents, replacing the size set just above.
        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent evt)
    {
        setVisible(false);
        dispose();
    }
}
