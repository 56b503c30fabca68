// Stand-in for the app's native engine (libhotmap): notes (annotations), the approach alarm,
// search, the found and clicked lists, the selection and the object sheets (HMPJniInterface).
// The notes live in memory; the stand-in draws nothing. See shared/ENGINE.md.
#include "hotmap.h"

#include <cmath>

using namespace hm;

namespace hm {

Note *findNote(int id) {
    for (Note &n : E.notes) if (n.id == id) return &n;
    return nullptr;
}

MapObj *findObject(int id) {
    for (MapObj &o : E.objects) if (o.id == id) return &o;
    return nullptr;
}

bool refPosition(const Ref &r, double &lon, double &lat) {
    if (r.what == REF_NOTE) {
        if (Note *n = findNote(r.id)) { lon = n->lon; lat = n->lat; return true; }
    } else if (r.what == REF_OBJ) {
        if (MapObj *o = findObject(r.id)) { lon = o->lon; lat = o->lat; return true; }
    } else if (Track *t = findTrack(r.id)) {
        if (!t->pts.empty()) { lon = t->pts[0].lon; lat = t->pts[0].lat; return true; }
    }
    return false;
}

// drops a deleted object from the lists and the selection
void purgeRefs(char what, int id) {
    for (std::vector<Ref> *l : {&E.found, &E.clicked}) {
        for (size_t i = l->size(); i-- > 0;) if ((*l)[i].what == what && (*l)[i].id == id) l->erase(l->begin() + i);
    }
    if (E.hasSelection && E.selection.what == what && E.selection.id == id) E.hasSelection = false;
}

static std::vector<Ref> &list(int origine) { return origine == 0 ? E.found : E.clicked; }

static const Ref *entry(int origine, int i) {
    std::vector<Ref> &l = list(origine);
    return i >= 0 && i < (int)l.size() ? &l[i] : nullptr;
}

// title, subtitle, kind and DM id of an entry of the lists
static bool describe(const Ref &r, std::string &title, std::string &sub, std::string &kind, int &dm) {
    if (r.what == REF_NOTE) {
        Note *n = findNote(r.id);
        if (!n) return false;
        title = n->title; sub = n->text; kind = n->type; dm = 9990;
    } else if (r.what == REF_OBJ) {
        MapObj *o = findObject(r.id);
        if (!o) return false;
        title = o->name; sub = o->desc; kind = o->type; dm = 1;
    } else {
        Track *t = findTrack(r.id);
        if (!t) return false;
        title = t->name; sub = t->note; kind = trackKindName(t->kind);
        dm = t->kind == TRK_RTE ? 9991 : t->kind == TRK_REG ? 9992 : 9993;
    }
    return true;
}

static bool contains(const std::string &s, const std::string &lowText) { return lower(s).find(lowText) != std::string::npos; }

}

extern "C" {

// ---------------------------------------------------------------- notes

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_SaveAnnotazione(JNIEnv *env, jclass, jobject rec) {
    int id = getInt(env, rec, "an_Id");
    Note *n = nullptr;
    if (id < 0) {
        Note nn = {E.nextId++, E.centerLon, E.centerLat, now(), 0, getStr(env, rec, "an_Tipo"), "", "", 0};
        if (E.gpsOn && E.haveFix) { nn.lon = E.fix.lon; nn.lat = E.fix.lat; }
        if (nn.type.empty()) nn.type = "Annotazione";
        E.notes.push_back(nn);
        n = &E.notes.back();
    } else if (!(n = findNote(id))) {
        return false;
    }
    n->title = getStr(env, rec, "an_Titolo");
    n->text = getStr(env, rec, "an_Testo");
    n->alarm = getInt(env, rec, "an_Segnala");
    return true;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_CancellaAnnotazione(JNIEnv *, jclass, jint id) {
    for (size_t i = 0; i < E.notes.size(); i++) {
        if (E.notes[i].id == id) {
            E.notes.erase(E.notes.begin() + i);
            purgeRefs(REF_NOTE, id);
            return true;
        }
    }
    return false;
}

JNIEXPORT jobject JNICALL Java_it_gm_hotmap_HMPJniInterface_GetAnnotazione(JNIEnv *env, jclass, jint origine, jint i) {
    const Ref *r = entry(origine, i);
    Note *n = r && r->what == REF_NOTE ? findNote(r->id) : nullptr;
    if (!n) return nullptr;
    jobject o = newObject(env, "it/gm/hotmap/JTHMP_SP_RecAnnotazioni");
    setInt(env, o, "an_Id", n->id);
    setDouble(env, o, "an_Position_x", n->lon);
    setDouble(env, o, "an_Position_y", n->lat);
    setInt(env, o, "an_DateTime", n->date);
    setInt(env, o, "an_Segnala", n->alarm);
    setStr(env, o, "an_Tipo", n->type);
    setStr(env, o, "an_Titolo", n->title);
    setStr(env, o, "an_Testo", n->text);
    return o;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_AnnotazioniExportGPX(JNIEnv *, jclass) {
    if (E.notes.empty()) return false;
    std::string g = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    "<gpx version=\"1.1\" creator=\"hotmap\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n";
    for (const Note &n : E.notes) {
        g += fmt("  <wpt lat=\"%.7f\" lon=\"%.7f\">\n", n.lat, n.lon);
        g += "    <time>" + epochToIso(n.date) + "</time>\n    <name>" + xmlEscape(n.title) + "</name>\n";
        g += "    <desc>" + xmlEscape(n.text) + "</desc>\n    <type>" + xmlEscape(n.type) + "</type>\n  </wpt>\n";
    }
    g += "</gpx>\n";
    return writeFile(E.sharedDocs + "/annotazioni.gpx", g);
}

// THMP_TARGET_TIPO: far, near (500 m), reached (50 m); only while GPS_SEGNALA is on
JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSIsTargetRaggiunto(JNIEnv *env, jclass, jobject target) {
    if (!E.haveFix || !configIsOn(env, "GPS_SEGNALA")) return false;
    for (Note &n : E.notes) {
        if (n.alarm <= 0) continue;
        double d = distance(E.fix.lon, E.fix.lat, n.lon, n.lat);
        int state = d <= 50 ? 2 : d <= 500 ? 1 : 0;
        if (state > n.reported) {
            n.reported = state;
            setInt(env, target, "tg_Tipo", state);
            setStr(env, target, "tg_NomeOggetto", n.title);
            setStr(env, target, "tg_Msg", "");
            setInt(env, target, "tg_Distanza", (int)lround(d));
            return true;
        }
    }
    return false;
}

// ---------------------------------------------------------------- search and lists

JNIEXPORT jobject JNICALL Java_it_gm_hotmap_HMPJniInterface_EseguiRicerca(JNIEnv *env, jclass cls, jstring text) {
    std::string t = lower(str(env, text));
    E.found.clear();
    for (const Note &n : E.notes) if (contains(n.title, t) || contains(n.text, t)) E.found.push_back({REF_NOTE, n.id});
    for (const Track &k : E.tracks) if (contains(k.name, t)) E.found.push_back({REF_TRACK, k.id});
    for (const MapObj &o : E.objects) if (contains(o.name, t)) E.found.push_back({REF_OBJ, o.id});
    jmethodID m = env->GetStaticMethodID(cls, "GetTrovatiOCliccati", "(I)Ljava/util/ArrayList;");
    return env->CallStaticObjectMethod(cls, m, 0);
}

JNIEXPORT jobject JNICALL Java_it_gm_hotmap_HMPJniInterface_GetTrovatiOCliccati(JNIEnv *env, jclass, jint origine) {
    jobject out = newObject(env, "java/util/ArrayList");
    std::vector<Ref> &l = list(origine);
    for (size_t i = 0; i < l.size(); i++) {
        std::string title, sub, kind;
        int dm = 0;
        double lon = 0, lat = 0;
        describe(l[i], title, sub, kind, dm);
        refPosition(l[i], lon, lat);
        jobject o = newObject(env, "it/gm/hotmap/JTHMP_SP_OggettoTrovato");
        setInt(env, o, "ot_DMId", dm);
        setStr(env, o, "ot_Titolo", title);
        setStr(env, o, "ot_Sottotitolo", sub);
        setStr(env, o, "ot_Tipologia", kind);
        setDouble(env, o, "ot_PtGeoRadX", lon * M_PI / 180);
        setDouble(env, o, "ot_PtGeoRadY", lat * M_PI / 180);
        setInt(env, o, "ot_ObjId", l[i].id);
        setInt(env, o, "ot_PosObjNelDM", (int)i);
        setInt(env, o, "ot_Zona", l[i].what == REF_TRACK ? 1 : 0);
        listAdd(env, out, o);
    }
    return out;
}

// a small HTML page of the entry, written into temp
JNIEXPORT jstring JNICALL Java_it_gm_hotmap_HMPJniInterface_GetOggettoUrlScheda(JNIEnv *env, jclass, jint origine, jint i) {
    const Ref *r = entry(origine, i);
    std::string title, sub, kind;
    int dm;
    double lon = 0, lat = 0;
    if (!r || !describe(*r, title, sub, kind, dm)) return nullptr;
    refPosition(*r, lon, lat);
    std::string page = "<html><head><meta charset=\"utf-8\"><title>" + xmlEscape(title) + "</title></head><body>\n<h1>" +
                       xmlEscape(title) + "</h1>\n<p>" + xmlEscape(sub) + "</p>\n<p>" + xmlEscape(kind) + "</p>\n" +
                       fmt("<p>Lat %.5f, Lon %.5f</p>\n</body></html>\n", lat, lon);
    std::string path = E.temp + fmt("/scheda_%d_%d.html", origine, i);
    if (!writeFile(path, page)) return nullptr;
    return jstr(env, path);
}

// ---------------------------------------------------------------- selection

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraOggettoTrovato(JNIEnv *, jclass, jint i) {
    const Ref *r = entry(0, i);
    double lon, lat;
    if (!r || !refPosition(*r, lon, lat)) return false;
    E.hasSelection = true;
    E.selection = *r;
    centreOn(lon, lat);
    return true;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_IsOggettoSelezionato(JNIEnv *, jclass) { return E.hasSelection; }

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_IsOggettoSelezionatoVisibile(JNIEnv *, jclass) {
    double lon, lat, x, y;
    if (!E.hasSelection || !refPosition(E.selection, lon, lat)) return false;
    toScreen(lon, lat, x, y);
    return x >= 0 && x <= E.w && y >= 0 && y <= E.h;
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraOggettoSelezionato(JNIEnv *, jclass) {
    double lon, lat;
    if (E.hasSelection && refPosition(E.selection, lon, lat)) centreOn(lon, lat);
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_OggettoSelezionatoReset(JNIEnv *, jclass) { E.hasSelection = false; }

}
