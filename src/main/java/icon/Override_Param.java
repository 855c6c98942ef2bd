/*
 * Runs a dialog that edits a parameterized override template held as a brace-delimited string.
 * buildParamTable fetches the lconfig row counts and giconfig titles from the server and pairs
 * each title with the matching value from the current string. It writes these rows into gParms,
 * and setupUserInterface lays the resulting panel out in a scroll pane. OK or Update rebuilds
 * overrideStr from the text fields, which the two getters then return.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

// This class creates the information for the parameterized override templates

public class Override_Param extends Gen_Param implements ActionListener {
	
	private String overrideStr;
	private Panel overridePanel;
	private String overrideTemplateTitle;
	
	Override_Param(Frame parent, String title, String overrideStr)
	{
		// use gen_param constructor to do most of the gui things
		super(parent, title, 0, 0, "helphmiobj.htm", null);
		
		overrideTemplateTitle = "";
		this.overrideStr = overrideStr;
		
		// replace the default ok/cancel listeners (bh) with this dialog's own
		okButton.removeActionListener(bh);
		cancelButton.removeActionListener(bh);
		
		// These are added after the removal, so OK and Cancel are handled only by actionPerformed
		// here.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}
	
	public void buildParamTable() {
		String os = "";
		String s = "";
		gParms = "";
		
		// get info from server
        StringTokenizer messages = Main.net.send_recv_data("lconfig\ngiconfig");
        // The reply must hold at least two tokens, lconfig then giconfig, or nextToken throws
        // NoSuchElementException.
        String lconfigStr = messages.nextToken();
        String giconfigStr = messages.nextToken();
        
        StringTokenizer stk = new StringTokenizer(lconfigStr, "\n");
		int i = 0;
		// Each line of lconfigStr is a decimal count stored in order; more lines than lconfig
		// holds throw ArrayIndexOutOfBoundsException.
		while(stk.hasMoreTokens()) {
			lconfig[i] = Integer.parseInt(stk.nextToken());
			i++;
		}
		
		if(!overrideStr.equals("")) {
			// The string starts with '{' and the name runs to the first '}', so "{Pump}10}}" gives
			// the name "Pump".
			s = overrideStr.substring( 1, overrideStr.indexOf("}"));
			
			overrideStr = IconUtils.insertNullSeparators(overrideStr);
			
			// os starts at the first '}', which the tokenizer skips as a delimiter, so its first
			// token is the first parameter value.
			os = overrideStr.substring(overrideStr.indexOf("}"));
		}
		
		if(s.equals("")) s="New Override Template";
		
		// Each row is a label line and a value line, each ending in '|' and a number;
		// concatenation writes 0xFFFF as 65535.
		gParms = "Override Template Name|" + 0xFFFF + "\n" + s + "|" + 264 + "\n";

        stk = new StringTokenizer(giconfigStr, "}");
        StringTokenizer stkz = new StringTokenizer(os, "}");
		
		// lconfig[0] ends as the total row count; e.g. 3 general and 2 table rows give 3+1, then
		// +2+1, then +1 for the name row, which is 8.
		if( lconfig[0]  > 0 ) {
			buildParamString("*** General Parameters ***", stk, stkz, lconfig[0]);
			lconfig[0]++;
		}
		if( lconfig[1]  > 0) {
			buildParamString("*** Table Parameters ***", stk, stkz, lconfig[1]);
			lconfig[0] += lconfig[1]+1;
		}

		lconfig[0]++;
	}

	
    private void buildParamString(String title, StringTokenizer stkTitles, StringTokenizer stkParams, int rows) {

    	String sParam = "";

    	gParms += title + "|" + 0xFFFF + "\n|" + 0xFFFF + "\n";

        // Both tokenizers are shared across sections, so the table section continues where the
        // general section stopped; running out of titles ends a section early.
        for (int i = 0; i < rows; i++) {
        	if( stkTitles.hasMoreTokens() ) {
        		String s = stkTitles.nextToken();
        		sParam = "";	// a row the stored string leaves out shows empty
        		if ( stkParams.hasMoreTokens() ) {
        			sParam = stkParams.nextToken();
        			// A lone '{' token counts as an empty value.
        			if (sParam.equals("{")) sParam = "";
        		}
        		// Text from '~' on is hidden, and addOverrideTemplate puts back any '~' suffix
        		// held in the matching label's name.
        		if(sParam.indexOf("~") > -1) {
        			sParam = sParam.substring(0, sParam.indexOf("~"));
        		}
        		gParms += s + "|" + 0xFFFF + "\n" + sParam + "|" + 65534 + "\n";
        	}
        }
    }
	
	public void setupUserInterface(Panel panel, int rows) {
		overridePanel = panel;
		Panel p = new Panel();
		Panel p2 = new Panel( new BorderLayout() );
		
		p.add(okButton);
		p.add(cancelButton);
		p.add(helpButton);
		
		add("South", p);
				
		ScrollPane sp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);	
		p2.add("North", panel);
		sp.add(p2);
		add("Center", sp);
		pack();
		// pack has already run, so the first component has a size. The scroll pane is three of its
		// widths wide and rows+1 of its heights tall, and the dialog is then capped at half the
		// screen height and centred.
		Component c = panel.getComponent(0);
		sp.setSize((3*c.getSize().width), (rows+1)*c.getSize().height);
		setSize( sp.getSize().width + 50, sp.getSize().height + (okButton.getSize().height*4) );
		
		if(getSize().height > (SCREEN_HEIGHT/2) ) {
			setSize(getSize().width, SCREEN_HEIGHT/2);
			sp.setSize(sp.getSize().width, getSize().height - (okButton.getSize().height*4) );
			
		}
		setLocation(SCREEN_WIDTH/2 - getSize().width/2, SCREEN_HEIGHT/2 - getSize().height/2);
		
		show();
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		
		// Update saves and keeps the dialog open; OK saves and closes, but stays open while the
		// name is empty (the notice asks for one).
		if(s.equalsIgnoreCase("Update") || s.equalsIgnoreCase("OK")) {
			addOverrideTemplate();
			// Component 1 is the name field.
			if(s.equalsIgnoreCase("OK") && !((TextField)overridePanel.getComponent(1)).getText().equals(""))
				dispose();
		}
		if( s.equalsIgnoreCase("Cancel") )
			dispose();
	}
	
	private void addOverrideTemplate() {
		StringBuffer buffer = new StringBuffer(100);
		Component[] c = overridePanel.getComponents();
		
		buffer.append('{');
		
		System.out.println("OVERxxx:"+idVector.size());
		// Nothing is stored unless idVector has entries. They stay, since each field reports only
		// its first change, so a later save still stores the fields edited before it.
		if(idVector.size() >0) {
			System.out.println("OVERxxx:");
			TextField t = (TextField)c[1];
			String title = t.getText();
			
			System.out.println("OVERxxx:");
			if(title.equals("")) {
				new DialogBox(parent, "Notice" , "The override template must be named").showBox();
			}
			else {
				System.out.println("OVERxxx:");
				
				// Components alternate label and field, so c[i-1] is each field's label. Every
				// text field adds a '}', even when empty or disabled, keeping values aligned with
				// titles; the name field at index 1 comes first, giving '{' + name + '}' + values.
				for(int i=1; i<c.length; i+=2) {
					if( c[i].getClass().equals(TextField.class)) {
						t = (TextField)c[i];
						if(!(t.getText().equals("")) && t.isEnabled()) {
							buffer.append(t.getText());
							
							String s = ((Label)c[i-1]).getName();
							if(s.indexOf("~") > -1)	buffer.append(s);
						}
						buffer.append('}');
					}
				}
				
				System.out.println("OVERxxx:");
				overrideTemplateTitle = title;
				overrideStr = buffer.toString();
				
				System.out.println("OVER: "+overrideTemplateTitle+ " "+ overrideStr );
			}
		}
	}
	
	/**
	 * Empty until a named save. Until then, getOverrideString returns the constructor string,
	 * rewritten by insertNullSeparators if buildParamTable ran.
	 */
	public String getOverrideTemplateTitle() {
		return overrideTemplateTitle;
	}
	
	public String getOverrideString() {
		return overrideStr;
	}

}
