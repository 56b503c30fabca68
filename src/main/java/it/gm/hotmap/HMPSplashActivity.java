package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import it.gm.common.Const;
import it.gm.common.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Activity Splash Page */ 

public class  HMPSplashActivity extends Activity
	{
	private static String TAG = HMPSplashActivity.class.getName();
	static
		{ 
		// Loads the "hotmap" native library once, when this class is first initialized.
		System.loadLibrary( "hotmap" );
		}

	/**
	 * In seconds; run() multiplies it by 1000, so the splash stays one second after init finishes.
	 */
	private static long SLEEP_TIME = 1; // Tempo sleep

	// handler of the main activity, which runs the init on START_LOAD
	private static Handler mainHandler = null;
	private static HMPSplashActivity splash = null;

	public static void setMainHandler(Handler mHnd)
		{
		mainHandler = mHnd;
		}

	/**
	 * The main activity sends FINISH_LOAD when its init is done: the splash then ends.
	 */
	public static void sendMessage(int msg)
		{
		if (msg == HMPMainActivity.FINISH_LOAD && splash != null)
			splash.new IntentLauncher().start();
		}

	protected Intent GetMainActivityIntent()
		{
		return new Intent(this, HMPMainActivity.class);
		}
	protected int getLayout()
		{
		return R.layout.hmp_splash_activity;
		}

	/**
	 * Subclasses may return a drawable id; 0 keeps the image from the layout.
	 */
	protected int getResourceSplash()
		{
		return 0;
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		// The window feature and flags are set before setContentView, which Android requires for
		// requestWindowFeature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(getLayout());

		if (getResourceSplash() != 0)
			{
			ImageView imgLogo = (ImageView) findViewById(R.id.imageSplash);
			imgLogo.setImageResource(getResourceSplash());
			}

		// The main activity runs the init and answers through sendMessage.
		splash = this;
		mainHandler.sendEmptyMessage(HMPMainActivity.START_LOAD);
		}

	/**
	 * Recursive copy, or move when bMove is set and the source is on the filesystem. Returns false
	 * when an exception is caught in this call.
	 */
	static public boolean  copyDirOrFile(String srcDirOrFile, String dstDirOrFile, boolean bMove, AssetManager am)
		{
		boolean bReturn = true;
		
		Trace.d("CST", "copyDirOrFile: " + srcDirOrFile + " -> " + dstDirOrFile);
		
		try
			{		
			File f_srcDirOrFile = new File(srcDirOrFile);
			File f_dstDirOrFile = new File(dstDirOrFile);
		
			boolean isDir = false;
			String[] fileList = null;
			// With assets, a path counts as a directory only if list() returns entries, so an
			// empty asset folder is treated as a file.
			if (am != null)
				{
				fileList = am.list(srcDirOrFile);
				isDir = (fileList.length > 0) ? true : false; 
				}
			else
				{
				isDir = f_srcDirOrFile.isDirectory();
				if (isDir)
					fileList = f_srcDirOrFile.list();
				}
		
			if (isDir)
				{
				if (f_dstDirOrFile.exists() == false) f_dstDirOrFile.mkdir();
	
				Trace.d("CST", "copy DIR  from: " + srcDirOrFile + " to: " + dstDirOrFile);
				for (int i=0; i < fileList.length; i++)
					{
					copyDirOrFile(srcDirOrFile+"/"+fileList[i], dstDirOrFile+"/"+fileList[i], bMove, am);
					}
				}
			else
				{
				// Existing destination files are never overwritten, so a rerun keeps files already
				// copied; when moving, the source of a skipped copy is kept too.
				if (f_dstDirOrFile.exists() == false) // copia solo se non esiste
					{
					Trace.d("CST", "copy file from: " + srcDirOrFile + " to: " + dstDirOrFile);
					InputStream 	in  =  (am != null) ? am.open(srcDirOrFile) : new FileInputStream(f_srcDirOrFile);
					OutputStream 	out = new FileOutputStream(f_dstDirOrFile);
					boolean bCopiato = false;
					try
						{
						// Transfer bytes from in to out
						byte[] buf = new byte[1024*1024];
						int len;
						while ((len = in.read(buf)) > 0)
							{
							out.write(buf, 0, len);
							}
						bCopiato = true;
						}
					finally
						{
						in.close();
						out.close();
						// a partial copy is not left to stand as the file
						if (!bCopiato) f_dstDirOrFile.delete();
						}
					}
				else
					bMove = false;
				}
			// Assets cannot be deleted, so a move applies only to filesystem sources. For a
			// directory, the recursion deletes the children first, so the emptied directory can
			// then be removed (one that keeps a skipped file stays).
			if (bMove && (am == null))
				{
				Trace.d("CST", "del: " + srcDirOrFile);
				f_srcDirOrFile.delete();
				}
			}
		catch (Exception e)
			{
			Trace.e("CST", e.getMessage());
			bReturn = false;
			}
		
		return bReturn;
		}
	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable()
	    {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state))
	    	return true;

	    return false;
	    }

	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable()
	    {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    	return true;

	    return false;
	    }

    /**
     * Earlier form of HMPAppInit.initMapView, which the main activity runs now.
     */
    void initMapView()
    	{
    	Trace.ww("CST", "Avvio HotMap");
    	
    	Const.setPackageName(this.getApplicationContext().getPackageName());
    	
    	HMPUserDefault.SetDownloadInterface(this);
    	
    	Trace.w("CST", "getFilesDir        : " +this.getFilesDir().toString());
    	Trace.w("CST", "getCacheDir        : " +this.getCacheDir().toString());
    	Trace.w("CST", "getExternalFilesDir: " +this.getExternalFilesDir("appfiles"));
    	
    	Trace.w("CST", "ExtStorageDirectory      : "+Environment.getExternalStorageDirectory());
    	Trace.w("CST", "ExtStoragePublicDirectory: "+Environment.getExternalStoragePublicDirectory(""));
    	Trace.w("CST", "ExtStorageState          : "+Environment.getExternalStorageState());
    	Trace.w("CST", "isExtStorageRemovable    : "+Environment.isExternalStorageRemovable());
    	
    	String pathBundle  = this.getFilesDir().toString(); // vi si copiano i file appfiles
    	String pathPrivateDocs  = this.getFilesDir().toString(); 
    	// without external storage the shared docs are the private ones
    	File sharedDir = this.getExternalFilesDir("documents");
    	String pathSharedDocs = (sharedDir != null) ? sharedDir.toString() : pathPrivateDocs;
    	String pathTemporary = this.getCacheDir().toString(); 
    	String pathCache     = this.getCacheDir().toString();
    
		// archivio delle mappe nell'internal storage
		String pathDownloadFiles  = this.getFilesDir().toString() + "/"+"archive";
		
		Trace.w("CST", "cartelle  : -----------------------");
		
		Trace.w("CST", "bundle    :" + pathBundle);
		Trace.w("CST", "doc priv  :" + pathPrivateDocs);

		Trace.w("CST", "doc pubb  :" + pathSharedDocs);
		Trace.w("CST", "doc down  :" + pathDownloadFiles);
		Trace.w("CST", "dir tmp   :" + pathTemporary);
		Trace.w("CST", "dir cache :" + pathCache);
		Trace.w("CST", "-----------------------------------");
		
		// sposta l'archivio mappe tra internal storage e memory card secondo il parametro SDCARD
		{
		// The archive is moved before ViewInit, which receives the final pathDownloadFiles.
		boolean bArchivioInSDCard = HMPJniInterface.ConfigParameterIsOn("SDCARD");

		
		File sdDir = this.getExternalFilesDir("archive");// é la directory in memory card (null senza memoria esterna)
		String sdPath = (sdDir != null) ? sdDir.toString() : null;
	
		if (bArchivioInSDCard && sdPath != null) // mappe in sdcard
			{
			if (copyDirOrFile(pathDownloadFiles, sdPath, true, null)) // il path di download diventa quello di sd
				pathDownloadFiles = sdPath;
			}
		else if (sdPath != null) // mappe in internal storage
			{
			// Here pathDownloadFiles stays internal, and any archive on the memory card is moved
			// back into it.
			copyDirOrFile( sdPath, pathDownloadFiles, true, null); // da sd a download
			}
		}

		pathBundle = pathBundle + "/"+"appfiles";
		// Copies assets/appfiles into files/appfiles. Files already there are kept, so newer
		// assets do not replace them.
		copyDirOrFile("appfiles", pathBundle, false, getAssets() ); //copia la directory assets/appfiles
		
		String packageName = this.getApplicationContext().getPackageName();
    	HMPJniInterface.setPrefFile(packageName);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		Trace.w("CST","DataDir:"+ pathBundle);
		Trace.ww("CST", "screen w:"+ screenWidth+ " h:"+screenHeight);
		Trace.ww("CST", "screen density:"+metrics.density+" scaledDensity:"+metrics.scaledDensity+" densityDpi:"+metrics.densityDpi);

		// Set before ViewInit, which reads it back through getDisplayDensity.
		HMPMainActivity.setDisplayDensity(metrics.density) ;
		
		// getCountry() gives the region code, such as "IT", not the language.
		String lang = java.util.Locale.getDefault().getCountry();
		HMPJniInterface.ViewInit(screenWidth,screenHeight, HMPMainActivity.getDisplayDensity(), lang, pathBundle, pathPrivateDocs, pathSharedDocs, pathDownloadFiles, pathTemporary, pathCache, getAssets() );

		HMPJniInterface.ViewCarica();
    	}
	
	private class IntentLauncher extends Thread
		{
		@Override
		/**
		 * Sleep for some time and than start new activity.
		 */
		public void run()
			{
			// An exception from the sleep is only logged, and the main activity is still
			// started.
			try
				{
				// Sleeping if required
				Thread.sleep(1000 * SLEEP_TIME);
				} catch (Exception e)
				{
				Trace.e(TAG, e.getMessage());
				}
			
			// brings the running main activity forward instead of creating a new one
			Intent intent = GetMainActivityIntent();
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			
			// Removes the splash so Back does not return to it.
			finish(); // Close activity
			}
		}
	}
