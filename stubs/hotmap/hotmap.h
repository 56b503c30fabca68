// Stand-in for the app's native engine (libhotmap), shared declarations.
// The real engine (map renderer, map data, account logic) is not to be had; this stand-in keeps
// the state that the Java side asks for in memory and computes every answer from what the app
// passed. It draws nothing. See shared/ENGINE.md.
#ifndef HOTMAP_STANDIN_H
#define HOTMAP_STANDIN_H

#include <jni.h>
#include <map>
#include <string>
#include <vector>

namespace hm {

struct Pt { double lon, lat, alt; int time; };

// kinds of stored tracks, as JCHMP_SP_TrkRte.RT_*
enum { TRK_REG = 0, TRK_IMP = 1, TRK_RTE = 2 };

struct Track { int id; int kind; std::string name, note; int date; int loaded; std::vector<Pt> pts; };
struct Note { int id; double lon, lat; int date; int alarm; std::string type, title, text; int reported; };
struct MapObj { int id; std::string name, desc, type; double lon, lat; };

// an entry of the found or clicked list, or the selection
enum { REF_NOTE = 'n', REF_TRACK = 't', REF_OBJ = 'o' };
struct Ref { char what; int id; };

// a map of the TrailMap catalogue
struct CatalogMap { std::string code, title, group, file; };

// the scale's bounds (1:500 to 1:3,200,000)
const int SCALE_MIN = 500, SCALE_MAX = 3200000;

struct Engine {
    int w = 0, h = 0;
    float density = 1;
    std::string bundle, privateDocs, sharedDocs, archive, temp, cache;
    double centerLon = 0, centerLat = 0;
    bool centerSet = false;
    int scale = 25000;
    bool gpsOn = false, gpsCentred = false, haveFix = false;
    Pt fix = {0, 0, 0, 0};
    double fixSpeed = 0;
    bool recording = false;
    std::vector<Pt> recPts;
    std::vector<Track> tracks;
    std::vector<Note> notes;
    std::vector<MapObj> objects;
    int nextId = 1;
    std::vector<Ref> found, clicked;
    bool hasSelection = false;
    Ref selection = {0, 0};
    std::vector<int> touchLast;
    bool touchMoved = false;
    std::vector<CatalogMap> catalog;
    std::map<std::string, bool> products;
};

extern Engine E;

// strings
std::string str(JNIEnv *env, jstring s);
jstring jstr(JNIEnv *env, const std::string &s);
std::string lower(const std::string &s);
std::string fmt(const char *f, ...);
std::string xmlEscape(const std::string &s);
std::string urlDecode(const std::string &s);

// values kept through HMPJniInterface.SavePref / LoadPref
void savePref(JNIEnv *env, const std::string &key, const std::string &val);
std::string loadPref(JNIEnv *env, const std::string &key);
bool configIsOn(JNIEnv *env, const std::string &code);
std::string configString(JNIEnv *env, const std::string &code);

// Java objects
jobject newObject(JNIEnv *env, const char *cls);
void setInt(JNIEnv *env, jobject o, const char *field, int v);
void setDouble(JNIEnv *env, jobject o, const char *field, double v);
void setStr(JNIEnv *env, jobject o, const char *field, const std::string &v);
int getInt(JNIEnv *env, jobject o, const char *field);
std::string getStr(JNIEnv *env, jobject o, const char *field);
void listAdd(JNIEnv *env, jobject list, jobject item);

// files
bool readFile(const std::string &path, std::string &out);
bool writeFile(const std::string &path, const std::string &data);
void makeDirs(const std::string &path);
std::string baseName(const std::string &path);

// tiny XML helpers for GPX and status files: the elements <tag ...>...</tag> or <tag .../>
struct XmlEl { std::string attrs, body; };
std::vector<XmlEl> xmlElements(const std::string &doc, const std::string &tag);
bool xmlWellFormed(const std::string &doc);
std::string xmlAttr(const XmlEl &el, const std::string &name);
std::string xmlChild(const XmlEl &el, const std::string &tag);
std::string xmlUnescape(const std::string &s);
int isoToEpoch(const std::string &iso);
std::string epochToIso(int t);

// geometry
double distance(double lon1, double lat1, double lon2, double lat2);
double metresPerPixel();
void toScreen(double lon, double lat, double &x, double &y);
void centreOn(double lon, double lat);
void panBy(double dx, double dy);

// engine lookups
Track *findTrack(int id);
Note *findNote(int id);
MapObj *findObject(int id);
bool refPosition(const Ref &r, double &lon, double &lat);
void purgeRefs(char what, int id);
void loadMap();
std::string trackKindName(int kind);
int now();

}

#endif
