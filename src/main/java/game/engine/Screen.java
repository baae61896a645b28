package game.engine;

/**
 * Interface that all game screens must implement.
 */
public interface Screen {
    /** Called when the screen is entered. */
    void onEnter();
    /** Per-frame update.
     *
     * @param delta elapsed time since the last frame
     */
    void onUpdate(float delta);
    /** Called when the activity resumes. */
    void onResume2();
    /** Called when the activity pauses. */
    void onPause2();
    /** Receives the resource cache. */
    void onLoad(SoundCache cache);
}
