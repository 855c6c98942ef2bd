/*
 * Opens a TCP connection to a host and port and runs a line-based text protocol over it: each
 * outgoing message ends with a carriage return, and each reply line is read up to byte 13.
 * send_message, send_recv_data and flush each wait until the shared lock flag is clear, hold it
 * for one exchange, and show "*" in the GUI receive label while they run. Read and write failures
 * go to disconnect. With a non-empty error, disconnect stops everything and exits the process.
 * With an empty error, it closes the log and tells Main the session has ended. If logging is on,
 * timestamped entries go to log.txt.
 */
package icon;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * The Network class handles the network communication
 * between the server and the client in ICON.
 */
class Network implements IconConstants {
    
	public DataInputStream inStream;

    	public DataOutputStream outStream;
    
	public Socket connection;
   
    	private FileOutputStream fileOutStream = null;
        
    	private boolean isLogging = Main.log_network_communication;

    	private String host;

    	private String client;

	    private String hostIPaddress = ""; 

	    private String clientIPaddress = ""; 
	
    	private int port;

    	/**
    	 * Cooperative busy flag shared by the exchange methods, separate from the monitor taken by
    	 * synchronized.
    	 */
    	private boolean lock = false;

    	/**
    	 * Set true only after both streams and the host IP string are built; close clears it, and
    	 * every exchange method checks it before doing anything.
    	 */
    	private boolean isConnected = false;
            

    	/**
	 * Instatiate the class
	 */
	 
	public Network(String hostname, int portNum) {

		int i;
		String error = "";
		host = hostname;
		port = portNum;
		// A port of -1 falls back to 80.
		if (port == -1) port = 80;
		 
		try {
		 	if (isLogging)
		 		fileOutStream = new FileOutputStream("log.txt", Main.log_network_communication_and_append);
			// log writes nothing unless the file stream above was opened, so this line is harmless
			// when logging is off.
			log("---- NEW SESSION STARTED ----");
		} catch (IOException ie) {
			isLogging = false;	
		}
		 
		try {
			
			InetAddress ia = InetAddress.getByName(hostname);
			
			InetSocketAddress isa = new InetSocketAddress(ia, port);
			
			// If the address is unresolved, no socket is made, isConnected stays false and the
			// failure dialog below appears with an empty message.
			if (!isa.isUnresolved()) {
			
				String version = System.getProperty("java.version");
			
				// Java versions starting 1.5 to 1.8 get a socket that bypasses any configured
				// proxy; other versions use the default constructor.
				if (version.startsWith("1.5") || version.startsWith("1.6") || version.startsWith("1.7") ||
					version.startsWith("1.8"))
					connection = new Socket(Proxy.NO_PROXY);
				else
					connection = new Socket();
								
				// Connecting waits at most 4000 ms, and each later read blocks at most 20000 ms
				// before it throws.
				connection.connect(isa, 4000);
				connection.setSoTimeout(20000);
				
				// Disable the delay on socket writes (Nagle's algorithm)
				connection.setTcpNoDelay(true);
			
				// Create both input and output streams
				inStream = new DataInputStream(connection.getInputStream());
				outStream = new DataOutputStream(connection.getOutputStream());
			
				// Get IP address
				InetAddress destAddress = connection.getInetAddress();
				byte[] ipAddress = destAddress.getAddress();
			
				// Convert to string
	    	    for (i = 0; i < ipAddress.length; i++) {
					if (i < ipAddress.length - 1) {
		    			// Adding 256 and taking the remainder turns a signed byte into 0-255; for
		    			// example -64 becomes (-64+256)%256 = 192. Every octet but the last is
		    			// followed by a dot.
		    			hostIPaddress = hostIPaddress.concat((((ipAddress[i]+256)%256)) + ".");
		    		} else {
		    			hostIPaddress = hostIPaddress.concat(((ipAddress[i]+256)%256) + "");
		    		}
			
				}
			
				isConnected = true;			
			
			
				if (isLogging) {
					log("Local Host: " + connection.getLocalAddress() + ":" + connection.getLocalPort());
					log("Server Host: " + connection.getInetAddress() + ":" +	connection.getPort());
					log("Timeout: " + connection.getSoTimeout());
				}
			}
		} catch (UnknownHostException ex) {
			error = ex.toString();
		} catch (IOException ex) {
			error = ex.toString();
        } catch (NullPointerException ex) {
            error = ex.toString();
        } catch (SecurityException ex) {
            error = ex.toString();
        }
	 
		if (!isConnected) {
    	
			if (isLogging) log(error);
	
			// Every caught exception is reported here in a dialog, and the object still exists,
			// unconnected.
			DialogBox db = new DialogBox(new Frame(), "Connection not established", error);
        	db.showBox(); 
	
		}

	}
	
	
	/**
	 * Set the socket read timeout
	 */
    public void setTimeout(int ms) {
    	
		try {
			connection.setSoTimeout(ms);
		} catch (SocketException e) {}
    }


    /**
	 * Lock the network
	 */
    public synchronized void lock(boolean lock) {

		this.lock = lock;
    }
    
    /**
	 * Check for lock
	 */
    public synchronized boolean isLocked() {

		return this.lock;
    }

    /**
	 * Send a message to the host 
	 */
    public synchronized String send_message(String data, boolean listen) {
    	
    	String buf = "";

    	if (isConnected)  {
	
			while (isLocked()) Thread.yield();
		
			lock(true);
	
			if (Main.gui != null)
				Main.gui.receiveLabel.setText("*");
	
			try {
				// Only a carriage return is appended; with listen false the call returns ""
				// without reading a reply.
				outStream.writeBytes(data + '\r');
		
				if (isLogging) log("(TX) " + data);
		
				if (listen) {
			
					buf = receive();
			
					if (isLogging) log("(RX) " + buf.toString());
			
				} else {
					
					if (isLogging) log("(No Response Required)");
					
				}
			} catch (IOException ex) {
		    	disconnect(ex.toString());
			}
		
			if (Main.gui != null)
		    	Main.gui.receiveLabel.setText("");

		    lock(false);
    	}

		return buf;
	
    }

    /**
	 * Send data to the host and wait for a
	 * data packet to be sent back
	 */
    public synchronized StringTokenizer send_recv_data (String data) {
		
		StringBuffer buffer = new StringBuffer(5000);
	
		String s;
	
		if (isConnected) {
			
			while (isLocked()) Thread.yield();
		
			lock(true);
	
			if (Main.gui != null)
				Main.gui.receiveLabel.setText("*");
		
			try {
		    	// The request body is followed by a "term" line, and the reply is read line by
		    	// line until the server sends "sync".
		    	outStream.writeBytes(data + "\n" + "term" + "\r");
		    	
				if (isLogging)
					log("(TX) " + data + "\n" + "term" + "\r");
		
				do {
		    		s = receive();
		    		// "rx_failure" from receive also ends the loop, so a broken link stops the
		    		// read instead of spinning. The lines collected so far are still returned.
		    		if (!s.equals("sync") && !s.equals("rx_failure")) {
					
						buffer.append(s);
						// Each kept line is re-terminated with a carriage return so the tokenizer
						// below splits on the same boundaries. If not connected, the buffer stays
						// empty and the tokenizer has no tokens.
						buffer.append('\r');
		    	    }
				} while (!s.equals("sync") && !s.equals("rx_failure"));
		
				if (isLogging)
			   		log("(RX) " + buffer.toString());
		
			} catch (IOException ex ) {
		    	disconnect(ex.toString());
			}
		
		
			if (Main.gui != null)
		    	Main.gui.receiveLabel.setText("");

			lock(false);
	
		}

		return new StringTokenizer(buffer.toString(), "\r");
	
    }

	
    /**
	 * Flush network buffer on host
	 * and return any leftover buffers to
	 * the client
	 */

    public synchronized void flush() {
		
		if (isLogging)
	    	log("flushing...");
	
		if (isConnected) {

			while (isLocked()) Thread.yield();
		
			lock(true);
	
			try  {
		    	outStream.writeBytes("flush" + '\r');
		
			if (isLogging)
			   	log("(TX) flush" + '\r');
		   
		    } catch (IOException ex) {
				disconnect(ex.toString());
		    }
	
			String s = receive();
			
			if (isLogging)
				log("(RX) " + s.toString());
			
			// Read leftover buffers until the end-of-buffer marker arrives
			while (!s.trim().equals("eob") && !s.equals("rx_failure")) {
				s = receive();
			}
	
			lock(false);
	
		}    	
		
		if (isLogging)
			log("end flush...");
	
    }

    
    /**
	 * Receive network buffers from the host
	 */
	 
	public synchronized String receive( ) {

		StringBuffer buffer = new StringBuffer(5000);
	
		String errorString = "";
	    
		int c = 0, count = 0;
		int i;
	
		if (isConnected) {
			try {
		    	do {
		    	
	    	    	// A return of -1 means end of stream; it is recorded as an error and causes a
	    	    	// disconnect.
	    	    	if ((c = inStream.read()) >= 0) {
    	        		buffer.append((char)(c));
				} else {
					
					errorString = "No data in network buffer";
					break;
				}
				
		
		   	 	} while (c != 13);
			} catch (InterruptedIOException ex) {
		    	System.out.println("IO Exception: " + ex.getMessage() + " " + ex.bytesTransferred);
				errorString = ex.toString();
	    	} catch (IOException ex) {
				errorString = ex.toString();
	    	}
		
			if (!errorString.equals("")) {
				
				disconnect(errorString);
				return "rx_failure";
		
			} else {
		
				if (isLogging)
					log("(RX) " + buffer.toString());
		
				// Strip trailing spaces and characters outside the printable range
				for (i = buffer.length(); i > 0; --i) {
					if (buffer.charAt(i-1) >= 0x21 && buffer.charAt(i-1) <= 0x7E) {
						break;
					}
				}
		
				return buffer.toString().substring(0, i);
		
			}
		}
		
		// Returned when not connected, so callers test for the same marker as on a read error.
		return "rx_failure";

	}

	public void close() {
		
		isConnected = false;

		try {
	    	inStream.close();
       		outStream.close();
        	connection.close();
		} catch (IOException e) {
		} catch (NullPointerException e) {}

	}
	
	/**
	 * Communication with host has been lost. Disconnect client from host
	 */
	 
	public void disconnect(String errorString) {
		
		if (isLogging)
			log(errorString);
	
		if (isConnected) {
				
			close();
			
			// A non-empty error is treated as a lost link: it kills running work through
			// Main.control and ends the JVM. An empty string means an orderly disconnect.
			if (!errorString.equals("")) {
				
				if (Main.control != null)
					Main.control.killAll();
			
	        	System.exit(0);	
			
			} else {
			
		    	lock(false);	    			
					
				try {
        			
        			if (fileOutStream != null)
        				fileOutStream.close();
					
				} catch (IOException e) {}

				Main.disconnectFromServer(false);
			
			}
	
		}
		
	}
	
	public void log(String message) {
		
	
		try {
			
			// Each entry is prefixed with the epoch time in milliseconds and ends with CRLF.
			String s = System.currentTimeMillis() + " >> " + message + "\r\n";
			
			if (fileOutStream != null)
				fileOutStream.write(s.getBytes());
			
		} catch (IOException ie) {
			// After one failed write, isLogging is cleared so callers stop building log messages.
			isLogging = false;	
		}
		
	}

	public String getHost() {
		return host;
	}

	public String getHostIP() {
		return hostIPaddress;
	}

	public String getClientIP() {
		return clientIPaddress;
	}

	public int getPort() {
		return port;
	}

	public boolean connected() {
		return isConnected;
	}

}
