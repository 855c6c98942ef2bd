/*
 * Stand-in for the controller server (the real one can't be had): the state of one client connection.
 * Not part of the client; see README.md.
 */
package standin;

/** What the stand-in keeps for one connection: its login and its "current" pointers. */
class Session {
    /** "none" until logged in, then "prog" or "hmi". */
    volatile String mode = "none";
    /** Login: the credential matched by mvar ("prog" or "hmi") and the challenge sent, both cleared by auth. */
    String pendingMode;
    byte[] challenge;
    /** pos||n: the current program instruction (0-based). */
    int progPos;
    /** gpos||n: the current system option record. */
    int sysPos;
    /** hpos||p: the current object of the current HMI window (engine position, 1-based; 0 = the window itself). */
    int hmiPos;
    /** posh||i: the current entry of the HMI-instruction module list. */
    int modulePos;
    /** shmiw: the current HMI window (loop and index within the loop). */
    int loop, window;
    /** HmiArea: the current HMI window itself (shmiw) and the object marked by blocks||1. */
    HmiWindow hmiWindow;
    HmiWindow.Obj hmiMark;
}
