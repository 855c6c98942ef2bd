/*
 * A panel for moving files between the local machine and a remote server and for managing the
 * server's files. Button presses reach actionPerformed. Delete, rename, copy, file info and
 * refresh send pipe-separated text commands through Main.net and update the list and status label
 * on the event thread. Upload and download instead set tCommand and start a worker thread, whose
 * run method dispatches on that field and then refills the server list. inStream and outStream are
 * shared between that worker and the Cancel handler, which closes them to end a transfer in
 * progress.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

public class FileXferUI extends Panel implements ActionListener, Runnable, IconConstants
{
  private TextField upField = new TextField();
  private List serverFileList = new List();
  private Label statusLabel = new Label();
  private Label dLabel = new Label();
  
  /**
   * Starts as a placeholder thread that is never started; startThread replaces it for each
   * transfer, and stopThread only drops the reference without interrupting anything.
   */
  private Thread netThread = new Thread();
  /**
   * Written on the event thread just before startThread and read by run on the worker; run resets
   * it to "" once the transfer ends.
   */
  private String tCommand = "";
  /**
   * Kept as fields rather than locals so Cancel can close whichever pair the worker holds; in an
   * upload inStream reads the local file and outStream writes the socket, and in a download the
   * roles are reversed.
   */
  private DataOutputStream outStream; // Stream for upload and download
  private DataInputStream inStream;   // Stream for download and upload
  
  /**
   * Holds two cards: "first" is the real server list and "last" is an empty list that fillList
   * shows while a listing is being fetched.
   */
  private Panel serverFilePanel = new Panel(new CardLayout());
  /**
   * Starts empty and is passed to FileDialog.setDirectory, then updated after each successful
   * browse.
   */
  private String upPath = "";    // Last used upload path
  private String downPath = "";  // Last used download path
  
  /**
   * Each read moves at most this many bytes, and the status label is updated once per chunk; a
   * 2500-byte file reads 1024, 1024 and 452 bytes, showing 1024, 2048 and 2500 bytes sent.
   */
  private static final int TX_BLOCK_SIZE = 1024;  // Stream upload chunk size
  private static final int RX_BLOCK_SIZE = 1024;  // Stream download chunk size

  /**
   * Sole class constructor.
   */
  FileXferUI()
  {
    // Gaps of 10 pixels horizontally and vertically between the upload, download and status
    // sections.
    super(new BorderLayout(10, 10));
    setupUserInterface();
  }
  
  /**
   * Sets up the user interface.
   */
  public void setupUserInterface()
  {
    // Runs before any component is built, so constructing the panel makes a blocking network round
    // trip for the directory listing and disk space.
    fillList();
    
    BorderPanel upFile = new BorderPanel("Upload file from local computer to " +
        Main.DISTR_ICON_NAME);
    upFile.fontColor = Color.white;
    upFile.setLayout(new BorderLayout(10, 10));
    Button upButton = new Button("Upload");
    Button browseButton = new Button("Browse");
    upButton.addActionListener(this);
    browseButton.addActionListener(this);
    // Two rows stack Browse above Upload on the left of the upload section.
    Panel p = new Panel(new GridLayout(2, 1, 5, 5));
    p.add(browseButton);
    p.add(upButton);
    
    // dLabel shows the disk space text set by fillList and getDiskSpace, placed above the
    // semicolon-separated path field.
    Panel p2 = new Panel(new GridLayout(2, 1));
    upField.setBackground(Color.white);
    dLabel.setFont(new Font("TimesRoman", Font.BOLD, 14));
    p2.add(dLabel);
    p2.add(upField);
    
    upFile.add("West", p);
    upFile.add("Center", p2);

    BorderPanel downFile = new BorderPanel("Download file from " + Main.DISTR_ICON_NAME
        + " to local computer");
    downFile.fontColor = Color.white;
    downFile.setLayout(new BorderLayout(10, 10));
    
    Panel fp = new Panel(new FlowLayout());
    // The six buttons fill this 3x2 grid row by row: Download/Delete, Rename/Copy, File
    // Info/Refresh. Their labels are the action commands matched in actionPerformed, so changing a
    // label changes which branch runs.
    Panel bPanel = new Panel(new GridLayout(3, 2, 5, 5));
    Button downButton = new Button("Download");
    downButton.addActionListener(this);
    Button delButton = new Button("Delete");
    delButton.addActionListener(this);
    Button renButton = new Button("Rename");
    renButton.addActionListener(this);
    Button copyButton = new Button("Copy");
    copyButton.addActionListener(this);
    Button lenButton = new Button("File Info");
    lenButton.addActionListener(this);
    Button refreshButton = new Button("Refresh");
    refreshButton.addActionListener(this);
    
    bPanel.add(downButton);
    bPanel.add(delButton);
    bPanel.add(renButton);
    bPanel.add(copyButton);
    bPanel.add(lenButton);
    bPanel.add(refreshButton);
    fp.add(bPanel);
    
    downFile.add("West", fp);
    serverFileList.setBackground(Color.white);
    
    // Empty placeholder list used as the loading card.
    List l = new List();
    // The first card added is the one shown by default.
    serverFilePanel.add("first", serverFileList);
    serverFilePanel.add("last", l);

    downFile.add("Center", serverFilePanel);
    
    BorderPanel status = new BorderPanel("Status");
    status.fontColor = Color.white;
    status.setLayout(new BorderLayout(10, 10));
    
    Button cancelButton = new Button("Cancel");
    cancelButton.addActionListener(this);
    
    status.add("West", cancelButton);
    status.add("Center", statusLabel);

    add("North", upFile);
    add("Center", downFile);
    add("South", status);
  }
  
  /**
   * Handles button presses.
   *
   * @param e ActionEvent for the pressed button
   */
  public void actionPerformed(ActionEvent e)
  {
    // The command is the button label, and every comparison below ignores case.
    String s = e.getActionCommand();
    
    if (s.equalsIgnoreCase("Upload"))
    {
      // An empty path field starts no upload.
      if (!upField.getText().equals(""))
      {
        tCommand = "upload";
        startThread();
      }
    }
    else if (s.equalsIgnoreCase("Download"))
    {
      // Starts even with nothing selected; getSelectedItems then returns an empty array and
      // downloadFile returns true without opening a dialog.
      tCommand = "download";
      startThread();
    }
    else if (s.equalsIgnoreCase("Browse"))
    {
      try
      {
        FileDialog fd = new FileDialog(Main.gui, "Upload File",
            FileDialog.LOAD);
        fd.setDirectory(upPath);  // Last upload path
        // The dialog blocks until closed, and getFile is null when the user cancels.
        fd.show();
        if (fd.getFile() != null && !fd.getFile().equals(""))
        {
          upPath = fd.getDirectory();
          // Paths accumulate with ";" to match uploadFile's tokenizer; "c:/a.txt" followed by
          // browsing b.txt in c:/ gives "c:/a.txt;c:/b.txt".
          if (!upField.getText().equals(""))
          {
            upField.setText(upField.getText() + ";");
          }
          upField.setText(upField.getText() + fd.getDirectory() +
              fd.getFile()
          );
        }
      }
      catch (SecurityException se)
      {
        DialogBox db = new DialogBox(Main.gui, "Security Exception",
            se.toString()
        );
        db.showBox();
      }
    }
    // Cancel upload/download.
    else if (s.equalsIgnoreCase("Cancel"))
    {
      // The streams stay set: the worker reads them next and must get an IOException from the
      // closed stream, not a NullPointerException.
      closeStreams();
      
      // Only the reference is dropped; the worker ends when its next read or write fails on the
      // closed stream, and its IOException handler then shows a File Error dialog.
      stopThread();
      statusLabel.setText("");
    }
    else if (s.equalsIgnoreCase("Refresh"))
    {
      statusLabel.setText("Refreshing List...");
      fillList();
      statusLabel.setText("");
    }
    else if (s.equalsIgnoreCase("Delete"))
    {
      DialogBox db = new DialogBox(Main.gui, "Deleting File",
          "Deleting file, continue?"
      );
      db.showBox();
      if (db.returnStatus())
      {
        statusLabel.setText("Deleting File...");
        // The request is "fdel|name"; a reply equal to "fail" in any case means failure, and any
        // other reply counts as success.
        String rx = Main.net.send_message("fdel|" +
            serverFileList.getSelectedItem(), true
        );
        // The index is read before removal so the selection moves to the previous entry; deleting
        // index 3 selects 2, and deleting index 0 passes -1.
        int i = serverFileList.getSelectedIndex();
        if (!rx.equalsIgnoreCase("fail"))
        {
          statusLabel.setText(serverFileList.getSelectedItem() +
              " deleted ok."
          );
          serverFileList.remove(serverFileList.getSelectedItem());
        }
        else
        {
          statusLabel.setText(serverFileList.getSelectedItem() +
              " could not be deleted."
          );
        }
        // Resizing to the preferred size lets the longer status text show in full.
        statusLabel.setSize(statusLabel.getPreferredSize());
        serverFileList.select(i - 1);
      }
      // Runs whether or not the user confirmed the delete.
      getDiskSpace();
    }
    else if (s.equalsIgnoreCase("Rename"))
    {
      DialogBox db = new DialogBox(Main.gui, "File Rename",
          "Rename " + serverFileList.getSelectedItem() + " to:", 30
      );
      db.tf.setText(serverFileList.getSelectedItem());
      db.tf.selectAll();
      db.showBox();
      if (db.returnStatus())
      {
        statusLabel.setText("Renaming File...");
        // The request is "fren|old~new", with "~" separating the old and new names.
        String rx = Main.net.send_message("fren|" +
            serverFileList.getSelectedItem() + "~" + db.tf.getText(), true
        );
        int i = serverFileList.getSelectedIndex();
        if (!rx.equalsIgnoreCase("fail"))
        {
          statusLabel.setText(serverFileList.getSelectedItem() +
              " renamed ok."
          );
          // The new name replaces the old one at the same index, so the list stays unsorted until
          // the next fillList.
          serverFileList.replaceItem(db.tf.getText(), i);
        }
        else
        {
          statusLabel.setText(serverFileList.getSelectedItem() +
              " could not be renamed."
          );
        }
        statusLabel.setSize(statusLabel.getPreferredSize());
        serverFileList.select(i);
      }
    }
    else if (s.equalsIgnoreCase("Copy"))
    {
      DialogBox db = new DialogBox(Main.gui, "File Copy",
          "Copy " + serverFileList.getSelectedItem() + " to:", 30
      );
      db.tf.setText(serverFileList.getSelectedItem());
      db.tf.selectAll();
      db.showBox();
      if (db.returnStatus())
      {
        statusLabel.setText("Copying File...");
        // Same "old~new" format as rename; on success the copy is inserted directly after the
        // original at i + 1 rather than in sorted position.
        String rx = Main.net.send_message("fcopy|" +
            serverFileList.getSelectedItem() + "~" + db.tf.getText(), true
        );
        int i = serverFileList.getSelectedIndex();
        if (!rx.equalsIgnoreCase("fail"))
        {
          statusLabel.setText(serverFileList.getSelectedItem() +
              " copied ok."
          );
          serverFileList.add(db.tf.getText(), i + 1);
        }
        else
        {
          statusLabel.setText(serverFileList.getSelectedItem() +
              "could not be copied."
          );
        }
        statusLabel.setSize(statusLabel.getPreferredSize());
        serverFileList.select(i);
      }
      getDiskSpace();
    }
    else if (s.equalsIgnoreCase("File Info"))
    {
      // The reply is expected as "size|number": the first token is shown as bytes, and the second
      // is parsed as a long and formatted by IconUtils.decodeUSDate with Main.dateFormat.
      String rx = Main.net.send_message("flen|" +
          serverFileList.getSelectedItem(), true
      );
      StringTokenizer stk = new StringTokenizer(rx, "|");
      // Tokens are read only on success, so a "fail" reply leaves the status label unchanged.
      if (!rx.equalsIgnoreCase("fail"))
      {
        statusLabel.setText(serverFileList.getSelectedItem() + "       " +
            stk.nextToken() + " bytes       " +
            IconUtils.decodeUSDate(Long.parseLong(stk.nextToken()),
                Main.dateFormat, true)
        );
        statusLabel.setSize(statusLabel.getPreferredSize());
      }
    }
  }
  
  /**
   * Executes the thread.
   */
  public void run()
  {
    // Runs on the worker thread and reads tCommand, which was set before the thread started.
    if (tCommand.equals("upload"))
    {
      uploadFile(upField.getText());
    }
    else if (tCommand.equals("download"))
    {
      // All selected names are passed, but downloadFile transfers only the first.
      downloadFile(serverFileList.getSelectedItems());
    }
    
    // These steps run whether the transfer succeeded, failed or was cancelled, since the return
    // values above are ignored.
    upField.setText("");
    fillList();
    tCommand = "";
    stopThread();
  }
  
  /**
   * Uploads the file/file list passed from the client to the server.
   *
   * @param fileName semicolon-delimited file list (e.g.
   *         "c:/MyDir/MyFile.txt;c:/MyDir/MyFile2.txt")
   *
   * @return true if the file was uploaded, false if an error occurred
   */
  public synchronized boolean uploadFile(String fileName)
  {
    // Each semicolon-separated path is uploaded in turn; the first failure returns false and
    // leaves the remaining files unsent.
    StringTokenizer stk = new StringTokenizer(fileName, ";");
    while (stk.hasMoreTokens())
    {
      try
      {
        String file1 = stk.nextToken();
        File file = new File(file1);
        
        // Strip path from file name.
        file1 = file1.substring(file1.lastIndexOf(System.getProperty(
            "file.separator")) + 1, file1.length());
        
        // file1 is now the bare name; with "\" as the separator, "c:\dir\a.txt" becomes "a.txt",
        // and a path with no separator is kept whole because lastIndexOf returns -1, and -1 plus 1
        // is 0.
        statusLabel.setText("Opening " + file1 + " for upload...");
        statusLabel.setSize(statusLabel.getPreferredSize());
        
        inStream = new DataInputStream(new FileInputStream(file));
        
        // Open socket connection to server.
        URL url = Main.hRef;
        InetAddress ia = InetAddress.getByName(url.getHost());
        InetSocketAddress isa;
        // Port -1 means the URL names no port, so the protocol default is used, such as 80 for
        // http.
        if (url.getPort() == -1)
        { isa = new InetSocketAddress(ia, url.getDefaultPort()); }
        else
        { isa = new InetSocketAddress(ia, url.getPort()); }
        
        // Connects directly, bypassing any configured proxy, with a 4000 ms limit on establishing
        // the connection.
        Socket connection = new Socket(Proxy.NO_PROXY);
        connection.connect(isa, 4000);
        connection.setTcpNoDelay(false);
        
        // Initialize stream variables.
        Main.net.setTimeout(Integer.MAX_VALUE);  // Set large-file upload time-out
        outStream = new DataOutputStream
            (connection.getOutputStream());
        
        // The length is cast to int and sent in the header as decimal text.
        int len = (int) file.length();
        byte[] b = new byte[TX_BLOCK_SIZE]; // Stream upload chunks.
        
        // Send the command to the web site.
        outStream.writeBytes("POST /" + file1 + "\n" + len + "\r");
        
        // Send the file to the socket in blocks.
        int bytes = 0; int i;
        // After the header "POST /a.txt\n2500\r", the raw file bytes follow with no further
        // framing.
        while ((i = inStream.read(b)) != -1)
        {
          outStream.write(b, 0, i);
          bytes = bytes + i;
          
          statusLabel.setText(file1 + " - " + bytes + " bytes sent");
          statusLabel.setSize(statusLabel.getPreferredSize());
        }
        
        statusLabel.setText("Sent " + file1 + " (" + bytes + " bytes)");
        statusLabel.setSize(statusLabel.getPreferredSize());
        
        inStream.close();
        // Closing a socket's output stream also closes the socket.
        outStream.close();
        
        // The normal 20000 value is restored only after a file completes; each catch below
        // restores it as well.
        Main.net.setTimeout(20000);  // Reset time-out
      }
      catch (SecurityException se)
      {
        Main.net.setTimeout(20000);  // Reset time-out
        statusLabel.setText("");
        DialogBox db = new DialogBox(Main.gui, "Security Exception",
            se.toString()
        );
        db.showBox();
        // Returning here skips getDiskSpace, but the finally block still runs.
        return false;
      }
      catch (IOException ie)
      {
        Main.net.setTimeout(20000);  // Reset time-out
        statusLabel.setText("");
        DialogBox db = new DialogBox(Main.gui, "File Error",
            ie.toString()
        );
        db.showBox();
        return false;
      }
      catch (Exception e)
      {
        // Catches any other failure, such as a runtime exception, after the two specific handlers.
        statusLabel.setText("");
        DialogBox db = new DialogBox(Main.gui, "Exception",
            e.toString()
        );
        db.showBox();
        Main.net.setTimeout(20000);  // Reset time-out
        return false;
      }
      finally
      {
        closeStreams();  // what an error left open; closing a closed stream again does nothing
      }
    }
    // Reached only when every file uploaded without error.
    getDiskSpace();
    return true;
  }
  
  /**
   * Downloads a server file to the client.
   *
   * @param fileName selected files; the first one is downloaded
   *                 (e.g. "MyFile.EXE")
   *
   * @return true if the file was downloaded or no file was chosen,
   *         false if an error occurred
   */
  public synchronized boolean downloadFile(String[] fileName)
  {
    // In SAVE mode the dialog lets the user choose a new local name and location.
    FileDialog fd = new FileDialog(Main.gui, "Download File", FileDialog.SAVE);
    if (fileName.length > 0)
    {
      // The server name is offered as the default local name.
      fd.setFile(fileName[0]);
      fd.setDirectory(downPath);  // Last download path
      fd.show();

      // Declared outside the try block; bytes feeds the progress and final status text.
      int i = 0, bytes = 0; // Byte counters

      try
      {
        // If the dialog was cancelled, the else branch returns true and the finally block closes
        // whatever streams the fields still reference.
        if (fd.getFile() != null && !fd.getFile().equals(""))
        {
          statusLabel.setText("Opening " + fileName[0] + " for download...");
          statusLabel.setSize(statusLabel.getPreferredSize());
          
          // Preserve download path.
          downPath = fd.getDirectory();
          
          File outFile = new File(fd.getDirectory() + fd.getFile());
          URL url = new URL(Main.hRef, fileName[0]);
          
          // Initialize stream variables.
          outStream = new DataOutputStream
              (new FileOutputStream(outFile));
          // The local file is created by the FileOutputStream above before the URL is opened, so
          // if opening the URL fails the file already exists on disk.
          inStream = new DataInputStream(url.openStream());
          Main.net.setTimeout(Integer.MAX_VALUE);  // Set large-file download time-out
          
          // Save the file to local directory (RX_BLOCK_SIZE blocks).
          byte[] b = new byte[RX_BLOCK_SIZE];  // Stream download chunks.
          
          while ((i = inStream.read(b)) != -1)
          {
            outStream.write(b, 0, i);
            bytes = bytes + i;
            
            statusLabel.setText(fileName[0] + " - " + bytes + " bytes received");
            statusLabel.setSize(statusLabel.getPreferredSize());
          }
          
          statusLabel.setText("Received " + fileName[0] + " (" + bytes + " bytes)");
          // The "RENAMED TO" suffix is always appended, even when the local name matches the
          // server name.
          statusLabel.setText(statusLabel.getText() + " >> RENAMED TO " +
              fd.getFile()
          );
          statusLabel.setSize(statusLabel.getPreferredSize());
          
          inStream.close();
          outStream.close();
          Main.net.setTimeout(20000);  // Reset time-out
        }
        else
        {
          return true;
        }
      }
      catch (SecurityException se)
      {
        Main.net.setTimeout(20000);  // Reset time-out
        statusLabel.setText("");
        DialogBox db = new DialogBox(Main.gui, "Security Exception",
            se.toString()
        );
        db.showBox();
        return false;
      }
      catch (IOException ie)
      {
        Main.net.setTimeout(20000);  // Reset time-out
        statusLabel.setText("");
        DialogBox db = new DialogBox(Main.gui, "File Error",
            ie.toString()
        );
        db.showBox();
        return false;
      }
      finally
      {
        closeStreams();  // what an error left open; closing a closed stream again does nothing
      }
    }
    return true;
  }

  /**
   * Updates the serverFileList List with the list of files
   * from the current remote server's directory.
   */
  public void fillList()
  {
    // Show the empty card while the list is being retrieved.
    CardLayout fileLayout = (CardLayout)serverFilePanel.getLayout();
    // Switches to the empty card so a half-built list is never shown.
    fileLayout.last(serverFilePanel);
    
    serverFileList.removeAll();
    
    // Retrieve list from server.
    StringTokenizer messages = Main.net.send_recv_data("fdir\ngdisk");
    // The two newline-separated commands return two tokens: a newline-separated listing first,
    // then the free space in kilobytes.
    String rx = messages.nextToken();
    int diskSpace = Integer.parseInt(messages.nextToken());
    dLabel.setText("Server's Available Disk Space: " + diskSpace + " kb");
    
    StringTokenizer stk = new StringTokenizer(rx, "\n");
    String s;
    int i;
    while (stk.hasMoreTokens())
    {
      s = stk.nextToken();
      // Find the case-insensitive sorted position.
      for (i = 0; i < serverFileList.getItemCount() &&
          ((serverFileList.getItem(i).toLowerCase()).compareTo(s.toLowerCase()) <
          0); i++);
      // Each name is inserted at its case-insensitive sorted position; with [Apple, cat], "Bob"
      // passes "apple" and stops at "cat", giving [Apple, Bob, cat].
      serverFileList.add(s, i);
    }
    
    // Each call removes one occurrence of the "." and ".." entries.
    serverFileList.remove(".");   // Remove system-dir files
    serverFileList.remove("..");
    
    if (serverFileList.getItemCount() == 0)
    {
      // An empty entry keeps the list non-empty, and selecting it sends an empty file name to the
      // server.
      serverFileList.add("");
    }

    // Show the list.
    fileLayout.first(serverFilePanel);
  }
  
  /**
   * Updates the dLabel Label with the available disk space for the user's
   * remote directory.
   */
  public void getDiskSpace()
  {
    // The "gdisk" reply is parsed directly as an integer number of kilobytes.
    int diskSpace = Integer.parseInt(Main.net.send_message("gdisk", true));
    dLabel.setText("Server's Available Disk Space: " + diskSpace + " kb");
  }

  /**
   * Launches the thread.
   */
  private void startThread()
  {
    // Each transfer gets a new thread; uploadFile and downloadFile are synchronized on this panel,
    // so a second worker waits for the first to finish.
    netThread = new Thread(this);
    netThread.start();
  }

  /**
   * Closes both transfer streams; closing failures are ignored.
   */
  private void closeStreams()
  {
    try
    {
      // The null checks cover the case where no transfer has ever set the streams.
      if (inStream != null)
        inStream.close();
      if (outStream != null)
        outStream.close();
    }
    catch (IOException e1){}
  }

  /**
   * Releases the reference to the network thread.
   */
  private void stopThread()
  {
    if ( netThread != null )
    {
      netThread = null;
    }
  }
}
