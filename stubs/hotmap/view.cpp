// Stand-in for the app's native engine (libhotmap): view, paths, scale, touch, configuration,
// show menu, web app and GPS switches of HMPJniInterface. It draws nothing: OnSurfaceCreated and
// OnDrawFrame do nothing, the map is only the waypoints of the bundle's GPX files.
// See shared/ENGINE.md.
#include "hotmap.h"

#include <cmath>
#include <cstdlib>
#include <dirent.h>
#include <algorithm>

using namespace hm;

namespace hm {

// ---------------------------------------------------------------- the map: waypoints of <bundle>/map/*.gpx

void loadMap() {
    for (const MapObj &o : E.objects) purgeRefs(REF_OBJ, o.id);
    E.objects.clear();
    std::string dir = E.bundle + "/map";
    std::vector<std::string> files;
    if (DIR *d = opendir(dir.c_str())) {
        while (dirent *e = readdir(d)) {
            std::string n = e->d_name;
            if (n.size() > 4 && lower(n.substr(n.size() - 4)) == ".gpx") files.push_back(n);
        }
        closedir(d);
    }
    std::sort(files.begin(), files.end());
    for (const std::string &n : files) {
        std::string doc;
        if (!readFile(dir + "/" + n, doc)) continue;
        for (const XmlEl &w : xmlElements(doc, "wpt")) {
            MapObj o = {E.nextId++, xmlChild(w, "name"), xmlChild(w, "desc"), xmlChild(w, "type"),
                        atof(xmlAttr(w, "lon").c_str()), atof(xmlAttr(w, "lat").c_str())};
            E.objects.push_back(o);
        }
    }
    if (!E.centerSet && !E.objects.empty()) {
        E.centerLon = E.objects[0].lon;
        E.centerLat = E.objects[0].lat;
    }
}

// ---------------------------------------------------------------- configuration

struct Param { const char *cat, *code; int type; const char *def; };
// types as HMPJniInterface.HMP_SP_CPTIPO_*: 0 switch, 1 check, 2 string, 3 button
static const Param PARAMS[] = {
    {"archivio", "SDCARD", 1, "0"},
    {"scala", "SCALA_ON", 0, "1"},
    {"coordinate", "COORDINATE_ON", 0, "1"},
    {"segnala_avvicinamento", "GPS_SEGNALA", 0, "0"},
    {"tracce", "TRK_NAME", 2, "Traccia"},
    {"tracce", "TRKRTE_ARC_REG", 3, ""},
    {"tracce", "TRKRTE_ARC_IMP", 3, ""},
    {"importa", "GPX_IMP", 3, ""},
    {"esporta_annotazioni", "GPX_EXP_NOTE", 3, ""},
    {"sincronizza", "TM_LOGIN", 3, ""},
};

std::string configString(JNIEnv *env, const std::string &code) {
    std::string v = loadPref(env, code);
    if (!v.empty()) return v;
    for (const Param &p : PARAMS) if (code == p.code) return p.def;
    return "";
}

bool configIsOn(JNIEnv *env, const std::string &code) { return atoi(configString(env, code).c_str()) > 0; }

// ---------------------------------------------------------------- show menu

static const char *MOSTRA_VOCI[] = {"i_miei_percorsi", "tracce_importate", "perimetri_carte"};
static const int N_MOSTRA = 3;

static bool mostraCheck(JNIEnv *env, int sez, int el) {
    if (sez != 0 || el < 0 || el >= N_MOSTRA) return false;
    std::string v = loadPref(env, MOSTRA_VOCI[el]);
    return v.empty() || atoi(v.c_str()) > 0;
}

}

extern "C" {

// ---------------------------------------------------------------- view and paths

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_ViewInit(JNIEnv *env, jclass, jint w, jint h, jfloat density,
        jstring lang, jstring bundle, jstring privateDocs, jstring sharedDocs, jstring archive, jstring temp,
        jstring cache, jobject) {
    E = Engine();
    E.w = w;
    E.h = h;
    E.density = density;
    E.bundle = str(env, bundle);
    E.privateDocs = str(env, privateDocs);
    E.sharedDocs = str(env, sharedDocs);
    E.archive = str(env, archive);
    E.temp = str(env, temp);
    E.cache = str(env, cache);
    for (const std::string *p : {&E.bundle, &E.privateDocs, &E.sharedDocs, &E.archive, &E.temp, &E.cache}) makeDirs(*p);
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_ViewCarica(JNIEnv *, jclass) { loadMap(); }

JNIEXPORT jstring JNICALL Java_it_gm_hotmap_HMPJniInterface_ViewGetPath(JNIEnv *env, jclass, jint quale) {
    // TPathFolder: bundle, dati, tracce, public documents, private documents, temp, cache
    const std::string *paths[] = {&E.bundle, &E.privateDocs, &E.privateDocs, &E.sharedDocs, &E.privateDocs, &E.temp, &E.cache};
    if (quale < 0 || quale > 6) return nullptr;
    return jstr(env, *paths[quale]);
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_OnSurfaceCreated(JNIEnv *, jclass) {}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_OnDrawFrame(JNIEnv *, jclass) {}

JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_GetScalaDinamica(JNIEnv *, jclass) { return E.scale; }

JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_ZomPiuOMeno(JNIEnv *, jclass, jint n) {
    int s = n == 0 ? E.scale / 2 : E.scale * 2;
    if (s >= SCALE_MIN && s <= SCALE_MAX) E.scale = s;  // past either end it stays
    return E.scale;
}

JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_mmDec2Pix(JNIEnv *, jclass, jint mmDec) {
    // density-independent pixels: HMPViewScala scales its canvas by the density
    return (jint)lround(mmDec / 10.0 * 160.0 / 25.4);
}

// ---------------------------------------------------------------- touch

// Touch_Fase: none, start, move, end. Touch_Result: none, pan, zoom, tap.
JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_Touch(JNIEnv *env, jclass, jint fase, jintArray punti) {
    std::vector<int> p(env->GetArrayLength(punti));
    env->GetIntArrayRegion(punti, 0, (jsize)p.size(), p.data());
    int res = 0;
    if (fase == 1) {
        E.touchMoved = false;
    } else if (fase == 2) {
        if (p.size() != E.touchLast.size()) {
            E.touchMoved = true;
        } else if (p.size() == 2) {
            double dx = p[0] - E.touchLast[0], dy = p[1] - E.touchLast[1];
            if (dx != 0 || dy != 0) {
                panBy(dx, dy);
                E.touchMoved = true;
                res = 1;
            }
        } else if (p.size() >= 4) {
            double before = hypot(E.touchLast[2] - E.touchLast[0], E.touchLast[3] - E.touchLast[1]);
            double after = hypot(p[2] - p[0], p[3] - p[1]);
            if (before > 0 && after > 0 && before != after) {
                E.scale = std::clamp((int)lround(E.scale * before / after), SCALE_MIN, SCALE_MAX);
                E.touchMoved = true;
                res = 2;
            }
        }
    } else if (fase == 3) {
        res = E.touchMoved ? 0 : 3;
    }
    E.touchLast = p;
    return res;
}

// Tap_Result: none, one object, several objects
JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_Tap(JNIEnv *, jclass, jint x, jint y) {
    double r = 5 * 160.0 * E.density / 25.4;  // 5 mm in pixels
    E.clicked.clear();
    auto near = [&](double lon, double lat) {
        double sx, sy;
        toScreen(lon, lat, sx, sy);
        return hypot(sx - x, sy - y) <= r;
    };
    for (const Note &n : E.notes) if (near(n.lon, n.lat)) E.clicked.push_back({REF_NOTE, n.id});
    for (const MapObj &o : E.objects) if (near(o.lon, o.lat)) E.clicked.push_back({REF_OBJ, o.id});
    for (const Track &t : E.tracks)
        if (t.loaded && !t.pts.empty() && near(t.pts[0].lon, t.pts[0].lat)) E.clicked.push_back({REF_TRACK, t.id});
    return E.clicked.empty() ? 0 : E.clicked.size() == 1 ? 1 : 2;
}

// ---------------------------------------------------------------- configuration

JNIEXPORT jobject JNICALL Java_it_gm_hotmap_HMPJniInterface_GetConfigParameters(JNIEnv *env, jclass) {
    jobject list = newObject(env, "java/util/ArrayList");
    int cat = -1;
    std::string catPre;
    for (const Param &p : PARAMS) {
        if (catPre != p.cat) { cat++; catPre = p.cat; }
        jobject o = newObject(env, "it/gm/hotmap/JTHMP_SP_ConfigParameter");
        std::string v = configString(env, p.code);
        setInt(env, o, "idCategoria", cat);
        setStr(env, o, "nomeCategoria", p.cat);
        setStr(env, o, "codProprieta", p.code);
        setStr(env, o, "nomeProprieta", p.code);
        setInt(env, o, "tipoProprieta", p.type);
        setStr(env, o, "valoreStringa", p.type == 2 ? v : "");
        setInt(env, o, "valoreIntero", p.type == 2 ? 0 : atoi(v.c_str()));
        listAdd(env, list, o);
    }
    return list;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_ConfigParameterIsOn(JNIEnv *env, jclass, jstring code) {
    return configIsOn(env, str(env, code));
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_SetConfigParameterS(JNIEnv *env, jclass, jstring code, jstring v) {
    savePref(env, str(env, code), str(env, v));
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_SetConfigParameterI(JNIEnv *env, jclass, jstring code, jint v) {
    savePref(env, str(env, code), std::to_string(v));
}

// ---------------------------------------------------------------- GPS switches

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSIsAttivo(JNIEnv *, jclass) { return E.gpsOn; }

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSSetAttivo(JNIEnv *, jclass, jboolean on) { E.gpsOn = on; }

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSIsCentrato(JNIEnv *, jclass) { return E.gpsCentred; }

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSSetCentrato(JNIEnv *, jclass, jboolean on) {
    E.gpsCentred = on;
}

// TGPSQualeValore: longitude, latitude, altitude, speed (km/h)
JNIEXPORT jdouble JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSGetValue(JNIEnv *, jclass, jint q) {
    switch (q) {
        case 0: return E.fix.lon;
        case 1: return E.fix.lat;
        case 2: return E.fix.alt;
        case 3: return E.fixSpeed * 3.6;
    }
    return 0;
}

// ---------------------------------------------------------------- show menu

JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraGetNumSezioni(JNIEnv *, jclass) { return 1; }

JNIEXPORT jint JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraGetNumMenuSezione(JNIEnv *, jclass, jint sez) {
    return sez == 0 ? N_MOSTRA : 0;
}

JNIEXPORT jstring JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraGetMenuTitolo(JNIEnv *env, jclass, jint sez, jint el) {
    if (sez != 0 || el >= N_MOSTRA) return nullptr;
    return jstr(env, el < 0 ? "mostra" : MOSTRA_VOCI[el]);
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraGetMenuCheck(JNIEnv *env, jclass, jint sez, jint el) {
    return mostraCheck(env, sez, el);
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraSetMenuCheck(JNIEnv *env, jclass, jint sez, jint el) {
    if (sez != 0 || el < 0 || el >= N_MOSTRA) return false;
    bool on = !mostraCheck(env, sez, el);
    savePref(env, MOSTRA_VOCI[el], on ? "1" : "0");
    return on;
}

// ---------------------------------------------------------------- web app

JNIEXPORT jstring JNICALL Java_it_gm_hotmap_HMPJniInterface_WebAppGetIndex(JNIEnv *env, jclass) {
    return jstr(env, "webapp/index.html");
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_WebAppGoMap(JNIEnv *env, jclass, jstring url) {
    std::string u = urlDecode(str(env, url));
    size_t p = u.find("$map$");
    if (p == std::string::npos) return false;
    std::string name = lower(u.substr(p + 5));
    for (const MapObj &o : E.objects) {
        if (!name.empty() && lower(o.name) == name) {
            E.hasSelection = true;
            E.selection = {REF_OBJ, o.id};
            centreOn(o.lon, o.lat);
        }
    }
    return true;
}

}
