/*
 * A list of trail map records plus status fields; it gives a record's download URL by position and
 * the total size in megabytes.
 */
package it.gm.tm;

import java.util.ArrayList;

class  JCHMP_SP_TrailMapStatus extends ArrayList<JTHMP_SP_TrailMap>
{
	static final long serialVersionUID = 1L;
    
    int 		tms_Scadenza;
    int 		tms_bCarteRimosseDaCatalogo;
    String 		tms_verAnd;
    String 		tms_urlget;

    String        tms_messaggio;

    /**
     * posizione is a list position; an out-of-range value throws IndexOutOfBoundsException.
     */
    String  getUrlFile(int posizione)
        {
        return get(posizione).tm_FileUrlDownload;
        }
    
    double  getTotalSizeMb()
        {
        int  totalKb = 0;
        for(int i = 0; i < this.size(); i++)
            {
            totalKb = totalKb + get(i).tm_Kb;
            }
        // The int kilobytes are summed and then divided by 1024.0, so 1536 Kb gives 1.5 and an
        // empty list gives 0.0.
        return (totalKb/1024.0);
        }
    String getAvvisi()
    	{
    	return tms_messaggio;
    	}
}
