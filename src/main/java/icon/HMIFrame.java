/*
 * Hosts one ObjectPlane in a resizable AWT frame with a scroll pane, sizing the frame to the plane
 * plus scrollbars and insets and recording that placement in windowSize. In mode 3 the plane is a
 * RuntimeHMI: the frame builds a drop-down menu that reports to the plane, tells the server
 * through Main.net which HMI is shown whenever the frame is activated, and removes the HMI from
 * Main.control on close. Before reattaching, it asks whether to save a changed size and location.
 * A background thread, valid only while the alarmThread field names it, flashes the plane red and
 * plays a sound while Main.control reports an alarm.
 */
package icon;

import java.applet.AudioClip;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class HMIFrame extends Frame implements WindowListener, IconConstants, Runnable { 

   /**
    * Frame location and plane size recorded by add and replaced only when the user saves in
    * updateAndReattachWindow; it is the baseline for detecting a changed window.
    */
   private Rectangle windowSize;
   private ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
   /**
    * Only mode 3 changes behaviour in this class: it enables the menu, the server messages and the
    * close handling.
    */
   private int mode;
   /**
    * Null until add and again after remove; the menu, close and reattach paths check for null.
    */
   private ObjectPlane op;
   private Component component;
   private CheckboxMenuItem updateMenuItem;
   private CheckboxMenuItem updateBinChartsMenuItem;
   private Menu hmiMenu;
   private Menu alarmMenu;
   private MenuBar menuBar = new MenuBar();
   private Thread alarmThread;
   private static final int BIG_FONT_SIZE = 22;
   /**
    * Flipped on every alarm tick. Starting from true, the first tick yields false and shows red,
    * and the second restores the colour and plays the sound.
    */
   private boolean toggleAlarmColor = true;
   private java.applet.AudioClip audioClip = null;
   /**
    * The plane's own background, captured in add and restored by stopAlarm and on alternate alarm
    * ticks.
    */
   private Color bgColor = Color.white;

  public HMIFrame(int mode) {
         this.mode = mode;
         this.add(scrollPane);
         addWindowListener(this);
         setResizable(true);
  }

  public void setAlarmSound(java.applet.AudioClip clip) {

     audioClip = clip;
  }

  public Dimension getObjectPlaneDim() {

     return op.getSize();
  }

  public ScrollPane getScrollPane() {

     return scrollPane;
  }

  /**
   * The check boxes exist only after addDropMenu has run in mode 3, so before that the setters do
   * nothing and the getters return false.
   */
  public void setUpdateItemState(boolean state) {

     if(updateMenuItem != null) {
          updateMenuItem.setState(state);
     }
  }

  public boolean getUpdateItemState() {

     if(updateMenuItem != null) {
          return updateMenuItem.getState();
     } else {
          return false;
     }
  }

  public void setUpdateBinChartsItemState(boolean state) {

     if(updateBinChartsMenuItem != null) {
          updateBinChartsMenuItem.setState(state);
     }
  }

  public boolean getUpdateBinChartsItemState() {

     if(updateBinChartsMenuItem != null) {
          return updateBinChartsMenuItem.getState();
     } else {
          return false;
     }
  }

  /**
   * Menu commands go to rhmi as action events and check box changes as item events, so the plane
   * handles every entry. The shared menuBar is detached while it is filled and attached again at
   * the end.
   */
  private void addDropMenu(RuntimeHMI rhmi) {

     MenuShortcut ms;
     setMenuBar(null);
     Menu hmiMenu = new Menu("HMI Controls");
     MenuItem mi = new MenuItem("Select HMI Window");
     ms = new MenuShortcut(KeyEvent.VK_W, false);
     mi.setShortcut(ms);
     hmiMenu.add(mi);
     hmiMenu.addSeparator();
     
     updateMenuItem = new CheckboxMenuItem("Update" , true);
     ms = new MenuShortcut(KeyEvent.VK_U, false);
     updateMenuItem.setShortcut(ms);
     hmiMenu.add(updateMenuItem);
     
     updateBinChartsMenuItem = new CheckboxMenuItem("Update Bin Charts" , true);
     ms = new MenuShortcut(KeyEvent.VK_B, false);
     updateBinChartsMenuItem.setShortcut(ms);
     hmiMenu.add(updateBinChartsMenuItem);
     mi = new MenuItem("Print");
     ms = new MenuShortcut(KeyEvent.VK_P, false);
     mi.setShortcut(ms);
     hmiMenu.add(mi);
     mi = new MenuItem("Help");
     ms = new MenuShortcut(KeyEvent.VK_H, false);
     mi.setShortcut(ms);
     hmiMenu.add(mi);
     hmiMenu.addSeparator();
     mi = new MenuItem("Exit");
     ms = new MenuShortcut(KeyEvent.VK_X, false);
     mi.setShortcut(ms);
     hmiMenu.add(mi);
     hmiMenu.addActionListener(rhmi);
     updateMenuItem.addItemListener(rhmi);
     updateBinChartsMenuItem.addItemListener(rhmi);

     menuBar.add(hmiMenu);
     
     // Only on a Zaurus device is an extra menu added, using the same listener.
     if(Main.isZaurusPDA) {
        Menu m = new Menu("Zaurus");
        mi = new MenuItem("Force Focus");
        ms = new MenuShortcut(KeyEvent.VK_F, false);
        mi.setShortcut(ms);
        m.add(mi);
        m.addActionListener(rhmi);
        menuBar.add(m);
     }

     setMenuBar(menuBar);
  }

  /**
   * pack runs first so that getInsets returns the frame's real border. For example, a 600x400
   * plane with 16-pixel scrollbars gives a 616x416 pane, and insets of 4, 4, 23 and 4 give a
   * 624x443 frame. windowSize keeps the frame location but the plane's size, not the frame's.
   */
  public Component add(ObjectPlane c) {

     op = c;
     bgColor = c.getBackground();
     
     // In mode 3 the plane must be a RuntimeHMI, or the cast throws ClassCastException.
     if(mode == 3) {
        addDropMenu((RuntimeHMI)op);
     }
     scrollPane.removeAll(); //just in case
     this.setBackground(c.getBackground());
     scrollPane.add(c);
     this.pack();
     scrollPane.setSize(c.getSize().width+scrollPane.getVScrollbarWidth(), 
                        c.getSize().height+scrollPane.getHScrollbarHeight());
     c.setLocation(0, 0);
     Insets insets = this.getInsets();
     int width = scrollPane.getSize().width + insets.left + insets.right;
     int height = scrollPane.getSize().height + insets.top + insets.bottom;
     this.setSize(width, height);
     component = c;
     windowSize = new Rectangle(getLocation().x,
                                getLocation().y,
                                c.getSize().width,
                                c.getSize().height);
     return c;
  }

  /**
   * Clearing op makes a later windowClosing take the branch that calls Main.control.removeAll.
   */
  public void remove(Component c) {

     op = null;
     scrollPane.remove(c);
  }

  /**
   * With a 640-wide screen, a 700-wide window at x 50 moves to x 0 and shrinks to 640. A 500-wide
   * window at x 300 moves to x 140 so its right edge meets the screen edge. Heights are handled
   * the same way, except that an oversized height is cut to 15 less than the screen height.
   */
  public void validateLocation() {

     // Handle case window is larger than the screen or it's been 
     // positioned outside the boundaries of the physical screen

    // Shrink window size if larger than screen dimensions.

    if(getSize().width > SCREEN_WIDTH) {
       setLocation(0, getLocation().y);
       setSize(SCREEN_WIDTH, getSize().height);
    }

    if(getSize().height > SCREEN_HEIGHT) {
       setLocation(getLocation().x, 0);
       setSize(getSize().width, SCREEN_HEIGHT-15);
    }

    if((getLocation().x + getSize().width) > SCREEN_WIDTH) {
       setLocation(SCREEN_WIDTH-getSize().width, getLocation().y);
    }

    if((getLocation().y + getSize().height) > SCREEN_HEIGHT) {
       setLocation(getLocation().x, SCREEN_HEIGHT-getSize().height);
    }
  }

  public void sendServerNewFrame() {

     // Acts only when this frame is not already the current HMI frame, so activating the current
     // frame sends nothing.
     if ((mode==3) && (this != Main.control.getCurrentHMIFrame())) {

         if(!Main.control.isUpdating()) {
              Main.control.startThread();
         }

         // The alarm is restarted only if this frame already has an alarm thread; otherwise the
         // alarm is cleared.
         if(Main.control.isAlarm && alarmThread!=null) {
            startAlarm();
         } else {
            stopAlarm();
         }

         if(op != null) {
            RuntimeHMI r = (RuntimeHMI)op;
            // Both the plane's Update check box and the frame's own are switched on.
            r.updateMenuItem.setState(true);
            updateMenuItem.setState(true);
            // send message asking server to update the HMI I'm in...
            if(Main.net != null) {
               Main.net.flush();
               // With loopNum 2 and index 5 the message is "shmiw||2|5", which includes an empty
               // field. The control's current HMI is set only when a network connection exists.
               Main.net.send_message("shmiw|" + "|" + r.loopNum + "|" + r.index, true);
               Main.control.setCurrentHMI(r);
            }
         }
     }
  }

  public void windowActivated(WindowEvent e) { 

     // The bin-chart check boxes are set from the control's setting before the server is notified.
     if( op instanceof RuntimeHMI) {
         RuntimeHMI rhmi = (RuntimeHMI)op;
         updateBinChartsMenuItem.setState(rhmi.HMIcontrol.getUpdateBinCharts());
         rhmi.updateBinChartsMenuItem.setState(rhmi.HMIcontrol.getUpdateBinCharts());
     }

     sendServerNewFrame();
  }

  public void windowDeactivated(WindowEvent e) { }
  public void windowIconified(WindowEvent e) { }
  public void windowDeiconified(WindowEvent e) { }
  public void windowOpened(WindowEvent e) { }
  public void windowClosed(WindowEvent e) { }

  public void windowClosing(WindowEvent e) { 

    stopAlarm();

    // In modes other than 3, closing only stops the alarm, and the frame stays open.
    if(mode==3 && op != null) {

       RuntimeHMI r = (RuntimeHMI)op;
       Main.control.removeHMI(r);
       dispose(); // get rid of hmi
       Main.control.checkForActiveWindows();
       dispose(); // get rid of menubars

    } else if( mode==3 && op==null) {

       Main.control.removeAll();
       dispose(); // get rid of menubars
    }
  }

  /**
   * The window size is taken from the scroll pane minus the right and bottom insets. If the plane
   * is larger than the screen, its own size is used instead. If op is null, nothing happens, not
   * even the reattach.
   */
  public void updateAndReattachWindow() {

    if(op != null) {
       int x = getLocation().x;
       int y = getLocation().y;

       int w = scrollPane.getSize().width-getInsets().right; 
       int h = scrollPane.getSize().height-getInsets().bottom;

       if(op.getSize().width > SCREEN_WIDTH) {
          w = op.getSize().width;
       } 

       if(op.getSize().height > SCREEN_HEIGHT) {
          h = op.getSize().height;
       }

       // detaching places a centred window by its flag and fits a maximised one to the screen,
       // which are no changes to save
       if(op.centered || op.maximized) {
          x = windowSize.x;
          y = windowSize.y;
       }
       if(op.maximized) {
          w = windowSize.width;
          h = windowSize.height;
       }

       // if window has been changed - update it...

       if( (x!=windowSize.getLocation().x)       ||
            (y!=windowSize.getLocation().y)       ||
            (w!=windowSize.getSize().width)       ||
            (h!=windowSize.getSize().height)) {

           DialogBox db = new DialogBox(this, "Window Properties", "Save new window location and size?");
           db.setOK("Yes");
           db.setCancel("No");
           db.showBox();

           if(db.returnStatus()) {
              op.setSize(w, h);
              windowSize = new Rectangle(x, y, w, h);
              // flag bits packed into the width
              if(op.centered) {
                 w |= 0x8000;
              }
              if(op.maximized) {
                 w |= 0x4000;
              }
              IconUtils.BitChange size = new IconUtils.BitChange((short)w, (short)h);
              IconUtils.BitChange location = new IconUtils.BitChange((short)x, (short)y);

              // send over the server
              Color color = op.getBackground();
              // The colour is packed as 0xRRGGBB, so red 255, green 128 and blue 0 give 16744448.
              Main.net.send_message("sfhmi" + "|" +
                                     getTitle() + "|" +
                                     location.merge + "|" +
                                     size.merge + "|" +
                                     ((color.getBlue() | (color.getGreen()<<8) | (color.getRed()<<16))), true);

           } else { // set window back to original size

              setLocation(windowSize.x, windowSize.y);
              setSize(windowSize.width, windowSize.height);
              // the plane, which the frame's resize had grown, and the scroll pane, which the next
              // detach packs the frame to, take their size back as well
              op.setSize(windowSize.width, windowSize.height);
              validate();
           }
        }

        // The window is reattached and disposed whether or not the change was saved.
        Main.gui.attachHMIWindow();
        dispose(); // get rid of menubars
    }
  }

  /**
   * Only the current HMI frame flashes. Other frames keep their thread sleeping in 2 s steps until
   * the alarm ends. When Main.control.isAlarm turns false, the thread clears alarmThread itself
   * and exits.
   */
  public void run() {
  
     Thread me = Thread.currentThread();      

     // The loop runs only while alarmThread still names this thread. stopAlarm() or a new startAlarm()
     // ends it at the next check, which can come up to one 2 s sleep later.
     while (alarmThread == me) {

         if(!Main.control.isAlarm) {
            alarmThread = null;
         } else {

           // The alarm menu is built once per alarm, because stopAlarm clears it. Its action goes
           // to the plane, which must be a RuntimeHMI.
           if(alarmMenu == null) {
              alarmMenu = new Menu();
              MenuItem mi = new MenuItem("Go to alarm");
              MenuShortcut ms = new MenuShortcut(KeyEvent.VK_A, false);
              mi.setShortcut(ms);
              alarmMenu.add(mi);
              alarmMenu.addActionListener((RuntimeHMI)op);
              alarmMenu.setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 14));
              alarmMenu.setLabel("Alarm (click here)");
              menuBar.add(alarmMenu);
           }

           if(Main.control.getCurrentHMIFrame() == this) {

             // The assignment flips the flag, and the new value chooses the branch.
             if (toggleAlarmColor = !toggleAlarmColor) {
                op.setBackground(bgColor);
                if(audioClip != null) {
                   audioClip.play();
                }
             } else {
                op.setBackground(Color.red);
             }
           }
  
           try { 
              Thread.sleep(2000); 
           }
           catch (InterruptedException e) {
           }
         }
     }
  }

   public void startAlarm() {

    // Replacing alarmThread makes any thread started earlier exit, since it no longer matches.
    alarmThread = new Thread(this);
    alarmThread.start();
   }

   /**
    * Clearing alarmThread makes a running alarm loop exit at its next check. The menu and
    * background are restored at once, so a tick already under way can still repaint once.
    */
   public void stopAlarm() {

     if(alarmThread!=null) {
        alarmThread = null;
    }
    menuBar.remove(alarmMenu);
    alarmMenu = null; // unlink the memory
    if(op != null) {
       op.setBackground(bgColor);
    }
   }

}
