/*
 * Runs a game inside one Android activity: onCreate sets up the consent flow, renderer, audio and
 * input devices, and onDrawFrame then drives every frame by timing it, running the listener's
 * Update and Draw, and rolling current input states into previous ones. Touch events arrive on the
 * UI thread and are converted into game coordinates. They are queued in two per-pointer lists,
 * which the game drains between lockTouchEvents and unLockTouchEvents. Key and motion events write
 * button and axis values into GamePadState and RemoteState objects found by device ID, and each
 * frame getGamePadStates and getRemoteState copy those into fixed arrays and a merged common
 * state. setUpViewPort derives the letterboxed viewport and scale factor from the native
 * resolution, and that same viewport feeds both drawing and touch unprojection. Fields such as
 * nativeWidth, dataIsInZip, forceEGL10 and showLicenseScreenOnStart are read in onCreate, so a
 * subclass has to set them before calling super.onCreate.
 */
package com.prilanor.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.util.Xml;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements SensorEventListener for the accelerometer and Animation.AnimationListener so that the
 * end of an ad slide-out can detach the ad view. Static fields such as listener, Renderer and
 * spriteBatch are shared by every instance of the process and are cleared in onDestroy.
 */
public abstract class GameActivity extends Activity implements SensorEventListener, Animation.AnimationListener{
	public enum EAspectRatio{
		EA854,EA800,EA480,EA320,EAUNKNOWN
    }
	
	public static final String TAG = "PrilaNorGameEngine";
	
	/**
	 * Upper bounds on tracked gamepads and remotes. They size the state arrays built in
	 * onSurfaceCreated and also cap the device lists in getNewControllers and the per-frame copy
	 * loops, so changing one value changes all of these together.
	 */
	int maxGamePads=16;
	int maxRemotecontrollers=16;
	
	/**
	 * Static, so it outlives a single instance until onDestroy clears it. onDrawFrame,
	 * startListener and setUpViewPort check it for null, while initBuyDialog and the ad animations
	 * use it directly.
	 */
	public static GameListener listener;
	/**
	 * Number of upcoming frames whose listener Update call is skipped; onDrawFrame decrements it
	 * by one per frame while Draw still runs.
	 */
	public int skipUpdate=0;
	/**
	 * Maximum simultaneous streams given to the SoundPool builder; it must be set before onCreate
	 * builds the pool.
	 */
	public int soundChannels=16;
	/**
	 * Expansion file versions passed to APKExpansionSupport in onCreate when dataIsInZip is set.
	 */
	public int mainVersion=1; 
	public int patchVersion=0;
	/**
	 * When true, text files and music are read from expansionFile instead of the APK assets, and
	 * getFileList returns an empty list.
	 */
	public boolean dataIsInZip=false;
	public SoundPool soundPool=null;
	public boolean donotPauseOnWindowFocusChanged=false;
	public static SpriteBatch spriteBatch;
	/**
	 * Touch snapshots filled by TouchPanel. onDrawFrame copies current into previous before
	 * refreshing current, so comparing the two shows a press or release that happened in this
	 * frame.
	 */
	public TouchCollection currentToucheState=null,previousToucheState=null;
	public RemoteState[] currentRemoteState=null,previousRemoteState=null;
	public GamePadState[] currentGamePadState=null,previousGamePadState=null;
	/**
	 * Merged view of all connected pads and remotes: each frame it is reset, and then each
	 * device's copyToStateIfTrue writes into it.
	 */
	public GamePadState currentCommonGamePadState=null,previousCommonGamePadState=null;
    public boolean doNotClearColorBufferBit=false;
    /**
     * Latest accelerometer reading in x, y, z order, remapped in onSensorChanged when the
     * display's natural orientation is landscape.
     */
    float[] acceleration = new float[3];
    /**
     * Set once the sensor listener is registered. onPause unregisters without clearing it, so
     * onResume knows to register again.
     */
    boolean accelerometerActive=false;
    /**
     * When set, onPause ends the whole process with System.exit(0) after its usual pause work.
     */
    public boolean shutDown=false;
    /**
     * Written on the UI thread by onKeyDown and consumed on the game side through isPressedBack;
     * volatile so the reading thread sees the write.
     */
    volatile boolean backKeyPressed=false;
    
	/**
	 * Created in onCreate only while it is null, so a recreated activity keeps the existing
	 * renderer until onDestroy nulls it.
	 */
	public static CStateRenderer Renderer;
	
	/**
	 * Texture binding cache, cleared in onSurfaceCreated so that no binding from an earlier GL
	 * context is assumed.
	 */
	static Texture2D currentTexture0;
	static Texture2D currentTexture1;
	static Texture2D currentTexture2;
	
	public ZipResourceFile expansionFile;
	public ContentManager Content=null;
	/**
	 * Folder under external storage used when onSDCard is set. It is joined as path + "/" +
	 * SDCardDirectory + name, so a folder name here needs its own trailing slash.
	 */
	public static String SDCardDirectory="";
	public static boolean onSDCard=false;
	public EAdPosition adPosition;
	
	public static Random random;
	/**
	 * Resolution the game is authored for. setUpViewPort fits the real screen to this size while
	 * keeping its aspect ratio.
	 */
	public float nativeWidth=480, nativeHeight=800;
	/**
	 * Chooses the axis that fits the screen: true fits the native width to the screen width and
	 * pads vertically, false fits the native height and pads horizontally.
	 */
	boolean scaleToWidth=false;
	long lastFrameStart;
	/**
	 * Seconds since the previous frame, clamped to maxTime in onDrawFrame and set to zero on the
	 * frame after resetUpdateTimer.
	 */
	float deltaTime;
	boolean isPaused=false;
	boolean buyDialog=false;
	public RelativeLayout rl;
	public boolean noMusic, noSound;
	int startCounter=0;	
	public AlertDialog.Builder Message=null;
	public ViewGroup adMView;
	/**
	 * 0 when the display's rotation-0 width exceeds its height, else
	 * Configuration.ORIENTATION_PORTRAIT; onSensorChanged uses it to decide whether to rotate the
	 * accelerometer axes.
	 */
	int mNaturalOrientation;
	public boolean is16BitScreenMode;
	public Locale locale;
	public String language;
	public Vibrator vibrator=null;
	public float textureScaleFactor=1.0f;
	public boolean softwareRenderer=false,soundPoolWorkaround=false;
    /**
     * Divisor for the unused screen space in setUpViewPort; with 2 the space is split evenly, so
     * the game area sits centred.
     */
    public float offsetRatio=2.0f;
	/**
	 * Accumulates frame time in onDrawFrame only while soundPoolWorkaround is set.
	 */
	float nextSoundPlay=0;
	
	public float xaxis,yaxis;
	int lastNewsID;
	public boolean useMediaButtons=false;
	public boolean isTV=false,isStick=false;
	public float displayInch,densityFactor;
	/**
	 * Maximum heap in megabytes, filled in onCreate; the default of 24 remains if the runtime
	 * query throws.
	 */
	public long maxMemory=24;
	/**
	 * When true, onCreate always builds CEGL10Renderer. When false, it tries CEGL20Renderer and
	 * falls back to CEGL10Renderer if that leaves glSurface null.
	 */
	public boolean forceEGL10=true;
	public boolean buttonLicenseNeeded=true;
	private ConsentForm consentForm = null;	
	
	/**
	 * Static stereo flag; while it is set, onDrawFrame draws each frame twice, once into each half
	 * of the viewport.
	 */
	public static boolean is3DMode;
	/**
	 * Horizontal shift for the current stereo pass: 10 for the left half, -10 for the right half,
	 * and 0 when is3DMode is off.
	 */
	public static float inGameXOffset;	
	public EAspectRatio aspectRatio;
	public static boolean pixelPerfect; 
	
	
	/**
	 * isHideAd tracks whether the ad is hidden or sliding out. setShowAd records the latest show
	 * or hide request, so the delayed re-show in onDrawFrame respects a later hideAd.
	 */
	public boolean isHideAd=false;
	public boolean setShowAd=true;
	
	/**
	 * Upper bound for deltaTime. With 1/30 s, a 100 ms stall is treated as about 0.033 s, so the
	 * simulation never takes one large step.
	 */
	public float maxTime=1.0f/30.0f;
	
	long lastFrameTime=0;

	/**
	 * Matrices used when the load methods receive null. standardViewMatrix and
	 * standardProjectionsMatrix are also the ones touch unprojection uses.
	 */
	public CMatrix standardViewMatrix=new CMatrix(),standardModelMatrix=new CMatrix();
	CMatrix standardProjectionsMatrix=new CMatrix();
	/**
	 * Last matrix object passed to each load method. The comparison is by reference, so reloading
	 * the same object after changing its contents copies nothing unless forceLoad is true.
	 */
	CMatrix lastViewMatrix=null,lastModelMatrix=null,lastProjectionMatrix=null;
	
	/**
	 * Static flag that is set on TV devices and by pad events, and cleared whenever onDrawFrame
	 * sees a touch.
	 */
	public static boolean isGamePadActive;

	/**
	 * Screen size in pixels, first taken from the display in onCreate and then replaced by the
	 * surface size in setUpViewPort.
	 */
	public int viewPortWidth,viewPortHeight;

	/**
	 * Native units per screen pixel; for example, an 800-high game filling a 1920-pixel-high
	 * screen gives 800/1920 ≈ 0.417.
	 */
	public float scalefactor=1.0f;
	public float posXFactor=1.0f,posYFactor=1.0f;
	/**
	 * viewArea is the whole screen in game units and may reach beyond the native area.
	 * tileSafeArea is the same rectangle clipped to the native bounds.
	 */
	public CRectangle viewArea;
	public CRectangle tileSafeArea;
	public static boolean bDontFilterTexture;	
	boolean landscape;
	boolean isLoaded=false;

	/**
	 * x, y, width and height of the GL viewport in pixels, from setUpViewPort. x or y is negative
	 * when the fitted game is larger than the screen on that axis.
	 */
	public int[] viewport = new int[4];
	/**
	 * Output buffer of gluUnProject, shared by getUnProjectPos and the three touch handlers.
	 */
	float[] out = new float[4];    

	public CMatrix viewMatrix = new CMatrix();
	public CMatrix modelMatrix = new CMatrix();
	public CMatrix projectionMatrix = new CMatrix();
	public boolean npotSupported = false;
	/**
	 * When true, onCreate runs the consent flow and the game is held back until it finishes.
	 * startListener then stores isFirstRun false and clears this flag.
	 */
	public boolean showLicenseScreenOnStart=false;
	
	/**
	 * Set when onSurfaceCreated runs for a second time, so that startListener reports the new
	 * surface to the listener.
	 */
	boolean reloadExternalTextures=false;
	ConsentForm licenseScreen=null;
	/**
	 * bSurfaceCreated gates onDrawFrame and resetInputDeviceStates until the input arrays exist.
	 * bstartListener is set once the consent flow allows the game to start. skipLicenceUpdate
	 * records that onDrawFrame has already called startListener.
	 */
	boolean bSurfaceCreated=false;
	boolean bstartListener=false;
	boolean skipLicenceUpdate=false;
	public boolean adIsThere=false;
	
	/**
	 * Active device lists, read by input handlers on the UI thread and by the frame thread.
	 */
	public ArrayList<GamePadState> gameContollers = new ArrayList<GamePadState>();
	public ArrayList<RemoteState> remoteContollers = new ArrayList<RemoteState>();
	/**
	 * Staging slots filled by getNewControllers and swapped into the active lists by the frame
	 * thread in getGamePadStates and getRemoteState. A non-null slot means a swap is still
	 * pending.
	 */
	volatile ArrayList<GamePadState> newGameControllersList=null;
	volatile ArrayList<RemoteState> newRemoteStateList=null;

	
	/**
	 * The touch sample each pointer currently reports, chosen in lockTouchEvents and
	 * unLockTouchEvents.
	 */
	CTouchHelper touchHelper0,touchHelper1;
	/**
	 * Pending samples for pointer ids 0 and 1, appended on the UI thread. Every access goes
	 * through synchronized methods of this activity.
	 */
	volatile Vector<CTouchHelper> touchList0=new Vector<CTouchHelper>();
	volatile Vector<CTouchHelper> touchList1=new Vector<CTouchHelper>();
	
	/**
	 * Set in onTouch to 2 when the event carries more than one pointer, else 1, and stamped on
	 * each new sample.
	 */
	int itouchCount;
	
	public boolean skipVirtualDevices=false;///<if set to true on devices like the ops only the real game pads are detected.
	public boolean commonGamePadEvent=false;// <if set to true gamepad event occured since last Input state.
	
	public float fshowAd=0;//if set to a Value higher then 0 the ad will only be shown if this value is equal or lower then 0.
	public boolean donotDisplayAdsOnResume=false;//if set to true no Ads will be sent on resume.
	
	/**
	 * Per-pointer movement since the previous lockTouchEvents, plus the last pressed position used
	 * to compute it; unLockTouchEvents zeroes the deltas.
	 */
	float[] deltaTouchX=new float[2];
	float[] deltaTouchY=new float[2];
	float[] lastTouchX=new float[2];
	float[] lastTouchY=new float[2];
	
	/**
	 * Samples seen by lockTouchEvents. They are removed from the queues only in unLockTouchEvents,
	 * so samples added in between survive to the next frame.
	 */
	Vector<CTouchHelper> removeTouchHelper0=new Vector<CTouchHelper>();
	Vector<CTouchHelper> removeTouchHelper1=new Vector<CTouchHelper>();
	
	public CMatrix backupMatrix;

	public GameActivity() {
        deltaTouchX[0]=0;
        deltaTouchX[1]=0;
        
        deltaTouchY[0]=0;
        deltaTouchY[1]=0;
        
        lastTouchX[0]=0;
        lastTouchX[1]=0;
        
        lastTouchY[0]=0;
        lastTouchY[1]=0;
        
        backupMatrix = new CMatrix();
	}

	/**
	 * Sets both static flags together. Being static, they stay set for the rest of the process,
	 * including in a recreated activity.
	 */
	public void dontFilterTextures(){
		bDontFilterTexture = true;
		pixelPerfect=true;
	}
	
	void checkGoogleTVMode(){
		// Check if its a Google TV Box
        UiModeManager modeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // Television UI mode marks the device as a TV.
        if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
        	isTV=true;
        }
	}
	
	void checkAmazonTVMode(){
		// Check if its a Amazon TV Box
		if(Build.MODEL.matches("AFT(.*)")){
			isTV=true;
			if(Build.MODEL.matches("AFTM(.*)")){
				isStick=true;
			}
		}
	}
	
	public void checkTVMode(){
		// The model check runs first, and the UI mode check runs only when that check finds
		// nothing. On any TV the gamepad is treated as the active input from the start.
		checkAmazonTVMode();
		if(isTV==false){
			checkGoogleTVMode();
		}
		if(isTV){
			isGamePadActive=true;
		}
	}
	
	/**
	 * Reads the saved XML, whose root element carries a lastNewsID attribute, and raises
	 * lastNewsID to the stored value only if that value is larger. Returns false, with both
	 * streams closed quietly, when the file is missing or unparsable or the attribute is not a
	 * number; otherwise returns true.
	 */
	boolean loadPrilaNorNewsId(){
		FileInputStream openFileInput = null;
		FileInputStream fileInputStream = null;
		try {
			openFileInput = openFileInput("prilaNorNewsId");
			// A second stream is opened on the same descriptor, and both are closed on the success
			// path as well as the failure path.
			fileInputStream=new FileInputStream(openFileInput.getFD());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(fileInputStream);
			Element element = document.getDocumentElement();

			
			String temp = element.getAttribute("lastNewsID");
			int savedNewsID=0;
			if(temp!=null){
				savedNewsID=Integer.parseInt(temp);
			}
			if(lastNewsID<savedNewsID)
				lastNewsID=savedNewsID;
			
			fileInputStream.close();
			openFileInput.close();
		} catch (Exception e) {
			closeQuietly(fileInputStream);
			closeQuietly(openFileInput);
			return false;
		}
		return true;
	}
	
	/**
	 * Swallows close errors and accepts null, so callers can pass streams that never opened.
	 */
	private static void closeQuietly(Closeable c){
		if(c==null)
			return;
		try {
			c.close();
		} catch (IOException e) {}
	}
	
	public int readNews(String gamename){
		return readNews(0,gamename);
	}

	/**
	 * Returns value unchanged; the one-argument form passes 0.
	 */
	public int readNews(int value,String gamename){
		return value;
	}
	
	/**
	 * Opens the address with ACTION_VIEW; a failure, such as no app being able to handle the link,
	 * is only logged.
	 */
	public void openUrl(String adress){
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(adress));
				startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as openUrl, with a fixed address.
	 */
	public void showFaceBookSite(){
		try{
		Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://www.facebook.com/ExampleStudio"));
			startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a Config element whose lastNewsID attribute holds the current number, replacing the
	 * private file (mode 0); loadPrilaNorNewsId parses this same shape. Any failure is rethrown as
	 * an unchecked exception.
	 */
	public void savePrilaNorNewsId(){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
				serializer.startTag("", "Config");
					serializer.attribute("", "lastNewsID", Integer.toString(lastNewsID));
				serializer.endTag("", "Config");
			serializer.endDocument();

			FileOutputStream stream = openFileOutput("prilaNorNewsId", 0);				
			stream.write(writer.toString().getBytes());
			stream.close();
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }  
	}
	
	/**
	 * Shows the prepared Message dialog on the UI thread only after newsReaded is set, and
	 * isNewsOpened prevents it from being shown again.
	 */
	public void showNews(){
		if(newsReaded && isNewsOpened==false){
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(Message!=null){
						isNewsOpened=true;
						Message.show();
					}
				}
			});
		}
	}
	
	/**
	 * Returns true when this start triggers the buy dialog. A first byte of 1 in the buyDialog
	 * file turns the dialog off; otherwise a one-byte counter in startCounter counts starts.
	 */
	public boolean initBuyDialog(){
		boolean showDialog=false;
		buyDialog=true;
		listener.createBuyDialog();
		try {
			// Only the first byte is read. A missing file throws, which leaves buyDialog true.
			if(openFileInput("buyDialog").read()==1){
				buyDialog=false;
			}
		} catch (IOException e) {}
		
		if(buyDialog){
			try {
				// read() returns the stored byte 0..255, or -1 for an empty file; the increment
				// below turns -1 into 0.
				startCounter=openFileInput("startCounter").read();
			} catch (FileNotFoundException e) {
				startCounter=0;
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				startCounter=0;
			}
			
			// the buy dialog is shown on every fifth start
			startCounter++;
			// Example: a stored 4 becomes 5, the dialog is posted and 0 is saved; a stored 2
			// becomes 3 and is saved as is.
			if(startCounter>=5){
				startCounter=0;
				showDialog=true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.showBuyDialog();
					}
				});
			}
			
			try {
				FileOutputStream stream = openFileOutput("startCounter", 0);
				// write(int) keeps only the low byte, which is enough because the saved counter
				// stays below 5.
				stream.write(startCounter);
				stream.close();
			} catch (Exception e) {}
		}
		return showDialog;
	}
	
	/**
	 * Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258. Masking with 0xff stops negative bytes from
	 * sign-extending, so 0xFF contributes 255, not -1.
	 */
	public int convertByteArrayToInt(byte[] buffer){
		if(buffer.length!=4){
			throw new IllegalArgumentException("buffer length must be 4 bytes!");
		}
		return (buffer[0] & 0xff) << 24
				| (buffer[1] & 0xff) << 16
				| (buffer[2] & 0xff) << 8
				| (buffer[3] & 0xff);
	}
	
	public void setScaleToWidth(boolean scale){
		scaleToWidth = scale;
	}
	
	/**
	 * Takes effect at the next scalefactor computation, in onCreate or setUpViewPort.
	 */
	public void setNativeResolution(float nativeWidth, float nativeHeight){
		this.nativeWidth = nativeWidth;
		this.nativeHeight = nativeHeight;
	}
	
	@Override
	public void onDestroy(){
		if(soundPool!=null){
			soundPool.release();
			soundPool=null;
		}
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
		listener=null;
		Content=null;
		spriteBatch=null;
		Renderer=null;
		super.onDestroy();
	}
	
	/**
	 * Width goes into X and height into Y, in pixels of the default display at its current
	 * rotation.
	 */
	public Vector2 getDeviceScreenSize(){
		Vector2 scr = new Vector2();
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        scr.Y = display.getHeight();
        scr.X = display.getWidth();
		return scr;
	}
	
	/**
	 * Loads the consent form and shows it when force is true or the consent status is REQUIRED.
	 * Each outcome — dismissal, no form shown, or load failure — ends by setting bstartListener,
	 * which lets onDrawFrame start the game. It needs consentInformation from onCreate.
	 */
	public void loadForm(final boolean force) {
	    // Loads a consent form. Must be called on the main thread.
	    UserMessagingPlatform.loadConsentForm(
	            this,
	            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
	                @Override
	                public void onConsentFormLoadSuccess(ConsentForm form) {
	                    consentForm = form;
	                    Log.d("Goos consent",Integer.toString(consentInformation.getConsentStatus())+" "+Boolean.toString(force));
	                    if(force || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED){
	                        form.show(
	                                GameActivity.this,
	                                new ConsentForm.OnConsentFormDismissedListener() {
	                                    @Override
	                                    public void onConsentFormDismissed(FormError formError) {
	                                    	bstartListener = true;
	                                    }
	                                });
	                    }else{
	                    	// No form was shown. A NOT_REQUIRED status also marks the licence
	                    	// button as unneeded.
	                    	if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED){
	                    		buttonLicenseNeeded = false;
	                    	}
	                    	bstartListener = true;
	                    }
	                }
	            },
	            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
	                @Override
	                public void onConsentFormLoadFailure(FormError formError) {
	                    // Handle the error.
                    	bstartListener = true;
	                }
	            }
	    );
	}
	
	/**
	 * Assigned only when showLicenseScreenOnStart is true in onCreate; loadForm and
	 * showLicenseScreen read it, so they depend on that path having run.
	 */
	public ConsentInformation consentInformation; 	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		// Without a start-up consent screen, the game may start at once. Otherwise the stored
		// status decides: NOT_REQUIRED starts at once, and any other status requests an update,
		// then loads a form through loadForm(false) when one is available; an unavailable form or
		// an update failure also allows the start.
		if(showLicenseScreenOnStart==false){
			bstartListener=true;
            buttonLicenseNeeded = false;
		}else{
		    ConsentRequestParameters params = new ConsentRequestParameters
		            .Builder()
		            .setTagForUnderAgeOfConsent(false)
		            .build();
	
		    // Set tag for under age of consent. Here false means users are not under age
		    // of consent.
		    consentInformation = UserMessagingPlatform.getConsentInformation(this);
		    
		    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED){
		    	buttonLicenseNeeded = false;
		    	bstartListener = true;
		    }else{
			    consentInformation.requestConsentInfoUpdate(
			            this,
			            params,
			            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
			                @Override
			                public void onConsentInfoUpdateSuccess() {
			                    // The consent information state was updated.
			                    // You are now ready to check if a form is available.
			                    if (consentInformation.isConsentFormAvailable()) {
			                        loadForm(false);
			                    }else{
			                    	bstartListener = true;
			                    }
			                }
			            },
			            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
			                @Override
			                public void onConsentInfoUpdateFailure(FormError formError) {
			                    // Handle the error.
			                	bstartListener = true;
			                	Log.e("","");
			                }
			            });	
		    }
		    }
		CFileSystem.gameActivity=this;
		// Stages the initial device lists; the frame thread adopts them at its first input
		// refresh.
		getNewControllers();
		CDailyReward.onCreate(this);
		
		try{
			// Converts bytes to megabytes; for example, 268435456 bytes gives 256.
			maxMemory=(long)(Runtime.getRuntime().maxMemory()/1024.0f/1024.0f);
		}catch(Exception ex){			
		}
		
		super.onCreate(savedInstanceState);
		
		// When the expansion zip cannot be found, onCreate returns here, before the renderer,
		// display values, content and audio are set up.
		if(dataIsInZip){
			try {
				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this,
						mainVersion, patchVersion);
				if (expansionFile == null) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		locale = Locale.getDefault();
		language = locale.getLanguage();
		
		tileSafeArea=new CRectangle();
		viewArea=new CRectangle();
		random=new Random();

		if (Renderer == null) {
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager
					.getDeviceConfigurationInfo();
			// A reported required GLES version of 0 marks a software renderer, and 16-bit screen
			// mode follows that flag.
			softwareRenderer = (configurationInfo.reqGlEsVersion == 0);
			is16BitScreenMode = softwareRenderer;
			
			if(forceEGL10){
				Renderer=new CEGL10Renderer(this);
			}else{
				Renderer=new CEGL20Renderer(this);

				if(Renderer.glSurface==null){
					Renderer=new CEGL10Renderer(this);
				}
			}
		}

		// Initial viewport size; setUpViewPort replaces it with the real surface size.
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		viewPortHeight = display.getHeight();
		viewPortWidth = display.getWidth();

		int rotation = display.getOrientation();
		int width;
		int height; 
		// Swaps width and height for 90 and 270 degree rotations to recover the rotation-0 size.
		// For example, a phone held sideways that reports 1920x1080 yields width 1080 and height
		// 1920, and so counts as portrait.
		switch (rotation) { 
			case Surface.ROTATION_0:
			    width = display.getWidth(); 
			    height = display.getHeight(); 
			    break; 
			case Surface.ROTATION_90: 
			    width = display.getHeight(); 
			    height = display.getWidth(); 
			    break; 
			case Surface.ROTATION_180: 
			    width = display.getWidth(); 
			    height = display.getHeight(); 
			    break; 
			case Surface.ROTATION_270: 
			    width = display.getHeight(); 
			    height = display.getWidth(); 
			    break; 
			default: 
			    width = 0; 
			    height = 0; 
			    break; 
	    } 

		// landscape
		if (width > height) {
			mNaturalOrientation = 0;
		} else {
			mNaturalOrientation = Configuration.ORIENTATION_PORTRAIT;
		}		
		
		// Same rule as setUpViewPort, computed early so scalefactor is valid before the surface
		// exists.
		if(scaleToWidth){
			scalefactor = nativeWidth/(float)viewPortWidth;
		}else{
			scalefactor = nativeHeight/(float)viewPortHeight;
		}

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Physical size in inches from pixel counts and dpi. For example, 1080x1920 at 400 dpi
        // gives 2.7 by 4.8 inches, a diagonal of about 5.51, and a densityFactor of about 1.49.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;

        displayInch=(float)Math.sqrt(x*x+y*y);       
       
        densityFactor=displayInch/3.7f;
		TouchPanel.init(this);
		
		if (Content == null)
			Content = new ContentManager(this);
		
		// Audio is created only once. The volume keys are bound to the music stream, and a music
		// player is left reset on that stream for loadMusic.
		if (soundPool == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			soundPool = createSoundPool();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	
	/**
	 * Builds a pool tagged for game sound effects with soundChannels streams; createSoundPoolAPI20
	 * is the older constructor form with the same limit.
	 */
	public SoundPool createSoundPool() {
		
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
			      .setUsage(AudioAttributes.USAGE_GAME)
			      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			      .build();
			SoundPool soundPool = new SoundPool.Builder()
			      .setAudioAttributes(audioAttributes)
			      .setMaxStreams(soundChannels)
			      .build();
			return soundPool;
	}
	
	/**
	 * Read-and-clear, so each back press is reported once. It is synchronized so that two callers
	 * cannot both see the same press.
	 */
	public synchronized boolean isPressedBack(){
		boolean erg=backKeyPressed;
		if(backKeyPressed){
			backKeyPressed=false;
		}
		return erg;
	}
	
	public SoundPool createSoundPoolAPI20() {
		SoundPool soundPool = new SoundPool(soundChannels,
				AudioManager.STREAM_MUSIC, 0);
		return soundPool;
	}
	
	public MediaPlayer mediaPlayer;
	public boolean isAdRemoverPurchased=false;
	
	public void preserveContext(){
		// Asks the GL view to keep its EGL context across pauses; it is called from
		// onSurfaceCreated.
		Renderer.glSurface.setPreserveEGLContextOnPause(true);
	}
	/**
	 * Hides the status and navigation bars in sticky immersive mode, which reveals them only
	 * briefly after a swipe.
	 */
	public void hideBar(){
		runOnUiThread(new Runnable() {
			public void run() {
				if(Renderer!=null && Renderer.glSurface!=null)
					Renderer.glSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		});
	}

	public void Exit() {
		finish();
	}

	/**
	 * Reads pointer 0 of the current touch snapshot, which exists only after onSurfaceCreated.
	 */
	public Vector2 getCurrentTouchPos() {
		return currentToucheState.Position(0);
	}

	public void initVibrator(){
		try{
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}catch(Exception e){}
	}
	
	/**
	 * Does nothing until initVibrator has set vibrator. Uses VibrationEffect on API 26 and above
	 * and the plain millisecond call below that, and swallows device errors.
	 */
	public void vibrate(int milliseconds){
		if(vibrator==null)
			return;
		
		try{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
				vibrator.vibrate(effect);
			}else{
				vibrator.vibrate(milliseconds);
			}
		}catch(Exception e){}
	}
	
	public void initWakeLock(){
		// Uses the window flag instead of a held wake lock, so the effect ends with the window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Registers for the first accelerometer at game rate; devices without one leave
	 * accelerometerActive false. onResume calls this again after onPause has unregistered.
	 */
	public void initAccelerometer() {
		SensorManager sensorManager;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
			sensorManager.registerListener(this, sensorManager.getSensorList(
					Sensor.TYPE_ACCELEROMETER).get(0),
					SensorManager.SENSOR_DELAY_GAME);
			accelerometerActive=true;
		}
	}

	/**
	 * Returns a value from min up to max-1; for example, min 3 and max 7 gives 3..6. Equal bounds
	 * return min, and a max below min makes nextInt throw, so the method returns 0.
	 */
	public int randomNext(int min, int max){
		if(min==max){
			return min;
		}else{
			try{
			return random.nextInt(max-min)+min;
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
		}
	}
	
	/**
	 * Returns 0..max-1; random exists only after onCreate.
	 */
	public static int randomNext(int max) {
		return random.nextInt(max);		
	}
	
	/**
	 * The next frame uses a deltaTime of 0, so time spent paused or loading is not simulated.
	 */
	public void resetUpdateTimer() {
		resetUpdateTimer=true;
	}
	
	boolean resetUpdateTimer;
	
	/**
	 * Slides a hidden ad back in over 500 ms. The outer check avoids posting needless work. The
	 * UI-thread check repeats it because state may change before the post runs, and it also
	 * requires a loaded ad and a detached view.
	 */
	public void showAd() {
		if(adMView==null
		   || isHideAd==false)
			return;
		setShowAd=true;
		runOnUiThread(new Runnable() {
			public void run() {
				if(isHideAd==false
					|| adIsThere==false
					|| adMView.getParent()!=null){
						return;
					}
				isHideAd=false;
				Animation anim=null;
				if(adPosition==EAdPosition.BOTTOM_CENTER 
						|| adPosition==EAdPosition.BOTTOM_LEFT 
						|| adPosition==EAdPosition.BOTTOM_RIGHT){
					// Bottom ads start one child-height below their place and rise to 0, while top
					// ads start one height above; fillAfter keeps the end position.
					anim = new TranslateAnimation(0,0,adMView.getChildAt(0).getHeight(), 0);
				}else{
					anim = new TranslateAnimation(0,0,-adMView.getChildAt(0).getHeight(), 0);
				}
				anim.setDuration(500);
				anim.setFillAfter(true);
				// The listener must also implement Animation.AnimationListener, otherwise this
				// cast throws.
				anim.setAnimationListener((Animation.AnimationListener) listener);
				adMView.getChildAt(0).setAnimation(anim);
				adMView.postInvalidate();
				// The view is attached only here. hideAd leaves it attached, and onAnimationEnd
				// detaches it.
				rl.addView(adMView);
			}
		});			
	}

	/**
	 * Mirror of showAd: slides the attached ad off-screen toward its own edge. The view stays in
	 * the layout until onAnimationEnd sees isHideAd and removes it.
	 */
	public void hideAd() {
		if(adMView==null
			|| isHideAd==true)
			return;
		setShowAd=false;
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
					if(isHideAd
							|| adIsThere==false
							|| adMView.getParent()==null)
							return;

					isHideAd=true;

					Animation anim=null;
					if(adPosition==EAdPosition.BOTTOM_CENTER 
							|| adPosition==EAdPosition.BOTTOM_LEFT 
							|| adPosition==EAdPosition.BOTTOM_RIGHT){
						anim = new TranslateAnimation(0,0, 0,adMView.getChildAt(0).getHeight());
					}else{
						anim = new TranslateAnimation(0,0, 0,-adMView.getChildAt(0).getHeight());
					}					

					anim.setDuration(500);
					anim.setFillAfter(true);
					anim.setAnimationListener((Animation.AnimationListener) listener);
					adMView.getChildAt(0).setAnimation(anim);
					adMView.postInvalidate();
				}
		});		
	}
	
	/**
	 * Toggles stereo mode and sets the GL viewport to the left half or the full area; onDrawFrame
	 * sets both halves itself on each frame.
	 */
	public void switch3DMode(){
		is3DMode=!is3DMode;
		if(is3DMode){
			GLES10.glViewport(viewport[0], viewport[1], (int)(viewport[2]/2), viewport[3]);
		}else{
			GLES10.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
		}
	}
	
	/**
	 * Forces the consent form on the UI thread even when consent is already settled; it needs
	 * consentInformation from onCreate.
	 */
	public void showLicenseScreen(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        loadForm(true);
			}
		});
	}
	
	
	public void onDrawFrame(){
		// The input state arrays exist only after onSurfaceCreated.
		if(bSurfaceCreated==false){
			return;
		}
		
		// While consent is pending, nothing is timed or drawn. Without a start-up consent screen,
		// the flag is simply set here and the game starts on a later frame.
		if(bstartListener==false){
			if(showLicenseScreenOnStart==false){
				bstartListener=true;
				Log.d(TAG, "start Listener");
				return;
			}
			return;
		}
		
		// Example: 50 ms since the last frame gives 0.05, which is clamped to maxTime, about
		// 0.033.
		if(isPaused==false){
			long current=System.currentTimeMillis();
			if(resetUpdateTimer==false){
				deltaTime = (System.currentTimeMillis()-lastFrameTime)*0.001f;
			}else{
				deltaTime=0;
				resetUpdateTimer=false;
			}
			
			if(deltaTime>maxTime){
				this.deltaTime = maxTime;
			}

			lastFrameTime=current;
		}
		
		// fshowAd counts down in frame time. At or below zero, the ad comes back only if it is
		// hidden, not removed by purchase, and not hidden again since the request.
		if(adMView!=null
			&& fshowAd>0){
				fshowAd-=deltaTime;
				if(fshowAd<=0){
					if(isHideAd && isAdRemoverPurchased==false && setShowAd){
						showAd();
					}
				}
		}
		
		// The first frame after the start gate runs startListener and returns, so LoadContent
		// completes before the first Update.
		if(skipLicenceUpdate==false){
			if(bstartListener){
				startListener();
				skipLicenceUpdate=true;
			}
			return;
		}
		
		if (listener != null) {
			if (isPaused == false) {
				if(soundPoolWorkaround){
					nextSoundPlay+=deltaTime;
				}
				// Draw still runs on frames whose Update is skipped.
				if(skipUpdate>0){
					skipUpdate-=1;
				}else{
					listener.Update(deltaTime);
				}
			}
			
			if(doNotClearColorBufferBit==false){
				Renderer.clearColorBuffer();
			}
			
			// One pass normally, two in 3D mode: the left half uses offset 10 through
			// Renderer.setViewPort, and the right half uses offset -10 through glViewport
			// directly.
			for(int i=0;i<(is3DMode?2:1);i++){
				if(is3DMode){
					if(i==0){
						Renderer.setViewPort(viewport[0], viewport[1], (int)(viewport[2]/2), viewport[3]);
						inGameXOffset=10;
					}else{
						GLES10.glViewport(viewport[0]+(int)(viewport[2]/2), viewport[1], (int)(viewport[2]/2), viewport[3]);
						inGameXOffset=-10;
					}
					
				}else{
					inGameXOffset=0;
				}
				listener.Draw();
				if(spriteBatch!=null){
					spriteBatch.drawSpriteBatch();
				}
			}
		}
		
		// Inputs roll over after drawing: current values are copied to previous ones, then fresh
		// touch, remote and pad values are read, so the next Update sees this frame's changes. A
		// touch makes touch the active input, and any pad event since the last frame switches it
		// back.
		if(isPaused==false){
			currentToucheState.copyToState(previousToucheState);

			for(int i=0;i<gameContollers.size();i++){
				currentGamePadState[i].copyToState(previousGamePadState[i]);
			}
			
			for(int i=0;i<remoteContollers.size();i++){
				currentRemoteState[i].copyToState(previousRemoteState[i]);
			}
			
			currentCommonGamePadState.copyToState(previousCommonGamePadState);
			
			TouchPanel.GetState(currentToucheState);
			if(currentToucheState.AnyTouch())
				isGamePadActive=false;
			else if(commonGamePadEvent)
				isGamePadActive=true;
			
			commonGamePadEvent=false;
			
			// Cleared so that getRemoteState and getGamePadStates rebuild the merged state from
			// scratch.
			currentCommonGamePadState.reset();
			
			getRemoteState();
			getGamePadStates();
		}
	}
	
	/**
	 * Adopts a staged device list if one is waiting, then copies each remote, up to
	 * maxRemotecontrollers, into its slot and writes it into the common state as well.
	 */
	private void getRemoteState(){
		if(newRemoteStateList!=null){
			remoteContollers=newRemoteStateList;
			newRemoteStateList=null;
		}
		
		int i=0;
		for(RemoteState r:remoteContollers){
			if(i>=maxRemotecontrollers)
				break;
			
			currentRemoteState[i].reset();
			
			r.copyToState(currentRemoteState[i]);			

			currentRemoteState[i].isConnected=true;
			currentCommonGamePadState.isConnected=true;
			
			r.copyToStateIfTrue(currentCommonGamePadState);
			i++;
		}
	}
	
	/**
	 * Same pattern as getRemoteState, for gamepads and limited to maxGamePads.
	 */
	void getGamePadStates(){
		if(newGameControllersList!=null){
			gameContollers=newGameControllersList;
			newGameControllersList=null;
		}
		
		int i=0;
		for(GamePadState g:gameContollers){
			if(i>=maxGamePads)
				break;
			
			currentGamePadState[i].reset();
			
			g.copyToState(currentGamePadState[i]);
			currentGamePadState[i].isConnected=true;
			currentCommonGamePadState.isConnected=true;
			g.copyToStateIfTrue(currentCommonGamePadState);
			i++;
		}
	}

	public void loadViewMatrix(CMatrix matrix) {
		loadViewMatrix(matrix, false);
	}
	
	/**
	 * Copies the given matrix, or standardViewMatrix for null, into viewMatrix only when a
	 * different object from last time is passed or forceLoad is set. Because lastViewMatrix starts
	 * null, a first call with null copies nothing unless forced.
	 */
	public void loadViewMatrix(CMatrix matrix, boolean forceLoad) {
		if(forceLoad || lastViewMatrix!=matrix){
			if(matrix==null){
				copyMatrix(standardViewMatrix, viewMatrix);
			}else{
				copyMatrix(matrix, viewMatrix);
			}
			lastViewMatrix=matrix;
		}
	}

	public void loadModelMatrix(CMatrix matrix) {
		loadModelMatrix(matrix, false);
	}
	
	/**
	 * Same reference-based caching as loadViewMatrix, applied to modelMatrix.
	 */
	public void loadModelMatrix(CMatrix matrix, boolean forceLoad) {
		if(forceLoad || lastModelMatrix!=matrix){
			if(matrix==null){
				copyMatrix(standardModelMatrix, modelMatrix);
			}else{
				copyMatrix(matrix,modelMatrix);
			}
			lastModelMatrix=matrix;
		}
	}

	public void loadProjectionMatrix(CMatrix matrix) {
		loadProjectionMatrix(matrix, false);
	}

	/**
	 * Same reference-based caching as loadViewMatrix, applied to projectionMatrix.
	 */
	public void loadProjectionMatrix(CMatrix matrix, boolean forceLoad) {
		if(forceLoad || lastProjectionMatrix!=matrix){
			if(matrix==null){
				copyMatrix(standardProjectionsMatrix, projectionMatrix);
			}else{
				copyMatrix(matrix,projectionMatrix);
			}
			lastProjectionMatrix=matrix;
		}
	}
	
	/**
	 * Recomputes scale, viewport and visible areas for a surface of width by height pixels, then
	 * notifies the listener. Example, portrait 1080x1920 with native 480x800 and scaleToWidth
	 * false: scalefactor 800/1920 ≈ 0.417, aspect 0.6, freeSpace 1080 − 1152 = −72, xAdd −36,
	 * viewport {−36, 0, 1152, 1920}; viewArea then starts at X 15 with width 450, and tileSafeArea
	 * keeps it.
	 */
	void setUpViewPort(int width, int height) {
		viewPortWidth=width;
		viewPortHeight=height;
		
		if(scaleToWidth){
			scalefactor = nativeWidth/(float)viewPortWidth;
		}else{
			scalefactor = nativeHeight/(float)viewPortHeight;
		}
		
		if(viewPortWidth>viewPortHeight){
			landscape=true;
		}else{
			landscape=false;
		}
		
		// freeSpace is the screen length left over on the padded axis. It is negative when the
		// fitted game is longer than the screen there, and the game is then cropped evenly on both
		// sides.
		int yAdd=0;
		int xAdd=0;
		
		if(landscape){
			if(scaleToWidth){
				float nativeAspectRatio = (nativeWidth / nativeHeight);
				float freeSpace = (((float) viewPortHeight) - (((float) viewPortWidth)/nativeAspectRatio));
				yAdd=(int)(freeSpace/offsetRatio);
			}else{
				float nativeAspectRatio = (nativeWidth / nativeHeight);
				float freeSpace = (((float) viewPortWidth) - (((float) viewPortHeight) * nativeAspectRatio));
				xAdd=(int)(freeSpace/offsetRatio);
			}
		}else{
			if(scaleToWidth){
				float nativeAspectRatio = (nativeWidth / nativeHeight);
				float freeSpace = (((float) viewPortHeight) - (((float) viewPortWidth)/nativeAspectRatio));
				yAdd=(int)(freeSpace/offsetRatio);
			}else{
				float nativeAspectRatio = (nativeWidth / nativeHeight);
				float freeSpace = (((float) viewPortWidth) - (((float) viewPortHeight) * nativeAspectRatio));
				xAdd=(int)(freeSpace/offsetRatio);
			}
		}
		
		// The fitted axis spans the full screen length, and the other axis gets the length set by
		// the native aspect ratio, shifted by the padding.
		if(landscape){
			if(scaleToWidth){
				viewport[0]=0;
				viewport[1]=yAdd;
				viewport[2]=viewPortWidth;
				viewport[3]=(int)(((float)viewPortWidth) / (nativeWidth / nativeHeight));
			}else{
				viewport[0]=xAdd;
				viewport[1]=0;
				viewport[2]=(int)(((float)viewPortHeight) * (nativeWidth / nativeHeight));
				viewport[3]=viewPortHeight;
			}
		}else{ // is portrait
			if(scaleToWidth){
				viewport[0]=0;
				viewport[1]=yAdd;
				viewport[2]=viewPortWidth;
				viewport[3]=(int)(((float)viewPortWidth) / (nativeWidth / nativeHeight));
			}else{
				viewport[0]=xAdd;
				viewport[1]=0;
				viewport[2]=(int)(((float)viewPortHeight) * (nativeWidth / nativeHeight));
				viewport[3]=viewPortHeight;
			}
		}
		
		// The screen rectangle in game units; a negative viewport offset becomes a positive origin
		// because the shift is undone.
		viewArea.X=-((float)viewport[0]*scalefactor);
		viewArea.Y=-((float)viewport[1]*scalefactor);
		viewArea.Width=viewPortWidth*scalefactor;
		viewArea.Height=viewPortHeight*scalefactor;
		// Clipped to the native area, so it covers only the part that both the screen shows and
		// the game defines.
		tileSafeArea.copyFromRectangle(viewArea);
		if(tileSafeArea.X<0)
			tileSafeArea.X=0;
		
		if(tileSafeArea.Y<0)
			tileSafeArea.Y=0;
		
		if(tileSafeArea.Width>nativeWidth)
			tileSafeArea.Width=nativeWidth;
		
		if(tileSafeArea.Height>nativeHeight)
			tileSafeArea.Height=nativeHeight;

		if(listener!=null){
			listener.surfaceChanged();
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new GL context has nothing bound, so the cached texture bindings are dropped.
		currentTexture0=null;
		currentTexture1=null;
		currentTexture2=null;
		
		preserveContext();
		// A second surface creation means the context was replaced: Content is cleared and made
		// ready again, and reloadExternalTextures tells startListener to notify the listener.
		if(bSurfaceCreated){
			if(Content!=null){
				Content.clearReadyForce();
				reloadExternalTextures=true; 
				Content.makeReady();
			}
		}
		
		// Fresh input state arrays are built on every surface creation, sized by maxGamePads and
		// maxRemotecontrollers, and used by the per-frame copy loops and resetInputDeviceStates.
		currentToucheState=TouchPanel.GetState();
		previousToucheState=TouchPanel.GetState();
		
		currentRemoteState=new RemoteState[maxRemotecontrollers];
		previousRemoteState=new RemoteState[maxRemotecontrollers];
		
		currentGamePadState=new GamePadState[maxGamePads];
		previousGamePadState=new GamePadState[maxGamePads];
			
		for(int i=0;i<maxGamePads;i++){
			currentGamePadState[i]=new GamePadState();
			previousGamePadState[i] =new GamePadState();
		}
		
		currentCommonGamePadState=new GamePadState();
		previousCommonGamePadState=new GamePadState();
		
		for(int i=0;i<maxRemotecontrollers;i++){
			currentRemoteState[i]=new RemoteState();
			previousRemoteState[i] =new RemoteState();
		}
		
		bSurfaceCreated=true;
	if (spriteBatch == null) {
			spriteBatch = new SpriteBatch(this);
		}
		Renderer.setUpView();
		lastFrameStart = System.nanoTime();
		// With the consent screen enabled, startListener runs later from onDrawFrame instead.
		if(showLicenseScreenOnStart==false){
			startListener();
		}
	}
	
	/**
	 * Loads content once per instance and reports surface recreation. After a start-up consent
	 * screen, it saves isFirstRun false in localPreferences and clears the flag. If no listener is
	 * set yet, loading stays pending for a later call.
	 */
	void startListener(){
		if(isLoaded==false){
			if(listener!=null){
				listener.LoadContent(Content);
				isLoaded=true;
			}
		}
		
		if(reloadExternalTextures){
			if(listener!=null){
				listener.newSufaceCreated();
			}
		}
		
		if(showLicenseScreenOnStart){
			SharedPreferences settings = getSharedPreferences("localPreferences", 0);
			settings.edit().putBoolean("isFirstRun", false).commit();
			showLicenseScreenOnStart=false;
		}
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		// A visible ad is detached at once and marked hidden, so that regaining focus can slide it
		// back in.
		if (adMView != null 
			&& isHideAd==false) {
			runOnUiThread(new Runnable() {
				public void run() {
					if(adMView.getParent()!=null){
						rl.removeView(adMView);
					}
				}
			});
			isHideAd=true;
		}
		super.onPause();
		if(Renderer!=null && Renderer.glSurface!=null)
			Renderer.glSurface.onPause();
		
		if(mediaPlayer!=null)
		if(mediaPlayer.isPlaying())
			mediaPlayer.pause();
		
		// The listener is unregistered but accelerometerActive stays true, so onResume registers
		// again.
		if(accelerometerActive)
			((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		
		if(shutDown){
			System.exit(0);
		}
	}
	
	/**
	 * Reads name + ".txt" from the expansion zip or the assets, and falls back to external storage
	 * under SDCardDirectory when that open throws. Each line gets "\n" appended, so lines a and b
	 * return "a\nb\n"; a file that cannot be opened yields no text, and a read error keeps the
	 * text read so far.
	 */
	public String readTextFile(String stringName){
		InputStream is = null;
		try {
			if(dataIsInZip){
				is=expansionFile.getInputStream(stringName+".txt");
			}else{
			is = getAssets().open(stringName+".txt");
			}
		} catch (Exception e) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			try {
				is = new FileInputStream(path+"/"+SDCardDirectory+stringName+".txt");
			} catch (Exception e1) {}
		}
		
		String temp = "";
		String text = "";
		if(is != null)
			try {
				BufferedReader b = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				temp = b.readLine();
				// strip the byte order mark
				if (temp != null && temp.length() > 0 && temp.codePointAt(0) == 0xfeff)
					  temp = temp.substring(1);
				while (temp!= null) {
					text+=temp;
					text+="\n";
					temp = b.readLine();
				}
			} catch (Exception e) {}
		
		
		closeQuietly(is);
		return text;
	}
	
	public void loadMusic(String name) {
		loadMusic(name,1);
	}

	
	/**
	 * Resets the player and tries name, then name.mp3, then name.ogg, from external storage, the
	 * expansion zip or the assets, chosen by onSDCard and dataIsInZip. The track loops and is
	 * prepared synchronously; a failure is only printed, and playMusic later prepares again if
	 * start throws.
	 */
	public void loadMusic(String name, float volume) {
		mediaPlayer.reset();
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
		AssetFileDescriptor fd;
		try {
			if(onSDCard){
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				try{
					mediaPlayer.setDataSource(path+"/"+SDCardDirectory+name);
				}catch(Exception e){
					try{
						mediaPlayer.setDataSource(path+"/"+SDCardDirectory+name+".mp3");
					}catch(Exception e2){
						try{
							mediaPlayer.setDataSource(path+"/"+SDCardDirectory+name+".ogg");
						}catch(Exception e3){
						}
					}
				}
			}else{
				if(dataIsInZip){
					fd = expansionFile.getAssetFileDescriptor(name);
					// The zip lookup returns null for a missing entry instead of throwing, so each
					// fallback name is tried by a null check.
					if (fd == null) {
						fd=expansionFile.getAssetFileDescriptor(name+".mp3");
						if(fd==null)
							fd=expansionFile.getAssetFileDescriptor(name+".ogg");
					}
				}else{
					try{
						fd = getAssets().openFd(name);
					}catch(Exception ee){
						try{
							fd = getAssets().openFd(name+".mp3");
						}catch(Exception ee2){
							try{
								
								fd = getAssets().openFd(name+".ogg");
							}catch(Exception ee3){
								fd=null;
							}
						}
					}
				}
				
				// When none of the three names exists, fd is null here and the call ends in the
				// outer catch.
				FileDescriptor desc = fd.getFileDescriptor();
				try {
					mediaPlayer.setDataSource(desc, fd.getStartOffset(),
							fd.getLength());
				} finally {
					// The descriptor is closed once the player has its data source, even if
					// setDataSource throws.
					fd.close();
				}
			}
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pauses instead of stopping, so playMusic resumes from the same position.
	 */
	public void stopMusic(){
		if(mediaPlayer==null)
			return;
		if(mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	
	/**
	 * Lists the names in dir: sorted file names on external storage, asset names in the order they
	 * are returned, and nothing when the data lives in the expansion zip.
	 */
	public Vector<String> getFileList(String dir) {
		Vector<String> retList = new Vector<String>();
		if(onSDCard){
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(path+"/"+SDCardDirectory+ dir);
			File[] files = file.listFiles();
			if(files!=null){
				Arrays.sort(files);
				for (File f : files) {
					retList.add(f.getName());
				}
			}
		}else{
			if(dataIsInZip==false)
				try{
					String[] strlist = getAssets().list(dir);
					for (String s : strlist) {
						retList.add(s);
					}
				}catch(Exception e){}
		}
		return retList;
	}
	
	/**
	 * Starts the loaded track unless sound or music is turned off; if start throws, the player is
	 * prepared again, set to loop and restarted.
	 */
	public void playMusic(){
		if(mediaPlayer==null)
			return;
		if(noSound)
			return;
		if(noMusic)
			return;
		try {
			if (mediaPlayer.isPlaying() == false) {
				try {
					mediaPlayer.start();
				} catch (Exception ee) {
					mediaPlayer.prepare();
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	public Vibrator getDeviceVibrator(InputDevice device) {
	    return device.getVibrator();
	}
	
	/**
	 * Scans the input devices and stages fresh gamepad and remote lists, each capped at its
	 * maximum, with each device's vibrator attached when it has one. Does nothing while an earlier
	 * staged list has not yet been adopted by the frame thread.
	 */
	void getNewControllers(){
		if(newGameControllersList!=null)
			return;
		if(newRemoteStateList!=null)
			return;
        ArrayList<Integer> game_controller_ids = getGameControllerIds();
        ArrayList<GamePadState> gameControllersList=new ArrayList<GamePadState>();        
        int count=0;
        // count is incremented before the check, so at most maxGamePads entries are kept.
        for (Integer id : game_controller_ids) {
        	count++;
        	if(count>maxGamePads)
        		break;
        	GamePadState c=new GamePadState();
        	c.deviceID=id;
        	getVibrator(id,c);
        	gameControllersList.add(c);
        }
        
        ArrayList<Integer> remote_controller_ids = getRemoteControllerIds();
        ArrayList<RemoteState> remoteStateList=new ArrayList<RemoteState>();        
        count=0;
        for (Integer id : remote_controller_ids) {
        	count++;
        	if(count>maxRemotecontrollers)
        		break;
        	RemoteState c=new RemoteState();
        	c.deviceID=id;
        	getRemoteVibrator(id,c);
        	remoteStateList.add(c);
        }
        // Handed over only when filled, so the frame thread never walks a list still growing.
        newGameControllersList=gameControllersList;
        newRemoteStateList=remoteStateList;
	}
	
	/**
	 * Stores the device's own vibrator only when hasVibrator reports one; otherwise the field is
	 * left as it was.
	 */
	void getVibrator(int id,GamePadState gamePadState){
		InputDevice inputDevice = InputDevice.getDevice(id);		
		Vibrator vibrator= getDeviceVibrator(inputDevice);    
		
	    if (vibrator.hasVibrator()) {
	        // This device has a vibrator.
	    	gamePadState.vibrator=vibrator;
	    }
	}
	
	void getRemoteVibrator(int id,RemoteState gamePadState){
		InputDevice inputDevice = InputDevice.getDevice(id);	
		Vibrator vibrator= getDeviceVibrator(inputDevice);    
	    if (vibrator.hasVibrator()) {
	        // This device has a vibrator.
	    	gamePadState.vibrator=vibrator;
	    }
	}

	@Override
	protected void onResume() {
		// isPaused is cleared before the GL surface resumes, so the first new frame runs Update.
		isPaused=false;

		super.onResume();
		
		if(Renderer!=null && Renderer.glSurface!=null)
			Renderer.glSurface.onResume();
		
		if(spriteBatch!=null)
			spriteBatch.activeBatch(0);
		
		// Rescans devices in case they changed while paused, then clears all input so that buttons
		// held at pause time do not count as pressed.
		getNewControllers();
		CDailyReward.onResume();
		if(accelerometerActive)
			initAccelerometer();
		resetInputDeviceStates();
	}
	
	/**
	 * Returns early before onSurfaceCreated, while the arrays are still null. Otherwise it
	 * replaces both touch snapshots and resets every pad, remote and common slot.
	 */
	void resetInputDeviceStates(){
		if(bSurfaceCreated==false)
			return;
		
		currentToucheState=TouchPanel.GetState();
		previousToucheState=TouchPanel.GetState();
		for(int i=0;i<maxGamePads;i++){
			currentGamePadState[i].reset();
			previousGamePadState[i].reset();
		}
		
		for(int i=0;i<maxRemotecontrollers;i++){
			currentRemoteState[i].reset();
			previousRemoteState[i].reset();
		}
		
		currentCommonGamePadState.reset();
		previousCommonGamePadState.reset();
	}
	
	/**
	 * Converts a screen position to game coordinates using the standard matrices and the current
	 * viewport, flipping y because GL's origin is at the bottom-left. Uses the shared out buffer.
	 */
	public Vector2 getUnProjectPos(Vector2 pos) {
		GLU.gluUnProject(pos.X, viewPortHeight-pos.Y, 0, standardViewMatrix.matrix,
				(int)0, standardProjectionsMatrix.matrix, (int)0,
				viewport, (int)0, out, (int)0);
		return new Vector2(out[0],out[1]);
	}
	
	/**
	 * Synchronized with lockTouchEvents and unLockTouchEvents, so no sample is added while a lock
	 * pass walks the list.
	 */
	synchronized void addItemToTouchList1(CTouchHelper helper){
		touchList1.add(helper);
	}
	
	synchronized void addItemToTouchList0(CTouchHelper helper){
		touchList0.add(helper);
	}
	
	/**
	 * Only pointer ids 0 and 1 are tracked. The position is unprojected into game units at depth 0
	 * and queued as a pressed sample for that pointer.
	 */
	public void processMouseDown(int x, int y, int id,long pTimestamp) {

		if(id > 1)
			return;

		CTouchHelper helper = new CTouchHelper();
		helper.id = id;
		helper.touchCount = itouchCount;
		helper.isTouched = true;
		
		GLU.gluUnProject(x, viewPortHeight-y, 0, standardViewMatrix.matrix, (int)0, standardProjectionsMatrix.matrix, (int)0, viewport, (int)0, out, (int)0);
		
		helper.touchX = (int)out[0];
		helper.touchY = (int)out[1];
		if(helper.id == 0)
			addItemToTouchList0(helper);
		else
			addItemToTouchList1(helper);
	}

	/**
	 * Each move of a tracked pointer queues another pressed sample, computed the same way as a
	 * press.
	 */
	void processMouseMove(int x, int y, int id,long pTimestamp) {
		if(id > 1)
			return;

		CTouchHelper helper = new CTouchHelper();
		helper.id = id;
		helper.touchCount = itouchCount;
		helper.isTouched = true;
		GLU.gluUnProject(x, viewPortHeight-y, 0, standardViewMatrix.matrix, (int)0, standardProjectionsMatrix.matrix, (int)0, viewport, (int)0, out, (int)0);
		helper.touchX = (int)out[0];
		helper.touchY = (int)out[1];
		if(helper.id == 0)
			addItemToTouchList0(helper);
		else
			addItemToTouchList1(helper);
	}
	

	
	/**
	 * Queues a released sample at the lift position, so the pointer reads as not touched once that
	 * sample becomes current.
	 */
	void processMouseUp(int x, int y, int id,long pTimestamp) {
		if(id > 1)
			return;
		CTouchHelper helper = new CTouchHelper();
		helper.id = id;
		helper.isTouched = false;
		helper.touchCount = itouchCount;
		GLU.gluUnProject(x, viewPortHeight-y, 0, standardViewMatrix.matrix, (int)0, standardProjectionsMatrix.matrix, (int)0, viewport, (int)0, out, (int)0);
		helper.touchX = (int)out[0];
		helper.touchY = (int)out[1];
		if(helper.id == 0)
			addItemToTouchList0(helper);
		else
			addItemToTouchList1(helper);
	}	

	
	/**
	 * Splits the event into per-pointer down, move and up samples. getActionIndex names the
	 * pointer that changed, while a move reports every pointer. The event is always consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getPointerCount() > 1)
			itouchCount=2;
		else
			itouchCount=1;
		
		final int action = event.getActionIndex();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			processMouseDown((int)event.getX(action), (int)event.getY(action), event.getPointerId(action),event.getEventTime());
			break;
		case MotionEvent.ACTION_UP:
			processMouseUp((int)event.getX(action), (int)event.getY(action), event.getPointerId(action),event.getEventTime());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			processMouseUp((int)event.getX(action), (int)event.getY(action), event.getPointerId(action),event.getEventTime());
			break;
		case MotionEvent.ACTION_MOVE:
			for(int i=0;i<event.getPointerCount();i++)
				processMouseMove((int)event.getX(i), (int)event.getY(i), event.getPointerId(i), event.getEventTime());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			processMouseDown((int)event.getX(action), (int)event.getY(action), event.getPointerId(action),event.getEventTime());
			break;
		}
		return true;
	}
	
	public float getAccelerationOnXAxis() {
		return acceleration[0];
	}

	public float getAccelerationOnYAxis() {
		return acceleration[1];
	}

	public float getAccelerationOnZAxis() {
		return acceleration[2];
	}


	public int getViewportWidth() {
		return viewPortWidth;
	}

	public int getViewportHeight() {
		return viewPortHeight;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// On a display whose natural orientation is landscape, the axes are rotated by 90
			// degrees: x takes the raw y and y takes the negated raw x.
			if (mNaturalOrientation == Configuration.ORIENTATION_PORTRAIT) {
				acceleration[0] = event.values[0];
				acceleration[1] = event.values[1];
			} else {
				acceleration[0] = event.values[1];
				acceleration[1] = -event.values[0];
			}
			acceleration[2] = event.values[2];
		}
	}

	public void setGameListener(GameListener l) {
		listener = l;
	}

	public float getDeltaTime() {
		return deltaTime;
	}
	
	boolean newsReaded=false;
	public boolean isNewsOpened=false;
	
	/**
	 * Collects devices with dpad or keyboard sources that match neither of the two masks used in
	 * getGameControllerIds. With skipVirtualDevices set, names starting with HDMI or Virtual, or
	 * containing i2c or button, are dropped, while a device without a name is kept.
	 */
	public ArrayList<Integer> getRemoteControllerIds() {
        ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int id : deviceIds) {
            InputDevice dev = InputDevice.getDevice(id);
            int sources = dev.getSources();
            
            // skip gamepads/joysticks, keep dpad and keyboard devices
            if(((sources & 1025) != 1025) && ((sources & 16777232) != 16777232)){
	            if (((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)  
	            	|| ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) ) {
	                                          
	            	String name=dev.getName();
	            	
	            	if(skipVirtualDevices == false 
	            		|| name==null
	            		|| (name.matches("HDMI(.*)")==false
	            		&& name.matches("Virtual(.*)")==false
	            		&& name.matches("(.*)i2c(.*)")==false
	            		&& name.matches("(.*)button(.*)")==false)){
		                if (gameControllerDeviceIds.contains(id) == false) {
		                    	gameControllerDeviceIds.add(id);
		                }
	            	}
	            }
            }
        }
        return gameControllerDeviceIds;
    }

	/**
	 * Collects each device whose sources contain either of the two masks in full, skipping
	 * duplicate ids.
	 */
	public ArrayList<Integer> getGameControllerIds() {
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int id : deviceIds) {
            InputDevice dev = InputDevice.getDevice(id);
            int sources = dev.getSources();
           
            if (((sources & 1025) == 1025) || ((sources & 16777232) == 16777232)) {
                if (gameControllerDeviceIds.contains(id) == false) {
                    	gameControllerDeviceIds.add(id);
                }
            }
        }
        return gameControllerDeviceIds;
    }
	
	/**
	 * Returns the axis value, or 0 when the device has no range for the axis or the value lies
	 * within that range's flat zone. For example, flat 0.1 turns 0.05 into 0 but keeps 0.3.
	 * historyPos -1 reads the current sample.
	 */
	private static float getCenteredAxis(MotionEvent event, InputDevice device,
			int axis, int historyPos) {
		final InputDevice.MotionRange range = device.getMotionRange(axis,
				event.getSource());

		if (range != null) {
			final float flat = range.getFlat();
			final float value = historyPos < 0 ? event.getAxisValue(axis)
					: event.getHistoricalAxisValue(axis, historyPos);
					
			if (Math.abs(value) > flat) {
				return value;
			}
		}
		return 0;
	}
 
	
	/**
	 * Fills the sticks, triggers and hat d-pad for one sample. The left trigger takes BRAKE, or
	 * LTRIGGER when BRAKE is 0. The right trigger takes THROTTLE, then RTRIGGER, then GAS, and the
	 * first non-zero one wins.
	 */
	private void processJoystickInput(GamePadState state,
			MotionEvent event, int historyPos) {
		InputDevice mInputDevice = event.getDevice();

		float x = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X,
				historyPos);
		
		state.trigger[GamePadState.AXIS_STICK_LEFT_X]=x;
			
		float x2 = getCenteredAxis(event, mInputDevice,
				MotionEvent.AXIS_Z, historyPos);
		
		state.trigger[GamePadState.AXIS_STICK_RIGHT_X]=x2;
		
		float y = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y,
				historyPos);
		
		state.trigger[GamePadState.AXIS_STICK_LEFT_Y]=y;
		
		float y2 = getCenteredAxis(event, mInputDevice,
				MotionEvent.AXIS_RZ, historyPos);
		
		state.trigger[GamePadState.AXIS_STICK_RIGHT_Y]=y2;
		
		float tL2 = historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_LTRIGGER)
				: event.getHistoricalAxisValue(MotionEvent.AXIS_LTRIGGER,
						historyPos);
		
		float tR2 = historyPos < 0 ? event
				.getAxisValue(MotionEvent.AXIS_RTRIGGER) : event
				.getHistoricalAxisValue(MotionEvent.AXIS_RTRIGGER,
						historyPos);
		
		float tL = historyPos < 0 ? event
				.getAxisValue(MotionEvent.AXIS_BRAKE) : event
				.getHistoricalAxisValue(MotionEvent.AXIS_BRAKE,
						historyPos);
		
		float tR = historyPos < 0 ? event
				.getAxisValue(MotionEvent.AXIS_GAS) : event
				.getHistoricalAxisValue(MotionEvent.AXIS_GAS,
						historyPos);
		
		float tThrottle = historyPos < 0 ? event
				.getAxisValue(MotionEvent.AXIS_THROTTLE) : event
				.getHistoricalAxisValue(MotionEvent.AXIS_THROTTLE,
						historyPos);
		
		state.trigger[GamePadState.AXIS_TRIGGER_LEFT]=tL == 0 ? tL2 : tL;
		state.trigger[GamePadState.AXIS_TRIGGER_RIGHT]=tThrottle == 0 ? (tR2 == 0 ? tR
				: tR2) : tThrottle;

		float hatX = historyPos < 0 ? event
				.getAxisValue(MotionEvent.AXIS_HAT_X) : event
				.getHistoricalAxisValue(MotionEvent.AXIS_HAT_X, historyPos);
		
		float hatY = historyPos < 0 ? event
				.getAxisValue(MotionEvent.AXIS_HAT_Y) : event
				.getHistoricalAxisValue(MotionEvent.AXIS_HAT_Y, historyPos);

		// A moving hat takes the d-pad over from key events. While dPadKeyCode is true and the hat
		// rests at 0, the key-driven d-pad values are left alone.
		if(hatX!=0 || hatY!=0){
			state.dPadKeyCode=false;
		}
			
		if (state.dPadKeyCode==false) {
			if (hatX > 0) {
				state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=1.0f;
				state.trigger[GamePadState.BUTTON_DPAD_LEFT]=0.0f;
			} else if (hatX < 0) {
				state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_LEFT]=1.0f;
			}else{
				state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_LEFT]=0.0f;
			}

			// A positive hat Y means down and a negative one means up.
			if (hatY > 0) {
				state.trigger[GamePadState.BUTTON_DPAD_UP]=0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN]=1.0f;
			} else if (hatY < 0) {
				state.trigger[GamePadState.BUTTON_DPAD_UP]=1.0f;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN]=0.0f;
			}else{
				state.trigger[GamePadState.BUTTON_DPAD_UP]=0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN]=0.0f;
			}
			
		}
	}
	

	/**
	 * Valid ids are 0 and 1; the value holds between lockTouchEvents and unLockTouchEvents.
	 */
	public float getDeltaTouchX(int id) {
		return deltaTouchX[id];
	}

	public float getDeltaTouchY(int id) {
		return deltaTouchY[id];
	}
	
	/**
	 * Accepts move events from either gamepad mask and feeds them to the matching device state,
	 * with the last match winning. An unknown device stages a rescan, and the event goes on to the
	 * default handler.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Check that the event came from a game controller
		if ((((event.getSource() & 16777232) == 16777232) ||
				((event.getSource() & 1025) == 1025)) 
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			GamePadState state=null;
			
			for(GamePadState g:gameContollers){
				if(g.deviceID==event.getDeviceId()){
					state=g;
				}
			}
			
			if(state!=null){
				commonGamePadEvent=true;
				// Process all historical movement samples in the batch
				final int historySize = event.getHistorySize();
				// Process the movements starting from the
				// earliest historical position in the batch
				for (int i = 0; i < historySize; i++) {
					processJoystickInput(state, event, i);
				}
				// Process the current movement sample in the batch
				// (position -1)
				processJoystickInput(state, event, -1);
				
				return true;
			}else{
				getNewControllers();
			}
		}
		return super.onGenericMotionEvent(event);
	}
	
	void logKeyCode(int keyCode){
	}
		
	/**
	 * Picks a sample for each pointer: the last pressed sample queued since the previous unlock,
	 * or the last sample when none is pressed. Example: a queued down, move and up picks the move,
	 * so a quick tap still reads as touched this frame. Every sample seen is marked for removal,
	 * and the deltas are taken from the last pressed position. Call this once before reading
	 * touches and pair it with unLockTouchEvents.
	 */
	public synchronized void lockTouchEvents(){
		int lastCount0=-1;
		if(touchList0.size()>0){
			CTouchHelper newTouchHelper0=null;
			for(CTouchHelper h:touchList0){
				removeTouchHelper0.add(h);
				if(h.isTouched)
					newTouchHelper0=h;
			}
			if(newTouchHelper0==null){
				newTouchHelper0=touchList0.lastElement();
			}
			lastCount0=touchList0.lastElement().touchCount;
			touchHelper0=newTouchHelper0;
		}
		
		if(touchList1.size()>0){
			CTouchHelper newTouchHelper1=null;
			for(CTouchHelper h:touchList1){
				removeTouchHelper1.add(h);
				if(h.isTouched)
					newTouchHelper1=h;
			}
			
			if(newTouchHelper1==null){
				newTouchHelper1=touchList1.lastElement();
			}
			
			if(lastCount0<touchList1.lastElement().touchCount){
				lastCount0=touchList1.lastElement().touchCount;
			}
			
			touchHelper1=newTouchHelper1;
		}
		
		// Example: a last pressed x of 100 and a new one of 130 give deltaTouchX 30. A released
		// sample leaves the deltas at 0 and keeps the last position.
		if(touchHelper0!=null && touchHelper0.isTouched){
			deltaTouchX[0]=touchHelper0.touchX-lastTouchX[0];
			deltaTouchY[0]=touchHelper0.touchY-lastTouchY[0];
			
			lastTouchX[0]=touchHelper0.touchX;
			lastTouchY[0]=touchHelper0.touchY;
		}
		
		if(touchHelper1!=null && touchHelper1.isTouched){
			deltaTouchX[1]=touchHelper1.touchX-lastTouchX[1];
			deltaTouchY[1]=touchHelper1.touchY-lastTouchY[1];
			
			lastTouchX[1]=touchHelper1.touchX;
			lastTouchY[1]=touchHelper1.touchY;
		}
	}
	
	/**
	 * Advances each pointer to the newest queued sample, which may be newer than the one just
	 * used, drops only the samples lockTouchEvents saw, and zeroes the deltas. In the tap example
	 * the up sample becomes current, so the next frame reads the pointer as released.
	 */
	public synchronized void unLockTouchEvents(){
		if(touchList0.size()>0){
			if(touchHelper0!=touchList0.lastElement()){
				touchHelper0=touchList0.lastElement();
			}
			
			for(CTouchHelper h:removeTouchHelper0){
				touchList0.remove(h);
			}
			removeTouchHelper0.clear();
		}
		
		if(touchList1.size()>0){
			if(touchHelper1!=touchList1.lastElement()){
				touchHelper1=touchList1.lastElement();
			}
			for(CTouchHelper h:removeTouchHelper1){
				touchList1.remove(h);
			}
			removeTouchHelper1.clear();
		}
		
		deltaTouchY[0]=0;
		deltaTouchY[1]=0;
		
		deltaTouchX[0]=0;
		deltaTouchX[1]=0;
	}
	
	/**
	 * Returns the current game-unit position of pointer 0 or 1, or 0 for other ids or before any
	 * sample arrives.
	 */
	public int getTouchX(int id){
		switch(id){
		case 0:
			if(touchHelper0!=null){
				return touchHelper0.touchX;
			}
			break;
		case 1:
			if(touchHelper1!=null){
				return touchHelper1.touchX;
			}
			break;
			
		}
		return 0;
	}
	
	public int getTouchY(int id){
		switch(id){
		case 0:
			if(touchHelper0!=null){
				return touchHelper0.touchY;
			}
			break;
		case 1:
			if(touchHelper1!=null){
				return touchHelper1.touchY;
			}
			break;		
		}
		return 0;
	}
	
	/**
	 * Counts 2 whenever pointer 1 is down, even if pointer 0 has lifted.
	 */
	public int getTouchCount(){
		if(isTouchedID(1))
			return 2;
		if(isTouchedID(0))
			return 1;
		return 0;
	}
	
	public boolean isTouchedID(int id){
		switch(id){
		case 0:
			if(touchHelper0!=null && touchHelper0.isTouched)
				return true;
			break;
		case 1:
			if(touchHelper1!=null && touchHelper1.isTouched)
				return true;
			break;		
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // A fresh back press without Alt is tracked and recorded for isPressedBack, and onKeyUp
        // consumes the matching release. Any other key goes to the gamepad with the event's device
        // id, or else to a remote with that id, with the last match winning; when neither list
        // knows the device, a rescan is staged before the lists are searched again.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && keyEvent.isAltPressed() == false) {
	            keyEvent.startTracking();
	            backKeyPressed=true;
	            return true;
	        } else {
	        	GamePadState state=null;
				RemoteState remote=null;
				for(GamePadState g:gameContollers){
					if(g.deviceID==keyEvent.getDeviceId()){
						commonGamePadEvent=true;
						state=g;
					}
				}
				if(state==null){
					for(RemoteState r:remoteContollers){
						if(r.deviceID==keyEvent.getDeviceId()){
							commonGamePadEvent=true;
							remote=r;
						}
					}
				}
				
				if(remote==null && state==null){
					getNewControllers();
					
					for(GamePadState g:gameContollers){
						if(g.deviceID==keyEvent.getDeviceId()){
							commonGamePadEvent=true;
							state=g; 
						}
					}
					if(state==null){
						for(RemoteState r:remoteContollers){
							if(r.deviceID==keyEvent.getDeviceId()){
								commonGamePadEvent=true;
								remote=r;
							}
						}
					}
				}
				
				return performeKeyDownAPI12(keyCode, keyEvent, state, remote);
	        }
	}
	
	/**
	 * isFinishing or isDestroyed; isGone12 checks isFinishing only.
	 */
	boolean isGone17(){
		return this.isFinishing() || this.isDestroyed();
	}
	
	boolean isGone12(){
		return this.isFinishing();		
	}
	
	boolean isGone(){
		return isGone17();
	}
	
	/**
	 * Pads get named button slots and remotes get numbered ones: select 0, start 2, menu 3, left
	 * 4, right 5, up 6, down 7, centre 8, play/pause 9, rewind 10, fast forward 11. Face buttons 1
	 * to 4 alias A, B, X and Y, BUTTON_7 aliases select, and keypad 4, 6, 8 and 2 act as the
	 * d-pad. Listed keys are consumed even when no device matches.
	 */
	private boolean performeKeyDownAPI12(int keyCode, KeyEvent keyEvent, GamePadState state, RemoteState remote) {
		 switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_START:
				if (state != null) {
					state.trigger[GamePadState.BUTTON_START]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[2]=1.0f;
				}
				return true;
	        // Handle gamepads' and TVs' select button.
	        case KeyEvent.KEYCODE_BUTTON_SELECT:
	        case KeyEvent.KEYCODE_BUTTON_7:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SELECT]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[0]=1.0f;
				}
	            return true;
	        // Handle gamepads' face buttons.
	        case KeyEvent.KEYCODE_BUTTON_B:
	        case KeyEvent.KEYCODE_BUTTON_A:
	        case KeyEvent.KEYCODE_BUTTON_X:
	        case KeyEvent.KEYCODE_BUTTON_Y:
	        case KeyEvent.KEYCODE_BUTTON_1:
	        case KeyEvent.KEYCODE_BUTTON_2:
	        case KeyEvent.KEYCODE_BUTTON_3:
	        case KeyEvent.KEYCODE_BUTTON_4:
	            if (state != null) {
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_B || keyCode==KeyEvent.KEYCODE_BUTTON_2)
	            		state.trigger[GamePadState.BUTTON_B]=1.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_A || keyCode==KeyEvent.KEYCODE_BUTTON_1)
	            		state.trigger[GamePadState.BUTTON_A]=1.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_X || keyCode==KeyEvent.KEYCODE_BUTTON_3)
	            		state.trigger[GamePadState.BUTTON_X]=1.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_Y || keyCode==KeyEvent.KEYCODE_BUTTON_4)
	            		state.trigger[GamePadState.BUTTON_Y]=1.0f;
				}
	            return true;
	        // Handle gamepad shoulder buttons.
	        case KeyEvent.KEYCODE_BUTTON_L1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_LEFT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_R1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBL:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_LEFT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBR:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_RIGHT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_DPAD_CENTER]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[8]=1.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_NUMPAD_4:
	        	if(state!=null){
	        		// Marks the d-pad as key-driven, so that a resting hat does not overwrite it
	        		// in processJoystickInput.
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_LEFT]=1.0f;
	        	}else if(remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[4]=1.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_NUMPAD_6:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=1.0f;
	        	}else if(remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[5]=1.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_NUMPAD_8:
	            if (state != null) {
	            	state.dPadKeyCode=true;
	            	state.trigger[GamePadState.BUTTON_DPAD_UP]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[6]=1.0f;
				}
	            return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_NUMPAD_2:
				if (state != null) {
					state.dPadKeyCode=true;
					state.trigger[GamePadState.BUTTON_DPAD_DOWN]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[7]=1.0f;
				}
				return true;
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	// With useMediaButtons off, media keys go to the system; otherwise only a remote
	        	// records them.
	        	if(useMediaButtons==false)
	        		return super.onKeyDown(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[9]=1.0f;
	        	}
	            return true;	
	        case KeyEvent.KEYCODE_MEDIA_REWIND:
	        	if(useMediaButtons==false)
	        		return super.onKeyDown(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[10]=1.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	        	if(useMediaButtons==false)
	        		return super.onKeyDown(keyCode, keyEvent);	 	
	        	if(state==null && remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[11]=1.0f;
	        	}	        		
	            return true;
	        case KeyEvent.KEYCODE_TAB:
	        case KeyEvent.KEYCODE_MENU:   
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_MENU]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[3]=1.0f;
				}
	            return true;
	    }
	    return super.onKeyDown(keyCode,keyEvent);	
	}

	
	/**
	 * A narrower key-down mapping: BUTTON_1 to 3 and BUTTON_7 are not recognised, while BUTTON_4
	 * still maps to Y.
	 */
	private boolean performeKeyDownAPI9(int keyCode, KeyEvent keyEvent, GamePadState state, RemoteState remote) {
		 switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_START:
			if (state != null) {
				state.trigger[GamePadState.BUTTON_START]=1.0f;
			} else if (remote != null) {
				remote.isConnected=true;
				remote.trigger[2]=1.0f;
			}
			return true;
	        // Handle gamepads' and TVs' select button.
	        case KeyEvent.KEYCODE_BUTTON_SELECT:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SELECT]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[0]=1.0f;
				}
	            return true;
	        // Handle gamepads' face buttons.
	        case KeyEvent.KEYCODE_BUTTON_B:
	        case KeyEvent.KEYCODE_BUTTON_A:
	        case KeyEvent.KEYCODE_BUTTON_X:
	        case KeyEvent.KEYCODE_BUTTON_Y:
	        case KeyEvent.KEYCODE_BUTTON_4:
	            if (state != null) {
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_B)
	            		state.trigger[GamePadState.BUTTON_B]=1.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_A)
	            		state.trigger[GamePadState.BUTTON_A]=1.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_X)
	            		state.trigger[GamePadState.BUTTON_X]=1.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_Y || keyCode==KeyEvent.KEYCODE_BUTTON_4)
	            		state.trigger[GamePadState.BUTTON_Y]=1.0f;
				}
	            return true;
	        // Handle gamepad shoulder buttons.
	        case KeyEvent.KEYCODE_BUTTON_L1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_LEFT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_R1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBL:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_LEFT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBR:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_RIGHT]=1.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_DPAD_CENTER]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[8]=1.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_NUMPAD_4:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_LEFT]=1.0f;
	        	}else if(remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[4]=1.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_NUMPAD_6:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=1.0f;
	        	}else if(remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[5]=1.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_NUMPAD_8:
	            if (state != null) {
	            	state.dPadKeyCode=true;
	            	state.trigger[GamePadState.BUTTON_DPAD_UP]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[6]=1.0f;
				}
	            return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_NUMPAD_2:
			if (state != null) {
				state.dPadKeyCode=true;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN]=1.0f;
			} else if (remote != null) {
				remote.isConnected=true;
				remote.trigger[7]=1.0f;
			}
			return true;
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	if(useMediaButtons==false)
	        		return super.onKeyDown(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[9]=1.0f;
	        	}
	            return true;	
	        case KeyEvent.KEYCODE_MEDIA_REWIND:
	        	if(useMediaButtons==false)
	        		return super.onKeyDown(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[10]=1.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	        	if(useMediaButtons==false)
	        		return super.onKeyDown(keyCode, keyEvent);	 	
	        	if(state==null && remote!=null){
	        		remote.isConnected=true;
	        		remote.trigger[11]=1.0f;
	        	}	        		
	            return true;
	        case KeyEvent.KEYCODE_TAB:
	        case KeyEvent.KEYCODE_MENU:   
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_MENU]=1.0f;
				} else if (remote != null) {
					remote.isConnected=true;
					remote.trigger[3]=1.0f;
				}
	            return true;
	    }
	    return super.onKeyDown(keyCode,keyEvent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		// Consumes the release of a tracked back press. Other releases look up the device as
		// onKeyDown does but without a rescan, so a release from an unlisted device changes no
		// state, though mapped keys are still consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.isTracking() && keyEvent.isCanceled() == false && keyEvent.isAltPressed() == false) {
			return true;
		}
		GamePadState state=null;
		RemoteState remote=null;
		for(GamePadState g:gameContollers){
			if(g.deviceID==keyEvent.getDeviceId()){
				state=g;
			}
		}
		if(state==null){
			for(RemoteState r:remoteContollers){
				if(r.deviceID==keyEvent.getDeviceId()){
					remote=r;
				}
			}
		}
		return performeKeyUpAPI12(keyCode, keyEvent, state, remote);
	}
	
	/**
	 * Release counterpart of performeKeyDownAPI12: writes 0 to the same slots, and remote releases
	 * leave isConnected as it is.
	 */
	private boolean performeKeyUpAPI12(int keyCode, KeyEvent keyEvent, GamePadState state, RemoteState remote) {
		 switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_START:
				if (state != null) {
					state.trigger[GamePadState.BUTTON_START]=0.0f;
				} else if (remote != null) {
					remote.trigger[2]=0.0f;
				}
				return true;
	        case KeyEvent.KEYCODE_BUTTON_SELECT:
	        case KeyEvent.KEYCODE_BUTTON_7:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SELECT]=0.0f;
				} else if (remote != null) {
					remote.trigger[0]=0.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_B:
	        case KeyEvent.KEYCODE_BUTTON_A:
	        case KeyEvent.KEYCODE_BUTTON_X:
	        case KeyEvent.KEYCODE_BUTTON_Y:
	        case KeyEvent.KEYCODE_BUTTON_1:
	        case KeyEvent.KEYCODE_BUTTON_2:
	        case KeyEvent.KEYCODE_BUTTON_3:
	        case KeyEvent.KEYCODE_BUTTON_4:
	            if (state != null) {
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_B || keyCode==KeyEvent.KEYCODE_BUTTON_2)
	            		state.trigger[GamePadState.BUTTON_B]=0.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_A || keyCode==KeyEvent.KEYCODE_BUTTON_1)
	            		state.trigger[GamePadState.BUTTON_A]=0.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_X || keyCode==KeyEvent.KEYCODE_BUTTON_3)
	            		state.trigger[GamePadState.BUTTON_X]=0.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_Y || keyCode==KeyEvent.KEYCODE_BUTTON_4)
	            		state.trigger[GamePadState.BUTTON_Y]=0.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_L1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_LEFT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_R1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBL:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_LEFT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBR:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_RIGHT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_DPAD_CENTER]=0.0f;
				} else if (remote != null) {
					remote.trigger[8]=0.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_NUMPAD_4:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_LEFT]=0.0f;
	        	}else if(remote!=null){
	        		remote.trigger[4]=0.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_NUMPAD_6:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=0.0f;
	        	}else if(remote!=null){
	        		remote.trigger[5]=0.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_NUMPAD_8:
	            if (state != null) {
	            	state.dPadKeyCode=true;
	            	state.trigger[GamePadState.BUTTON_DPAD_UP]=0.0f;
				} else if (remote != null) {
					remote.trigger[6]=0.0f;
				}
	            return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_NUMPAD_2:
				if (state != null) {
					state.dPadKeyCode=true;
					state.trigger[GamePadState.BUTTON_DPAD_DOWN]=0.0f;
				} else if (remote != null) {
					remote.trigger[7]=0.0f;
				}
				return true;
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	if(useMediaButtons==false)
	        		return super.onKeyUp(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.trigger[9]=0.0f;
	        	}
	            return true;	
	        case KeyEvent.KEYCODE_MEDIA_REWIND:
	        	if(useMediaButtons==false)
	        		return super.onKeyUp(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.trigger[10]=0.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	        	if(useMediaButtons==false)
	        		return super.onKeyUp(keyCode, keyEvent);	 	
	        	if(state==null && remote!=null){
	        		remote.trigger[11]=0.0f;
	        	}	        		
	            return true;
	        case KeyEvent.KEYCODE_TAB:
	        case KeyEvent.KEYCODE_MENU:   
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_MENU]=0.0f;
				} else if (remote != null) {
					remote.trigger[3]=0.0f;
				}
	            return true;
	    }
	    return super.onKeyUp(keyCode,keyEvent);	
	}
	
	/**
	 * Release counterpart of performeKeyDownAPI9, with the same narrower mapping.
	 */
	private boolean performeKeyUpAPI9(int keyCode, KeyEvent keyEvent, GamePadState state, RemoteState remote) {
		 switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_START:
			if (state != null) {
				state.trigger[GamePadState.BUTTON_START]=0.0f;
			} else if (remote != null) {
				remote.trigger[2]=0.0f;
			}
			return true;
	        case KeyEvent.KEYCODE_BUTTON_SELECT:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SELECT]=0.0f;
				} else if (remote != null) {
					remote.trigger[0]=0.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_B:
	        case KeyEvent.KEYCODE_BUTTON_A:
	        case KeyEvent.KEYCODE_BUTTON_X:
	        case KeyEvent.KEYCODE_BUTTON_Y:
	        case KeyEvent.KEYCODE_BUTTON_4:
	            if (state != null) {
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_B)
	            		state.trigger[GamePadState.BUTTON_B]=0.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_A)
	            		state.trigger[GamePadState.BUTTON_A]=0.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_X)
	            		state.trigger[GamePadState.BUTTON_X]=0.0f;
	            	if(keyCode==KeyEvent.KEYCODE_BUTTON_Y || keyCode==KeyEvent.KEYCODE_BUTTON_4)
	            		state.trigger[GamePadState.BUTTON_Y]=0.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_L1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_LEFT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_R1:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBL:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_LEFT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_THUMBR:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_STICK_RIGHT]=0.0f;
				} 
	            return true;
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_DPAD_CENTER]=0.0f;
				} else if (remote != null) {
					remote.trigger[8]=0.0f;
				}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_NUMPAD_4:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_LEFT]=0.0f;
	        	}else if(remote!=null){
	        		remote.trigger[4]=0.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        case KeyEvent.KEYCODE_NUMPAD_6:
	        	if(state!=null){
	        		state.dPadKeyCode=true;
	        		state.trigger[GamePadState.BUTTON_DPAD_RIGHT]=0.0f;
	        	}else if(remote!=null){
	        		remote.trigger[5]=0.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        case KeyEvent.KEYCODE_NUMPAD_8:
	            if (state != null) {
	            	state.dPadKeyCode=true;
	            	state.trigger[GamePadState.BUTTON_DPAD_UP]=0.0f;
				} else if (remote != null) {
					remote.trigger[6]=0.0f;
				}
	            return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_NUMPAD_2:
			if (state != null) {
				state.dPadKeyCode=true;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN]=0.0f;
			} else if (remote != null) {
				remote.trigger[7]=0.0f;
			}
			return true;
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	if(useMediaButtons==false)
	        		return super.onKeyUp(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.trigger[9]=0.0f;
	        	}
	            return true;	
	        case KeyEvent.KEYCODE_MEDIA_REWIND:
	        	if(useMediaButtons==false)
	        		return super.onKeyUp(keyCode, keyEvent);
	        	if(state==null && remote!=null){
	        		remote.trigger[10]=0.0f;
	        	}
	            return true;
	        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	        	if(useMediaButtons==false)
	        		return super.onKeyUp(keyCode, keyEvent);	 	
	        	if(state==null && remote!=null){
	        		remote.trigger[11]=0.0f;
	        	}	        		
	            return true;
	        case KeyEvent.KEYCODE_TAB:
	        case KeyEvent.KEYCODE_MENU:   
	            if (state != null) {
	            	state.trigger[GamePadState.BUTTON_MENU]=0.0f;
				} else if (remote != null) {
					remote.trigger[3]=0.0f;
				}
	            return true;
	    }
	    return super.onKeyUp(keyCode,keyEvent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Focus drives pausing unless donotPauseOnWindowFocusChanged is set. Gaining focus resets
		// the frame timer and, unless donotDisplayAdsOnResume is set, schedules the ad to reappear
		// after 0.5 s of frame time. Losing focus clears the merged pad state and marks both
		// pointers released, so a touch held during the switch does not stay pressed.
		super.onWindowFocusChanged(hasFocus);
		if(donotPauseOnWindowFocusChanged)
			return;
		
		if(hasFocus){
			isPaused=false;
			resetUpdateTimer();
			if(donotDisplayAdsOnResume==false){
				fshowAd=0.5f;///<the time out to display AD
			}
		}else{
			isPaused=true;
			if(currentCommonGamePadState!=null)
				currentCommonGamePadState.reset();
			
			if(previousCommonGamePadState!=null)
				previousCommonGamePadState.reset();
			
			if(currentToucheState!=null){
				currentToucheState.isTouched[0]=false;
				currentToucheState.isTouched[1]=false;
			}
			
			if(previousToucheState!=null){
				previousToucheState.isTouched[0]=false;
				previousToucheState.isTouched[1]=false;
			}
			
			if(touchHelper0!=null)
				touchHelper0.isTouched=false;
			
			if(touchHelper1!=null)
				touchHelper1.isTouched=false;
		}
	}
	
	/**
	 * Posts through a Handler bound to the calling thread's Looper, so the caller needs one,
	 * normally the UI thread. Detaches the view and drops the reference, after which showAd and
	 * hideAd return early.
	 */
	public void removeAd() {
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adMView != null) {
					if (adMView.getParent() != null) {
						rl.removeView(adMView);
					}
					adMView = null;
				}
			}
		});
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(isHideAd){
			final Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(adMView!=null)
							if(adMView.getParent()!=null)
								rl.removeView(adMView);
					}
				});
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation){}
	@Override
	public void onAnimationStart(Animation animation){}
	
	public void loadCloudDataResult(String key,byte[] value){}
	
    public void onGetInAppProductInfoResult(Vector<InappProductInfo> ProductInfos){};
	public void onInappItemPurchased(InappProductInfo Item){};

	/**
	 * Copies as many values as dest holds, so src must be at least that long.
	 */
	public void copyMatrix(CMatrix src, CMatrix dest) {
		System.arraycopy(src.matrix,0, dest.matrix,0, dest.matrix.length);
	}

	/**
	 * Big-endian inverse of convertByteArrayToInt: 258 gives {0, 0, 1, 2}, and the unsigned shifts
	 * keep the top byte intact for negative values.
	 */
	public byte[] convertIntToByteArray(int value) {
		return new byte[] { 
				(byte)(value >>> 24),
		        (byte)(value >>> 16),
		        (byte)(value >>> 8),
		        (byte)value
		 }; 
	}

	/**
	 * Returns the value unchanged; being public and non-final, it can be overridden by a subclass,
	 * as can the two methods below.
	 */
	public String getSavePath(String value) {
		return value;
	}
	
	public String getLoadPath(String value) {
		return value;
	}
	
	public String getResourcePath(String value) {
		return value;
	}
}//End of GameActivity class
