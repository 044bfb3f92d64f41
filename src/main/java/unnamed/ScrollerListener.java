package unnamed;

/**
 * The letter the contact list's side bar is on, as an index into its alphabet: touched, or moved onto.
 */
public interface ScrollerListener {
    void onLetterIndexChanged(int letterIndex);

    /**
     * The finger moved onto another letter, at height y in the side bar.
     */
    void onLetterTouchMove(float y, int letterIndex);
}
