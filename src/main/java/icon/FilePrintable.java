/*
 * Draws one printed page of a table held as a vector of rows, each row a vector of Labels. print
 * writes the title and page number at the top, then the rows from start to end inclusive, one per
 * line. A row whose first cell looks like a date is written alone in bold. Other rows are laid out
 * in columns whose widths are measured on the first such row this instance prints and then reused.
 */
package icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

class FilePrintable implements Printable {
    private Vector dataVector;
    private String header;
    private String footer;
    private String pageCount;
    private int start;
    private int end;
    private int[]columnSpaces;
    /**
     * Also sets how many rows FilePrinter puts on each page.
     */
    public static int ROW_HEIGHT = 15;
    public static int MAX_COLUMNS = 15;

    public FilePrintable(Vector rowVector, int start, int end, String header, String pageCount)
    {
    this.start = start;
    this.end = end;
    this.dataVector = rowVector;
    this.header = header;
    this.footer = footer;
    this.pageCount = pageCount;
    }
    private void printHeader(Graphics2D g2, int x, int y, int w, int h)
	{
    g2.setPaint(Color.black);
    g2.setFont(new Font("TimesRoman", Font.PLAIN, FilePrinter.HEADER_FONT_SIZE));
    FontMetrics fm = g2.getFontMetrics();
    g2.drawString(header, x, y+fm.getHeight());
    g2.drawString(pageCount, w - fm.stringWidth(pageCount), y+fm.getHeight());
    }

    private void printRowData(Graphics2D g2, int x, int y, int w, Vector v) {
         boolean newDay = false;
         boolean columnsCalculated = true;
         int spaceHolder = x;
         // The first cell decides whether the row is a date heading.
         Label l = (Label)v.elementAt(0);
         g2.setFont(new Font("TimesRoman", Font.PLAIN, FilePrinter.DATA_FONT_SIZE));
         FontMetrics fm = g2.getFontMetrics();
         if (l.getText().indexOf("/")==2 && l.getText().lastIndexOf("/")==5 &&
		    l.getText().length() == 10)                                         //dates have this format as a convention
           newDay = true;                                                       
         if (columnSpaces==null && !newDay) {                                  //a date row leaves the widths to the first data row
        	 columnSpaces = new int[v.size()];
        	 columnsCalculated = false;
         }
         if (!newDay) {
        	 for (int i=0; i < v.size() && i < MAX_COLUMNS; i++) {
        		 if (!columnsCalculated) {
        			 findColumnWidth(i, fm);
        		 }
        		 // spaceHolder is the right edge of column i: with x 36 and widths 50 and 40,
        		 // column 0 spans 36 to 86 and column 1 starts at 86. Right-aligned text ends one
        		 // font height before the edge, the padding findColumnWidth adds.
        		 spaceHolder+=columnSpaces[i];
        		 l = (Label)v.elementAt(i);
        		 if (l.getAlignment()==Label.RIGHT)
        			 g2.drawString(l.getText(), spaceHolder-fm.stringWidth(l.getText())-fm.getHeight(), y);
        		 else g2.drawString(l.getText(), spaceHolder-columnSpaces[i], y);
        	 }
         }
         else {
        	 g2.setFont(new Font(l.getFont().getFontName(), Font.BOLD, FilePrinter.DATA_FONT_SIZE));
        	 fm = g2.getFontMetrics();
        	 g2.drawString(l.getText(), x, y);
         }
        
	}

	/**
	 * pageIndex is not read, because the Book gives every page its own instance; each call returns
	 * PAGE_EXISTS.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {

	    Graphics2D g2 = (Graphics2D)g;
	
	    int x = (int)pf.getImageableX();
	    int y = (int)pf.getImageableY();
	    int w = (int)pf.getImageableWidth();
	    int h = (int)pf.getImageableHeight();
	
	    printHeader(g2, x, y, w, h);
	
	    // The data area moves in from the header's origin: x of 18 gives 18/0.25*0.5 = 36, and the
	    // width shrinks by twice the 18-point shift.
	    x = (int)((x/FilePrinter.MARGINS)*FilePrinter.DATA_MARGINS);
	    y = (int)((y/FilePrinter.MARGINS)*FilePrinter.DATA_MARGINS);
	    w = w - (2*(x-(int)pf.getImageableX()));
	    h = h - (2*(y-(int)pf.getImageableY()));
	
	    // The first row sits two row heights below the data top, leaving room under the header.
	    int rowPos = y+ROW_HEIGHT;
	    for (int i = start; i <= end; i++) {
	        rowPos+=ROW_HEIGHT;
	        printRowData(g2, x, rowPos, w, (Vector)dataVector.elementAt(i));
	    }
	
	   return Printable.PAGE_EXISTS;
	
	}  
    /**
     * Samples the first four rows of the whole table plus its last row, not just this page's rows,
     * and keeps the widest text plus one font height of padding.
     */
    private void findColumnWidth(int column, FontMetrics fm) {
		columnSpaces[column] = 0;
		for (int i = 0; i < 4 && i < dataVector.size(); i++) {
			Vector row = (Vector)dataVector.elementAt(i);
			Vector last = (Vector)dataVector.lastElement();
			if (column >= row.size())                                           //a row without this column gives it no width
				continue;
			Label l = (Label)row.elementAt(column);
			Label l2 = column < last.size() ? (Label)last.elementAt(column) : l;
			if (fm.stringWidth(l.getText()) < fm.stringWidth(l2.getText()))
				l = l2;
			int width = fm.stringWidth(l.getText())+fm.getHeight();
			if (columnSpaces[column] < width)
				columnSpaces[column] = width;
		}
	}

}
