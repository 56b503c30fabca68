/*
 * Field-only record for one trail map; tm_Kb holds its size in kilobytes.
 */
package it.gm.tm;

class  JTHMP_SP_TrailMap
{

    int tm_Id;

    String  tm_FilePathArchivio;

    String tm_FileName;
    String tm_FileUrlDownload;

    int  tm_Kb;

    String tm_Codice;
    String tm_Titolo;
    String tm_Gruppo;

    int tm_DataDownload;
}
