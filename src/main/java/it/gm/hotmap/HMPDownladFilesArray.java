/*
 * List of download entries, each pairing a URL with the file name to save it under, added through
 * addFile. HMPDownladFile is a non-static inner class, so every entry keeps a reference to its
 * list.
 */
package it.gm.hotmap;

import java.util.ArrayList;

//------------------------------------------------------------------------------------------------------------------------------
class HMPDownladFilesArray extends ArrayList<HMPDownladFilesArray.HMPDownladFile> 
{
    /**
     * Serial version id for the Serializable contract inherited from ArrayList.
     */
    static final long serialVersionUID = 1L;
	
    //------------------------------------------------------------------------------------------------------------------------------
    public void addFile(String u, String f)
    {
    	add(new HMPDownladFile(u,f));
    }
    
	//------------------------------------------------------------------------------------------------------------------------------
    class HMPDownladFile 
    {
        String url;
        String fileSave;
        HMPDownladFile (String u, String f) 
        {
        	url = u;
        	fileSave = f;
        }
    }
}
