/*
 * Hosts a full-screen native engine (GBox3Lib) inside an Android activity and carries the engine's
 * requests out to the platform. In onCreate the activity sets up the engine, shows GBox3View and
 * publishes itself, its context and m_handler through static fields, so the static entry points
 * only work after onCreate. Most static calls pack their arguments into a Message for m_handler,
 * which then shows dialogs, starts pickers, camera, video and IME, or switches sensor and battery
 * monitoring. Results go back to the engine through GBox3Lib calls such as putTakeImgData,
 * PutDeviceParam and SetSignalString.
 */
package com.android.gbox3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

public class GBox3 extends Activity implements GVideoView.OnFinishListener  
{
	/**
	 * Request codes given to startActivityForResult; onActivityResult uses them to tell image
	 * results apart from results forwarded to s_pLstActivity.
	 */
	final static int TAKEPHOTOIMG_RESULT=910210;
	final static int PICKIMG_RESULT=910211;
	
  /**
   * Message kind that runs a CallBackObj on the handler's thread; arg1 carries the caller's ID
   * back as RetID.
   */
  final static int CallBackObjRUN=110211;
    
  /**
   * Set in onCreate; the static methods dereference these (or handler), so calling them earlier
   * throws NullPointerException.
   */
  private static Context pContext;
  public static GBox3 pGBox3;
  /**
   * Icon resource id and notification action, passed to GMessageService as the "icon" and "act"
   * extras.
   */
  public static int s_pticon=0;
  public static String s_pNotiAct="com.leeuu.gbox3.notimsg";
    
  private static AssetManager m_Asset;
  private final static int HANDLER_SHOW_DIALOG=1;
  /**
   * Message kinds dispatched by m_handler; PostMsg also uses the raw values 50 and 51, so new
   * kinds must avoid those and CallBackObjRUN.
   */
  private final static int HANDLER_SHOW_EDITBOX_DIALOG=2;
  private final static int HANDLER_OPENURL=3;
  private final static int HANDLER_PICKIMG=4;
  private final static int HANDLER_TAKEPHOTOIMG=5;
  private final static int HANDLER_STARTCAMERA=6;
  private final static int HANDLER_IMEEDIT=7;
  private final static int HANDLER_PLAYVIDEO=10;
  private final static int HANDLER_STOPVIDEO=11;
  private DisplayMetrics dm;  
  /**
   * Assigned from m_handler in onCreate, so the static senders can reach the activity's handler.
   */
  public static Handler handler;
  public GBox3View mView;
  public static RelativeLayout s_Layout=null;
    
  /**
   * System brightness read at onCreate (250 if the setting is missing); ReScreenBrightness can
   * restore it.
   */
  public static int s_EnterSrcBrightness=250;
  /**
   * Last brightness written by SetScreenBrightness; 0 until the first call.
   */
  public static int s_UserLight=0;
  
  /**
   * -1 means orientation follows the sensor; any other value is re-requested on configuration
   * changes and before forwarding activity results.
   */
  public int mOrientation=-1;
  
  /**
   * Cleared in onPause and set in onResume; ObjUpdateThread reads it to slow its loop.
   */
  public static boolean s_AppActive=true;

  public static CallBackObj s_pLstActivity=null;

  /**
   * Posts pRun so that onrun executes on the handler's thread with the activity, the handler and
   * ID as RetID.
   */
  public static void WaitObjRun(CallBackObj pRun,int ID)
  {    
    Message m=new Message();
    m.what=CallBackObjRUN;
    m.obj=pRun;
    m.arg1=ID;    
    handler.sendMessage(m);
    return;
  }
  
  /**
   * Holds a single receiver; a later call replaces the earlier one, so only the last registered
   * object gets forwarded results.
   */
  public static void SetActivityResult(CallBackObj pRun)
  {    
    s_pLstActivity=pRun;
  }
    
  /**
   * Generic sender; what=50 switches battery monitoring and 51 sensor monitoring, with arg1 > 0
   * meaning on.
   */
  public static void PostMsg(int What,int arg1,int arg2)
 	{
 		Message m=new Message();
    m.what=What;
    m.arg1=arg1;
    m.arg2=arg2;
    handler.sendMessage(m);
 	}  
    
  /**
   * Any exception, such as an application with no meta-data bundle, yields ""; a bundle without
   * the key yields null from getString.
   */
  private String GetApplicationMetaData(String Name)
  {
    String retstr="";
    try 
    {
      ApplicationInfo ainfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      retstr=ainfo.metaData.getString(Name);
    } catch (Exception e) { }
    return retstr;
  }
  public GBox3() 
  {
  }

  /**
   * Returns the last value set through SetScreenBrightness, not the current system setting.
   */
  public static int GetScreenBrightness()
  {
    return s_UserLight;
  }
  
  /**
   * Writes only when the user brightness differs from the entry brightness: level 0 writes
   * s_UserLight, any other level writes the entry value. Example: entered at 250, user set 100, so
   * level 0 writes 100 and level 1 writes 250.
   */
  public static void ReScreenBrightness(int level)
  {
  	int srcL=GBox3.s_UserLight;
  	int newL=GBox3.s_EnterSrcBrightness;
  	try
  	{
  		if(srcL!=newL)
  		{
  			Settings.System.putInt(
  			        pGBox3.getContentResolver(),
  			        Settings.System.SCREEN_BRIGHTNESS,
  			        level==0 ? srcL : newL );
  		}
  	}
  	catch(Exception e)
  	{
  		e.printStackTrace();
  	}
  }
  
  /**
   * s_UserLight is updated before the write, so a failed write still counts as set and the same
   * value is not retried.
   */
  public static void SetScreenBrightness(int light)
  {
    if(s_UserLight!=light)
    {
      s_UserLight=light;
      Log.i("gbox3Act","SetScreenBrightness "+light);
      try  
	    {  
	      ContentResolver cr = pGBox3.getContentResolver();  
	        
	      Settings.System.putInt(cr,  
	          Settings.System.SCREEN_BRIGHTNESS, light );  
	    }catch(Exception e)
	    {
	      e.printStackTrace();	
	    }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    pContext=this;
    pGBox3=this;
    s_pticon=getApplicationInfo().icon;
    // Saved before any change so ReScreenBrightness can put the system brightness back.
    s_EnterSrcBrightness=Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,s_EnterSrcBrightness);
    // requestWindowFeature must run before setContentView, so the window setup stays ahead of the
    // view creation below.
    requestWindowFeature(Window.FEATURE_NO_TITLE );	
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

    GMusic.setContext(this);
    String downloadcache=Environment.getDownloadCacheDirectory().getPath();
    String sdpath=Environment.getExternalStorageDirectory().getPath();
    String startUrl=GetApplicationMetaData("starturl");
    String define=GetApplicationMetaData("define");  
    Log.i("gbox3Act","Download cache path:"+downloadcache+" sd path:"+sdpath);
    Log.i("gbox3Act","starturl:"+startUrl);   
    Log.i("gbox3Act","define:"+define);
    m_Asset=getAssets();

    // Landscape is locked at start and kept in mOrientation so onConfigurationChanged can
    // re-request it.
    mOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    setRequestedOrientation(mOrientation);
                
    dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int w=dm.widthPixels;
    int h=dm.heightPixels;
    int density=dm.densityDpi;
    Locale locale=getResources().getConfiguration().locale;
    String language=locale.getLanguage();
    String country=locale.getCountry();
    // A TW country overrides the language sent to the engine: zh_TW gives "ft", while zh_CN stays
    // "zh".
    if(country.equals("TW"))
    {
    	language="ft";
    }
    Log.i("gbox3java","getCountry "+country+" "+language);
    // Device info goes in before create, and defineEve with the manifest "define" string only
    // after create.
    GBox3Lib.setDeviceInfo(Build.MODEL, Build.MODEL, Build.VERSION.RELEASE,language);
		GBox3Lib.create(m_Asset,sdpath,startUrl,w,h,density);
    GBox3Lib.defineEve(define);		
    s_AppActive=true;

    mView = new GBox3View(getApplication());
    setContentView(mView);
    
    
		// Static senders post through this field, so anything posted before this point fails with
		// a null handler.
		handler=m_handler;
    // Full-size overlay added on top of mView and exposed as s_Layout.
    s_Layout=new RelativeLayout(this);
    addContentView(s_Layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)); 
    
    

    Log.i("gbox3java","OnCreate end");
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) 
  {
    super.onConfigurationChanged(newConfig);
    // Re-requests the locked orientation after each configuration change; -1 (sensor mode) is left
    // alone.
    if(mOrientation>=0)
    {
  	  setRequestedOrientation(mOrientation);
    }
  }
	
  /**
   * Back and Menu go to the engine as key codes 1 and 2, and super is not called for them, so Back
   * does not run the default handling that finishes the activity.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg) 
  {
      boolean ret;

      ret = false;
      switch (keyCode) 
      {
      case KeyEvent.KEYCODE_BACK: 
          mView.SendKeyDown(1,0); 
          break;
      case KeyEvent.KEYCODE_MENU: 
          mView.SendKeyDown(2,0);
          break;
      default:              
          ret = super.onKeyUp(keyCode, msg);
      }
      return ret;
  }
    
  /**
   * Packs the dialog parameters so OnPopEditBoxDialog can build GBoxEditBoxDialog on the handler's
   * thread.
   */
  public static void showEditTextDialog(String callback,
      final String title,final String message,int InputMode,int inputFlag,int returnType,int maxLength)
  {
    Message m=new Message();
    m.what=HANDLER_SHOW_EDITBOX_DIALOG;
    m.obj = new EditBoxMessage(callback, title, message, InputMode,inputFlag,returnType,maxLength);
    handler.sendMessage(m);
  }
  void OnPopEditBoxDialog(EditBoxMessage msg)
  {
    GBoxEditBoxDialog dialog = new GBoxEditBoxDialog(pContext,
        msg.callback, msg.title, msg.content, msg.inputMode,msg.inputFlag,msg.returnType,msg.maxLength);
    dialog.show();
  }
  /**
   * timeout is not used; the handler opens the string with an ACTION_VIEW intent.
   */
  public static void openUrl(String szBuffer, int timeout) 
  {
    Message m=new Message();
    m.what=HANDLER_OPENURL;
    m.obj=szBuffer;
    handler.sendMessage(m);
  }
  /**
   * code is not used; the process always exits with status 0.
   */
  public static void exitApp(int code) 
  {
    System.exit(0);
  }
  /**
   * Reads the default locale directly, so the TW-to-"ft" mapping from onCreate is not applied
   * here.
   */
  public static String getCurrentLanguage() 
  {
    return Locale.getDefault().getLanguage();
  }
  /**
   * flag is not used; this runs on the caller's thread, not through the handler.
   */
  public static String getLocalMacAddress(int flag) 
  {
      WifiManager wifiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      return wifiInfo.getMacAddress();
  }
  
  /**
   * mode 2 or above opens a content picker for images, and any lower mode opens the camera; both
   * answer through onActivityResult.
   */
  public static void PickImage(int mode)
  {
  	Message m=new Message();
  	if(mode>=2)
  	{
  		m.what=HANDLER_PICKIMG;
  	}
  	else
  	{
  		m.what=HANDLER_TAKEPHOTOIMG;
  	}
    handler.sendMessage(m);
  }

  
  /**
   * Non-null exactly while sensorListener is registered.
   */
  public SensorManager sensorManager=null;   
  /**
   * mode > 0 registers sensorListener for every sensor on the device at game rate, and repeat
   * calls do nothing while registered; mode <= 0 unregisters it. Normally reached through
   * PostMsg(51, mode, 0).
   */
  public void MonitoySensor(int mode)
  {
  	if(mode>0)
  	{
  		if(sensorManager==null)
  		{
  			sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
		    List<Sensor> lstsSensorList=sensorManager.getSensorList(Sensor.TYPE_ALL);
		    for(Sensor s:lstsSensorList) 
		    {
  				sensorManager.registerListener(sensorListener, s, SensorManager.SENSOR_DELAY_GAME);
		      Log.i("gbox3Act","sensors:"+s.getName()+" type="+s.getType()+" n="+s.getMinDelay());
		    }
  		}
  	}
  	else
  	{
  		if(sensorManager!=null)
  		{
 		    sensorManager.unregisterListener(sensorListener);
 		    sensorManager=null;
  		}
  	}		
  }

  /**
   * Each sensor type is sent to a fixed engine slot with a value count (for example accelerometer
   * to slot 0 and gyroscope to slot 6, 3 floats each); types not listed are dropped.
   */
  private final SensorEventListener sensorListener = new SensorEventListener() 
  {
    // Reused output buffer; getQuaternionFromVector fills it as w, x, y, z before slot 1 receives
    // 4 floats.
    float rotQ[]=new float[4];
  	@Override
  	public void onAccuracyChanged(Sensor sensor, int accuracy) 
  	{
  	}

  	@Override
  	public void onSensorChanged(SensorEvent event) 
  	{
  		switch(event.sensor.getType())
  		{
  		case Sensor.TYPE_ACCELEROMETER:GBox3Lib.PutDeviceParamFloatSz(0, 3, event.values);break;
  		case Sensor.TYPE_GYROSCOPE:GBox3Lib.PutDeviceParamFloatSz(6, 3, event.values);break;
  		case Sensor.TYPE_MAGNETIC_FIELD:GBox3Lib.PutDeviceParamFloatSz(5, 3, event.values);break;
  		case Sensor.TYPE_LIGHT:GBox3Lib.PutDeviceParamFloatSz(9, 3, event.values);break;
  		case Sensor.TYPE_ROTATION_VECTOR:
  			SensorManager.getQuaternionFromVector(rotQ, event.values);
  			GBox3Lib.PutDeviceParamFloatSz(1, 4, rotQ);
  			break;
  		case Sensor.TYPE_GRAVITY:
  			GBox3Lib.PutDeviceParamFloatSz(4, 3, event.values);
  			break;
  		case Sensor.TYPE_LINEAR_ACCELERATION:
  			GBox3Lib.PutDeviceParamFloatSz(7, 3, event.values);
  			break;
  		case Sensor.TYPE_PROXIMITY:
  			GBox3Lib.PutDeviceParamFloatSz(8, 3, event.values);
  			break;
  		}
  	}

  };  

	/**
	 * Only one preview exists at a time; StartCap closes the old one before making another.
	 */
	private CameraPreview pcameraPreview=null;
	/**
	 * Runs only while a video replaces mView, so the engine keeps stepping.
	 */
	private ObjUpdateThread updateThread=null;
		  
	@Override
	 protected void onResume() 
	 {	
		// Resumes the camera, then stops the message service while the activity is in front, then
		// resumes the view and the engine.
		if(pcameraPreview!=null) pcameraPreview.onResume();	
		EndMessageService();

		super.onResume();
	    mView.onResume();
	    s_AppActive=true;
	    Log.i("gbox3","onResume");
	    GBox3Lib.AppResume();	
	  }
	  
	  @Override
	  protected void onPause() 
	  {
	    Log.i("gbox3","onPause");
	    if(pcameraPreview!=null) pcameraPreview.onPause();
	    // The engine is paused before the activity and view; clearing s_AppActive makes
	    // ObjUpdateThread sleep 1 s without stepping.
	    GBox3Lib.AppPause();
	    super.onPause();
	    mView.onPause();
	    s_AppActive=false;
	  }
  /**
   * Mode -100 only closes the current preview (see StartCap).
   */
  public static void StartCamera(int mode,int no,int perwidth,int perheight)
  {
  	Message m=new Message();
    m.what=HANDLER_STARTCAMERA;
    m.obj = new cameraMessage(mode,no,perwidth,perheight);
    handler.sendMessage(m);		
  }
  /**
   * Always closes any existing preview first; any mode other than -100 then adds a new preview as
   * a 1x1 pixel view, attached but almost invisible.
   */
  void StartCap(cameraMessage msg)
  {
  	if(pcameraPreview!=null)
  	{
  		pcameraPreview.CloseCamera();
  		pcameraPreview=null;
  	}
  	if(msg.Mode!=-100)
  	{
	    pcameraPreview = new CameraPreview(this,msg.Mode,msg.No,msg.perwidth,msg.perheight);
	    addContentView(pcameraPreview, new ViewGroup.LayoutParams(1,1));
  	}		
  }
 
  /**
   * NoAsset > 0 treats filename as a file path, otherwise as an asset path; loop > 0 sets the
   * "skip" option on the player.
   */
  public static void PlayVideo(String filename,int loop,int NoAsset) 
  {
    Message m=new Message();
    m.what=HANDLER_PLAYVIDEO;
    m.obj = filename;
    m.arg1=loop;
    m.arg2=NoAsset;    
    handler.sendMessage(m);
	}
  /**
   * Does nothing without an active player; any non-zero value turns click-to-finish on.
   */
  public static void SetVideoClickFinish(int value)
  {
	  if(pGBox3.videoplayer!=null)
	  {
		  if(value!=0)
		  {
			  pGBox3.videoplayer.SetClickFinish(true);	
		  }
		  else
		  {
			  pGBox3.videoplayer.SetClickFinish(false);	
		  }
	  }
  }
  public static void StopVideo() 
  {
    Message m=new Message();
    m.what=HANDLER_STOPVIDEO;
    handler.sendMessage(m);
	}  
  /**
   * Non-null while a video view is the content view.
   */
  private GVideoView videoplayer=null;
	/**
	 * Removes the player, ends the update thread, puts mView back and reports "finish" to the
	 * engine.
	 */
	@Override
	public void onVideoFinish() 
	{
		((ViewGroup)videoplayer.getParent()).removeView(videoplayer);
		videoplayer=null;
	  updateThread.isRunning = false;
		setContentView(mView);
		GBox3Lib.SetSignalString("videoplay" , "finish");
	}

  /**
   * Stops any previous player and update thread first. If opening the source throws IOException,
   * "err" is signalled and the content view is left unchanged. On success the video view replaces
   * mView, and ObjUpdateThread steps the engine until the video ends.
   */
  void OnPlayVideo(String filename,int loop,int NoAsset)
  {
  	if(videoplayer!=null)
		{
  		videoplayer.stop();
  		videoplayer=null;
		}
    if(updateThread!=null)
    {
    	updateThread.isRunning=false;
    	updateThread=null;
    }
		videoplayer=new GVideoView(this);
		try 
		{
		  if(NoAsset>0)
		  {
			  Uri uri=Uri.fromFile(new File(filename));
	          videoplayer.setVideo(uri);
		  }else
		  {
			  AssetFileDescriptor assetFD=this.getAssets().openFd(filename);
	          videoplayer.setVideo(assetFD);
		  }
		} catch (IOException e) 
		{
		  videoplayer.stop();
		  videoplayer=null;
		  GBox3Lib.SetSignalString("videoplay" , "err");
		  return;
		}

		videoplayer.setOnFinishListener(this);
		setContentView(videoplayer);
    if(loop>0) videoplayer.setVideoSkip("skip");

    updateThread = new ObjUpdateThread();
    updateThread.isRunning = true;
    updateThread.start();		  
  }
  
  void OnStopVideo()
  {
  	if(videoplayer!=null)
		{
  		videoplayer.stop();
  		videoplayer=null;
		}
		  	
  }
	/**
	 * Result looks like "SSID=<ssid>;Rssi=-60"; this runs on the caller's thread.
	 */
	public static String GetWifiInfo()
	{
		String retstr="";
		WifiManager wm=(WifiManager)pGBox3.getSystemService(WIFI_SERVICE);
				
	    WifiInfo s=wm.getConnectionInfo();
	    retstr+="SSID="+s.getSSID();
	    retstr+=";Rssi="+s.getRssi();
	    return retstr;		  			
	}
	
	public static void InstallApk(String filename,int runexit)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setDataAndType(Uri.parse("file://" + filename),  
                "application/vnd.android.package-archive");  
        pContext.startActivity(intent); 
        if(runexit>0)
        {
        	System.exit(0);
        }
	}
	/**
	 * Kind 0 opens the keyboard; closeIMEKeyBoard sends kind 1 to close it.
	 */
	public static void openIMEKeyboard(int inputMode,int pass)
  {
    Message m=new Message();
    m.what=HANDLER_IMEEDIT;
    m.obj = new IMEMessage(0, inputMode,pass);
    handler.sendMessage(m);
  }
  public static void closeIMEKeyBoard()
  {
    Message m=new Message();
    m.what=HANDLER_IMEEDIT;
    m.obj = new IMEMessage(1, 0,0);
    handler.sendMessage(m);  	
  }
	/**
	 * Created once on the first open request and kept as a 12x12 view, so later requests reuse it.
	 */
	private static GEditText s_pCurEdit=null;
  public void OnIMEMsg(IMEMessage msg)
  {
  	// Close requests before any open find no edit view and do nothing.
  	switch(msg.m_kind)
  	{
  	case 0:
  		if(s_pCurEdit==null)
  		{
  			s_pCurEdit=new GEditText(this);
  		    addContentView(s_pCurEdit, new ViewGroup.LayoutParams(12,12));
  		}
  		s_pCurEdit.openIMEKeyboard(msg.m_inputMode,msg.m_pass);
  		break;
  	case 1:
  		if(s_pCurEdit!=null)
  		{
  			s_pCurEdit.closeIMEKeyboard();
  		}
  		break;
  	default:Log.e("gbox3","OnIMEMsg kind err");break;
  	}
  }

  /**
   * The scanner object connects asynchronously, scans the file and disconnects itself when the
   * scan completes.
   */
  public static void MediaScanner(String filename)
  {
  	Log.w("gbox3" , "MediaScanner "+filename);
    new SingleMediaScanner(pContext, filename);  	
  }
  /**
   * Sends the active network's type name and the mobile network's type name, "" when either is
   * null, for example "WIFI" and "MOBILE".
   */
  public static void GetNetStatus(int mode)
  {
  	ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
  	NetworkInfo info = cm.getActiveNetworkInfo();
  	NetworkInfo info2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
  	GBox3Lib.putNetStatus(mode,(info!=null) ? info.getTypeName():"",(info2!=null)? info2.getTypeName() : "");
  }
  /**
   * mode <= 0 follows the sensor and clears mOrientation so it is not re-requested; 1 locks
   * landscape and any value above 1 locks portrait.
   */
  public static void setOrientation(int mode)
  {
  	if(mode<=0)
  	{
  		pGBox3.mOrientation=-1;
  		pGBox3.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  	}
  	else
  	{
		if(mode>1)
		{
	  		pGBox3.mOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else
		{
	  		pGBox3.mOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		pGBox3.setRequestedOrientation(pGBox3.mOrientation);
  	}
  }
  /**
   * mode is not used and the result is always 1; onResume stops this service whenever the activity
   * comes back to the front.
   */
  public static int StartMessageService(int mode,String tcpip,int tcpport,String key)
  {
  	Intent it=new Intent(pContext,GMessageService.class);
  	it.putExtra("svr",tcpip).putExtra("port",tcpport).putExtra("token",key).putExtra("act",s_pNotiAct).putExtra("icon",s_pticon);
  	pContext.startService(it);
  	return 1;
  }
  public static void EndMessageService()
  {
  	pContext.stopService(new Intent(pContext,GMessageService.class));
  }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	    // Image results are decoded here; other codes go to s_pLstActivity, or are only logged if
	    // none is set.
	    if(requestCode==PICKIMG_RESULT||requestCode==TAKEPHOTOIMG_RESULT)
	    {
	    	Log.w("onActivityResult","IMG="+requestCode+" resultCode="+resultCode);
		    // A cancelled or empty result sends nothing to the engine.
		    if(resultCode==Activity.RESULT_OK&&data!=null)
		    {
		    	Bitmap bitmap;
		    	if(requestCode==PICKIMG_RESULT)
		    	{
			    	Uri uri=data.getData();
		    		try 
		    		{
		    			InputStream is=getContentResolver().openInputStream(uri);
		    			bitmap=BitmapFactory.decodeStream(is);
		    			is.close();
					}
		    		catch (IOException e)
					{
					  e.printStackTrace();
					  return ;
					}
		    	}
		    	else
		    	{
			    	Bundle extras=data.getExtras();
			    	// Without an output URI, the camera app returns only a thumbnail bitmap in the
			    	// "data" extra.
			    	bitmap=extras==null?null:(Bitmap)extras.get("data");
		    	}
		    	if(bitmap==null)
		    		return;
		    	Log.w("PickImage ret ","bmp width:"+bitmap.getWidth()+", height:"+bitmap.getHeight());
		    	// Sized at four bytes per pixel, so 640x480 gives 1,228,800 bytes; the pixels are
		    	// copied in the bitmap's own layout.
		    	byte[]bs=new byte[bitmap.getWidth()*bitmap.getHeight()*4];
		    	ByteBuffer buffer=ByteBuffer.wrap(bs);
		    	buffer.order(ByteOrder.nativeOrder());	    	
		    	bitmap.copyPixelsToBuffer(buffer);
		    	
		    	GBox3Lib.putTakeImgData(bitmap.getWidth(), bitmap.getHeight(), bs);
		    }
	    }
	    else if(s_pLstActivity!=null)
	    {	    	
	    	// Re-requests the locked orientation before handing the result to the registered
	    	// callback.
	    	setRequestedOrientation(mOrientation);
	    	Log.w("s_pLstActivity","requestCode="+requestCode+" resultCode="+resultCode);
	    	s_pLstActivity.onActivityResult(requestCode, resultCode,data);
	    }
	    else
	    {
	    	Log.w("onActivityResult","unkown requestCode="+requestCode+" resultCode="+resultCode);
	    }
	}
	/**
	 * Turns battery broadcasts into one engine string under the "Battery" key.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
	    {
			final String action=intent.getAction();
			if(action.equals(Intent.ACTION_BATTERY_CHANGED))
			{
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS	, 0);
				int level=intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			    int scale=intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			    int plugged=intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,0);
			    int voltage=intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			    int temperature=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
			    
		        // Normalizes to a percent when the scale is not 100, so level 3 with scale 5 gives
		        // 60; a scale of 0 or 1 leaves the raw level.
		        if(scale!=100&&scale>1) level=(level*100)/scale;	
			    // 2 means charging, 1 discharging or not charging, 3 full, and 0 any other status.
			    int stat=0;
			    switch(status)
			    {
			    case BatteryManager.BATTERY_STATUS_CHARGING:stat=2;break;
			    case BatteryManager.BATTERY_STATUS_DISCHARGING:stat=1;break;
			    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:stat=1;break;
			    case BatteryManager.BATTERY_STATUS_FULL:stat=3;break;
			    }
			    GBox3Lib.PutDeviceParam("Battery", 1, "status="+stat+";level="+level+";plugged="+plugged+";voltage="+voltage+";temperature="+temperature); 
			} 
	    } 		
	};  
	/**
	 * Reached through PostMsg(50, mode, 0); because the battery broadcast is sticky, registering
	 * delivers the current state at once. Unregistering requires an earlier registration.
	 */
	public void MonityBattery(int mode)
	{
		if(mode>0)
		{
		    IntentFilter iFilter = new IntentFilter();  
		    iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);  
		    registerReceiver(mBroadcastReceiver, iFilter);  			
		}
		else
		{
	        unregisterReceiver(mBroadcastReceiver);    
		}
	}

	    
    /**
     * The flag makes onWindowFocusChanged reapply the immersive flags each time the window regains
     * focus.
     */
    public static void hideSystemUI()
    {
    	s_hideSystemUI=true;
    	GBox3.pGBox3.OnHideSystemUI();
    }
    public static boolean s_hideSystemUI=false;

    public void OnHideSystemUI() 
    {	
      // The engine calls hideSystemUI from its own thread; only the UI thread may touch the window.
      runOnUiThread(new Runnable() {
        public void run() {
          getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
      });
    }    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (s_hideSystemUI && hasFocus) 
      {
        OnHideSystemUI();
      }
    }    
	/**
	 * While the activity is inactive, each pass sleeps 1 s without stepping; while active, it
	 * sleeps 100 ms and then calls step(0), about ten steps per second. Setting isRunning false
	 * ends the loop after the current sleep.
	 */
	class ObjUpdateThread extends Thread 
	{
	    public boolean isRunning = true;

	    @Override
	    public void run() 
	    {
	        while (isRunning) 
	        {
	        	if(!GBox3.s_AppActive)
	        	{
		            try 
		            {
		                // sleep for 1 second while paused
		                Thread.sleep(1000);
		            } catch (InterruptedException e) 
		            {
		                e.printStackTrace();
		            }	        		
	        	}
	        	else
	        	{
		            try 
		            {
		                // sleep for 100ms
		                Thread.sleep(100);
		            } catch (InterruptedException e) 
		            {
		                e.printStackTrace();
		            }
			        GBox3Lib.step(0);
	        	}
	        }
	    }
	}    
		
	/**
	 * Created when the activity is constructed, so every case runs on the main thread; unknown
	 * kinds are ignored.
	 */
	public Handler m_handler=new Handler() 
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	switch(msg.what)
	    	{
	    	case HANDLER_SHOW_EDITBOX_DIALOG:
	    		{
	    			OnPopEditBoxDialog((EditBoxMessage)msg.obj);
	    		}
	    		break;
	    	case HANDLER_OPENURL:
	    		{
	    			Intent it = new Intent(); 
	    			it.setAction("android.intent.action.VIEW"); 
	    			it.setData(Uri.parse((String)msg.obj)); 
	    	        startActivity(it);
	    		}
	    		break;
	    	case HANDLER_PICKIMG:
	    		{
		    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		    		intent.addCategory(Intent.CATEGORY_OPENABLE);  
		    		intent.setType("image/*");  
		    		startActivityForResult(Intent.createChooser(intent, "select image"), PICKIMG_RESULT); 
	    		}
	    		break;
	    	case HANDLER_TAKEPHOTOIMG:
	    		{
		    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    		startActivityForResult(intent, TAKEPHOTOIMG_RESULT);
	    		}
	    		break;
	    	case HANDLER_STARTCAMERA:
	    		StartCap((cameraMessage) msg.obj);
	    		break;
	    	case HANDLER_IMEEDIT:
	    		OnIMEMsg((IMEMessage)msg.obj);
	    		break;
	    	case HANDLER_PLAYVIDEO:
	    		OnPlayVideo((String)msg.obj,msg.arg1,msg.arg2);
	    		break;
	    	case HANDLER_STOPVIDEO:
	    		OnStopVideo();
	    		break;
	    	case 50://battery monitoring on/off, posted through PostMsg
	    		MonityBattery(msg.arg1);
	    		break;
	    	case 51://sensor monitoring on/off, posted through PostMsg
	    		MonitoySensor(msg.arg1);
	    		break;
	    	case CallBackObjRUN:
	    		((CallBackObj) msg.obj).onrun(GBox3.pGBox3, this, msg.arg1);
	    		break;
	    	}
	    }
	};		

	/**
	 * onrun is invoked through WaitObjRun; onActivityResult receives non-image results after
	 * SetActivityResult.
	 */
	public interface CallBackObj {
		public void onrun(Activity pAct,Handler handler,int RetID);
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Carries showEditTextDialog's arguments to OnPopEditBoxDialog.
	 */
	public static class EditBoxMessage 
	{
	  public String callback;
	  public String title;
	  public String content;
	  public int inputMode;
	  public int inputFlag;
	  public int returnType;
	  public int maxLength;
	  /** Constructor */
	  public EditBoxMessage(String callback,String title,String content,int inputMode,int inputFlag,int returnType,int maxLength) 
	  {
	    this.content=content;
	    this.callback=callback;
	    this.title=title;
	    this.inputMode=inputMode;
	    this.inputFlag=inputFlag;
	    this.returnType=returnType;
	    this.maxLength=maxLength;
	  }
	}

	/**
	 * m_kind 0 opens the keyboard with m_inputMode and m_pass; 1 closes it.
	 */
	public static class IMEMessage 
	{
		public final int m_kind;
		public final int m_inputMode;
		public final int m_pass;
	    public IMEMessage(int kind,int inputMode,int pass) 
	    {
	    	m_kind=kind;
	      m_inputMode=inputMode;
	      m_pass=pass;
	    }
	}

	public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient 
	{
	    private final String pathname;
	    private MediaScannerConnection mMs;
	 
	    public SingleMediaScanner(Context context, String pathname) 
	    {        
	        this.pathname = pathname;
	        mMs=new MediaScannerConnection(context, this);
	        mMs.connect();
	    }
	 
	    @Override
	    public void onMediaScannerConnected() 
	    {
	        // A null MIME type lets the scanner infer the type from the file extension.
	        mMs.scanFile(pathname, null);
	    }
	 
	    @Override
	    public void onScanCompleted(String path, Uri uri) 
	    {
	        mMs.disconnect();        
	    }	
	}

	/**
	 * Carries StartCamera's arguments to StartCap; Mode -100 means close only.
	 */
	public static class cameraMessage 
	{
		public int Mode;
		public int No;
		public int perwidth;
		public int perheight;
	    public cameraMessage(int mode,int no,int pw,int ph) 
	    {
	    	Mode=mode;
	    	No=no;
	    	perwidth=pw;
	    	perheight=ph;
	    }
	}
}
