/*
 * Bridges the native game library to Android. Native code calls the public methods here to drive
 * the camera, an on-screen keyboard, a popup WebView, device queries and in-app billing, and the
 * helpers call back through the listener interfaces, which forward to the native methods declared
 * here. The wrappers return 0, -1 or null when their helper object is absent. onCreate builds the
 * helpers; onPause closes a shown popup and onResume reopens it at its saved bounds and URL.
 * Billing needs SetupIabHelper and a true connected flag before the Begin methods do work, and
 * their results arrive later through threads and uiHandler.
 */
package com.dalvalia.tsukinopark;

import android.app.KeyguardManager;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dalvalia.CameraView;
import com.dalvalia.NativeCallback;
import com.dalvalia.SoftKeyboard;
import com.dalvalia.SoftKeyboardListener;
import com.dalvalia.WebViewPopup;
import com.dalvalia.WebViewPopupListener;
import com.dalvalia.tsukinopark.billing.BillingHelper;
import com.dalvalia.tsukinopark.billing.ConsumeListener;
import com.dalvalia.tsukinopark.billing.InventoryListener;
import com.dalvalia.tsukinopark.billing.Purchase;
import com.dalvalia.tsukinopark.billing.PurchaseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


public class TsukinoParkActivity extends NativeActivity implements Camera.AutoFocusCallback, NativeCallback, SoftKeyboardListener, WebViewPopupListener
{
	static {
    	// Loads the native library when the class initialises, before any native method here can
    	// be called.
    	System.loadLibrary("TsukinoPark");
	}

	/**
	 * Filled lazily by GetAssetManager and reused after that.
	 */
	private AssetManager  assetManager = null;
    
    /**
     * Set in onPause and cleared in onResume; IsScreenOn answers false while it is set.
     */
    boolean isPaused = false;

    /**
     * These hold the arguments for OpenUriTask and OpenMailTask, which receive only the activity
     * and read them when they run on the UI thread.
     */
    String browserUrl = "";
    String mailTo = "";
    String mailSubject = "";
    String mailBody = "";


    /**
     * Shows a modal dialog whose single OK button just dismisses it.
     */
    void alert(String message) { 
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this); 
        bld.setMessage(message); 
        bld.setNeutralButton("OK", null); 
        bld.create().show(); 
    }

    /**
     * Its body is empty, so the network diagnostics from AbleToConnect are dropped.
     */
    void complain(String message) { 
    }

    
    /**
     * Null until InitCamera runs and again after FinalizeCamera; each camera wrapper below then
     * returns 0 or null, or does nothing.
     */
    private CameraView cameraView = null;
    private int cameraId;
    private int cameraCount;

    
    /**
     * Returns 1 only when it creates the view; if a view already exists it returns 0. The loop
     * keeps the last back-facing index, so with cameras front 0, back 1, back 2 it picks 2; with
     * no back camera cameraId keeps its earlier value, 0 at first.
     */
    public int InitCamera() {
        int result = 0;
        if(cameraView == null) {
			cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i=0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
				}
			}

			cameraView = new CameraView(this, cameraId);
			result = 1;
        }
        
    	return result;
    }

    /**
     * Clearing the field lets a later InitCamera build a new view.
     */
    public int FinalizeCamera() {
        int result = 0;
    	if(cameraView != null) {
    		cameraView.close();
    		cameraView = null;
    	    result = 1;
    	}
    	return result;
    }

    /**
     * Returns whatever CameraView.open reports, or 0 without a view.
     */
    public int OpenCamera(int width, int height) {
    	int result = 0;
    	if(cameraView != null) {
    		result = cameraView.open(width, height);
    	}

    	return result;
    }

    public int CloseCamera() {
    	int result = 0;
    	if(cameraView != null) {
    		result = cameraView.close();
    	}

    	return result;
    }

    public int BeginCapture() {
    	int result = 0;
    	if(cameraView != null) {
    		cameraView.startCapture();
    	    result = 1;
    	}

    	return result;
    }

    public int StopCapture() {
    	int result = 0;
    	if(cameraView != null) {
    		cameraView.stopCapture();
    	    result = 1;
    	}

    	return result;
    }


    public int GetCameraImageWidth() {
    	int result = 0;
    	if(cameraView != null) {
    		result = cameraView.getImageWidth();
    	}
    	return result;
    }
    
    public int GetCameraImageHeight() {
    	int result = 0;
    	if(cameraView != null) {
    		result = cameraView.getImageHeight();
    	}
    	return result;
    }
    

    
    public int GetCameraPreviewFormat() {
    	int result = 0;
    	if(cameraView != null) {
    		result = cameraView.getPreviewFormat();
    	}

    	return result;
    }
    
    /**
     * Null when no camera view exists, so native callers must check for it.
     */
    public byte[] GetCameraImageRawBuffer() {
    	byte[] result = null;
    	if(cameraView != null) {
    		result = cameraView.getRawBuffer();
    	}

    	return result;
    }
    
    /**
     * Passes this activity as the callback, so completion arrives in onAutoFocus.
     */
    public int StartAutoFocus() {
    	int result = 0;
    	if(cameraView != null) {
    		result = cameraView.autoFocus(this);
    	}

    	return result;
    }
    
    /**
     * Forwards only while a camera view still exists, so a focus that finishes after
     * FinalizeCamera is dropped; the view is told first, then native code.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    	if(cameraView != null) {
    		cameraView.onAutoFocusComplete();
			OnCompletedAutoFocus(success);
    	}
    }
    
    /**
     * Pairs with UnlockBitmapUpdate around native reads of the camera bitmap.
     */
    public void LockBitmapUpdate() {
    	if(cameraView != null) {
    		cameraView.lockBitmap();
    	}
    }

    public void UnlockBitmapUpdate() {
    	if(cameraView != null) {
    		cameraView.unlockBitmap();
    	}
    }

    
    /**
     * Implemented in the native library and declared here to meet NativeCallback.
     */
    @Override
    public native byte[] ConvertYUVToRGBA(byte[] inputBuffer, int width, int height);
    public native void OnCompletedAutoFocus(boolean result);
    


    
    /**
     * Created in onCreate with this activity as its listener; the null checks below return
     * defaults before that.
     */
    private SoftKeyboard softKeyboard = null;
    
    public int SettingInputType(int type, boolean useBackKey, boolean isSingleQuotes) {
    	int result = 0;
    	if(softKeyboard != null) {
    	    result = softKeyboard.setInputType(type, useBackKey, isSingleQuotes);
    	}
    	
	    return result;
    }    
    
    public int SettingInputHint(String text) {
    	int result = 0;
    	if(softKeyboard != null) {
    	    result = softKeyboard.setInputHint(text);
    	}
    	
	    return result;
    }
    
    public int SettingOKContent(String text, String action) {
    	int result = 0;
    	if(softKeyboard != null) {
    	    result = softKeyboard.setOkContent(text, action);
    	}
    	
	    return result;
    }
    
    public int SettingTextLengthMax(int max) {
    	int result = 0;
    	if(softKeyboard != null) {
    	    result = softKeyboard.setTextLengthMax(max);
    	}
    	
    	return result;
    }
    
    /**
     * Returns -1 without a keyboard, which cannot be mistaken for cursor position 0.
     */
    public int GetCursorStart() {
    	int result = -1;
    	if(softKeyboard != null) {
    		result = softKeyboard.getCursorStart();
    	}
    	
    	return result;
    }
    
    public int GetCursorEnd() {
    	int result = -1;
    	if(softKeyboard != null) {
    		result = softKeyboard.getCursorEnd();
    	}
    	
    	return result;
    }
    
    public int MoveCursorPositionLeft() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.moveCursorLeft();
    	}
    	
    	return result;
    }
    
    public int MoveCursorPositionRight() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.moveCursorRight();
    	}

    	return result;
    }
    
    /**
     * Null without a keyboard, unlike the int wrappers, which return 0.
     */
    public String GetSoftKeyText() {
    	String result = null;
    	if(softKeyboard != null) {
    		result = softKeyboard.getSoftKeyText();
    	}
    	
    	return result;
    }
    
    public int SetSoftKeyText(String text) {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.setSoftKeyText(text);
    	}
    	
    	return result;
    }
    
    public int ShowKeyboard() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.showKeyboard();
    	}
    	
    	return result;
    }
    
    public int HideKeyboard() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.hideKeyboard();
    	}
    	
    	return result;
    }

    public int SetCursorPosition(int start, int end) {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.setCursorPosition(start, end);
    	}
    	
    	return result;
    }

    public int SetCursorPositionAll() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.setCursorPositionAll();
    	}
    	
    	return result;
    }

    public int SetCursorPositionLast() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.setCursorPositionLast();
    	}
    	
    	return result;
    }
    
    public int TryRemoveOneChar() {
    	int result = 0;
    	if(softKeyboard != null) {
    		result = softKeyboard.removeOneChar();
    	}
    	
    	return result;
    }
    
    public boolean IsVisibleSoftKeyboard() {
	    boolean isVisible = false;
    	if(softKeyboard != null) {
	        isVisible = softKeyboard.isVisible();
    	}
	    
	    return isVisible;
    }
    
    /**
     * These three SoftKeyboardListener callbacks each pass the event straight to native code.
     */
    @Override
    public void OnCloseSoftKeyboard() {
    	OnReceiveCloseSoftKeyboard();
    }
    
    @Override
    public void OnDecideTextEdit(String value) {
    	OnDecideSoftKeyboardEdit(value);
    }
    
    public void OnUpdateTextEdit(String value) {
    	OnUpdateSoftKeyboardEdit(value);
    }
    
    public native void OnDecideSoftKeyboardEdit(String value);
    public native void OnUpdateSoftKeyboardEdit(String value);
    public native void OnReceiveCloseSoftKeyboard();


    
    private WebViewPopup webViewPopup = null;
    // 一時停止時にWebViewを閉じたか
    private boolean webViewClosedOnPause = false;
    /**
     * The last bounds given to ShowWebView, kept so that onResume can reopen the popup in the same
     * place.
     */
    private int webViewX = 0;
    private int webViewY = 0;
    private int webViewWidth = 0;
    private int webViewHeight = 0;
    /**
     * The URL onResume reloads; it stays empty until LoadRequestWebView is first called with a
     * popup present.
     */
    private String lastLoadedUrl = "";
    
    /**
     * Saves the bounds before calling setBounds, so onResume reuses them whatever setBounds
     * returns.
     */
    public int ShowWebView(int x, int y, int w, int h) {
    	int result = 0;
    	if(webViewPopup != null) {
    		webViewX = x;
    		webViewY = y;
    		webViewWidth = w;
    		webViewHeight = h;
    		result = webViewPopup.setBounds(x, y, w, h);
    	}
    	
	    return result;
    }
	
	/**
	 * Each popup callback here passes its event on to the matching native method.
	 */
	@Override
	public void OnShowWebViewPopup() {
		OnReceiveShowWebView();
	}
	
	@Override
	public void OnClosedWebViewPopup() {
		OnReceiveCloseWebView();
	}
	
	@Override
	public void OnFinishLoadWebViewPopup(String url) {
		OnReceiveFinishLoadWebView(url);
	}
	
	@Override
	public void OnFailedLoadWebViewPopup(String url) {
		OnReceiveFailedLoadWebView(url);
	}
	
	public native void OnReceiveShowWebView();
	public native void OnReceiveCloseWebView();
	public native void OnReceiveFinishLoadWebView(String url);
	public native void OnReceiveFailedLoadWebView(String url);
	
	/**
	 * Native code decides; PopupWebViewClient returns this answer, and true means the WebView does
	 * not load the URL.
	 */
	@Override
	public boolean ShouldWebViewPopupOverrideUrlLoading(String url) {
		return AskShouldWebViewOverrideUrlLoading(url);
	}
	
	public native boolean AskShouldWebViewOverrideUrlLoading(String url);
    
    /**
     * Records the URL before loading it, so a pause and resume reloads the same page.
     */
    public int LoadRequestWebView(String url) {
    	int result = 0;
    	if(webViewPopup != null) {
    		lastLoadedUrl = url;
    		result = webViewPopup.loadUrl(url);
    	}
    	
    	return result;
    }
    
    public int CloseWebView() {
    	int result = 0;
    	if(webViewPopup != null) {
    		result = webViewPopup.close();
    	}
    	
    	return result;
    }


    /**
     * The exception handler is installed first, before anything else can throw. Creating the
     * camera view here means later InitCamera calls return 0 until FinalizeCamera.
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the system input method from opening when the window
     * gains focus. Both helpers get this activity as listener so their events reach native code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Thread.setDefaultUncaughtExceptionHandler(new SilentExceptionHandler(this));
    	InitCamera();
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	softKeyboard = new SoftKeyboard(this);
    	softKeyboard.setListener(this);
    	webViewPopup = new WebViewPopup(this);
    	webViewPopup.setListener(this);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Ends the whole process after the activity is destroyed, so no Java or native state
    	// survives into the next launch.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A popup that is showing is closed and remembered so onResume can restore it; softKeyboard is
     * non-null here because onCreate sets it. The superclass runs last, after the helpers have
     * paused.
     */
    @Override
    protected void onPause() {
    	if(cameraView != null) {
    		cameraView.pause();
    	}
    	if(webViewPopup != null && webViewPopup.isShowing()) {
    		webViewPopup.close();
    		webViewClosedOnPause = true;
    	}
    	isPaused = true;
    	softKeyboard.pause();
    	super.onPause();
    }

    /**
     * The flag is cleared before reopening, so a failed reopen is not retried on the next resume.
     * The popup gets its saved bounds first and then the last URL.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	isPaused = false;
    	if(cameraView != null) {
    		cameraView.resume();
    	}
    	if(webViewClosedOnPause) {
    		webViewClosedOnPause = false;
    		ShowWebView(webViewX, webViewY, webViewWidth, webViewHeight);
    		LoadRequestWebView(lastLoadedUrl);
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    /**
     * The camera view sees the new surface size before NativeActivity passes it on.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	if(cameraView != null) {
    		cameraView.surfaceChanged(holder, format, width, height);
    	}
    	super.surfaceChanged(holder, format, width, height);
    }


    /**
     * Returns the installed package file path of the fixed package name; if that package is not
     * found it throws RuntimeException and never returns null.
     */
    public String GetSourceDir() {
        PackageManager manager = this.getApplicationContext().getPackageManager();
        ApplicationInfo info = null;
        
        try {
        	info = manager.getApplicationInfo("com.dalvalia.tsukiutaproject", 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        return info.sourceDir;
    }
    
    public AssetManager GetAssetManager() {
    	if(assetManager == null) {
    		assetManager = getAssets();
    	}
        return assetManager;
    }
    
    /**
     * The product is long: 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes,
     * past the int range.
     */
    public long GetExternalFilesAvailableSize() {
    	// The directory getExternalStorageDir gives: the internal files directory when shared
    	// storage is unavailable.
    	final StatFs stat = new StatFs(getExternalStorageDir());
    	final long blockSize = stat.getBlockSize();
    	final long availableBlocks = stat.getAvailableBlocks();
    	
    	return availableBlocks * blockSize;
    }
    
    /**
     * Free space on the internal files volume, computed the same way as the method above.
     */
    public long GetFilesAvailableSize() {
    	final File path = getFilesDir();
    	final StatFs stat = new StatFs(path.getPath());
    	final long blockSize = stat.getBlockSize();
    	final long availableBlocks = stat.getAvailableBlocks();
    	
    	return availableBlocks * blockSize;
    }
    
    /**
     * Width in pixels of the default display, which follows the current rotation; GetScreenSizeY
     * gives the height the same way.
     */
    public int GetScreenSizeX() {
    	return ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
    
    public int GetScreenSizeY() {
    	return ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }
    
    /**
     * The ISO language code of the default locale, such as "ja" or "en", with no country part.
     */
    public String GetDeviceDefaultLanguage() {
    	return Locale.getDefault().getLanguage();
    }
    
    public String getExternalStorageDir() {
    	final File external = getExternalFilesDir(null);
    	// Null when shared storage is unavailable; the internal files directory stands in.
    	return (external != null ? external : getFilesDir()).getPath();
    }
    
    /**
     * Returns Configuration.ORIENTATION_LANDSCAPE (2) or ORIENTATION_PORTRAIT (1), and 0 for any
     * other orientation.
     */
    public int GetAppOrientation() {
    	int result = 0;
    	Configuration cfg = getResources().getConfiguration();
    	if( cfg.orientation == Configuration.ORIENTATION_LANDSCAPE )
    		result = Configuration.ORIENTATION_LANDSCAPE;
    	else if( cfg.orientation == Configuration.ORIENTATION_PORTRAIT )
    		result = Configuration.ORIENTATION_PORTRAIT;
    	return result;
    }
    
    /**
     * The URL travels in a field, so a second call before the task runs replaces the first URL.
     */
    public void OpenBrowser(String url) {
    	browserUrl = url;
    	runOnUiThread(new OpenUriTask(this));
    }
    
    /**
     * Like OpenBrowser, the fields are overwritten on each call and read later on the UI thread.
     */
    public void OpenMailer(String to, String subject, String body) {
	    mailTo = to;
	    mailSubject = subject;
	    mailBody = body;
    	runOnUiThread(new OpenMailTask(this));
    }
    
    public String GetURLSchemeParam(String name) {
		String url = "";

		Intent intent = getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri data = intent.getData();
			if (data != null) {
				url = data.getQueryParameter(name);
			}
		}

		return url;
	}
    
    /**
     * Silent and vibrate-only ringer modes both count as muted.
     */
    public boolean IsMuteOn() {
        boolean isMute = false;
	    AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    int ringerMode = am.getRingerMode();
	    if(ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
		    isMute = true;
	    }
	    
	    return isMute;
	}
    
    
    /**
     * While paused it answers false without asking PowerManager. Once not paused, isOn is set to
     * true before the try, so a missing service or an exception leaves the answer true.
     */
    public boolean IsScreenOn() {
    	boolean isOn = false;
    	if(!isPaused) {
    		isOn = true;
	    	try {
		    	PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		    	if(powerManager == null) {
		    		isOn = true;
		    	} else {
		    		isOn = powerManager.isScreenOn();
		    	}
	    	} catch(Exception e) {
	    		
	    	}
    	}

		return isOn;
	}
    
    
    /**
     * True while the lock screen restricts input.
     */
    public boolean IsKeyGuard() {
    	KeyguardManager km = (KeyguardManager)(this.getSystemService(Context.KEYGUARD_SERVICE));
    	return km.inKeyguardRestrictedInputMode();
    }
    
    /**
     * The billing helper sees each result first, including the purchase flow's request code 10001
     * from BeginBuyProduct; results it does not claim go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
    		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) { 
    			super.onActivityResult(requestCode, resultCode, data); 
    		} 
    } 


    	
	final int resultSuccess = 1;
	final int resultPending = 2;
	final int resultFailed = 3;

	boolean initialized = false;

	/**
	 * Null until SetupIabHelper runs; the Begin methods check it.
	 */
	BillingHelper billingHelper = null;

	/**
	 * Maps a price string's leading currency symbol to a code. The prefixes tested never overlap,
	 * so at most one branch changes the default. Any other prefix, such as "£0.79", keeps the
	 * default 1, the same code as dollars; "€0.99" gives 3.
	 */
	public static int CheckCurrencyType( String pPrice )
	{
		int currencyType = 1;

		if (pPrice.startsWith("\\") || pPrice.startsWith("￥")) {        //日本円
			currencyType = 2;
		}
		if (pPrice.startsWith("$") || pPrice.startsWith("＄")) {        //ドル
			currencyType = 1;
		}
		if (pPrice.startsWith("€")) {                                   //ユーロ
			currencyType = 3;
		}
		if (pPrice.startsWith("₩")) {                                   //ウォン
			currencyType = 5;
		}
		return currencyType;
	}

	/**
	 * A network that is only connecting still counts as usable; no active network, an unavailable
	 * one or a disconnected one returns false.
	 */
	public boolean AbleToConnect() {
		ConnectivityManager connectivityMng =
				(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityMng.getActiveNetworkInfo();
		if (info == null) {
			complain("Can't Find Network");
			return false;
		}
		if (! info.isAvailable()) {
			complain("Can't available network");
			return false;
		}
		if (! info.isConnectedOrConnecting()) {
			complain("Isn't connect network");
			return false;

		}
		complain("connect network succeed");
		return true;
	}

	/**
	 * Created during field initialisation on the thread building the activity, so posts from the
	 * billing threads run there.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Disposes any earlier helper, so a second call starts billing over. The public key comes from
	 * native code. When offline it starts the failure task on a new thread and returns false;
	 * otherwise true means only that setup has begun, and SetupFinishedListener learns the
	 * outcome.
	 */
	public boolean SetupIabHelper() {
		boolean result = false;

		if (billingHelper != null ) {
			billingHelper.dispose();
			billingHelper = null;
		}


		String base64EncodedPublicKey = new String(GetPublicKey());

		billingHelper = new BillingHelper(this,base64EncodedPublicKey);


		// enable debug logging (for a production application, you should set this to false).
		billingHelper.enableDebugLogging( false );

		if (! AbleToConnect() ) {
			new Thread(new PurchasingStatusFailureTask( this ) ).start();
		} else {
			// Start setup; the listener is called once setup completes.

			billingHelper.startSetup(new SetupFinishedListener(this));
			result = true;
		}
		return result;
	}

	/**
	 * Product id to the type given at registration; its keys are the ids sent in product and
	 * restore queries.
	 */
	HashMap<String, Integer> registeredProducts = new HashMap<>();		// 登録した商品情報
	/**
	 * Product id to whether it may be consumed; BeginConsumeProduct reads it.
	 */
	private HashMap<String, Boolean> consumableFlags = new HashMap<>();	// 消費性判定
	/**
	 * Must be true before BeginGetProductList, BeginRestoreReceiptList, BeginConsumeProduct or
	 * BeginBuyProduct will start any request.
	 */
	boolean connected = false;
	HashMap<String, Boolean> boughtItems = new HashMap<>();
	HashMap<String, String> productNames = new HashMap<>();
	HashMap<String, String> priceStrings = new HashMap<>();
	/**
	 * Ids present here are the only ones BeginConsumeProduct accepts.
	 */
	HashMap<String, Purchase> ownedProducts = new HashMap<>();
	/**
	 * Set by BeginConsumeProduct and BeginBuyProduct before each starts its operation.
	 */
	String currentProductId = "";

	/**
	 * Reset and counted up each time a query batch is built; it never passes 10.
	 */
	int productCount = 0;

	/**
	 * Each listener is built once with this activity and reused for every request of its kind.
	 */
	InventoryListener productListListener = new ProductListQueryListener(this);
	InventoryListener restoreReceiptsListener = new RestoreReceiptsQueryListener(this);
	PurchaseListener purchaseFinishedListener = new PurchaseFinishedListener(this);
	ConsumeListener consumeFinishedListener = new ConsumeFinishedListener(this);


	/** ユーザに商品を登録する */
	public void RegisterProductInfo(
			String productId,	// 商品ID
			int productType,	// 商品種類
			int consumableMode	// 消費性判定モード　1:消費型 それ以外:非消費型
	) {
		// Registering an id again replaces both its type and its consumable flag.
		registeredProducts.put(productId, productType);

		// Only mode 1 marks a product consumable; 0, 2, negative or any other value gives
		// non-consumable.
		switch( consumableMode ) {
			case 1:     // 消費型
				this.consumableFlags.put(productId, true);
				break;
			default:
				this.consumableFlags.put(productId, false);
				break;
		}
	}

	/** 所有商品リストを別スレッドで取得する */
	public boolean SendRestoreProductListRequest( List<String> products ) {
		// Returns true at once; the inventory arrives later, posted through uiHandler.
		new Thread(new InventoryRefreshRunnable( this, products ) ).start();
		return true;
	}

	/** 課金可能な商品リストを取得する */
	public boolean SendGetItemRequest( List<String> products ) {
		// Like the restore request, it returns at once and the result comes later.
		new Thread(new InventoryRefreshTask( this, products ) ).start();
		return true;
	}

	/** 商品情報リストを取得する */
	public boolean BeginGetProductList() {
		// There are three outcomes: connected and online sends a query and returns true; connected
		// but offline starts the failure task and still returns true; otherwise the fallback task
		// runs and it returns false. HashMap order is unspecified, so with 12 registered ids an
		// arbitrary 10 are sent, and the break comes right after the tenth is added.
		boolean result = false;
		if( true == connected && billingHelper != null ) {

			if (true == AbleToConnect() ) {
				// async start
				productCount = 0;
				List<String> products = new ArrayList<>();
				for(Map.Entry<String, Integer> element : registeredProducts.entrySet()){
					products.add(element.getKey());
					productCount++;
					if (10 <= productCount) {
						break;
					}
				}
				result = SendGetItemRequest( products );
			} else {
				new Thread(new ProductListFailureTask( this ) ).start();
				result = true;
			}
		} else {
			new Thread(new ProductListFailureFallbackTask( this ) ).start();
		}

		return result;
	}

	/** 購入済みチェック */
	public boolean BeginRestoreReceiptList() {
		// Mirrors BeginGetProductList; both failure paths report false to native code from a new
		// background thread, not the UI thread.
		boolean result = false;
		if( true == connected && billingHelper != null ) {

			if (true == AbleToConnect() ) {
				// async start
				productCount = 0;
				List<String> products = new ArrayList<>();
				for(Map.Entry<String, Integer> element : registeredProducts.entrySet()){
					products.add(element.getKey());
					productCount++;
					if (10 <= productCount) {
						break;
					}
				}
				result = SendRestoreProductListRequest( products );
			} else {
				new Thread(new RestoreReceiptFailureRunnable( this ) ).start();
				result = true;
			}
		} else {
			new Thread(new RestoreReceiptFallbackRunnable( this ) ).start();
		}

		return result;
	}


	/** 商品情報が取得済みか返す */
	public boolean HasProduct(String pProductId)
	{
		// True only after a name has been stored for the id.
		if( productNames.containsKey(pProductId) )
			return true;
		return false;
	}

	/** 商品名を返す */
	public String GetProductName(String pProductId)
	{
		if( productNames.containsKey(pProductId) )
			return productNames.get(pProductId);
		return "";
	}

	/** 商品の価格文字列を返す */
	public String GetPriceString(String pProductId)
	{
		if( priceStrings.containsKey(pProductId) )
			return priceStrings.get(pProductId);
		return "";
	}

	/** 商品の通貨"定数"を返す */
	public int GetCurrencyType(String pProductId)
	{
		// Returns 0 for an unknown product, a value CheckCurrencyType itself never returns.
		int ret = 0;
		if( priceStrings.containsKey(pProductId) ) {
			String priceString = priceStrings.get(pProductId);
			ret = CheckCurrencyType( priceString );
			return ret;
		}
		return ret;
	}

	/** 未消費チェック */
	public boolean BeginConsumeProduct(String productId ) {
		// Returns true only when a consume task has been queued on the UI thread. A non-consumable
		// product returns false, even though currentProductId has already changed.
		if ( true == connected && billingHelper != null && ownedProducts.containsKey(productId)) {

			currentProductId = productId;

			if( consumableFlags.get(currentProductId) ) {

				runOnUiThread(new ConsumeProductTask( this, productId ) );

					return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	/** 商品購入 */
	public boolean BeginBuyProduct(String productId, String payload) {

		// The request code 10001 is the one onActivityResult passes to the billing helper. A
		// RuntimeException from launching is swallowed and the method returns false.
		boolean result = false;

		if ( true == connected && billingHelper != null && registeredProducts.containsKey(productId ) ) {

			currentProductId = productId;
			try {
				billingHelper.launchPurchaseFlow(this, currentProductId, 10001,
						purchaseFinishedListener, payload);
				result = true;
			}
			catch(RuntimeException e) {
			}
		} else {
			result = false;
		}

		return result;
	}

	/** 購入済み取得 */
	public boolean IsBoughtItem(String pProductId) {
		// False for ids with no entry, the same answer as an entry stored as false.
		if( boughtItems.containsKey(pProductId) ) {
			return boughtItems.get(pProductId);
		}
		return false;
	}

	public boolean IsConnect(){
		return connected;
	}

	/**
	 * Supplies the key that SetupIabHelper passes to BillingHelper.
	 */
	public native String GetPublicKey();

	/**
	 * Native receivers for billing results; the Java side calls them when each operation finishes
	 * or fails.
	 */
	public native void OnReceiveBuyProductResult(int result, String productId, String orderId, String packageName,
			String purchaseTime, String purchaseState, String payload, String token, String signature);
	public native void OnReceiveConsumeProductResult(boolean result);
	public native void OnReceiveGetProductListResult(boolean result);
	public native void OnReceivePurchasingStatusResult(boolean result);
	public native void OnReceiveRestoreReceipt(String productId, String orderId, String packageName,
			String purchaseTime, String purchaseState, String payload, String token, String signature);
	public native void OnReceiveRestoreReceiptListResult(boolean result);

}
