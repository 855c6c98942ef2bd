/*
 * Shows a table-mode version of an existing Gen_Param window. It borrows that window's settings
 * and menus and shares its config array, asks the server for every cell value, and lays the cells
 * out under column titles with row numbers inside a scroll pane. start() must call
 * buildTableParamTable, buildTable and setupUserInterface in that order, because the grid is built
 * from gParms. The Resize button sends a new row count to the server, reads the confirmed count
 * back into the shared config array and rebuilds the table.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

public class Table_Param extends Gen_Param implements ActionListener
{
	Button resizeButton = new Button("Resize");
	/**
	 * The window this table was opened from; its buttons are locked during a resize, and its width
	 * is the minimum for this window.
	 */
	Gen_Param gp;

/**
 * Constructor of new table instance of the variable.
 * @param g Previous general parameters instance
 */
	public Table_Param(Gen_Param g)
	{
		super(g.parent, g.getTitle(), g.mode, g.instrFieldPos, g.helpButton.getActionCommand(), g.hmiObject);
		gp = g;
		// Both are shared by reference, so the row count that resize() writes into lconfig[2] is
		// also seen by gp. Here lconfig[1] serves as the column count and lconfig[2] as the row
		// count.
		lconfig = gp.lconfig;
		tParamTitles = gp.tParamTitles;
		helpButton.setActionCommand(gp.helpButton.getActionCommand());
		resizeButton.addActionListener(this);
		resizeButton.addKeyListener(eekl);
		clonePopupMenu(varMenu, gp.varMenu);
		clonePopupMenu(varConvMenu, gp.varConvMenu);
		Table_Mode = 1;
	}
	
	public void start()
	{
		buildTableParamTable();
		Panel panel = buildTable(gParms, lconfig[2], lconfig[1]);
		setupUserInterface(panel, lconfig[2], lconfig[1]);
	}
	
	// build table for table variables
	public void buildTableParamTable()
	{
		gParms = "";
		// Send gconfig|mode|1 request
		String gconfigStr = Main.net.send_message("gconfig||" + mode + "|" + 1, true);
		StringTokenizer gstk = new StringTokenizer(gconfigStr, "\n");
		StringTokenizer gistk = new StringTokenizer(tParamTitles, "}");
		for(int i = 0; i < lconfig[2]; i ++)
		{
			// The title tokenizer is rebuilt for each row so that every row walks the same column
			// titles from the first.
			gistk = new StringTokenizer(tParamTitles, "}");
			for(int j = 0; j < lconfig[1]; j ++)
			{
				String s = gistk.nextToken();
				String s2 = gstk.nextToken();
				
				// A "{" title gets the fixed entry "{|65535|", but its reply line has still been
				// consumed, so later cells stay aligned.
				if(s.equals("{"))
					gParms += "{|65535|\n";
				else
				{
					StringTokenizer stk = new StringTokenizer(s, "~");
					// The part before the first "~" is the title and is dropped; nextToken("\n")
					// switches the delimiter, so the whole rest is appended. For example, title
					// "Gain~a~b" with reply "5" gives "5|a~b".
					stk.nextToken();
					gParms += s2;
					if (stk.hasMoreTokens())
					{
						gParms += "|" + stk.nextToken("\n");
					}
					gParms += "\n";
				}
			}
		}	
	}
	
	public void setupUserInterface(Panel panel, int rows, int cols)
	{
		Panel p = new Panel();
		Panel p2 = new Panel();
		Panel p3 = new Panel(new BorderLayout());
		// Header labels form one row of lconfig[1] cells, and the number column has one extra row
		// for the blank corner above the row numbers.
		Panel descPanel = new Panel(new GridLayout(1,lconfig[1]));
		Panel numPanel = new Panel(new GridLayout(lconfig[2] + 1, 1));
		StringTokenizer stk2, stk;
		String str, titles = ""; 
		
		p.add(updateButton);
		p.add(okButton);
		p.add(cancelButton);
		if (mode != 2)
			p.add(resizeButton);
		p.add(refreshButton);
		p.add(helpButton);
		add("South", p);
		
		ScrollPane sp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		stk2 = new StringTokenizer(tParamTitles, "}");
		for(int i = 0; i < lconfig[1]; i ++)
		{
			stk = new StringTokenizer(stk2.nextToken(), "~");
			str = stk.nextToken();
			if (str.equals("{"))
				str = "";
			titles += str + "}";
		}
		// StringTokenizer skips empty tokens between delimiters, so a "{" column, whose title
		// becomes empty, adds no label to descPanel.
		stk = new StringTokenizer(titles, "}");
		while (stk.hasMoreTokens())
		{
			descPanel.add(new Label(stk.nextToken()));
		}
		if(panel.getComponentCount() > 0)
		{
			// Row numbers appear only on screens wider than 280; the first blank label lines up
			// with the header row.
			if(SCREEN_WIDTH > 280)
			{
				numPanel.add(new Label());
				for(int i = 1; i <= lconfig[2]; i ++)
					numPanel.add(new Label(i + "", Label.CENTER));  
			}
		}  
		else
		{
			numPanel.add(new Label("No table parameters exist"));
		}

		p3.add("North", descPanel);
		p3.add("Center", panel);
		p2.add(numPanel);
		p2.add(p3);
		sp.add(p2);
		add("Center", sp);
		
		// Resize to fit screen  
		pack();
		if(panel.getComponentCount() > 0)
		{
			Component c = panel.getComponent(0);
			
			// The pane is sized from the first cell after pack(). With 3 columns, 4 rows and a
			// 60x20 cell it becomes 210 by 120, which gives half a column and two rows beyond the
			// cells.
			sp.setSize((int) ((cols + .5) * c.getSize().width), (rows + 2) * c.getSize().height);
			// The window adds 10 pixels of width and four OK-button heights for the button row and
			// borders.
			setSize(sp.getSize().width + 10, sp.getSize().height + okButton.getSize().height * 4);
			
			if(getSize().width < gp.getSize().width)
				setSize(gp.getSize().width, getSize().height);
		}

		// Height is capped at half the screen, and the scroll pane shrinks with it so the cells
		// scroll instead.
		if(getSize().height > (SCREEN_HEIGHT / 2))
		{
			setSize(getSize().width, (SCREEN_HEIGHT / 2));
			sp.setSize(sp.getSize().width, getSize().height - okButton.getSize().height * 4);
		}

		if(getSize().width > SCREEN_WIDTH)
			setSize(SCREEN_WIDTH, getSize().height);
		
		setLocation((SCREEN_WIDTH - getSize().width) / 2, 
			(SCREEN_HEIGHT - getSize().height) / 2);
		show();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equalsIgnoreCase("Resize"))
			resize();
	}
	
/**
 * Allows resizing of table variable.
 */	
	public void resize()
	{
		disableButtons();
		String description;
		// In mode 0, the server's "num" reply is an index into instrList; that name is selected in
		// the choice list and its description is read. Other modes read the system option
		// description one below the selected index.
		if(mode == 0)
		{
			int index = Integer.parseInt(Main.net.send_message("num", true));
			Main.instrChoiceList.select((String) Main.instrList.elementAt(index));
			description = (String) Main.instrDescriptions.elementAt(Main.instrChoiceList.getSelectedIndex());
		}
		else
			description = (String) Main.systemOptionsDescriptions.elementAt(Main.systemOptionsChoiceList.getSelectedIndex() - 1);
		DialogBox db = new DialogBox(parent, "Resize Table", description, 15);
		db.tf.setText(lconfig[2] + "");
		db.tf.selectAll();
		db.showBox();
	
		if (db.returnStatus())
		{
			// Both commands go in one request. The first reply token is the status, and the second
			// holds the lconfig reply, whose third line is the new row count.
			StringTokenizer stk = Main.net.send_recv_data("resize||" + mode + "|" + db.tf.getText() +
				"\nlconfig||" + mode);
			if(!stk.nextToken().equalsIgnoreCase("fail"))
			{
				gp.disableButtons();
				stk = new StringTokenizer(stk.nextToken(), "\n");
				stk.nextToken();
				stk.nextToken();
				lconfig[2] = Integer.parseInt(stk.nextToken());
				dispose();
				// The window is disposed and rebuilt while gp's buttons stay disabled.
				startTable(true);
				gp.enableButtons();
			}
		}
		enableButtons();
	}
	
	/**
	 * Unlike the inherited button set, this one also covers resizeButton.
	 */
	public void disableButtons()
	{
		updateButton.setEnabled(false);
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		tableButton.setEnabled(false);
		refreshButton.setEnabled(false);
		helpButton.setEnabled(false);
		resizeButton.setEnabled(false);
	}
	
	public void enableButtons()
	{
		updateButton.setEnabled(true);
		okButton.setEnabled(true);
		cancelButton.setEnabled(true);
		tableButton.setEnabled(true);
		refreshButton.setEnabled(true);
		helpButton.setEnabled(true);
		resizeButton.setEnabled(true);
	}
}
