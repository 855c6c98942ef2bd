package icon;

// Produces various file formats from a table data
// takes table content (java.util.Vectors with table row and column data) and produces
// HTML and delimited formats that other applications can recognize

public class ReportFileWriter
{
	private java.util.Vector dataVector;
	private String error;						// error description from the last called method
	private String delimiter;

		// file formats
	public static final int DELIMITED		= 0;
	public static final int HTML			= 1;		// HTML with a table
	public static final int XML				= 2;

	java.util.Vector rowData = null;
	java.util.Vector columnNames = null;

	ReportFileWriter(java.util.Vector rowData,java.util.Vector columnNames)
	{
		this.rowData = rowData;
		this.columnNames = columnNames;
	}

	public void setDelimiter(String delimiter)
	{
		this.delimiter = delimiter;
	}

	// public control method
	public boolean writeToFile( String savePath, int fileType )
	{
		java.io.FileOutputStream outStream = null;
		if( fileType != DELIMITED && fileType != HTML )
		{
			error = "File type " + fileType + " can't be written";	// only DELIMITED and HTML have a writer
			return false;
		}
		try
		{
			outStream = new java.io.FileOutputStream(savePath);
			switch( fileType )
			{
			case DELIMITED :
				if( delimiter == null )
					delimiter = "\t";
				genDelimited(outStream,delimiter);
				break;
			case HTML :
				genHTML(outStream);
				break;
			}
			outStream.close();
			return true;
		}
		catch(java.io.IOException ie)
		{
			error = ie.toString();
		}
		catch(SecurityException se)
		{
			error = se.toString();
		}

		try
		{
			if (outStream != null)
				outStream.close();
		}
		catch(java.io.IOException e)
		{
		}
		return false;
	}

	public String getError()
	{
		return error;
	}

	private void genDelimited( java.io.FileOutputStream outStream, String delimiter)
		throws java.io.IOException, SecurityException
	{
		// Every record, the header included, ends with CR LF after its last field; an empty row
		// writes nothing.
		byte[] CRLF = { 13, 10 };
		java.util.Vector row = null;
		for( int i = 0; i < columnNames.size(); i++ )
		{
			// All header and cell values must be Strings; bytes use the platform default charset.
			outStream.write( ((String)columnNames.elementAt(i)).getBytes() );
			if(i == columnNames.size() - 1)
				outStream.write(CRLF);
			else
				outStream.write( delimiter.getBytes() );
		}

		for( int i = 0; i < rowData.size(); i++ )
		{
			row = (java.util.Vector) rowData.elementAt(i);
			for( int j = 0; j < row.size(); j++  )
			{
				outStream.write( ((String)row.elementAt(j)).getBytes() );
				if(j == row.size() - 1)
					outStream.write(CRLF);
				else
					outStream.write( delimiter.getBytes() );
			}
		}
	}

	// escapes characters with a special meaning in HTML text
	private static String escapeHTML( String s )
	{
		if( s == null )
			return s;
		// The ampersand is replaced first, so the entities added next are not escaped again: "a<b"
		// becomes "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void genHTML( java.io.FileOutputStream outStream)
		throws java.io.IOException, SecurityException
	{
		java.util.Vector row = null;
		outStream.write(( "<html><head><title>" + Main.siteName +
			"</title></head><body><table cellspacing=0 cellpadding=3 " +
			"width=80% align=center border=1>" ).getBytes());
		for( int i = 0; i < columnNames.size(); i++ )
		{
			outStream.write( "<th bgcolor=#d9dcc2>".getBytes() );
			outStream.write( escapeHTML((String)columnNames.elementAt(i)).getBytes() );
			outStream.write( "</th>".getBytes() );
		}

		for( int i = 0; i < rowData.size(); i++ )
		{
			row = (java.util.Vector) rowData.elementAt(i);
			outStream.write( "<tr>".getBytes() );
			for( int j = 0; j < row.size(); j++  )
			{
				outStream.write( "<td nowrap align=right>".getBytes() );
				outStream.write( escapeHTML((String)row.elementAt(j)).getBytes() );
				outStream.write( "</td>".getBytes() );
			}
			outStream.write( "</tr>".getBytes() );
		}
		outStream.write( "</table></body></html>".getBytes() );
	}

	// end of ReportFileWriter class
}
