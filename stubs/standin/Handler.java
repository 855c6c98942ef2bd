/*
 * Stand-in for the controller server (the real one can't be had): one area of its protocol.
 * Not part of the client; see README.md.
 */
package standin;

/** One area of the stand-in's protocol (login, program, HMI, files). */
interface Handler {
    /**
     * Answers one command line of a message.
     * @param s    the connection that sent it
     * @param word the command word (the text before the first '|')
     * @param f    the whole line split on '|' keeping empty fields (f[0] is the word)
     * @return the reply record (without the closing CR), or null when the word is not this handler's
     */
    String handle(Session s, String word, String[] f);
}
