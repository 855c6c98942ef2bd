/*
 * Builds a login screen on a null-layout panel. The left side holds masked password and key
 * fields, a remember checkbox, the caller's status panel framed as site activity, and the login
 * button. The right side holds a text area with the distribution caption, operating system and
 * Java version, plus two version labels. One ActionListener is stored and attached to the login
 * button, and disableLogin and enableLogin detach and reattach it. Key listeners go to both text
 * fields rather than to the panel.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public class LoginScreenPanel extends Panel implements IconConstants
{
	public  TextField passwordTF = new TextField(12);
	public TextField keyTF = new TextField(8);
	public Checkbox rememberCB = new Checkbox("Remember Password", false);
	private Button loginButton = new Button("Login");
	public TextArea copyrightTA;
	private Label iconVersionLabel= new Label ();
	private Label hmiVersionLabel= new Label ();
	private ActionListener actionListener;
	Panel statusLabel;

	/**
	 * The panel p is placed inside the site activity border, and w and h size both this panel and
	 * its one inner panel.
	 */
	LoginScreenPanel(Panel p, int w, int h) {
		// With a null layout, any child added here gets no size from a layout manager, so
		// setupUserInterface must give the inner panel explicit bounds.
		super(null);
		statusLabel = p;
		setupUserInterface(w, h);
	}
	
	private void setupUserInterface(int w, int h) {
		String os = "Operating System: " + System.getProperty("os.name");
		String version = "Java Version: " + System.getProperty("java.version");

		// 24 rows by 26 columns, vertical scrollbar only
		copyrightTA = new TextArea(Main.DISTR_CAPTION +"\n\n" +os+"\n"+version, 24, 26, TextArea.SCROLLBARS_VERTICAL_ONLY);
		// Windows gets the Dialog font and every other system gets TimesRoman, both plain at 11
		// points.
		if (Main.isWindowsOS)
			copyrightTA.setFont(new Font("Dialog", Font.PLAIN, 11));
		else
			copyrightTA.setFont(new Font("TimesRoman", Font.PLAIN, 11));
		passwordTF.setEchoChar('*');
		keyTF.setEchoChar('*');
		
		BorderPanel pPanel = new BorderPanel("Password / Encryption Key");
		pPanel.add("West", passwordTF);
		pPanel.add("East", keyTF);
		
		Panel p2Panel = new Panel (new BorderLayout());
		BorderPanel siteActivityPanel = new BorderPanel("Site Activity");
		siteActivityPanel.add(statusLabel);
		
		p2Panel.add("North", rememberCB);
		p2Panel.add("Center", siteActivityPanel);

		Panel lPanel = new Panel(new BorderLayout(10, 10));
		lPanel.add("North", pPanel);
		lPanel.add("Center", p2Panel);
		lPanel.add("South", loginButton);
		
		Panel rPanel = new Panel(new BorderLayout());
		Panel vPanel = new Panel (new GridLayout(2, 1));
		vPanel.add(iconVersionLabel);
		vPanel.add(hmiVersionLabel);
		
		rPanel.add("Center", copyrightTA);
		rPanel.add("South", vPanel);
		
		Panel p = new Panel(new BorderLayout(10, 10));
		p.add("Center", lPanel);
		p.add("East", rPanel);
		
		add(p);
		// Without these bounds the inner panel would stay at zero size under the null layout and
		// nothing would be visible.
		p.setBounds(0, 0, w, h);
		setBounds(0, 0, w, h);
		this.setBackground(Color.lightGray);
	}
	
	/**
	 * Overrides the inherited method, so listeners receive keys typed into the password and key
	 * fields but not keys sent to the panel itself.
	 */
	public void addKeyListener(KeyListener l) {
		passwordTF.addKeyListener(l);
		keyTF.addKeyListener(l);
	}
	
	/**
	 * Only the most recent listener is remembered, and it is the one that disableLogin and
	 * enableLogin detach and reattach.
	 */
	public void addActionListener(ActionListener l) {
		actionListener = l;
		loginButton.addActionListener(l);
	}

	/**
	 * Greys out both fields, stops the login button from firing the stored listener, and moves
	 * focus off the fields to the next components.
	 */
	public void disableLogin() {
		passwordTF.setEnabled(false);
		keyTF.setEnabled(false);
		loginButton.removeActionListener(actionListener);
		keyTF.removeActionListener(actionListener);
		passwordTF.transferFocus();
		keyTF.transferFocus();
	}
	
	public void enableLogin() {
		passwordTF.setEnabled(true);
		keyTF.setEnabled(true);
		if (actionListener != null) {
			// Removed first, so a login that was not disabled keeps the listener only once.
			loginButton.removeActionListener(actionListener);
			loginButton.addActionListener(actionListener);
		}
	}
		
	/**
	 * Returns the field text as typed, which is an empty string when nothing has been entered.
	 */
	public String getPassword() {
		return passwordTF.getText();
	}
	public String getKey() {
		return keyTF.getText(); 	
	}

	public void clearPassword() {
		passwordTF.setText("");
		keyTF.setText("");
	}
	
	/**
	 * The label shows the distribution name followed by a space and the given version string.
	 */
	public void setICONversion(String v) {
		iconVersionLabel.setText(Main.DISTR_ICON_NAME + " "+ v);
	}
	public void setHMIversion(String v) {
		hmiVersionLabel.setText("HMI Version " + v);
	}
		
	/**
	 * Overrides the inherited request so that focusing the screen puts the caret in the password
	 * field.
	 */
	public void requestFocus() {
		passwordTF.requestFocus();
		}
}
