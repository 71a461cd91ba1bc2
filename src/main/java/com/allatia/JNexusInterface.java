/*
 * Hosts a native game engine in an Android activity. It loads the "native-activity" library and
 * forwards lifecycle, key, surface and frame events to native methods. The native side calls back
 * into Java through CallExtension. onCreate decodes a ROT13-plus-Base64 meta-data config into a
 * key table, creates optional plug-in components by reflection, and picks an ad manager and an
 * achievement manager. onStart builds the GL surface view with this activity as its renderer. On
 * the render thread, the first onDrawFrame calls androidinit and sets NexusStarted; later frames
 * run the native loop and replay key events that onKeyDown queued.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JNexusInterface extends Activity implements JNexusSurfaceView.Renderer {

	/**
	 * Runs once when the class loads, before any native method below can be called; if the library
	 * cannot be found, loading the class fails with an UnsatisfiedLinkError.
	 */
	static
	{
	    System.loadLibrary("native-activity");
	}

	/**
	 * Reset in onCreate and advanced once per running frame in onDrawFrame, where it wraps to
	 * Long.MIN_VALUE rather than overflowing.
	 */
	public static long current_frame = 0;
	public View CurrentView; 
	public ViewGroup layout;
	/**
	 * onKeyDown fills this on the UI thread and onDrawFrame drains it on the GL thread, which is
	 * why onCreate wraps it in a synchronized list.
	 */
	private List<KeyEvent> upkey_queue;
	/**
	 * Set by onPause and cleared by onResume; SwapBuffers skips the swap while it is true.
	 */
	public static boolean isPaused = false;
	AdManager adManager;
	AchievementManager achievementManager;
	/**
	 * Class names tried in onCreate; each one that can be instantiated goes into components, in
	 * this order, and receives lifecycle calls and CallExtension requests.
	 */
	List<String> componentQueryList;
	List<SimpleComponent> components;
	/**
	 * Maps config keys to string values; it stays null if the meta-data entry is missing or cannot
	 * be decoded, and ReadConfig then returns "" for every key.
	 */
	private Hashtable configs;
	
    /**
     * Static, so it outlives one activity instance within the process; onDrawFrame sets it only
     * after androidinit, and it gates key input and the native loop.
     */
    public static boolean NexusStarted = false;
    /**
     * True while a SetContent runnable waits on the UI thread; SetContent calls made during that
     * time are dropped, not queued.
     */
    public boolean ContentPending = false;
	private static boolean dialog_shown = false;
	public static boolean DebugMode = false;
	/**
	 * Prints only when DebugMode is set, but callers still build the message string in every case.
	 */
	public static void PrintDebug(String msg)
	{
		if (DebugMode)
			System.out.println(msg);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null)
			PrintDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data.toString());

		// The value has the form "requestCode,resultCode", for example "9000,-1", so a component
		// can parse both numbers.
		String result = CallExtension(data, "onActivityResult", requestCode + "," + resultCode);

		if (NOTPROCESSED.compareTo(result) != 0) 
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PrintDebug("JNexus.onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}		
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		current_frame = 0;

		// Read before any other setup so that DebugMode already governs logging for the rest of
		// onCreate and for the surface view log flags. If the component is absent, DebugMode keeps
		// its static value and the flags stay untouched.
		SimpleComponent dm = GetComponent("com.allatia.BuildConfiguration");
		if (dm!=null)
		{
			// Only a case-insensitive "True" turns debug on; nothing here sets it back to false.
			if(dm.CallExtension(null, "DebugMode", "").compareToIgnoreCase("True")==0)
			{
				DebugMode= true;
				
			}

			JNexusSurfaceView.LOG_ATTACH_DETACH=DebugMode;
			JNexusSurfaceView.LOG_THREADS=DebugMode;
			JNexusSurfaceView.LOG_PAUSE_RESUME=DebugMode;
			JNexusSurfaceView.LOG_SURFACE=DebugMode;
			JNexusSurfaceView.LOG_RENDERER=DebugMode;
			JNexusSurfaceView.LOG_RENDERER_DRAW_FRAME=DebugMode;
			JNexusSurfaceView.LOG_EGL=DebugMode;

		
		}
		
		

		PrintDebug("JNexus.onCreate()");
		String pathname = getFilesDir().getAbsolutePath();
		PrintDebug("Absolute Path is " + pathname);
		// Hands the app's private files directory to native code before any other native call in
		// this method.
		androidsetpath(pathname);
		upkey_queue = Collections.synchronizedList(new ArrayList<KeyEvent>());
		hasKeyPressed = false;
		
		
		
		// Must run before StartAchievementManager, which reads its keys from configs.
		InitializeConfig();
		
		componentQueryList = new LinkedList<String>();
		components = new LinkedList<SimpleComponent>();
		
		componentQueryList.add("com.allatia.IMediaAdManager");
		componentQueryList.add("com.allatia.MobclixManager");
		componentQueryList.add("com.allatia.GoogleIAPManager");
		componentQueryList.add("com.allatia.GoogleIAPManagerV3");
		componentQueryList.add("com.allatia.CrittercismManager");
		componentQueryList.add("com.allatia.ZubhiumManager");
		componentQueryList.add("com.allatia.AppscribeManager");
		componentQueryList.add("com.allatia.FlurryManager");
		componentQueryList.add("com.allatia.ChatOn");
		componentQueryList.add("com.allatia.TapjoyManager");
		componentQueryList.add("com.allatia.GamePadController");
		componentQueryList.add("com.allatia.TStoreIAPManager");
		componentQueryList.add("com.allatia.AdEngine");
		componentQueryList.add("com.allatia.GooglePlusButton");
		
		
		// Because of this order, CallExtension asks components in list order and the first one
		// that answers anything other than NOTPROCESSED wins.
		for (String c : componentQueryList)
			tryAddComponent(c);
		
		// The license component is started here but never added to components, so it receives no
		// lifecycle or extension calls.
		LicenseManager lic  = GetComponent("com.allatia.Licensing");
		if (lic!=null)
		{
			lic.Initialize(this);
			lic.StartChecking();
		}
		

		super.onCreate(savedInstanceState);
		
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
		layout = new RelativeLayout(this);
		
		StartAchievementManager();
		
		// If the class is missing, GetComponent returns null and the Initialize call throws; the
		// catch below then resets adManager so the fallback is tried.
		if (ReadMetaDataString("com.mobclix.APPLICATION_ID").length()>0 && adManager==null)
		{
			try
			{
				//use reflection to prevent mobclix from crashing at missing lib
				adManager = GetComponent("com.allatia.MobclixAdManager");
	
				adManager.Initialize(this, layout);
		    	adManager.onCreate(this);
		    	PrintDebug("Mobclix Loaded");
			}
			catch(Exception ex)
			{
				PrintDebug("Mobclix failed:" + ex.getMessage());
				adManager = null;
			}	
		}
		
		// Tried whenever the first manager was not configured or failed; if this one fails too,
		// adManager stays null and every lifecycle method skips it.
		if (adManager==null)
		{
			try
			{
				//use reflection to prevent crashing at missing lib
				adManager = GetComponent("com.allatia.CaseeAdManager");
	
				adManager.Initialize(this, layout);
		    	adManager.onCreate(this);
		    	PrintDebug("CaseeAd Loaded");
			}
			catch(Exception ex)
			{
				PrintDebug("CaseeAd failed:" + ex.getMessage());
				adManager = null;
			}	
		}
		
		//determine screentype
		int screenType = SCREEN_TYPE_UNDEFINED;
		// Keeps only the size bits of screenLayout; the checks below map them to codes 0 to 4, so
		// a normal phone sends 2.
		int ss=(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		if (ss==Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
		{
			screenType = SCREEN_TYPE_UNDEFINED;
		}
		if (ss==Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			screenType = SCREEN_TYPE_SMALL;
		}
		if (ss==Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			screenType = SCREEN_TYPE_NORMAL;
		}
		if (ss==Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			screenType = SCREEN_TYPE_LARGE;
		}
		// Any size value not matched here leaves screenType at SCREEN_TYPE_UNDEFINED.
		if (ss==Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			screenType = SCREEN_TYPE_XLARGE;
		}
		
		PrintDebug("Screen Size is " + screenType);

		androidsetscreentype(screenType);
	}
	/**
	 * Calls the component's onCreate before adding it, so every entry in components has already
	 * been created when later callbacks reach it.
	 */
	private void tryAddComponent(String className)
	{
		SimpleComponent sc = GetComponent(className);
		if (sc!=null)
		{
			PrintDebug("loading " + className);
			sc.onCreate(this);
			components.add(sc);
		}
		else
			PrintDebug(className + " not loaded");
	}
	
	/**
	 * Parses the decoded text as ';'-separated "key=value" entries with line breaks removed, so
	 * "a=1;b=2" stores a→"1" and b→"2". An entry with no '=' throws on keypair[1] and is skipped.
	 * With "a=b=c" only "b" is kept. A repeated key keeps its last value.
	 */
	private void InitializeConfig()
	{
		try
		{
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
			// A missing entry yields null, and DechiperScript then throws; the outer catch leaves
			// configs null.
			String codedConfig = (String)ai.metaData.get("com.allatia.config");
			
			String script = DechiperScript(codedConfig);
			
	
			
			String[] lines = script.split(";");
		    
			configs = new Hashtable();
			
			for (String line : lines) 
			{
		        try
		        {
		        	line = line.replace("\n", "");
		        	line = line.replace("\r", "");
		        	String[] keypair = line.split("=");
	
		        	configs.put(keypair[0], keypair[1]);
		        }
		        catch(Exception ex)
		        {
		        }
			}
		}
	    catch(Exception ex)
		{
			PrintDebug("Config) = ''");
		}		
	}
	
	/**
	 * Reverses the stored encoding in two steps. First, letters are rotated by 13 within their
	 * case, so 'b' becomes 'o' and 'Z' becomes 'M', and other characters pass through. Then the
	 * result is Base64-decoded and the bytes become a String in the platform default charset.
	 * Invalid Base64 throws, and the caller's catch absorbs it.
	 */
	private String DechiperScript(String codedValue)
	{
		StringBuilder sb = new StringBuilder();
		
		//decrypt ROT13
		for (int i=0;i<codedValue.length();i++)
		{
			char c = codedValue.charAt(i);
			if( c >= 'a' && c <= 'm') c += 13;
			else if( c >= 'n' && c <= 'z') c -= 13;
			else if( c >= 'A' && c <= 'M') c += 13;
			else if( c >= 'N' && c <= 'Z') c -= 13;
			
			sb.append(c);
			
			
		}
		
        byte[] valueDecoded= Base64.decode(sb.toString(), Base64.DEFAULT);
        String decodedValue = new String(valueDecoded);
		
        return decodedValue;
	}
	
	/**
	 * Before the engine starts, presses are reported unconsumed, so the system handles them (back
	 * closes the activity). After that, the press goes to native code at once as event 1. The
	 * event is queued so that a later frame sends its release and character. Setting hasKeyPressed
	 * makes the next frame hold the queue, so press and release land in different frames.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PrintDebug("JNexus.onKeyDown()");

		boolean back_key_captured = false;
		
		if (NexusStarted)
		{
			hasKeyPressed = true;
			// 1 means the key has been consumed
			back_key_captured = androidkeyinput(keyCode, 1) == 1;
			upkey_queue.add(event);
		}

		return back_key_captured;
	}

	/**
	 * Always reports the key as unhandled; the native release is sent by onDrawFrame from the
	 * queued down event.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PrintDebug("JNexus.onKeyUp()");
		if (NexusStarted)
		{
		}
			
		return false;
	}

	/**
	 * Native code is paused before the view and components, and isPaused stops SwapBuffers from
	 * swapping during the pause.
	 */
	@Override
	protected void onPause() {
		PrintDebug("JNexus.onPause() begins");
		isPaused = true;
		
		setpaused(true);
		
		layout.setVisibility(View.GONE);
		
		// mGLView exists here because onStart, which creates it, always runs before onPause.
		mGLView.onPause();
		super.onPause();
		
		layout.clearFocus();
		for (SimpleComponent c : components)
			c.onPause(this);
		
		if (adManager!=null)
			adManager.onPause(this);
		
		PrintDebug("JNexus.onPause() end");
	}

	/**
	 * Mirrors onPause in reverse: native code resumes first, then the layout, the GL view, the
	 * components and the ad manager.
	 */
	@Override
	protected void onResume() {
		PrintDebug("JNexus.onResume() begins");
		isPaused = false;
		
		setpaused(false);

		
		super.onResume();
		layout.setVisibility(View.VISIBLE);
	
		mGLView.onResume();
	
		for (SimpleComponent c : components)
			c.onResume(this);

		if (adManager!=null)
			adManager.onResume(this);
		PrintDebug("JNexus.onResume() ends");
	}
	
	
	
	
	@Override
	public void onStart() {
		PrintDebug("JNexus.onStart() begins");
	
		setstopped(false); 

		super.onStart();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		for (SimpleComponent c : components)
			c.onStart(this);
		
		// The surface view and content are built only once per activity instance; a later stop and
		// start reuses them.
		if(mGLView == null)
		{
			mGLView = new JNexusSurfaceView(this);
			
			// check GL errors in debug builds
			if (DebugMode)
				mGLView.setDebugFlags(JNexusSurfaceView.DEBUG_CHECK_GL_ERROR);
	
			mGLView.requestFocus();
			mGLView.setWillNotDraw(false);
			mGLView.setVisibility(View.VISIBLE);

	        layout.addView(mGLView);
	
			
			setContentView(layout);
		}
		

		
		// The asset manager is passed to native code again on every start, not only when the view
		// is first built.
		vm_am = this.getAssets();
		setassetmanager(vm_am);
		
		
		PrintDebug("JNexus.onStart() ends");
		
	}
	
	/**
	 * Native code is marked stopped before the base class and the components handle the stop.
	 */
	@Override
	public void onStop() {
		PrintDebug("JNexus.onStop() begins");
		setstopped(true); 
		super.onStop();
		for (SimpleComponent c : components)
			c.onStop(this);
	
		if (adManager!=null)
			adManager.onStop(this);

		PrintDebug("JNexus.onStop() ends");
	}

	/**
	 * Components are destroyed before the native side is told to shut down.
	 */
	@Override
	protected void onDestroy() {
		PrintDebug("JNexus.onDestroy()");
		for (SimpleComponent c : components)
			c.onDestroy(this);
		ondestroy();
		super.onDestroy();
	}
	
	/**
	 * The framework creates a dialog once per id and then calls this before each showing, so the
	 * message is refreshed from args here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch(id) {
		

			case POPUP_NEXUS_WARNING:
				dialog.setTitle("NEXUS WARNING");
	    		((AlertDialog)dialog).setMessage(args.getString("Message"));
	    		PrintDebug("Popup: " + args.getString("Message"));
	    		break;
			case POPUP_ACHIEVEMENT_MANAGER_YES_NO:
				dialog.setTitle(args.getString("Title"));
				((AlertDialog) dialog).setMessage(args.getString("Question"));
				break;
			}
		super.onPrepareDialog(id, dialog, args);
	}

	//enum
		final int SCREEN_TYPE_UNDEFINED=0;
		final int SCREEN_TYPE_SMALL=1;
		final int SCREEN_TYPE_NORMAL=2;
		final int SCREEN_TYPE_LARGE=3;
		final int SCREEN_TYPE_XLARGE=4;
		
		static final int REQUEST_CODE_RESOLVE_ERR = 9000;
		
		static final int ACTIVITY_RESULT_IAP_PURCHASE_FLOW = 101010;
		
		static final int PLUS_ONE_CLICKED_CODE = 777;
		
		static final int PLUS_ONE_REQUEST_CODE = 0;
		
		public static final String NOTPROCESSED = "NOTPROCESSED";
		
		static final int POPUP_ACHIEVEMENT_MANAGER_YES_NO = 3;
		
		static final int POPUP_NEXUS_WARNING = 1;
		
		static final int POPUP_VERIFICATION_MESSAGE = 2;
		
	/**
	 * The license dialog is built only for the "LicenseFailed" type. Each of its choices, and
	 * cancelling it, ends the process; "Buy now" first opens the store page for this package.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		
		switch (id){
		case POPUP_VERIFICATION_MESSAGE:
			PrintDebug("onCreateDialog(" + id +")");
			if (args.getString("Dialog_type").compareTo("LicenseFailed") == 0) {
				dialog = new AlertDialog.Builder(this).setTitle("License verification failed")
						.setMessage("This copy did not pass the license verification. Would you like to purchase this game?")
						.setPositiveButton("Buy now", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+ getPackageName()));				
								startActivity(marketIntent);
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
						.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
					    })
						.create();
			}
			else
				dialog = super.onCreateDialog(id, args);
			break;
		case POPUP_NEXUS_WARNING:
			dialog = new AlertDialog.Builder(this).setTitle("NEXUS WARNING")
					.setMessage(args.getString("Message")).create(); 
			break;
		// Title and message are left empty because onPrepareDialog fills them from args;
		// cancelling is reported as a decline, the same as "No".
		case POPUP_ACHIEVEMENT_MANAGER_YES_NO:
			dialog = new AlertDialog.Builder(this).setTitle("")
					.setMessage("")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementManager!=null)
								achievementManager.ProcessParameter("USER_ACTIVATES"); 
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementManager!=null)
								achievementManager.ProcessParameter("USER_DECLINES"); 
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (achievementManager!=null)
								achievementManager.ProcessParameter("USER_DECLINES"); 
						}
				    })
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;			
		}
		
		return dialog;
		
	}
	/**
	 * Offers the event to the window's views first; if none consumes it, KeyEvent.dispatch routes
	 * it to this activity's onKeyDown or onKeyUp, using the decor view's dispatcher state to track
	 * long presses.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    onUserInteraction();
	    

	    // Let super do the handling of the event.
	    Window win = getWindow();
	    if (win.superDispatchKeyEvent(event)) {
	        return true;
	    }
	    View decor = win.getDecorView();
	    return event.dispatch(this, decor != null
                ? decor.getKeyDispatcherState() : null, this);
	}
	
	
	
	AssetManager vm_am;
	/**
	 * Created in onStart and kept for the activity's life; the keyboard and swap code use it.
	 */
	JNexusSurfaceView mGLView;
	
    /* A native method that is implemented by the
     * 'native-activity' native library, which is packaged
     * with this application.
     */

    
	private static native void androidsetpath(String pathname); 
	private static native void androidsurfacechanged(int width, int height); 
	private static native void androidsetscreentype(int screenType); 
	private native static void androidinit(JNexusInterface activity, int width, int height);
	private native static boolean androidnativeloop(JNexusInterface activity);
	/**
	 * As used here, event 1 is a press and 2 a release; onKeyDown treats a return of 1 as
	 * "consumed".
	 */
	private native static int androidkeyinput(int keyCode, int event);
	private static native int androidcharinput(int unicodeChar, int keyCode);
	private static native void setassetmanager(AssetManager am);
	private static native void setpaused(boolean pause); 
	private static native void setstopped(boolean stop); 
	/**
	 * onDrawFrame calls this only when the keyguard state changes, passing true once the screen is
	 * unlocked.
	 */
	private static native void userpresent(boolean present); 
	private static native void ondestroy(); 
	private static native void setobbpath(boolean main, String path); 
	/**
	 * Holds the lock state seen in the previous frame, so onDrawFrame can detect a change.
	 */
	private boolean isScreenLocked = false;

	/**
	 * Does nothing without a network connection. An existing manager is kept, and otherwise the
	 * two candidates are tried in order with keys from configs. Missing keys give "" and 0. Each
	 * "GameCenter" request calls this again, so a manager that could not start offline is retried
	 * once a connection exists.
	 */
	private void StartAchievementManager()
	{
		if (TestConnection())
		{
			if (achievementManager==null)
			{
				achievementManager = GetComponent("com.allatia.OpenfeintManager");
				
				if(achievementManager != null) 
					achievementManager.Initialize(this,ReadConfig("openfeint.productkey"),ReadConfig("openfeint.secretkey"),ReadConfig("openfeint.gamename"), ReadConfigInt("openfeint.appid"));
			}
			if (achievementManager==null)
			{
				achievementManager = GetComponent("com.allatia.OppoManager");
				
				if(achievementManager != null) 
					achievementManager.Initialize(this,ReadConfig("oppo.productkey"),ReadConfig("oppo.secretkey"),ReadConfig("oppo.gamename"), ReadConfigInt("oppo.appid"));
			}
		}
	}
	
	/**
	 * Returns the last size onSurfaceChanged accepted, or 800x480 until it accepts one.
	 */
	public int GetScreenWidth()
	{
		return surfaceWidth;
	}
	public int GetScreenHeight()
	{
		return surfaceHeight;
	}
	
	
	/**
	 * Returns null when the class is missing or cannot be instantiated, for example without a
	 * public no-argument constructor. Because of type erasure, a wrong type surfaces as a
	 * ClassCastException at the caller's assignment, not inside this method.
	 */
	public <T> T GetComponent(String classname)
	{
		try
		{
			Class<?> classObj = Class.forName(classname);
			return (T)classObj.newInstance();
		} catch (ClassNotFoundException e) {
	    	//ignore
		} catch (Exception ex) {
		}
		return null;
	}
	/**
	 * Popups appear only in DebugMode, one at a time. dialog_shown is cleared by OK or back.
	 */
	public void ShowPopup(String title, String message)
	{
		// Builds and shows a dialog, so it must run on the UI thread; the ANDROID_POPUP request
		// posts it there with runOnUiThread.
		try
    	{
			if (DebugMode)
			{
				if (dialog_shown==false)
				{
			    	AlertDialog.Builder ab = new AlertDialog.Builder(this); 
			    	ab.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			    		{
			    		   public void onClick(DialogInterface dialog, int which) 
			    		   {
			    		     dialog_shown=false;
			    		   }    
			    		});
			    	ab.setOnCancelListener(new DialogInterface.OnCancelListener()
			    		{
			    		   public void onCancel(DialogInterface dialog)
			    		   {
			    		     dialog_shown=false;
			    		   }
			    		});
			    	ab.setTitle(title); 
			    	ab.setMessage(message); 
			    	AlertDialog dialog = ab.create(); 
			    	dialog_shown=true;
			    	dialog.show(); 
				}
			}
    	}
    	catch(Exception ex)
    	{
    		PrintDebug("ShowPopup: " + ex.getMessage());
       	}
	}
	
	/**
	 * Components get the first chance, and a null result from a component counts as handled and
	 * becomes "0". Only when all of them decline are the built-in functions checked. Unknown
	 * names, and built-ins that do not return early, give "0".
	 */
	public String CallExtension(Object eventargs, String function, String value)
	{
		for (SimpleComponent c : components)
		{
			String result = c.CallExtension(eventargs, function, value);
			if (NOTPROCESSED.compareTo(result) != 0)
			{
				if (result==null) result = "0";
				return result;
			}
		}
		
		// The value is a package name; if no launch intent exists the call throws, the catch logs
		// it, and "OK" is still returned.
		if (function.compareTo("START_ACTIVITY_PACKAGE")==0)
		{
			 try 
			 {
			     Intent i = getPackageManager().getLaunchIntentForPackage(value);
			     i.setAction(Intent.ACTION_VIEW);
			     startActivity(i);
			      
			 } catch (Exception e) {
					PrintDebug("Error: " + e.getMessage());
				
			 }
			 return "OK";
		}
		
		if (function.compareTo("ANDROID_POPUP") == 0) 
		{
			try 
			{
				// The value has the form "tag;message", so "W;Low memory" shows "Low memory" in
				// the popup. The popup appears only in DebugMode, and a value with no ';' is
				// caught and logged.
				String[] values = value.split(";");
				final String message = values[1];
				runOnUiThread(new Runnable() {     
			        public void run() {
			        	ShowPopup("Nexus warning", message);
			        }
			    });
	
				PrintDebug("Popup: " + message);
	
			} 
			catch (Exception e) 
			{
	    		PrintDebug("ANDROID_POP: " + e.getMessage());
	    	}

		}
		else
		if (function.compareTo("BeginKeyboardInput")==0)
		{
			SetKeyboardVisibilityInput(true);

			return "OK";
		}
		else
		if (function.compareTo("EndKeyboardInput")==0)
		{
			SetKeyboardVisibilityInput(false);

			return "OK";
		}	
		else
		if (function.compareTo("GameCenter")==0)
		{
			PrintDebug("GameCenter is");
			
			// The manager's answer to the value is returned as is, and "0" means no manager could
			// be created.
			StartAchievementManager();
			
			if (achievementManager==null)
			{
				PrintDebug("Null");

				return "0";
			}
			else
			{
				PrintDebug("Available");
			}
			
			if(achievementManager != null)
				return achievementManager.ProcessParameter(value);
			else return "0";
		}
		else
		if (function.compareTo("IPHONE_Vibration")==0)
		{
				// Vibrates for 400 ms only when not in DebugMode.
				if(!DebugMode)
				{	
					try 
				    {
						Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			     			if (v!=null)
			     				v.vibrate(400);
		     		}
			     	catch(Exception ex)
			     	{
			     		//ignore
			     	}
				}
		}
		
		if (function.compareTo("Share") == 0)
		{
			try 
			{
				String[] values = value.split(";");
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, values[1]);
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, values[2]);

				
				Intent chooser = Intent.createChooser(shareIntent, values[0]);
				startActivity(chooser);
			}
			catch(Exception ex)
			{	}
		}
		else if (function.compareTo("OpenURL") == 0)
		{
			try
			{
				// "OK" is returned only when startActivity succeeds; a failure is logged and the
				// method falls through to "0".
				Uri u = Uri.parse(value);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, u );
				startActivity(myIntent);
				return "OK";
			}
			catch(Exception ex)
			{
	    		PrintDebug("Error:" + ex.getMessage() + " value: "+ value);
			}
		}
		else if (function.compareTo("ComposeMail")==0)
		{
			// For "mailto:<address>?subject=Hi&body=Hello", this yields subject "Hi" and body
			// "Hello". A missing subject or body is left empty.
			String[] myArray = value.split(":");				// value should be something like "mailto:<address>?subject=<subject>&body=<body>"
			// A value with no ':' cannot hold an address, so the request is refused.
			if (myArray.length < 2) 
				return "0";

			//calculate strings
			String mail = "";
			if (myArray[0].toLowerCase().compareTo("mailto") == 0){
				// The address runs from the first ':' up to '?', or to the end when there is no
				// '?'; if the scheme is not "mailto", the address stays empty.
				mail = value.substring(value.indexOf(':') + 1, value.indexOf('?') < 0 ? value.length() : value.indexOf('?'));
			} 

			int subjectStart = value.indexOf("subject=");
			int subjectEnd = value.indexOf('&', Math.max(subjectStart, 0));
			String subject = subjectStart < 0 ? "" : value.substring(subjectStart + "subject=".length(), subjectEnd < 0 ? value.length() : subjectEnd);
			// The body runs to the end of the value, so "body=Hi&x=1" yields "Hi&x=1".
			String body = value.indexOf("body=") < 0 ? "" : value.substring(value.indexOf("body=") + "body=".length());
		
			//call intent 
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("text/html");			
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// A body containing "<html>" is converted to styled text so mail apps render its
			// markup.
			if (body.contains("<html>")){
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
			} else {
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			}
		
			Intent chooser = Intent.createChooser(emailIntent, "Choose your email program");
			if (chooser != null)
				startActivity(chooser);
		}
		else if (function.compareTo("NEXUS_END")==0)
		{
			// Ends the process at once, so no further lifecycle callbacks run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		return "0";
	}
	/**
	 * Returns "" when the key is missing, because toString on null throws and is caught, or when
	 * the package lookup fails; non-string meta-data values come back through toString.
	 */
	public String ReadMetaDataString(String key)
	{
		String result = "";
		try
		{
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			result = bundle.get(key).toString(); 
		}
		catch(Exception ex)
		{
		}		
		return result;
	}
	/**
	 * Returns "" when configs is null or the key is absent.
	 */
	public String ReadConfig(String key)
	{
		String result = "";
		try
		{
			result = configs.get(key).toString();
		}
		catch(Exception ex)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}		
		return result;
	}
	/**
	 * Returns 0 when the key is missing or its value is not a valid long.
	 */
	private long ReadConfigLong(String key)
	{
		long result = 0;
		try
		{
			result = Long.parseLong(ReadConfig(key));
		}
		catch(Exception ex)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}		
		return result;
	}
	/**
	 * Sends one "LogEvent" of the form
	 * "DEVICE_INFO_ONCE,Resolution,480x800,Model,...,API_LEVEL,..." and then stores a flag in
	 * private preferences. The flag is stored even if no component handled the event, so later
	 * calls send nothing.
	 */
	private void LogSystemPropertiesOnce(int x, int y)
	{
	  SharedPreferences prefs = getSharedPreferences("tentonslogging", Activity.MODE_PRIVATE);
      if(!prefs.getBoolean("logsystempropertiesonce",false)){
	    String sResolution = "Resolution,"+x+"x"+y;
        String sManufacturer = "Model,"+Build.MODEL;
        String sOSVersion = "API_LEVEL,"+ Build.VERSION.SDK_INT;
        String sSystemProperty = "DEVICE_INFO_ONCE,"+sResolution + "," + sManufacturer+ "," +sOSVersion;
        CallExtension(this, "LogEvent", sSystemProperty);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("logsystempropertiesonce", true);
        editor.commit(); 
      }
	}
	/**
	 * Returns 0 when the key is missing or its value is not a valid int.
	 */
	private int ReadConfigInt(String key)
	{
		int result = 0;
		try
		{
			result = Integer.parseInt(ReadConfig(key));
		}
		catch(Exception ex)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}		
		return result;
	}
	/**
	 * Boolean.parseBoolean does not throw: only a case-insensitive "true" gives true, and "" or
	 * any other text gives false.
	 */
	private boolean ReadConfigBoolean(String key)
	{
		boolean result = false;
		try
		{
			result = Boolean.parseBoolean(ReadConfig(key));
		}
		catch(Exception ex)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}		
		return result;
	}
	

	
	/**
	 * True when the active network is connected or connecting; false when there is no active
	 * network or the lookup throws.
	 */
	public boolean TestConnection()
	{
		boolean result=false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork != null)
				result = activeNetwork.isConnectedOrConnecting();
		}
		catch(Exception ex)
		{
			//ignore
		}
		return result;
	}	

	/**
	 * Records the state last requested, not the keyboard's actual state.
	 */
	private boolean keyboard_shown = false;
	
	/**
	 * Showing uses toggleSoftInput only while the keyboard is believed hidden, and hiding uses the
	 * GL view's window token. The requested state is recorded even if no input manager exists or
	 * the call throws.
	 */
	private void SetKeyboardVisibilityInput(boolean visible)
	{
		InputMethodManager imm = null;
		if (getSystemService(INPUT_METHOD_SERVICE) != null)
			imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		if (imm != null)
		{
			try
			{
				if (visible==true && keyboard_shown==false)
				{
					imm.toggleSoftInput(0, 0);
				}
				else
				if (visible==false && keyboard_shown==true)
				{
					imm.hideSoftInputFromWindow(mGLView.getWindowToken(), 0);  
				}
				
			}
			catch(Exception ex)
			{
				PrintDebug("JAVA COMMENT! Exception " + ex);
			}
		}
		keyboard_shown=visible;
	}
	/**
	 * Compares CurrentView with whatever view this id currently resolves to in the activity.
	 */
	public boolean IsContentView(int content)
	{
		return CurrentView == findViewById(content);			
	}
	public boolean IsContentView(ViewGroup view)
	{
		return CurrentView == view;			
	}
	/**
	 * Runs on the UI thread. CurrentView becomes the android.R.id.content container that holds the
	 * inflated layout, not the layout's own root view.
	 */
	public void SetContent(int content)
	{
		if (!ContentPending)
		{
			PrintDebug("SetContent(" + content + ")");
			ContentPending = true;
			
			final int contentRes = content;
			final JNexusInterface jni = this;
			
			runOnUiThread(new Runnable() {     
		        public void run() {
		        	jni.setContentView(contentRes);
		        	jni.CurrentView = jni.findViewById(android.R.id.content);
                    ContentPending = false;
		        }
			});
		}
	}
	/**
	 * Here CurrentView is the given group itself, so IsContentView(ViewGroup) matches only that
	 * exact instance.
	 */
	public void SetContent(ViewGroup content)
	{
		if (!ContentPending)
		{
			PrintDebug("SetContent(" + content.toString() + ")");
			ContentPending = true;
			final ViewGroup contentView = content;
			final JNexusInterface jni = this;
			
			runOnUiThread(new Runnable() {     
		        public void run() {
		        	jni.setContentView(contentView);
		        	jni.CurrentView = contentView;
                    ContentPending = false;
		        }
			});
		}
	}
	
	
	 //timer variables
	 private long lastms, currentms;
	 /**
	  * Counts frames within the current one-second window; it is reset each second and only
	  * incremented in this code.
	  */
	 private long fps;
	 /**
	  * Cleared once the native loop reports its end; every later frame then returns at once.
	  */
	 private boolean isRunning = true;
	 private boolean hasKeyPressed;
	 /**
	  * Default size used until onSurfaceChanged accepts one with the expected orientation.
	  */
	 private int surfaceWidth = 800;
	 private int surfaceHeight = 480;

	/**
	 * Runs on the GL thread. Each frame checks the lock state and clears the buffers. The first
	 * frame passes expansion-file paths and settings to native code, calls androidinit and sets
	 * NexusStarted. Each later frame sends "OnUpdate", runs the native loop and replays queued key
	 * releases.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (isRunning==false) return;
		currentms = SystemClock.elapsedRealtime();
		
	    //resets the variables after one FPS second
	    if (currentms - lastms>=1000){
	    	// lastms starts at 0, so the first frame always opens a new one-second window.
	    	fps=0;
	    	lastms = currentms;
	    }
	    
	    // userpresent is sent only on a change, so unlocking and then locking yields exactly two
	    // calls.
	    boolean isScreenLocked_old = isScreenLocked;
        KeyguardManager kgMgr =(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        isScreenLocked = kgMgr.inKeyguardRestrictedInputMode();
        if ( isScreenLocked_old != isScreenLocked ) {
        	userpresent(!isScreenLocked);
        }

        // The buffers are cleared to opaque black at depth 1 before native code draws.
        if (gl!=null)
        {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0, 0, 0, 1);
			gl.glClearDepthf(1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
	    
	    if(NexusStarted)
	    {
		    CallExtension(this, "OnUpdate", "");
	
		    //check if continue to exist
		    if(!androidnativeloop(this)) 
		    {	
		    	// Rendering stops at once, and the process is ended from the UI thread rather than
		    	// from this GL thread.
		    	isRunning=false;
		    	runOnUiThread(new Runnable() {     
			        public void run() {
	                   PrintDebug("Detaching GLThread from Window at onDrawFrame");
		    		   android.os.Process.killProcess(android.os.Process.myPid());
			        }
		    	});
		    }
		    current_frame++;
		    if (current_frame == Long.MAX_VALUE)
		    	current_frame = Long.MIN_VALUE;

			// Drains only when no key went down since the last frame: a press in frame N is
			// released in frame N+1 at the earliest.
			while (upkey_queue.size() > 0 
					&& hasKeyPressed == false) {
				KeyEvent event = upkey_queue.get(0);
				androidkeyinput(event.getKeyCode(), 2);
				androidcharinput(event.getUnicodeChar(), event.getKeyCode());
				upkey_queue.remove(0);
			}
			// Cleared after the check, so a single press holds the queue for one frame only.
			hasKeyPressed = false;
	    }
	    else
	    {
	    	PrintDebug("onDrawFrame():androidinit(" + GetScreenWidth() +"," + GetScreenHeight() + ")");


    		SharedPreferences prefs1 = getSharedPreferences("shared_settings", MODE_PRIVATE);
    		if (prefs1!=null)
    		{
    		    String obb_path_main = prefs1.getString("obb_path_main", ""); 
    		    String obb_path_patch = prefs1.getString("obb_path_patch", ""); 
    			// Empty or missing paths are not passed to native code; true marks the main path
    			// and false the patch path.
    			if (obb_path_main!=null && !obb_path_main.isEmpty())
    				setobbpath(true,obb_path_main);
    			if (obb_path_patch!=null && !obb_path_patch.isEmpty())
    				setobbpath(false,obb_path_patch);
    		    PrintDebug("Obb main path is " + obb_path_main); 
    		    PrintDebug("Obb patch path is " + obb_path_patch); 
    		}   	

    		try
		    {
	    		PrintDebug("Starting AppRater");
		    	
	   			// Runs only when the config flag is "true"; any exception is logged, so
	   			// initialization goes on.
	   			if (ReadConfigBoolean("apprater.enabled"))
	   			{
	   				PrintDebug("AppRater is enabled");
			    	AppRater.app_launched(this, ReadConfigInt("apprater.daysuntilprompt"), ReadConfigInt("apprater.launchesuntilprompt"));
	   			}
		    }
		    catch(Exception ex)
		    {
		    	PrintDebug("AppRater error: " + ex.getMessage());
		    }
	    	
		  
	    	// Uses the accepted surface size, which stays 800x480 if every size so far had the
	    	// wrong orientation.
	    	androidinit(this, GetScreenWidth(), GetScreenHeight());
	    	NexusStarted = true;
	    }
	    
	    
	    fps++;

	}
	
	/**
	 * Skips the swap while the activity is paused.
	 */
	public void SwapBuffers()
	{
		if(isPaused == false)
			mGLView.SwapBuffers();
	}


	/**
	 * Takes the orientation declared for the first activity in the manifest. A new size is
	 * accepted only when the surface matches it: a portrait app takes only width<=height, and any
	 * other setting takes only width>height. For a portrait app, 480x800 is accepted and 800x480
	 * is ignored. Native code hears of the change only after androidinit.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	    PrintDebug("JNexus.onSurfaceChanged() " + width + "x" + height);

		int defined_orientation;
		try {
			defined_orientation = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities[0].screenOrientation;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		boolean changed = false;
		
		if (surfaceHeight!=height || surfaceWidth!=width)
			changed = true;
		
		int old_width = surfaceWidth;
		int old_height = surfaceHeight;
		
		boolean isPortrait = false;
		// A square surface counts as portrait.
		if (width<=height)
			isPortrait = true;
		
		if (gl!=null)
        {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0, 0, 0, 1);
			gl.glClearDepthf(1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }

		if (changed)
		{
			PrintDebug("JNexus.onSurfaceChanged(), defined orientation is " + defined_orientation);
			
			if (isPortrait == (defined_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))
			{	
				// Passes the smaller side first, so an 800x480 surface is logged as "480x800".
				if ( width < height )
					LogSystemPropertiesOnce(width, height);
				else
					LogSystemPropertiesOnce(height, width);
				
				surfaceWidth = width;
				surfaceHeight = height;
	
					
				// Before the engine starts, the stored size is enough, because androidinit reads
				// it on the first frame.
				if(NexusStarted)
					androidsurfacechanged(width, height);
		
				PrintDebug("JNexus.onSurfaceChanged(), size changed from " + old_width + "x" + old_height + " to " + width + "x" + height);
			}
			else
			{
				PrintDebug("JNexus.onSurfaceChanged(), current orientation does not equal to defined_orientation.");
			}
		}
		
		
	}
	
	
	/**
	 * Clears the new surface once to opaque black with depth 1; the engine itself starts in
	 * onDrawFrame.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PrintDebug("JNexus.onSurfaceCreated()");
		
		if (gl!=null)
        {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0, 0, 0, 1);
			gl.glClearDepthf(1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
	}

}
