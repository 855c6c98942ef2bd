/*
 * A modal AWT dialog with an OK/Cancel button row (optionally a No button) that closes itself on a
 * button press, Enter or Escape and records the result. The caller builds it with one of the
 * constructors, calls showBox, which blocks because the dialog is modal, then reads returnStatus
 * and isNo. actionPerformed is the single point where status is set, reached from button clicks
 * and from EnterEscKeyListener, which fakes an event carrying a button's label. Subclasses add
 * their own components and attach eekl and ghc to them.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 *  Custom Dialog Boxes object.
 *
 */

class DialogBox extends Dialog implements IconConstants, ActionListener, WindowListener {

    /**
     * Result of the dialog; it stays false when the window is closed without pressing a button.
     */
    protected boolean status;
    protected boolean isNo = false;
    public  Panel buttonPanel;
    public TextField tf;
    public Button okButton;
    public Button cancelButton;
    public Button noButton;
    /**
     * Attached to the buttons and text fields so Enter acts as OK and Escape as Cancel wherever
     * the focus is.
     */
    public EnterEscKeyListener eekl = new EnterEscKeyListener();                // provides Enter and Escape key functionality for Dialog boxes
    public IconUtils.GroupHighlightControl ghc = new IconUtils.GroupHighlightControl();


    DialogBox (Frame parent, String title) {
        super (parent, title, true);
        setLayout (new BorderLayout());
        setupUserInterFace();
    }


    DialogBox (Frame parent, String title, String prompt) {
        super (parent, title, true);
        setLayout (new BorderLayout());
        setupUserInterFace();
        // The prompt goes North, above the content and the South button row.
        add ("North", new Label(prompt));
    }

    /**
     * This variant builds no button row, so buttonPanel and the button fields stay null.
     */
    DialogBox (Frame parent, String title, String prompt, boolean x) {
        super (parent, title, true);
        setLayout (new BorderLayout());
        add ("North", new Label(prompt));
    }

    /**
     * Adds a prompt over a text field of l columns, which the caller reads through tf after the
     * dialog closes.
     */
    DialogBox (Frame parent, String title, String prompt, int l) {
        super (parent, title, true);
        setLayout (new BorderLayout());
        Panel panel = new Panel (new GridLayout(2,1));
        panel.add (new Label(prompt));
        tf = new TextField (l);
        tf.addKeyListener(eekl);
        panel.add (tf);
        add ("North", panel);
        setupUserInterFace();
    }


    private void setupUserInterFace() {

        addWindowListener(this);
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");
        noButton = new Button("No");
        okButton.addActionListener (this);
        okButton.addKeyListener (eekl);
        cancelButton.addActionListener (this);
        cancelButton.addKeyListener (eekl);
        noButton.addActionListener (this);
        noButton.addKeyListener (eekl);
        buttonPanel = new Panel (new FlowLayout(FlowLayout.CENTER, 5,5));
        buttonPanel.add (okButton);
        buttonPanel.add (cancelButton);
        // Cancel is added last so that addNoButton can reorder it after No.
        add ("South", buttonPanel);

    }


    public void addNoButton() {
        // Removing and re-adding Cancel yields the order OK, No, Cancel.
        buttonPanel.remove(cancelButton);
        buttonPanel.add(noButton);
        buttonPanel.add(cancelButton);
    }

    public void showBox() {
        pack();
        // Centers the packed dialog on the screen size given by IconConstants.
        setLocation((SCREEN_WIDTH - getSize().width) / 2, (SCREEN_HEIGHT - getSize().height) / 2);
        setResizable(true);
        show();
    }

    public void showBox(int w, int h) {
        setSize(w, h);
        setLocation((SCREEN_WIDTH - getSize().width) / 2, (SCREEN_HEIGHT - getSize().height) / 2);
        setResizable(true);
        show();
    }

    public void actionPerformed (ActionEvent e) {
        String s = e.getActionCommand();
        // Buttons are matched by their current label, ignoring case, so relabelled buttons still
        // work; if two labels match, the earlier check wins.
        if (s.equalsIgnoreCase(okButton.getLabel())) {
            status = true;
            dispose();
        } else if (s.equalsIgnoreCase(cancelButton.getLabel())) {
            status = false;
            dispose();
        }
        else if (s.equalsIgnoreCase(noButton.getLabel())) {
            // No also counts as a positive answer; callers tell it apart from OK through isNo.
            status = true;
            isNo = true;
            dispose();
        }
    }

    public void setCancel (String s) {
        cancelButton.setLabel(s);
    }

    public void setOK (String s) {
        okButton.setLabel(s);
    }

    public void setNo (String s) {
        noButton.setLabel(s);
    }

    public boolean returnStatus() {
        return status;
    }

    public boolean isNo() {
        return isNo;
    }

    class EnterEscKeyListener implements KeyListener {


        public EnterEscKeyListener() {
        }

        public void keyTyped (KeyEvent e) {
        }

        public void keyReleased (KeyEvent e) {
        }

        public void keyPressed (KeyEvent e) {

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Sends OK's label through actionPerformed, so Enter behaves exactly like clicking
                // OK.
                actionPerformed (new ActionEvent(this, 0, okButton.getLabel()));
            }
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                actionPerformed (new ActionEvent(this, 0, cancelButton.getLabel()));
            }
        }
    }

    /**
     *  Required Window listeners
     *
     *
     */
    public void windowOpened(WindowEvent e) {
    }
    public void windowClosed(WindowEvent e) {
    }
    public void windowClosing(WindowEvent e) {
        // Closing the window disposes without touching status, so it reads as a cancel.
        dispose();
    }
    public void windowActivated(WindowEvent e) {
    }
    public void windowDeactivated(WindowEvent e) {
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
}
