package unnamed;

/**
 * The letter the contact list's side bar is on, as an index into its alphabet.
 */
public interface ScrollerListener {
    void onLetterIndexChanged(int letterIndex);
}
