package icon;

import java.awt.Toolkit;

/**
 * Constants shared by the client's windows and dialogs.
 */
interface IconConstants {
    /**
     * The screen size is read once, when the interface loads.
     */
    int SCREEN_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().width;
    int SCREEN_HEIGHT = Toolkit.getDefaultToolkit().getScreenSize().height;

    /**
     * DES key (DES needs exactly 8 bytes) for the passwords and keys remembered in serverlist.txt.
     */
    byte[] keyBytes = { 0x49, 0x63, 0x30, 0x6e, 0x48, 0x6d, 0x31, 0x4b };
}
