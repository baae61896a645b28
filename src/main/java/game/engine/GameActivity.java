/*
 * Implements an abstract Android activity that runs a GL game loop and routes input, audio and ad
 * display for a game that plugs in through a static Screen listener. onCreate settles ad consent,
 * builds the renderer, screen metrics and audio objects, and queues a scan of input devices.
 * initSurface builds the per-device input arrays; renderFrame then advances time, starts the game
 * once consent is done, calls the listener's update and draw callbacks, and rolls the input state
 * forward. Touch, key and motion callbacks only record input: touches go into two synchronized
 * queues by pointer id, and key or axis events go into the matching gamepad or joystick record.
 * Device rescans fill volatile pending lists that the frame loop adopts at its next frame
 * boundary.
 */
package game.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLU;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import expansion.ObbFile;
import expansion.ObbManager;

/**
 * Base activity of the GL game engine: frame loop, touch, gamepad, audio and ad consent.
 */

public abstract class GameActivity extends Activity implements SensorEventListener, Animation.AnimationListener {
    /**
     * Static, so it outlives one activity instance: onCreate builds a renderer only while this is
     * null, and onDestroy clears it.
     */
    public static GameRenderer renderer;
    /**
     * Created lazily in initSurface and flushed after every draw pass in renderFrame; onResume
     * resets its layer 0, and onDestroy drops it.
     */
    public static SpriteBatch scene;

    /**
     * These three references are set to null at the start of every initSurface call, so nothing
     * cached from an earlier surface is reused.
     */
    static Texture glTextureCache;
    static Texture glBufferCache;
    static Texture glProgramCache;

    /**
     * Written at the end of each unpaused frame: false when any flag in keyState is set, true when
     * a pad or joystick event arrived but no key flag is set, and unchanged otherwise.
     */
    public static boolean needsRedraw;
    public static boolean sessionActive;
    public static boolean useExternalStorage;
    //prefix of audio paths on external storage
    public static String assetPrefix = "";
    /**
     * The single game callback target, shared by every instance because it is static; every call
     * site checks for null, and onDestroy clears it, so a new activity must set it again.
     */
    public static Screen gameListener;
    /**
     * Created in onCreate; randomInt and randomInRange depend on it and cannot be used before
     * then.
     */
    public static Random random;
    public static boolean fullscreenMode;
    /**
     * Set for each draw pass in renderFrame: 10 for the first stereo pass, -10 for the second, and
     * 0 when stereo is off.
     */
    public static float eyeOffset;
    public static boolean stereoEnabled;

    /**
     * onCreate sets this and gles1Enabled to true when the device reports a GLES version of 0.
     */
    public boolean gles1Mode = false;
    public boolean gles1Enabled;
    /**
     * When true, elapsedTime gains each unpaused frame's clamped delta.
     */
    public boolean accumulateTime = false;
    //disable ads
    public boolean adsDisabled = false;
    //divisor for the unused screen space left beside the viewport
    public float letterboxRatio = 2.0f;

    /**
     * Recomputed in updateScreenSize as width greater than height.
     */
    boolean landscape;
    /**
     * Stops the clock, onUpdate and the end-of-frame input roll-over in renderFrame; set by
     * onPause and focus loss, and cleared by onResume and focus gain.
     */
    boolean paused = false;
    public int screenWidth;
    public int screenHeight;
    int pointerCount;
    long lastFrameTime;
    /**
     * Seconds covered by the current frame, clamped to maxFrameTime; it keeps its last value while
     * paused, and the ad timer still uses it.
     */
    float deltaTime;
    public Locale locale;
    public boolean musicMuted;
    public String languageCode;
    public boolean musicLocked;
    /**
     * Created in onCreate and rewritten by updateScreenSize as screenBounds clipped to the virtual
     * area.
     */
    public Bounds worldBounds;
    /**
     * The full screen in virtual units, measured from the viewport origin, as computed by
     * updateScreenSize.
     */
    public Bounds screenBounds;
    /**
     * onCreate sets this to the screen diagonal in inches divided by 3.7, so a 3.7-inch screen
     * gives 1.0.
     */
    public float uiScale;
    //in inches
    public float screenDiagonal;
    int pointerCounter = 0;

    float elapsedTime = 0.0f;
    public boolean analogTriggers = false;
    public boolean fullscreen = false;
    public boolean debugOverlay = false;

    //ads
    public ViewGroup overlayView;
    /**
     * The parent that showAd adds overlayView to and that onPause and onAnimationEnd remove it
     * from.
     */
    public RelativeLayout overlayLayout;
    public Alignment adPosition;
    boolean adPending = false;
    /**
     * onPause sets this true when the overlay is not flagged; showAd acts only while it is true
     * and clears it once the overlay is attached. onAnimationEnd removes the overlay only while it
     * is true.
     */
    public boolean adVisible = false;
    public boolean adEnabled = true;

    /**
     * Sizes the gamepad arrays in initSurface and caps how many pads scanInputDevices accepts, so
     * it must be set before initSurface runs.
     */
    int maxGamepads = 16;
    int maxJoysticks = 16;
    /**
     * Counts down one per unpaused frame that has a listener; onUpdate is skipped for those
     * frames, but drawing still happens.
     */
    public int skipFrames = 0;

    //expansion file versions
    public int expansionMainVersion = 1;
    public int expansionPatchVersion = 0;
    public boolean useExpansionFile = false;

    //consent for ads
    private ConsentForm consentForm = null;

    public boolean primeLocked = false;

    boolean firstFrame = false;

    /**
     * Set by resetFrameTimer; the next unpaused frame then uses a delta of 0 instead of the
     * elapsed wall-clock time.
     */
    boolean timeReset;
    public ObbFile expansionFile;
    //in megabytes
    public long maxMemoryMb = 24L;
    /**
     * True builds a GlRenderer. False tries GlRenderer2 first and falls back to GlRenderer when
     * the GlRenderer2 has no view.
     */
    public boolean preferGles2 = true;

    public SoundPool soundPool = null;
    public boolean ignoreFocus = false;
    /**
     * Each input record has a previous-frame twin. renderFrame copies current into previous before
     * refilling, so a caller can compare this frame with the last one.
     */
    public StateSnapshot keyState = null;
    public StateSnapshot prevKeyState = null;
    public PadState[] joysticks = null;
    public PadState[] prevJoysticks = null;
    public Controller[] gamepads = null;
    public Controller[] prevGamepads = null;
    /**
     * Cleared every unpaused frame, then fed from every connected joystick and gamepad, so it
     * holds only what those devices reported this frame.
     */
    public Controller combinedGamepad = null;
    public Controller prevCombinedGamepad = null;
    /**
     * When true, renderFrame does not clear the screen before the draw passes.
     */
    public boolean skipRender = false;
    /**
     * Holds x, y and z from the accelerometer, with x and y remapped for the device's natural
     * orientation in onSensorChanged.
     */
    float[] accelerometer = new float[3];
    /**
     * When true, onPause ends the whole process with System.exit right after pausing audio and the
     * GL view.
     */
    public boolean exitOnPause = false;
    /**
     * 0 when the display's natural-orientation width exceeds its height, else 1, as worked out in
     * onCreate; onSensorChanged uses it to remap axes.
     */
    int screenOrientation;
    /**
     * Volatile because onKeyDown writes it outside any lock, while consumeBackPressed reads and
     * clears it.
     */
    volatile boolean backPressed = false;
    /**
     * Created in onCreate and passed to the listener's onLoad; when a new GL surface appears it is
     * marked unused and restored.
     */
    public SoundCache graphics = null;
    /**
     * Default virtual area of 480 by 800 units; pixelScale and the viewport are derived from it
     * and the fitWidth choice.
     */
    public float virtualWidth = 480.0f;
    public float virtualHeight = 800.0f;
    boolean fitWidth = false;

    //upper limit of one frame's time step
    public float maxFrameTime = 0.033333335f;
    /**
     * Starts at 0, so the first unpaused frame without a reset measures from the epoch and gets
     * clamped to maxFrameTime.
     */
    long lastTimeMillis = 0L;
    /**
     * modelViewMatrix and projectionMatrix are the matrices used to unproject touches; the set*
     * methods write into the *Buffer matrices instead.
     */
    public Matrix4 modelViewMatrix = new Matrix4();
    public Matrix4 defaultViewMatrix = new Matrix4();
    Matrix4 projectionMatrix = new Matrix4();
    /**
     * These three hold the reference last passed to each set* method, so a repeat call with the
     * same object skips the copy.
     */
    Matrix4 lastViewMatrix = null;
    Matrix4 lastDefaultView = null;
    Matrix4 lastProjectionMatrix = null;
    /**
     * Virtual units per screen pixel along the fitted axis; for example 800 virtual units over
     * 1920 pixels gives about 0.4167.
     */
    public float pixelScale = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * Makes initEngineOnce call onLoad only once per activity instance.
     */
    boolean assetsLoaded = false;
    /**
     * Holds the GL viewport as x, y, width and height in pixels, from updateScreenSize; it is also
     * passed to gluUnProject for touches.
     */
    public int[] viewport = new int[4];
    /**
     * Scratch output for gluUnProject; only its first two entries are read.
     */
    float[] unprojectedPoint = new float[4];
    public Matrix4 viewMatrixBuffer = new Matrix4();
    public Matrix4 defaultViewBuffer = new Matrix4();
    public Matrix4 projectionBuffer = new Matrix4();
    public Vibrator vibrator = null;
    public boolean reloadRequested = false;
    /**
     * Must be set before onCreate runs, because onCreate picks the consent path from it.
     * initEngineOnce clears it and stores isFirstRun as false in preferences.
     */
    public boolean firstRun = false;
    /**
     * Set true only when initSurface runs after GL was already initialized; it makes
     * initEngineOnce call onEnter.
     */
    boolean surfaceCreated = false;
    ConsentForm pendingForm = null;
    /**
     * Set at the end of initSurface once the input arrays exist; renderFrame and resetInputState
     * do nothing before that.
     */
    boolean glInitialized = false;
    public float timeScale = 1.0f;
    /**
     * Until this is true, renderFrame only clears the screen. Every consent path, including
     * failures, eventually sets it.
     */
    boolean consentDone = false;
    /**
     * Flips once, on the first frame after consent, when initEngineOnce runs.
     */
    boolean gameStarted = false;
    /**
     * The UI-thread part of showAd returns early until this is true.
     */
    public boolean bannerReady = false;
    public AlertDialog.Builder dialogBuilder = null;
    /**
     * These lists are replaced whole with the pending lists by updateGamepads and updateJoysticks,
     * never edited in place.
     */
    public ArrayList connectedGamepads = new ArrayList();
    public ArrayList connectedJoysticks = new ArrayList();
    /**
     * Filled by scanInputDevices and taken over, then nulled, by the frame loop; while either is
     * non-null, further scans are skipped.
     */
    volatile ArrayList pendingGamepads = null;
    volatile ArrayList pendingJoysticks = null;
    /**
     * Queue of TouchState events for pointer id 0; pendingTouchPoints is the same for pointer id
     * 1. Both are changed only inside synchronized methods.
     */
    volatile Vector touchPoints = new Vector();
    volatile Vector pendingTouchPoints = new Vector();
    public boolean ignoreVirtualDevices = false;
    public boolean inputReceived = false;
    /**
     * Seconds left before renderFrame tries showAd; focus gain arms it with 0.5.
     */
    public float adTimer = 0.0f;
    /**
     * When true, regaining window focus does not arm adTimer.
     */
    public boolean needsFocusDelay = false;
    public MediaPlayer musicPlayer;
    public int maxStreams = 16;
    /**
     * Index 0 belongs to the primary pointer and index 1 to the secondary. touchDelta holds the x
     * change, touchSpeed the y change, and the other two arrays hold the last pressed x and y.
     */
    float[] touchDelta = {0, 0};
    float[] touchSpeed = {0, 0};
    float[] touchPosition = {0, 0};
    float[] touchLastPosition = {0, 0};
    /**
     * The events currently reported for pointer 0 and pointer 1, chosen by updateTouchPoints and
     * clearExpiredTouches.
     */
    TouchState primaryTouch;
    TouchState secondaryTouch;
    /**
     * Events that updateTouchPoints has examined, waiting to be removed from their queues by
     * clearExpiredTouches.
     */
    Vector touchPointsToRemove = new Vector();
    Vector pendingTouchPointsToRemove = new Vector();
    public Matrix4 screenMatrix = new Matrix4();
    public boolean personalizedAds = true;
    public ConsentInformation consentInfo;

    /**
     * Returns a value from 0 up to range - 1; range must be positive, and random must already
     * exist.
     */
    public static int randomInt(int range) {
        return random.nextInt(range);
    }

    /**
     * Map a pressed key to the gamepad or joystick that sent it
     */
    private boolean handleKeyDown(int keyCode, KeyEvent ev, Controller padAxes, PadState stick) {
        // For a found gamepad the matching named axis becomes 1; for a joystick a fixed slot in
        // values becomes 1, such as 3 for menu, 8 for center and 2 for start. Every listed key
        // returns true even when neither device was found, so it is consumed; unlisted keys go to
        // the Activity default.
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_MENU: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_MENU] = 1;
                else if (stick != null) {
                    stick.enabled = true;
                    stick.values[3] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_CENTER] = 1;
                else if (stick != null) {
                    stick.enabled = true;
                    stick.values[8] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // Media keys are handled only with analogTriggers on, and only joysticks record
                // them; a gamepad press is consumed but not recorded.
                if (!analogTriggers)
                    return super.onKeyDown(keyCode, ev);
                if (padAxes == null && stick != null) {
                    stick.enabled = true;
                    stick.values[9] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_2:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // Setting enabled makes the D-pad key-driven: readGamepadAxes then leaves these
                // axes alone until a non-zero hat value arrives.
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_DOWN] = 1;
                } else if (stick != null) {
                    stick.enabled = true;
                    stick.values[7] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_4:
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_LEFT] = 1;
                } else if (stick != null) {
                    stick.enabled = true;
                    stick.values[4] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_6:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_RIGHT] = 1;
                } else if (stick != null) {
                    stick.enabled = true;
                    stick.values[5] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_8:
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_UP] = 1;
                } else if (stick != null) {
                    stick.enabled = true;
                    stick.values[6] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_7:
            case KeyEvent.KEYCODE_BUTTON_SELECT: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_SELECT] = 1;
                else if (stick != null) {
                    stick.enabled = true;
                    stick.values[0] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND: {
                if (!analogTriggers)
                    return super.onKeyDown(keyCode, ev);
                if (padAxes == null && stick != null) {
                    stick.enabled = true;
                    stick.values[10] = 1;
                }
            }
            return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                if (!analogTriggers)
                    return super.onKeyDown(keyCode, ev);
                if (padAxes == null && stick != null) {
                    stick.enabled = true;
                    stick.values[11] = 1;
                }
            }
            return true;
            // Face, shoulder and thumb buttons are recorded only for gamepads; from a joystick or
            // an unknown device they are consumed without effect.
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_1: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_A] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_2: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_B] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_3: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_X] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_4: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_Y] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_L1: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_L1] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_R1: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_R1] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_L2] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_R2] = 1;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_START: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_START] = 1;
                else if (stick != null) {
                    stick.enabled = true;
                    stick.values[2] = 1;
                }
            }
            return true;
        }

        // Keys not listed above fall through to the Activity's default key handling.
        return super.onKeyDown(keyCode, ev);
    }

    /**
     * Map a released key to the gamepad or joystick that sent it
     */
    private boolean handleKeyUp(int keyCode, KeyEvent ev, Controller padAxes, PadState stick) {
        // Mirrors handleKeyDown with 0 for released. Pad direction releases set enabled again, and
        // joystick releases never touch enabled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_MENU: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_MENU] = 0;
                else if (stick != null) {
                    stick.values[3] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_CENTER] = 0;
                else if (stick != null) {
                    stick.values[8] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                // Without analogTriggers, media key releases go to default handling, matching
                // handleKeyDown.
                if (!analogTriggers)
                    return super.onKeyUp(keyCode, ev);
                if (padAxes == null && stick != null) {
                    stick.values[9] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_2:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_DOWN] = 0;
                } else if (stick != null) {
                    stick.values[7] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_4:
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_LEFT] = 0;
                } else if (stick != null) {
                    stick.values[4] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_6:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_RIGHT] = 0;
                } else if (stick != null) {
                    stick.values[5] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_NUMPAD_8:
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (padAxes != null) {
                    padAxes.enabled = true;
                    padAxes.axes[Controller.PAD_UP] = 0;
                } else if (stick != null) {
                    stick.values[6] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_7:
            case KeyEvent.KEYCODE_BUTTON_SELECT: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_SELECT] = 0;
                else if (stick != null) {
                    stick.values[0] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND: {
                if (!analogTriggers)
                    return super.onKeyUp(keyCode, ev);
                if (padAxes == null && stick != null) {
                    stick.values[10] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                if (!analogTriggers)
                    return super.onKeyUp(keyCode, ev);
                if (padAxes == null && stick != null) {
                    stick.values[11] = 0;
                }
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_1: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_A] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_2: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_B] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_3: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_X] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_4: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_Y] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_L1: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_L1] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_R1: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_R1] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_L2] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_R2] = 0;
            }
            return true;
            case KeyEvent.KEYCODE_BUTTON_START: {
                if (padAxes != null)
                    padAxes.axes[Controller.PAD_START] = 0;
                else if (stick != null) {
                    stick.values[2] = 0;
                }
            }
            return true;
        }

        return super.onKeyUp(keyCode, ev);
    }

    /**
     * Process joypad/keypad axes events
     */
    private void readGamepadAxes(Controller pad, MotionEvent ev, int hist) {
        // hist picks a batched historical sample, or the current sample when negative. Each call
        // overwrites the same axis slots, so the last sample read wins.
        InputDevice dev = ev.getDevice();

        // Read the various control values.
        float x = readAxis(ev, dev, MotionEvent.AXIS_X, hist);
        pad.axes[Controller.AXIS_LEFT_X] = x;

        x = readAxis(ev, dev, MotionEvent.AXIS_Z, hist);
        pad.axes[Controller.AXIS_RIGHT_X] = x;

        x = readAxis(ev, dev, MotionEvent.AXIS_Y, hist);
        pad.axes[Controller.AXIS_LEFT_Y] = x;

        x = readAxis(ev, dev, MotionEvent.AXIS_RZ, hist);
        pad.axes[Controller.AXIS_RIGHT_Y] = x;

        // Left trigger: BRAKE, or LTRIGGER when BRAKE is zero.
        float lt = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_BRAKE) : ev.getHistoricalAxisValue(MotionEvent.AXIS_BRAKE, hist);
        float lt2 = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_LTRIGGER) : ev.getHistoricalAxisValue(MotionEvent.AXIS_LTRIGGER, hist);
        if (lt == 0) lt = lt2;
        pad.axes[Controller.AXIS_LEFT_TRIGGER] = lt;

        // Right trigger: THROTTLE, else RTRIGGER, else GAS.
        float rt = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_THROTTLE) : ev.getHistoricalAxisValue(MotionEvent.AXIS_THROTTLE, hist);
        float rt2 = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_RTRIGGER) : ev.getHistoricalAxisValue(MotionEvent.AXIS_RTRIGGER, hist);
        float rt3 = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_GAS) : ev.getHistoricalAxisValue(MotionEvent.AXIS_GAS, hist);
        // The first non-zero source wins. For example THROTTLE 0, RTRIGGER 0 and GAS 0.7 give 0.7,
        // while THROTTLE 0.2 gives 0.2 whatever the others hold.
        if (rt == 0) rt = rt2 == 0 ? rt3 : rt2;
        pad.axes[Controller.AXIS_RIGHT_TRIGGER] = rt;

        float hatX = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_HAT_X) : ev.getHistoricalAxisValue(MotionEvent.AXIS_HAT_X, hist);
        float hatY = hist < 0 ? ev.getAxisValue(MotionEvent.AXIS_HAT_Y) : ev.getHistoricalAxisValue(MotionEvent.AXIS_HAT_Y, hist);
        // Any hat movement hands the D-pad back to the hat, until a D-pad key sets enabled again
        // in handleKeyDown.
        if (hatX != 0 || hatY != 0)
            pad.enabled = false;
        if (!pad.enabled) {
            if (hatX > 0) {
                pad.axes[Controller.PAD_RIGHT] = 1;
                pad.axes[Controller.PAD_LEFT] = 0;
            } else if (hatX < 0) {
                pad.axes[Controller.PAD_RIGHT] = 0;
                pad.axes[Controller.PAD_LEFT] = 1;
            } else {
                pad.axes[Controller.PAD_RIGHT] = 0;
                pad.axes[Controller.PAD_LEFT] = 0;
            }

            // A positive hat y means down; for example hatY = 1 gives DOWN 1 and UP 0, and 0
            // releases both.
            if (hatY > 0) {
                pad.axes[Controller.PAD_UP] = 0;
                pad.axes[Controller.PAD_DOWN] = 1;
            } else if (hatY < 0) {
                pad.axes[Controller.PAD_UP] = 1;
                pad.axes[Controller.PAD_DOWN] = 0;
            } else {
                pad.axes[Controller.PAD_UP] = 0;
                pad.axes[Controller.PAD_DOWN] = 0;
            }
        }
    }

    /**
     * Returns the value only when its magnitude exceeds the device's flat radius for this source,
     * else 0; an axis without a motion range also reads 0. For example, with flat 0.1 a value of
     * 0.05 gives 0 and -0.3 gives -0.3.
     */
    private static float readAxis(MotionEvent ev, InputDevice dev, int axis, int hist) {
        InputDevice.MotionRange range = dev.getMotionRange(axis, ev.getSource());

        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    hist < 0 ? ev.getAxisValue(axis) :
                            ev.getHistoricalAxisValue(axis, hist);

            // Clip the noise around zero.
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

    /**
     * Adopts a newer device list if one is pending, then copies each joystick into its fixed slot
     * and applies it to combinedGamepad. It must run after combinedGamepad.clearAxes, which
     * renderFrame does first.
     */
    private void updateJoysticks() {
        if (pendingJoysticks != null) {
            connectedJoysticks = pendingJoysticks;
            pendingJoysticks = null;
        }
        int index = 0;
        for (Iterator gamepadIterator = connectedJoysticks.iterator(); gamepadIterator.hasNext(); ++index) {
            final PadState gameController = (PadState) gamepadIterator.next();
            // Slots past maxJoysticks do not exist in the arrays, so extra devices are ignored
            // here as well as in scanInputDevices.
            if (index >= maxJoysticks)
                break;

            joysticks[index].clear();
            gameController.copyTo(joysticks[index]);
            joysticks[index].enabled = true;
            combinedGamepad.changed = true;
            gameController.applyTo(combinedGamepad);
        }
    }

    /**
     * Set device vibrator
     */
    void setGamepadVibrator(int ev, Controller pad) {
        // The int here is a device id from scanInputDevices. The pad keeps its previous vibrator
        // unless the device reports that it has one.
        InputDevice inputDevice = InputDevice.getDevice(ev);
        Vibrator vibrator = getVibrator(inputDevice);
        if (vibrator.hasVibrator())
            pad.vibrator = vibrator;
    }

    /**
     * Hide Android UI
     */
    public void hideSystemUi() {
        // View flags are changed on the UI thread. Sticky immersive mode hides the navigation and
        // status bars, and nothing happens when the renderer or its view is absent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    if (renderer.view != null)
                        renderer.view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    public void initVibrator() {
        // Any failure leaves vibrator null, and vibrate then does nothing.
        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        } catch (Exception e) {
        }

    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reads and clears the flag in one synchronized step, so each back press is reported once.
     */
    public synchronized boolean consumeBackPressed() {
        boolean retVal = backPressed;
        if (retVal)
            backPressed = false;
        return retVal;
    }

    /**
     * Checks pointer 1 first, so it returns 2 whenever the secondary touch is pressed, even if the
     * primary one has been released.
     */
    public int getPointerCount() {
        if (isPointerActive(1))
            return 2;
        if (isPointerActive(0))
            return 1;
        return 0;
    }

    /**
     * Check if touch screen is pressed
     */
    public boolean isPointerActive(int index) {
        // Index 0 is the primary touch and 1 the secondary; any other index, or no touch seen yet,
        // gives false.
        switch (index) {
            case 1:
                if (secondaryTouch != null) {
                    if (secondaryTouch.pressed)
                        return true;
                }
                break;
            case 0:
                if (primaryTouch != null) {
                    if (primaryTouch.pressed)
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * Loads the form asynchronously. When required is false it is shown only if status is
     * REQUIRED; otherwise consent is marked done, and NOT_REQUIRED also turns off personalized
     * ads. When required is true (privacy options) the form is always shown. Every path, including
     * load failure, ends with consentDone true.
     */
    public void showConsentForm(final boolean required) {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                GameActivity.this.consentForm = consentForm;
                // onCreate sets consentInfo only when firstRun is true; otherwise it is fetched here.
                if (consentInfo == null)
                    consentInfo = UserMessagingPlatform.getConsentInformation(GameActivity.this);
                Log.d("Goos consent", Integer.toString(consentInfo.getConsentStatus()) + " " + Boolean.toString(required));
                if (!required) {
                    if (consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            personalizedAds = false;
                        }
                        consentDone = true;
                        return;
                    }
                }

                // consentDone is set only when the form is dismissed, whether or not it reports an
                // error, so a first run keeps a blank screen while the form is up.
                consentForm.show(GameActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        consentDone = true;
                    }
                });
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                //load game, failed to load form
                consentDone = true;
            }
        });
    }

    public void setView(Matrix4 view) {
        setView(view, false);
    }

    /**
     * Copies into defaultViewBuffer, using defaultViewMatrix when given null. The skip test
     * compares references, so after editing the same matrix object in place you must pass force as
     * true or the new values are not copied.
     */
    public void setView(Matrix4 view, boolean force) {
        if (!force) {
            if (lastDefaultView == view)
                return;
        }
        if (view == null)
            copyMatrix(defaultViewMatrix, defaultViewBuffer);
        else
            copyMatrix(view, defaultViewBuffer);

        lastDefaultView = view;
    }

    public void playMusic(String assetName) {
        playMusicWithVolume(assetName, 1.0f);
    }

    /**
     * Play looped background track with volume
     */
    public void playMusicWithVolume(String assetName, float relativeVolume) {
        // reset returns the player to idle so a new source can be set. Each location is tried as
        // the exact name, then with .mp3, then with .ogg; for example "theme" tries theme,
        // theme.mp3 and theme.ogg. The track is prepared and looped here, and resumeMusic starts
        // it.
        musicPlayer.reset();
        musicPlayer.setVolume(relativeVolume, relativeVolume);
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            if (useExternalStorage) {
                // The path is the external storage root, a slash, assetPrefix, then the name; for
                // example a prefix of "music/" and the name "theme" give root/music/theme.
                String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                try {
                    musicPlayer.setDataSource(externalPath + "/" + assetPrefix + assetName);
                } catch (Exception e) {
                    try {
                        musicPlayer.setDataSource(externalPath + "/" + assetPrefix + assetName + ".mp3");
                    } catch (Exception e2) {
                        try {
                            musicPlayer.setDataSource(externalPath + "/" + assetPrefix + assetName + ".ogg");
                        } catch (Exception e3) {
                        }
                    }
                }
            } else {
                AssetFileDescriptor afd = null;
                // The expansion file lookup signals a missing entry with null rather than an
                // exception, hence the null checks.
                if (useExpansionFile) {
                    afd = expansionFile.getAssetFileDescriptor(assetName);
                    if (afd == null)
                        afd = expansionFile.getAssetFileDescriptor(assetName + ".mp3");
                    if (afd == null)
                        afd = expansionFile.getAssetFileDescriptor(assetName + ".ogg");
                } else {
                    try {
                        afd = getAssets().openFd(assetName);
                    } catch (Exception e) {
                        try {
                            afd = getAssets().openFd(assetName + ".mp3");
                        } catch (Exception e2) {
                            try {
                                afd = getAssets().openFd(assetName + ".ogg");
                            } catch (Exception e3) {
                                afd = null;
                            }
                        }
                    }
                }
                // The descriptor is closed once the data source has been set. If no candidate
                // opened, afd is null and the exception lands in the outer catch, so nothing is
                // prepared.
                try {
                    musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    if (afd != null)
                        afd.close();
                }
            }
            musicPlayer.setLooping(true);
            musicPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProjection(Matrix4 projection) {
        setProjection(projection, false);
    }

    /**
     * Same reference-based skip as setView; null copies projectionMatrix into projectionBuffer.
     */
    public void setProjection(Matrix4 projection, boolean force) {
        if (!force) {
            if (lastProjectionMatrix == projection)
                return;
        }
        if (projection == null)
            copyMatrix(projectionMatrix, projectionBuffer);
        else
            copyMatrix(projection, projectionBuffer);

        lastProjectionMatrix = projection;
    }

    public void setModelView(Matrix4 model) {
        setModelView(model, false);
    }

    /**
     * Same reference-based skip as setView; null copies modelViewMatrix into viewMatrixBuffer.
     */
    public void setModelView(Matrix4 model, boolean force) {
        if (!force) {
            if (lastViewMatrix == model)
                return;
        }
        if (model == null)
            copyMatrix(modelViewMatrix, viewMatrixBuffer);
        else
            copyMatrix(model, viewMatrixBuffer);

        lastViewMatrix = model;
    }

    /**
     * For each queue it picks the last pressed event, or the newest event when every queued one is
     * a release, and marks all of them for clearExpiredTouches. It then records, for each pressed
     * pointer, the x and y change since the last pressed position; for example (100, 200) then
     * (110, 195) give a delta of 10 and a speed of -5.
     */
    public synchronized void updateTouchPoints() {
        int touchScroll;
        if (touchPoints.size() > 0) {
            TouchState selected = null;
            Iterator iterator = touchPoints.iterator();
            while (iterator.hasNext()) {
                TouchState event = (TouchState) iterator.next();
                touchPointsToRemove.add(event);
                if (event.pressed) {
                    selected = event;
                }
            }
            // With only releases queued, the newest release becomes current, so the pointer reads
            // as not pressed.
            if (selected == null) {
                selected = (TouchState) touchPoints.lastElement();
            }
            touchScroll = ((TouchState) touchPoints.lastElement()).scroll;

            primaryTouch = selected;
        } else {
            touchScroll = -1;
        }

        if (pendingTouchPoints.size() > 0) {
            TouchState selected = null;
            Iterator iterator = pendingTouchPoints.iterator();
            while (iterator.hasNext()) {
                TouchState event = (TouchState) iterator.next();
                pendingTouchPointsToRemove.add(event);
                if (event.pressed) {
                    selected = event;
                }
            }
            if (selected == null) {
                selected = (TouchState) pendingTouchPoints.lastElement();
            }
            if (touchScroll < ((TouchState) pendingTouchPoints.lastElement()).scroll) {
                int maxCount = ((TouchState) pendingTouchPoints.lastElement()).scroll;
            }

            secondaryTouch = selected;
        }
        // Positions update only while pressed; a released pointer keeps its last delta until
        // clearExpiredTouches zeros it.
        if (primaryTouch != null) {
            if (primaryTouch.pressed) {
                touchDelta[0] = primaryTouch.deltaX - touchPosition[0];
                touchSpeed[0] = primaryTouch.deltaY - touchLastPosition[0];
                touchPosition[0] = primaryTouch.deltaX;
                touchLastPosition[0] = primaryTouch.deltaY;
            }
        }

        if (secondaryTouch != null) {
            if (secondaryTouch.pressed) {
                touchDelta[1] = secondaryTouch.deltaX - touchPosition[1];
                touchSpeed[1] = secondaryTouch.deltaY - touchLastPosition[1];
                touchPosition[1] = secondaryTouch.deltaX;
                touchLastPosition[1] = secondaryTouch.deltaY;
            }
        }
    }

    public void renderFrame() {
        // Nothing runs until initSurface has built the input arrays used at the end of this
        // method.
        if (!glInitialized)
            return;

        // On a first run the screen is only cleared while the consent flow is running; otherwise
        // consent is marked done here and the next frame goes on.
        if (!consentDone) {
            if (!firstRun) {
                consentDone = true;
                Log.d("ExampleStudioGameEngine", "start Listener");
            }
            if (renderer != null) {
                renderer.clearScreen();
            }
            return;
        }

        // The delta is wall-clock milliseconds times 0.001 and is clamped. For example 50 ms gives
        // 0.05, cut to about 0.0333, and a frame after resetFrameTimer gets 0. While paused,
        // neither the delta nor lastTimeMillis changes.
        if (!paused) {
            long currentMillis = System.currentTimeMillis();

            if (!timeReset) {
                deltaTime = ((float) (System.currentTimeMillis() -
                        lastTimeMillis)) * 0.001f;
            } else {
                deltaTime = 0;
                timeReset = false;
            }
            if (deltaTime > maxFrameTime) {
                deltaTime = maxFrameTime;
            }

            lastTimeMillis = currentMillis;
        }

        // Counts down by the frame delta and tries showAd once when it crosses zero; 0.5 s lasts
        // at least 15 frames because each delta is at most about 0.0333.
        if (overlayView != null) {
            if (adTimer > 0) {
                adTimer -= deltaTime;
                if (adTimer <= 0) {
                    if (adVisible && !adsDisabled && adEnabled) {
                        showAd();
                    }
                }
            }
        }

        // The first frame after consent starts the game and draws nothing. initEngineOnce may
        // already have run from initSurface, and its assetsLoaded flag limits onLoad to one call.
        if (!gameStarted) {
            if (consentDone) {
                initEngineOnce();
                gameStarted = true;
            }
            return;
        }

        if (gameListener != null) {
            if (!paused) {
                // Updates run only while unpaused, and skipFrames swallows onUpdate calls without
                // skipping the draw.
                if (accumulateTime) {
                    elapsedTime += deltaTime;
                }
                if (skipFrames > 0) {
                    skipFrames--;
                } else {
                    gameListener.onUpdate(deltaTime);
                }
            }

            if (!skipRender) {
                renderer.clearScreen();
            }

            // Stereo draws twice into side-by-side halves. For example a viewport of 0, 0, 1080,
            // 1920 gives passes at x 0 and x 540, each 540 wide. onResume2 is the per-pass draw
            // callback, and scene is flushed after each pass so each half gets its own batch.
            int pass = 0;
            while (pass < (stereoEnabled ? 2 : 1)) {
                if (stereoEnabled) {
                    if (pass == 0) {
                        renderer.setViewport(viewport[0], viewport[1], viewport[2] / 2, viewport[3]);
                        eyeOffset = 10;
                    } else {
                        GLES10.glViewport(viewport[0] + viewport[2] / 2, viewport[1], viewport[2] / 2, viewport[3]);
                        eyeOffset = -10;
                    }
                } else {
                    eyeOffset = 0;
                }
                gameListener.onResume2();
                if (scene != null) {
                    scene.flush();
                }
                pass++;
            }
        }

        // Input roll-over happens after drawing: current values are copied to the prev* records,
        // then refilled for the next frame, so update and draw see this frame and the last one.
        if (!paused) {
            keyState.copyTo(prevKeyState);
            for (int i = 0; i < connectedGamepads.size(); i++) {
                gamepads[i].copyTo(prevGamepads[i]);
            }
            for (int i = 0; i < connectedJoysticks.size(); i++) {
                joysticks[i].copyTo(prevJoysticks[i]);
            }
            combinedGamepad.copyTo(prevCombinedGamepad);

            Snapshots.fill(keyState);
            if (keyState.isAnySet()) {
                needsRedraw = false;
            } else {
                if (inputReceived) {
                    needsRedraw = true;
                }
            }
            // Cleared every unpaused frame, so it reflects only pad or joystick events that
            // arrived since the last roll-over.
            inputReceived = false;

            // Cleared before the joysticks and gamepads are merged in, so releases on every device
            // reach combinedGamepad.
            combinedGamepad.clearAxes();
            updateJoysticks();
            updateGamepads();
        }
    }

    public void initSurface(GL10 gl, EGLConfig config) {
        // Runs for every new GL surface. The static cache references are dropped first, and the
        // EGL context is then asked to persist across pauses, which needs renderer.view.
        glTextureCache = null;
        glBufferCache = null;
        glProgramCache = null;
        preserveEglContext();

        // On a later surface, resources in graphics are marked unused and restored, and
        // surfaceCreated makes initEngineOnce call onEnter.
        if (glInitialized) {
            if (graphics != null) {
                graphics.markUnused();
                surfaceCreated = true;
                graphics.restoreAll();
            }
        }
        // Input arrays are rebuilt on every surface, dropping any held state. Every slot is
        // filled, so the per-frame code never meets a null element.
        keyState = Snapshots.create();
        prevKeyState = Snapshots.create();
        joysticks = new PadState[maxJoysticks];
        prevJoysticks = new PadState[maxJoysticks];
        gamepads = new Controller[maxGamepads];
        prevGamepads = new Controller[maxGamepads];
        for (int i = 0; i < maxGamepads; i++) {
            gamepads[i] = new Controller();
            prevGamepads[i] = new Controller();
        }

        combinedGamepad = new Controller();
        prevCombinedGamepad = new Controller();
        for (int i = 0; i < maxJoysticks; i++) {
            joysticks[i] = new PadState();
            prevJoysticks[i] = new PadState();
        }

        // Set only after the arrays exist, because renderFrame and resetInputState test it before
        // touching them.
        glInitialized = true;
        if (scene == null)
            scene = new SpriteBatch(this);
        renderer.setupCamera();
        lastFrameTime = System.nanoTime();

        // On a first run the engine start waits for renderFrame to see consent done; otherwise it
        // starts here.
        if (!firstRun) {
            initEngineOnce();
        }
    }

    /**
     * Translate pointer position, and save in queue
     */
    public boolean handleTouch(View v, MotionEvent ev) {
        // The count is stored on each queued TouchState as scroll: 2 for a multi-touch event, else
        // 1.
        if (ev.getPointerCount() > 1)
            pointerCount = 2;
        else
            pointerCount = 1;

        int pointerIndex = ev.getActionIndex();

        // Down and up events report only the pointer at the action index, while a move event
        // carries every active pointer and so reports each one. Other actions, such as cancel, are
        // consumed without change.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                onTouchDown((int) ev.getX(pointerIndex),
                        (int) ev.getY(pointerIndex), ev.getPointerId(pointerIndex),
                        ev.getEventTime());
            }
            return true;
            case MotionEvent.ACTION_MOVE: {
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    onTouchMove((int) ev.getX(i),
                            (int) ev.getY(i), ev.getPointerId(i),
                            ev.getEventTime());
                }
            }
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                onTouchUp((int) ev.getX(pointerIndex),
                        (int) ev.getY(pointerIndex), ev.getPointerId(pointerIndex),
                        ev.getEventTime());
            }
            return true;
        }

        return true;
    }

    /**
     * Start or resume looped background track
     */
    public void resumeMusic() {
        // Starts only when the player exists, music is neither muted nor locked, and it is not
        // already playing. If start throws, the player is prepared, set to loop and started once
        // more, and a second failure is only printed.
        if (musicPlayer != null) {
            if (!musicMuted) {
                if (!musicLocked) {
                    try {
                        if (!musicPlayer.isPlaying()) {
                            try {
                                musicPlayer.start();
                            } catch (Exception e) {
                                musicPlayer.prepare();
                                musicPlayer.setLooping(true);
                                musicPlayer.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void preserveEglContext() {
        // Requires the renderer and its view; initSurface calls this first.
        renderer.view.setPreserveEGLContextOnPause(true);
    }

    public void onTouchDown(int x, int y, int pointerId, long eventTime) {
        TouchState touchEvent;
        // Only pointer ids 0 and 1 are tracked; any further fingers are dropped here and in the
        // move and up handlers.
        if (pointerId > 1)
            return;

        {
            touchEvent = new TouchState();
        }

        // count holds the pointer id, and scroll holds the pointer count seen in handleTouch.
        touchEvent.count = pointerId;
        touchEvent.scroll = pointerCount;
        touchEvent.pressed = true;
        // Screen y is flipped because GL window coordinates start at the bottom; for example, with
        // screenHeight 800, a touch at y 100 becomes 700. Depth 0 gives the near-plane point, and
        // the result is cut to int world coordinates.
        GLU.gluUnProject((float) x, (float) (screenHeight - y), 0.0f, modelViewMatrix.matrix, 0,
                projectionMatrix.matrix, 0, viewport, 0, unprojectedPoint, 0);
        touchEvent.deltaX = (int) unprojectedPoint[0];
        touchEvent.deltaY = (int) unprojectedPoint[1];
        //queue
        if (pointerId == 0) {
            addTouchPoint(touchEvent);
        } else {
            addPendingTouchPoint(touchEvent);
        }
    }

    /**
     * Update position delta of pointer
     */
    void onTouchMove(int x, int y, int pointerId, long eventTime) {
        // Every move allocates and queues a new event; several moves in one frame pile up until
        // updateTouchPoints picks the last pressed one.
        TouchState touchEvent;
        if (pointerId > 1)
            return;

        {
            touchEvent = new TouchState();
        }

        touchEvent.count = pointerId;
        touchEvent.scroll = pointerCount;
        touchEvent.pressed = true;
        GLU.gluUnProject((float) x, (float) (screenHeight - y), 0.0f, modelViewMatrix.matrix, 0,
                projectionMatrix.matrix, 0, viewport, 0, unprojectedPoint, 0);
        touchEvent.deltaX = (int) unprojectedPoint[0];
        touchEvent.deltaY = (int) unprojectedPoint[1];
        if (pointerId == 0) {
            addTouchPoint(touchEvent);
        } else {
            addPendingTouchPoint(touchEvent);
        }
    }

    /**
     * Queue release of pointer
     */
    void onTouchUp(int x, int y, int pointerId, long eventTime) {
        // A release event carries the release position; clearExpiredTouches later makes it current
        // if it is the newest event queued.
        TouchState touchEvent;
        if (pointerId > 1)
            return;

        {
            touchEvent = new TouchState();
        }

        touchEvent.count = pointerId;
        touchEvent.pressed = false;
        touchEvent.scroll = pointerCount;
        GLU.gluUnProject((float) x, (float) (screenHeight - y), 0.0f, modelViewMatrix.matrix, 0,
                projectionMatrix.matrix, 0, viewport, 0, unprojectedPoint, 0);
        touchEvent.deltaX = (int) unprojectedPoint[0];
        touchEvent.deltaY = (int) unprojectedPoint[1];
        if (pointerId == 0) {
            addTouchPoint(touchEvent);
        } else {
            addPendingTouchPoint(touchEvent);
        }
    }

    /**
     * Returns value plus a random offset below range - value, so the upper bound is excluded; for
     * example (5, 10) gives 5 to 9. Equal bounds return value, and a range below value makes
     * nextInt throw, which gives 0.
     */
    public int randomInRange(int value, int range) {
        int dt;
        if (value == range)
            return value;
        try {
            dt = randomInt(range - value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return dt + value;
    }

    /**
     * Discards all key, pad and joystick state, current and previous, so nothing held before the
     * pause reads as still held; it needs initSurface's arrays.
     */
    void resetInputState() {
        if (!glInitialized)
            return;

        keyState = Snapshots.create();
        prevKeyState = Snapshots.create();
        for (int i = 0; i < maxGamepads; i++) {
            gamepads[i].clearAxes();
            prevGamepads[i].clearAxes();
        }
        for (int i = 0; i < maxJoysticks; i++) {
            joysticks[i].clear();
            prevJoysticks[i].clear();
        }

        combinedGamepad.clearAxes();
        prevCombinedGamepad.clearAxes();
    }

    public void resetFrameTimer() {
        timeReset = true;
    }

    /**
     * Static, so it replaces the listener for every instance.
     */
    public void setGameListener(Screen screen) {
        GameActivity.gameListener = screen;
    }

    synchronized void addTouchPoint(TouchState ev) {
        touchPoints.add(ev);
    }

    public void setVirtualSize(float virtualWidth, float virtualHeight) {
        this.virtualWidth = virtualWidth;
        this.virtualHeight = virtualHeight;
    }

    synchronized void addPendingTouchPoint(TouchState ev) {
        pendingTouchPoints.add(ev);
    }

    public void setFitWidth(boolean fit) {
        fitWidth = fit;
    }

    /**
     * Copies as many elements as dst holds, so src must be at least that long.
     */
    public void copyMatrix(Matrix4 src, Matrix4 dst) {
        System.arraycopy(src.matrix, 0, dst.matrix, 0, dst.matrix.length);
    }

    /**
     * Example with a virtual area of 480 by 800, fitWidth false, a 1080 by 1920 screen and
     * letterboxRatio 2: pixelScale is 800/1920, about 0.4167, and the aspect is 0.6. pos is (1080
     * - 1152) / 2 = -36, so the viewport is -36, 0, 1152, 1920, wider than the screen.
     * screenBounds is then 15, 0, 450, 800.
     */
    void updateScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (fitWidth) {
            pixelScale = virtualWidth / (float) this.screenWidth;
        } else {
            pixelScale = virtualHeight / (float) this.screenHeight;
        }
        boolean landscape = screenWidth > screenHeight;
        this.landscape = landscape;
        float aspectRatio = virtualWidth / virtualHeight;
        int pos;

        // pos is the offset along the axis that was not fitted: the screen's spare length divided
        // by letterboxRatio, negative when the screen is shorter than the fitted image. Both
        // orientation branches use the same formula.
        if (!landscape) {
            if (fitWidth) {
                pos = (int) ((screenHeight -
                        ((float) screenWidth / aspectRatio)) / (float) letterboxRatio);
            } else {
                pos = (int) ((screenWidth -
                        ((float) screenHeight * aspectRatio)) / letterboxRatio);
            }
        } else {
            if (fitWidth) {
                pos = (int) ((screenHeight -
                        ((float) screenWidth / aspectRatio)) / (float) letterboxRatio);
            } else {
                pos = (int) ((screenWidth -
                        ((float) screenHeight * aspectRatio)) / letterboxRatio);
            }
        }

        if (landscape) {
            if (fitWidth) {
                viewport[0] = 0;
                viewport[1] = pos;
                viewport[2] = screenWidth;
                viewport[3] = (int) ((float) this.screenWidth / aspectRatio);
            } else {
                viewport[0] = pos;
                viewport[1] = 0;
                viewport[2] = (int) ((float) screenHeight * aspectRatio);
                viewport[3] = screenHeight;
            }
        } else {
            if (fitWidth) {
                viewport[0] = 0;
                viewport[1] = pos;
                viewport[2] = screenWidth;
                viewport[3] = (int) ((float) this.screenWidth / aspectRatio);
            } else {
                viewport[0] = pos;
                viewport[1] = 0;
                viewport[2] = (int) ((float) screenHeight * aspectRatio);
                viewport[3] = screenHeight;
            }
        }

        // Expressed in virtual units from the viewport origin, so a viewport shifted left by 36
        // pixels gives a left edge of +15.
        screenBounds.left = -((float) viewport[0] * pixelScale);
        screenBounds.top = -((float) viewport[1] * pixelScale);
        screenBounds.width = (float) this.screenWidth * pixelScale;
        screenBounds.height = (float) this.screenHeight * pixelScale;
        // worldBounds starts as screenBounds, has negative edges raised to 0, and has sizes capped
        // at the virtual width and height.
        worldBounds.copyFrom(screenBounds);
        Bounds worldBounds = this.worldBounds;
        if (worldBounds.left < 0) {
            worldBounds.left = 0;
        }
        if (worldBounds.top < 0) {
            worldBounds.top = 0;
        }
        if (worldBounds.width > virtualWidth) {
            worldBounds.width = virtualWidth;
        }
        if (worldBounds.height > virtualHeight) {
            worldBounds.height = virtualHeight;
        }
        // onPause2 is the listener's notification that the bounds changed.
        if (gameListener != null) gameListener.onPause2();
    }

    public SoundPool createSoundPool() {
        // maxStreams is read only here, so it must be set before onCreate creates the pool.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        SoundPool sp = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(maxStreams)
                .build();
        return sp;
    }

    /**
     * Requires the overlay to exist and be flagged. It marks ads enabled and posts the view work
     * to the UI thread.
     */
    public void showAd() {
        if (overlayView == null)
            return;
        if (!adVisible) {
            return;
        }
        adEnabled = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation slide = null;
                // State is checked again on the UI thread, since it can change between posting and
                // running; an overlay that already has a parent is not added twice.
                if (!adVisible || !bannerReady)
                    return;
                //already part of view
                if (overlayView.getParent() != null)
                    return;
                adVisible = false;

                // Bottom alignments slide in from below by the banner's height and all others from
                // above, over 500 ms; fillAfter keeps the final position.
                if (adPosition == Alignment.BOTTOM_CENTER
                        || adPosition == Alignment.BOTTOM_LEFT ||
                        adPosition == Alignment.BOTTOM_RIGHT) {
                    slide = new TranslateAnimation(0,
                            0, overlayView.getChildAt(0).getHeight(), 0);
                } else {
                    slide = new TranslateAnimation(0,
                            0, -overlayView.getChildAt(0).getHeight(), 0);
                }
                slide.setDuration(500);
                slide.setFillAfter(true);
                // gameListener must implement Animation.AnimationListener, or this cast throws.
                slide.setAnimationListener((Animation.AnimationListener) gameListener);
                overlayView.getChildAt(0).setAnimation(slide);
                overlayView.postInvalidate();

                overlayLayout.addView(overlayView);
            }
        });
    }

    public void openFacebookPage() {
        // Opens a fixed web address with ACTION_VIEW; failures such as no app to handle it are
        // caught and printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/ExampleStudio"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 or 1 only. It gives the x change recorded by updateTouchPoints, and 0 after
     * clearExpiredTouches.
     */
    public float getTouchDelta(int index) {
        return touchDelta[index];
    }

    public void showPrivacyOptions() {
        // Passing true always shows the form, whatever the stored consent status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConsentForm(true);
            }
        });
    }

    /**
     * Despite the name, this returns the y change recorded by updateTouchPoints for pointer 0 or
     * 1.
     */
    public float getTouchSpeed(int index) {
        return touchSpeed[index];
    }

    /**
     * onLoad runs once, and only after a listener exists; without one nothing is recorded, so a
     * later call tries again. onEnter runs on every call once surfaceCreated is set.
     */
    void initEngineOnce() {
        if (!assetsLoaded) {
            if (gameListener != null) {
                gameListener.onLoad(graphics);
                assetsLoaded = true;
            }
        }

        if (surfaceCreated) {
            if (gameListener != null) {
                gameListener.onEnter();
            }
        }

        if (firstRun) {
            // Mode 0 is private mode, and commit writes synchronously, so the cleared flag is
            // stored before the game goes on.
            SharedPreferences settings = getSharedPreferences("localPreferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            firstRun = false;
        }
    }

    /**
     * Returns the default display's current width and height in pixels.
     */
    public Vec2 getScreenSize() {
        Vec2 size = new Vec2();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        size.y = display.getHeight();
        size.x = display.getWidth();
        return size;
    }

    public void pauseMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying())
                musicPlayer.pause();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The removal is posted on the current thread's looper and happens only while the overlay
        // is still flagged.
        if (adVisible) {
            Handler myHandler = new Handler();
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (overlayView != null && overlayView.getParent() != null)
                        overlayLayout.removeView(overlayView);
                }
            });
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so firstRun must already be set. Later runs skip
        // consent and use non-personalized ads.
        if (!firstRun) {
            consentDone = true;
            personalizedAds = false;
        } else {
            ConsentRequestParameters consentRequest = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            // A cached NOT_REQUIRED status skips the network request; otherwise the status is
            // refreshed, and the form is loaded only if one is available.
            consentInfo = UserMessagingPlatform.getConsentInformation(this);

            //consent not required
            if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                personalizedAds = false;
                consentDone = true;
            } else
                consentInfo.requestConsentInfoUpdate(this, consentRequest,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                            @Override
                            public void onConsentInfoUpdateSuccess() {
                                if (consentInfo.isConsentFormAvailable()) {
                                    showConsentForm(false);
                                } else {
                                    //no form available, load game
                                    consentDone = true;
                                }
                            }
                        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(FormError formError) {
                                //load game without consent
                                consentDone = true;
                                Log.e("", "");
                            }
                        });
        }

        // FileStreamOpener gets this activity as its context. The device scan only fills the
        // pending lists, which the first full frame adopts.
        FileStreamOpener.context = this;
        scanInputDevices();
        LicenceCheck.load(this);

        try {
            Runtime rt = Runtime.getRuntime();
            // maxMemory is in bytes, so for example 268435456 becomes 256.
            maxMemoryMb = (long) (rt.maxMemory() / 1048576f);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);

        try {
            // When the expansion file cannot be opened, the rest of setup (bounds, random,
            // renderer and audio) is skipped.
            if (useExpansionFile) {
                expansionFile = ObbManager.getExpansionFile(this,
                        expansionMainVersion, expansionPatchVersion);
                if (expansionFile == null) {
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        locale = Locale.getDefault();
        // Takes the first two letters of the three-letter ISO code; for example "eng" becomes
        // "en".
        languageCode = locale.getISO3Language().substring(0, 2);
        worldBounds = new Bounds();
        screenBounds = new Bounds();
        random = new Random();

        if (renderer == null) {
            // A reported GLES version of 0 turns on gles1Mode and gles1Enabled.
            boolean noGlesVersion = ((ActivityManager) getSystemService("activity")).getDeviceConfigurationInfo().reqGlEsVersion == 0;
            gles1Mode = noGlesVersion;
            gles1Enabled = noGlesVersion;
            if (preferGles2) {
                renderer = new GlRenderer(this);
            } else {
                renderer = new GlRenderer2(this);
                if (renderer.view == null) {
                    renderer = new GlRenderer(this);
                }
            }
        }

        WindowManager window = getWindow().getWindowManager();
        Display display = window.getDefaultDisplay();

        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        int aa = 0, bb = 0;
        // Rotations 0 and 2 keep the natural axes, while 1 and 3 swap them, so aa and bb end up as
        // the natural-orientation width and height. A phone that is naturally 1080 by 1920 gives
        // screenOrientation 1.
        switch (display.getOrientation()) {
            case 0:
            case 2: {
                aa = display.getWidth();
                bb = display.getHeight();
            }
            break;
            case 1:
            case 3: {
                aa = display.getHeight();
                bb = display.getWidth();
            }
            break;
        }
        if (aa > bb)
            screenOrientation = 0;
        else
            screenOrientation = 1;

        // Uses the same rule as updateScreenSize, but no viewport is computed here.
        if (fitWidth)
            pixelScale = virtualWidth / (float) screenWidth;
        else
            pixelScale = virtualHeight / (float) screenHeight;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        //pixels/dpi = inches
        float widthIn = dm.heightPixels / dm.ydpi;
        float inWidth = dm.widthPixels / dm.xdpi;
        // widthIn holds the height in inches and inWidth the width. For example 1920 and 1080
        // pixels at 480 dpi give 4 and 2.25 inches, a diagonal of about 4.59, and a uiScale of
        // about 1.24.
        screenDiagonal = (float) Math.sqrt(widthIn * widthIn + inWidth * inWidth);
        uiScale = screenDiagonal / 3.7f;

        Snapshots.setGame(this);
        if (graphics == null)
            graphics = new SoundCache(this);
        // Audio objects are made once. The volume keys are tied to the music stream.
        if (soundPool == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            soundPool = createSoundPool();
            musicPlayer = new MediaPlayer();
            musicPlayer.reset();
            musicPlayer.setVolume(1, 1);
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the native audio objects and clears the statics, so the next activity instance
        // builds its own renderer and scene and must set the listener again.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        gameListener = null;
        graphics = null;
        scene = null;
        renderer = null;
        super.onDestroy();
    }

    /**
     * Read gamepad axes of a known device
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        Controller foundPad;
        // Only joystick or gamepad sources and move actions are read. A device is matched by its
        // id against the pad's pointerIndex.
        if (((ev.getSource() &
                InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK || ((ev.getSource() &
                InputDevice.SOURCE_GAMEPAD) ==
                InputDevice.SOURCE_GAMEPAD))) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                foundPad = null;
                Iterator iter = connectedGamepads.iterator();
                while (iter.hasNext()) {
                    Controller pad = (Controller) iter.next();
                    if (pad.pointerIndex == ev.getDeviceId()) {
                        foundPad = pad;
                    }
                }
                if (foundPad != null) {
                    inputReceived = true;
                    // Batched samples are read oldest first and the current sample last, so the
                    // pad ends with the newest values.
                    for (int i = 0, j = ev.getHistorySize(); i < j; i++) {
                        readGamepadAxes(foundPad, ev, i);
                    }
                    readGamepadAxes(foundPad, ev, -1);
                    return true;
                }
                //still not found
                else scanInputDevices();
            }
        }
        return super.onGenericMotionEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        PadState foundStick = null;
        Controller foundPad = null;
        // Only the first Back press without Alt is taken. Tracking is started so the matching
        // release reaches onKeyUp as tracked, and the press is reported through
        // consumeBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && ev.getRepeatCount() == 0 && !ev.isAltPressed()) {
            ev.startTracking();
            backPressed = true;
            return true;
        } else {
            // Gamepads are searched before joysticks; findJoystickIds excludes gamepad and
            // joystick sources, so no device id is in both lists.
            Iterator iter = connectedGamepads.iterator();
            while (iter.hasNext()) {
                Controller pad = (Controller) iter.next();
                if (pad.pointerIndex == ev.getDeviceId()) {
                    inputReceived = true;
                    foundPad = pad;
                }
            }
            if (foundPad == null) {
                iter = connectedJoysticks.iterator();
                while (iter.hasNext()) {
                    PadState pad = (PadState) iter.next();
                    if (pad.counter == ev.getDeviceId()) {
                        inputReceived = true;
                        foundStick = pad;
                    }
                }
            }

            //still not found
            if (foundStick == null && foundPad == null) {
                scanInputDevices();

                iter = connectedGamepads.iterator();
                while (iter.hasNext()) {
                    Controller pad = (Controller) iter.next();
                    if (pad.pointerIndex == ev.getDeviceId()) {
                        inputReceived = true;
                        foundPad = pad;
                    }
                }
                if (foundPad == null) {
                    iter = connectedJoysticks.iterator();
                    while (iter.hasNext()) {
                        PadState pad = (PadState) iter.next();
                        if (pad.counter == ev.getDeviceId()) {
                            inputReceived = true;
                            foundStick = pad;
                        }
                    }
                }
            }

            return handleKeyDown(keyCode, ev, foundPad, foundStick);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev) {
        PadState foundStick = null;
        Controller foundPad = null;
        // The tracked Back release is swallowed, because the press already set backPressed. Unlike
        // key down, a release neither rescans nor sets inputReceived.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ev.isTracking() && !ev.isCanceled() && !ev.isAltPressed()) {
            return true;
        } else {
            Iterator iter = connectedGamepads.iterator();
            while (iter.hasNext()) {
                Controller pad = (Controller) iter.next();
                if (pad.pointerIndex == ev.getDeviceId()) {
                    foundPad = pad;
                }
            }
            if (foundPad == null) {
                iter = connectedJoysticks.iterator();
                while (iter.hasNext()) {
                    PadState pad = (PadState) iter.next();
                    if (pad.counter == ev.getDeviceId()) {
                        foundStick = pad;
                    }
                }
            }
            return handleKeyUp(keyCode, ev, foundPad, foundStick);
        }
    }

    @Override
    protected void onPause() {
        // Pausing freezes time and updates. If the overlay was not flagged, it is flagged and
        // removed on the UI thread; then the GL view and music pause.
        paused = true;
        if (overlayView != null) {
            if (!adVisible) {
                adVisible = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayView.getParent() != null)
                            overlayLayout.removeView(overlayView);
                    }
                });
            }
        }
        super.onPause();
        if (renderer != null) {
            if (renderer.view != null) {
                renderer.view.onPause();
            }
        }
        if (musicPlayer != null) if (musicPlayer.isPlaying()) musicPlayer.pause();
        if (exitOnPause) System.exit(0);
    }

    @Override
    protected void onResume() {
        // Rescans devices, runs the licence check and clears all input state so nothing held
        // before the pause stays down.
        paused = false;
        super.onResume();
        if (renderer != null)
            if (renderer.view != null)
                renderer.view.onResume();
        if (scene != null) scene.resetLayer(0);
        scanInputDevices();
        LicenceCheck.check();
        resetInputState();
    }

    /**
     * Update acceleration when tilting screen
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Natural-portrait devices (1) keep the raw x and y. Otherwise x takes raw y and y takes
        // negated raw x, so raw (3, -2) becomes (-2, -3); z is kept as is.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (screenOrientation == 1) {
                accelerometer[0] = event.values[0];
                accelerometer[1] = event.values[1];
            } else {
                accelerometer[0] = event.values[1];
                accelerometer[1] = -event.values[0];
            }
            accelerometer[2] = event.values[2];
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Release input when the window loses focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are ignored while ignoreFocus is set. Gaining focus unpauses with a
        // zero-length next frame and, unless needsFocusDelay is set, arms the ad timer for 0.5
        // seconds.
        if (!ignoreFocus) {
            if (hasFocus) {
                paused = false;
                resetFrameTimer();
                if (!needsFocusDelay)
                    adTimer = 0.5f;
            } else {
                // Losing focus pauses and releases the combined pad, the first two key flags and
                // both touches, so none of them reads as held. Individual pad records are left as
                // they were.
                paused = true;
                if (combinedGamepad != null)
                    combinedGamepad.clearAxes();
                if (prevCombinedGamepad != null)
                    prevCombinedGamepad.clearAxes();
                if (keyState != null) {
                    keyState.flags[0] = false;
                    keyState.flags[1] = false;
                }
                if (prevKeyState != null) {
                    prevKeyState.flags[0] = false;
                    prevKeyState.flags[1] = false;
                }
                if (primaryTouch != null) {
                    primaryTouch.pressed = false;
                }
                if (secondaryTouch != null) {
                    secondaryTouch.pressed = false;
                }
            }
        }
    }

    /**
     * dev must not be null.
     */
    public Vibrator getVibrator(InputDevice dev) {
        return dev.getVibrator();
    }

    /**
     * Makes the newest queued event current before removing the events that updateTouchPoints
     * marked. For example, a press and release queued in one frame report pressed for that frame,
     * and the release then becomes current. Events that arrived after updateTouchPoints stay
     * queued. All deltas are then zeroed.
     */
    public synchronized void clearExpiredTouches() {
        if (touchPoints.size() > 0) {
            if (primaryTouch != touchPoints.lastElement()) {
                primaryTouch = (TouchState) touchPoints.lastElement();
            }
            Iterator iterator = touchPointsToRemove.iterator();
            while (iterator.hasNext()) {
                TouchState event = (TouchState) iterator.next();
                touchPoints.remove(event);
            }
        }
        if (pendingTouchPoints.size() > 0) {
            if (secondaryTouch != pendingTouchPoints.lastElement()) {
                secondaryTouch = (TouchState) pendingTouchPoints.lastElement();
            }
            Iterator iterator = pendingTouchPointsToRemove.iterator();
            while (iterator.hasNext()) {
                TouchState event = (TouchState) iterator.next();
                pendingTouchPoints.remove(event);
            }
        }

        touchPointsToRemove.clear();
        pendingTouchPointsToRemove.clear();

        touchSpeed[0] = 0;
        touchSpeed[1] = 0;
        touchDelta[0] = 0;
        touchDelta[1] = 0;
    }

    public ArrayList findGamepadIds() {
        // Collects devices whose sources include the full gamepad or joystick bits; the contains
        // test keeps each id once.
        final ArrayList ids = new ArrayList();
        for (int devId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(devId);
            int mask = device.getSources();
            if (((mask & InputDevice.SOURCE_GAMEPAD) ==
                    InputDevice.SOURCE_GAMEPAD) || ((mask & InputDevice.SOURCE_JOYSTICK) ==
                    InputDevice.SOURCE_JOYSTICK)) {
                boolean contains = ids.contains(devId);
                if (!contains)
                    ids.add(devId);
            }
        }
        return ids;
    }

    /**
     * The duration is in milliseconds. API 26 and later use a one-shot effect at default
     * amplitude; older versions use the duration form, and errors are ignored.
     */
    public void vibrate(int duration) {
        if (vibrator != null) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(duration);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Works like updateJoysticks: adopts a pending list, copies each pad into its slot, marks it
     * changed and merges it into combinedGamepad.
     */
    void updateGamepads() {
        if (pendingGamepads != null) {
            connectedGamepads = pendingGamepads;
            pendingGamepads = null;
        }
        int index = 0;
        for (Iterator gamepadIterator = connectedGamepads.iterator(); gamepadIterator.hasNext(); ++index) {
            final Controller gameController = (Controller) gamepadIterator.next();

            if (index >= maxGamepads)
                break;
            gamepads[index].clearAxes();
            gameController.copyTo(gamepads[index]);
            gamepads[index].changed = true;
            combinedGamepad.changed = true;
            combinedGamepad.mergeFrom(gameController);
        }
    }

    /**
     * Returns the text unchanged; being public and non-final, it can be overridden.
     */
    public String resolveString(String text) {
        return text;
    }

    void scanInputDevices() {
        // Returns at once while a previous scan has not yet been adopted. Each scan builds fresh
        // records, so state held by the old records is dropped when the new lists are adopted.
        if (pendingGamepads != null || pendingJoysticks != null) {
            return;
        }
        ArrayList gamepadIds = findGamepadIds();
        ArrayList newGamepads = new ArrayList();
        int joystickCount = 0;
        int gamepadCount = 0;
        for (Iterator idIterator = gamepadIds.iterator(); idIterator.hasNext(); ) {
            final Integer devId = (Integer) idIterator.next();
            ++gamepadCount;
            if (gamepadCount > maxGamepads)
                break;
            Controller gameController = new Controller();
            gameController.pointerIndex = devId;
            setGamepadVibrator(devId, gameController);
            newGamepads.add(gameController);
        }

        ArrayList joystickIds = findJoystickIds();
        ArrayList newJoysticks = new ArrayList();
        for (Iterator idIterator = joystickIds.iterator(); idIterator.hasNext(); ) {
            final Integer devId = (Integer) idIterator.next();
            ++joystickCount;
            if (joystickCount > maxJoysticks)
                break;
            PadState gameController = new PadState();
            gameController.counter = devId;
            setJoystickVibrator(devId, gameController);
            newJoysticks.add(gameController);
        }
        pendingGamepads = newGamepads;
        pendingJoysticks = newJoysticks;
    }

    public ArrayList findJoystickIds() {
        // Gamepad and joystick sources fall into the empty first branch and are skipped. Only
        // D-pad or keyboard devices are kept, minus, when ignoreVirtualDevices is set, names
        // starting with HDMI or Virtual or containing i2c or button (case-sensitive).
        final ArrayList ids = new ArrayList();
        for (int devId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(devId);
            int mask = device.getSources();
            if ((mask & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                    (mask & InputDevice.SOURCE_JOYSTICK) ==
                            InputDevice.SOURCE_JOYSTICK) {
            } else if ((mask & InputDevice.SOURCE_DPAD) ==
                    InputDevice.SOURCE_DPAD ||
                    (mask & InputDevice.SOURCE_KEYBOARD) ==
                            InputDevice.SOURCE_KEYBOARD) {
                String name = device.getName();
                //skip HDMI, virtual and built-in button devices
                if (ignoreVirtualDevices) {
                    if (name != null) {
                        if (name.matches("HDMI(.*)") || name.matches("Virtual(.*)") ||
                                name.matches("(.*)i2c(.*)") ||
                                name.matches("(.*)button(.*)")) {
                            continue;
                        }
                    }
                }
                boolean contains = ids.contains(devId);
                if (!contains)
                    ids.add(devId);
            }
        }
        return ids;
    }

    void setJoystickVibrator(int devId, PadState state) {
        // Same rule as setGamepadVibrator: a vibrator is attached only when the device reports
        // one.
        InputDevice dev = InputDevice.getDevice(devId);
        Vibrator device = getVibrator(dev);
        if (device.hasVibrator()) {
            state.vibrator = device;
        }
    }

    /**
     * Returns the path unchanged; being public and non-final, it can be overridden.
     */
    public String resolvePath(String path) {
        return path;
    }

    public int getTouchX(int track) {
        // Track 0 or 1 gives the current event's unprojected x, which after a release is the
        // release position. Any other track, or no touch yet, gives 0.
        switch (track) {
            default:
                break;
            case 0:
                if (primaryTouch != null) {
                    return primaryTouch.deltaX;
                }
                break;
            case 1:
                if (secondaryTouch != null) {
                    return secondaryTouch.deltaX;
                }
                break;
        }

        return 0;
    }

    public int getTouchY(int track) {
        // Same as getTouchX, but for the unprojected y.
        switch (track) {
            default:
                break;
            case 0:
                if (primaryTouch != null) {
                    return primaryTouch.deltaY;
                }
                break;
            case 1:
                if (secondaryTouch != null) {
                    return secondaryTouch.deltaY;
                }
                break;
        }

        return 0;
    }
}
