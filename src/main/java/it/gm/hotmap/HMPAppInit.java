package it.gm.hotmap;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import it.gm.common.Const;
import it.gm.common.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

//------------------------------------------------------------------------------------------------------------------------------
public class HMPAppInit
{
	//------------------------------------------------------------------------------------------------------------------------------
	// Copies (or moves) a file or a whole directory tree, from the assets or from the file system
	public static boolean copyDirOrFile(final String srcDirOrFile, final String dstDirOrFile, boolean bMove, final AssetManager assetManager) 
	{
		// Returns true only when this call finishes without an exception. The results of recursive
		// calls are not checked, so a failed child still lets its parent return true.
		Trace.d("CST", "copyDirOrFile: "+srcDirOrFile+" -> "+dstDirOrFile);
	    boolean success = false;
		try 
		{
			File srcFile = new File(srcDirOrFile);
			File dstFile = new File(dstDirOrFile);
			boolean isDirectory = false;
			String[] fileList = null;
			//
			if (assetManager != null)
			{
    			// With an asset manager, srcDirOrFile is relative to the assets root. An asset
    			// file and a missing asset path both have no children, so both go to the file
    			// branch.
    			fileList = assetManager.list(srcDirOrFile);
                // an asset path with no children is treated as a file
                if (fileList.length > 0)
    				isDirectory = true;
			}
			else
			{
				// A missing file-system source goes to the file branch. Opening it then throws, so
				// the method returns false, unless the destination already exists.
				if (srcFile.isDirectory())
				{
					isDirectory = true;
	    			fileList = srcFile.list();
				}
			}
			
            if (isDirectory)
            {
    			// mkdir creates only the last path level, so the parent must already exist. An
    			// existing directory is reused and its contents are merged.
    			if(!dstFile.exists())
    			{
    				dstFile.mkdir();
    			}

            	Trace.d("CST", "copy DIR  from: "+srcDirOrFile+" to: "+dstDirOrFile);

                for(int i = 0; i < fileList.length; i++) 
    			{
                    copyDirOrFile(srcDirOrFile+"/"+fileList[i], dstDirOrFile+"/"+fileList[i], bMove, assetManager);
                }
            }
            else
            {
            	// Existing destination files are never overwritten. When moving, a source whose copy
            	// was skipped is kept too, since the file at the destination may be a partial one.
            	if (!dstFile.exists())
    			{
                	// copy the file
                	Trace.d("CST", "copy file from: "+srcDirOrFile+" to: "+dstDirOrFile);
            		InputStream in;
                	if (assetManager != null)
                		in = assetManager.open(srcDirOrFile);
                	else
                		in = new FileInputStream(srcFile);
                	OutputStream out = new FileOutputStream(dstFile);
                	boolean copiato = false;
                	try
                	{
	                	// A 1 MiB buffer is allocated for each copied file.
	                	byte[] buf = new byte[1024*1024];
	                	int len;
	                	while ((len = in.read(buf)) > 0)
	                		out.write(buf, 0, len);
	                	copiato = true;
                	}
                	finally
                	{
	                	in.close();
	                	out.close();
	                	// a partial copy would stand as the file at the next start
	                	if (!copiato)
	                		dstFile.delete();
                	}
    			}
            	else
            	{
            		bMove = false;
            	}
            }
            // Assets are read-only, so a move deletes only file-system sources. Children are
            // handled first, which empties a directory before its own delete, because File.delete
            // removes only empty directories; one that keeps a skipped file stays.
            if ((bMove) && (assetManager == null))
            {
				Trace.d("CST", "del: "+srcDirOrFile);
            	srcFile.delete();
            }
	        success = true;
		} 
        catch (Exception e)     
        {
        	// Any exception, including one from a null directory listing, ends here with false.
        	// getMessage may be null.
        	Trace.e("CST", e.getMessage());
		}
	    return success;
	}
	//-----------------------------------------------------------------------------------------------------
	public boolean isExternalStorageWritable() 
	{
	    String state = Environment.getExternalStorageState();
	    // Writable needs MEDIA_MOUNTED. The readable check below also accepts
	    // MEDIA_MOUNTED_READ_ONLY.
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	        return true;
	    }
	    return false;
	}
	//-----------------------------------------------------------------------------------------------------
	public boolean isExternalStorageReadable() 
	{
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	        return true;
	    }
	    return false;
	}
	//-----------------------------------------------------------------------------------------------------
	public static void initMapView(Activity main) 
	{
		String pathBundle = "";
    	String pathPrivateDocs = "";
    	String pathSharedDocs = "";
    	String pathDownloadFiles = "";
    	String pathTemporary = "";
    	String pathCache = "";
    	
		Trace.ww("CST", "Avvio HotMap");

    	Const.setPackageName(main.getApplicationContext().getPackageName());
    	HMPUserDefault.SetDownloadInterface(main);

    	// Print path
    	Trace.w("CST", "getFilesDir        : "+main.getFilesDir().toString());
    	Trace.w("CST", "getCacheDir        : "+main.getCacheDir().toString());
    	Trace.w("CST", "getExternalFilesDir: "+main.getExternalFilesDir("appfiles"));

    	Trace.w("CST", "ExtStorageDirectory      : "+Environment.getExternalStorageDirectory());
    	Trace.w("CST", "ExtStoragePublicDirectory: "+Environment.getExternalStoragePublicDirectory(""));
    	Trace.w("CST", "ExtStorageState          : "+Environment.getExternalStorageState());
    	Trace.w("CST", "isExtStorageRemovable    : "+Environment.isExternalStorageRemovable());
    	
    	// Bundle and private docs both start at the internal files directory. Bundle gets
    	// "/appfiles" appended further down.
    	pathBundle = main.getFilesDir().toString();
    	pathPrivateDocs = main.getFilesDir().toString();
    	
    	// Without external storage (no external files dir) the shared docs are the private ones.
    	File sharedDir = main.getExternalFilesDir("documents");
    	pathSharedDocs = (sharedDir != null) ? sharedDir.toString() : pathPrivateDocs;

    	pathTemporary = main.getCacheDir().toString();
    	pathCache = main.getCacheDir().toString();
    	
    	// The archive defaults to filesDir/archive, for example <filesDir>/archive.
    	pathDownloadFiles = main.getFilesDir().toString()+"/"+"archive";
    	
    	Trace.w("CST", "cartelle  : -----------------------");
    	Trace.w("CST", "bundle    :"+pathBundle);
    	Trace.w("CST", "doc priv  :"+pathPrivateDocs);
    	Trace.w("CST", "doc pubb  :"+pathSharedDocs);
    	Trace.w("CST", "doc down  :"+pathDownloadFiles);
    	Trace.w("CST", "dir tmp   :"+pathTemporary);
    	Trace.w("CST", "dir cache :"+pathCache);
    	Trace.w("CST", "-----------------------------------");
    	
    	// Inizializza il file di preferenze, prima di leggervi SDCARD
		String packageName = main.getApplicationContext().getPackageName();
		HMPJniInterface.setPrefFile(packageName);
		
    	// Se e' preferito l'archivio in sdcard, sposto l'archivio sulla sd
    	boolean bArchivioInSDCard = HMPJniInterface.ConfigParameterIsOn("SDCARD"); 
    	// Without external storage there is no memory card folder, and the archive stays internal.
    	File sdDir = main.getExternalFilesDir("archive");
    	String sdPath = (sdDir != null) ? sdDir.toString() : null;
    	// At every start the archive is moved toward the location chosen by SDCARD. Toggling the
    	// option therefore migrates files at the next start, and files already at the destination
    	// are kept.
    	if (bArchivioInSDCard && sdPath != null)
    	{
			// Only the SD path is handed to the native layer when the option is on and the move
			// went through.
			if (copyDirOrFile(pathDownloadFiles, sdPath, true, null))
				pathDownloadFiles = sdPath;
    	}
    	else if (sdPath != null)
    	{
			copyDirOrFile(sdPath, pathDownloadFiles, true, null);
    	}

    	// aggiunge /appfiles su pathBundle
    	pathBundle += "/appfiles";
    	
		// Assets under "appfiles" are copied but never overwrite files copied on an earlier start.
		copyDirOrFile("appfiles", pathBundle, false, main.getAssets());
		
    	// Dati della view
        DisplayMetrics metrics = new DisplayMetrics();
  	    main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
  	    Display display = main.getWindowManager().getDefaultDisplay();
  	    // Width and height are in pixels of the default display.
  	    int width = display.getWidth();
  	    int height = display.getHeight(); 
	    Trace.w("CST", "DataDir:"+pathBundle);
	    Trace.ww("CST", "screen w:"+width+" h:"+height);
	    Trace.ww("CST", "screen density:"+metrics.density+" scaledDensity:"+metrics.scaledDensity+" densityDpi:"+metrics.densityDpi);
	    
        // The density is stored first, then read back for ViewInit, so both hold the same value.
        HMPMainActivity.setDisplayDensity(metrics.density);
        // getCountry gives the region code of the default locale, e.g. "IT", and can be empty.
        String lang = Locale.getDefault().getCountry();
        
        HMPJniInterface.ViewInit(
        	width, height, HMPMainActivity.getDisplayDensity(), 
        	lang,
        	pathBundle,
        	pathPrivateDocs, pathSharedDocs, pathDownloadFiles, pathTemporary, pathCache, 
        	main.getAssets());
        // ViewCarica runs only after ViewInit has received the sizes and all paths.
        HMPJniInterface.ViewCarica();
	}
	
	
}
