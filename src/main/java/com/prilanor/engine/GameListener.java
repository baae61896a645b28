package com.prilanor.engine;

/**
 * Interface that all game screens must implement.
 */
public interface GameListener {
    /** Called when the screen is entered. */
    void newSufaceCreated();
    /** Per-frame update.
     *
     * @param delta elapsed time since the last frame
     */
    void Update(float delta);
    /** Per-frame draw. */
    void Draw();
    /** Called when the surface size changes. */
    void surfaceChanged();
    /** Receives the resource cache. */
    void LoadContent(ContentManager cache);
    void createBuyDialog();
    void showBuyDialog();
}
