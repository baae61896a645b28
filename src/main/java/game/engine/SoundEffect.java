package game.engine;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Sound effect wrapper using Android SoundPool.
 *
 * <p>Loads a WAV or OGG file for short sound effects, either from external
 * storage (when {@link HostActivity#useExternalStorage} is set), from the
 * expansion file (when {@link HostActivity#useExpansionFile} is set) or from
 * the APK assets.</p>
 *
 * <p>Filename convention: the base {@code name} can be passed with or
 * without a file extension. The constructor will try, in order:
 * <ol>
 *   <li>{@code name.wav}</li>
 *   <li>{@code name} (as-is, already contains the extension)</li>
 *   <li>{@code name.ogg}</li>
 * </ol>
 * When loading from external storage, {@link HostActivity#assetPrefix} is
 * prepended to the name.</p>
 */
public class SoundEffect {

    /** Reference to the parent Activity, used to access the SoundPool
     *  and (optionally) the expansion file. */
    HostActivity activity;

    /** Sound ID assigned by SoundPool. Used when calling {@link #play()}. */
    int soundId;

    /** Playback volume, reset to 1.0 on load and on each {@link #play()}. */
    float volume;

    /** Stream ID, reset to 0 on load and on each {@link #play()}. */
    public int streamId;

    /**
     * Constructs a new SoundEffect and tries to load audio by filename.
     *
     * <p>Tries, in order:
     * <ol>
     *   <li>{@code name.wav}</li>
     *   <li>{@code name} exactly (already includes the extension)</li>
     *   <li>{@code name.ogg}</li>
     * </ol>
     * </p>
     *
     * @param activity the Activity hosting this SoundEffect
     * @param name     base name of the sound file
     */
    public SoundEffect(HostActivity activity, String name) {
        // If activity.soundPool is null, the constructor returns at once, so soundId, volume and
        // streamId all keep their Java default of 0.
        this.activity = activity;

        // Without a SoundPool there is nothing to load into.
        if (activity.soundPool == null)
            return;

        // Base path for external storage files.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Try loading in priority order: .wav, then exact, then .ogg.
        try {
            // A failed attempt throws and moves on to the next name. A name that already ends in
            // ".wav" fails the first try unless "name.wav.wav" exists, then loads as-is on the
            // second.
            if (HostActivity.useExternalStorage)
                soundId = load(path + '/' + HostActivity.assetPrefix + name + ".wav", 1);
            else
                soundId = load(name + ".wav", 1);
        } catch (Exception e) {
            try {
                if (HostActivity.useExternalStorage)
                    soundId = load(path + '/' + HostActivity.assetPrefix + name, 1);
                else
                    soundId = load(name, 1);
            } catch (Exception e2) {
                try {
                    if (HostActivity.useExternalStorage)
                        soundId = load(path + '/' + HostActivity.assetPrefix + name + ".ogg", 1);
                    else
                        soundId = load(name + ".ogg", 1);
                } catch (Exception e3) {
                    // When all three candidates fail, only the last exception is printed, soundId
                    // stays 0, and construction still completes.
                    e3.printStackTrace();
                }
            }
        }

        volume = 1.0f;
        streamId = 0;
    }

    /**
     * Loads a sound file into the SoundPool.
     *
     * <p>Reads from the external storage filesystem or from the APK assets /
     * expansion file depending on {@link HostActivity#useExternalStorage}.</p>
     *
     * @param filename the full path or asset name of the audio file
     * @param priority SoundPool load priority
     *
     * @return the sound ID to use in {@link #play()}
     *
     * @throws IOException if the file does not exist or cannot be read
     */
    private int load(String filename, int priority) throws IOException {
        // The explicit existence check is what turns a missing external file into an IOException,
        // so that the constructor falls through to its next candidate.
        if (HostActivity.useExternalStorage) {
            // Load from external storage path.
            if (!new File(filename).exists())
                throw new IOException();
            return activity.soundPool.load(filename, priority);
        } else {
            // APK assets or expansion file path.
            AssetFileDescriptor fd =
                activity.useExpansionFile
                    ? activity.expansionFile.getAssetFileDescriptor(filename)
                    : activity.getAssets().openFd(filename);
            // The descriptor is closed as soon as SoundPool.load has returned an ID.
            int id = activity.soundPool.load(fd, priority);
            fd.close();
            return id;
        }
    }

    /**
     * Plays the sound effect.
     *
     * <p><b>SFX throttle:</b> If {@link HostActivity#accumulateTime} is
     * enabled and {@link HostActivity#elapsedTime} is not above 0.1,
     * this method returns 0 without playing. After playing, the elapsed
     * time is reset to 0.</p>
     *
     * @return the stream ID from SoundPool.play(), -1 if audio is muted or
     *         no SoundPool is available, or 0 if the throttle limit was hit
     */
    public int play() {
        // Return -1 if muted or no SoundPool is available.
        if (activity.musicMuted || activity.soundPool == null)
            return -1;
        // These are reset before the throttle check, so a call that is throttled still resets
        // them.
        volume = 1.0f;
        streamId = 0;
        // SFX throttle: enforce a minimum interval between sound effects.
        if (activity.accumulateTime) {
            // elapsedTime belongs to the shared activity, so the throttle spans every SoundEffect.
            // For example, two effects played in the same frame: the first plays and zeroes the
            // time, the second returns 0.
            if (activity.elapsedTime > 0.1f)
                activity.elapsedTime = 0;
            else
                return 0;
        }
        // Play the sound with full left/right volume, priority 1,
        // no loop (0), and rate 1.0 (normal pitch).
        return activity.soundPool.play(soundId, 1f, 1f, 1, 0, 1.0f);
    }
}
