// Stand-in for the app's native engine (libhotmap): GPS fixes, track recording, stored tracks and
// routes, their analysis, GPX import and export (HMPJniInterface). The tracks live in memory; the
// stand-in draws nothing. See shared/ENGINE.md.
#include "hotmap.h"

#include <algorithm>
#include <cmath>
#include <cstdlib>

using namespace hm;

namespace hm {

Track *findTrack(int id) {
    for (Track &t : E.tracks) if (t.id == id) return &t;
    return nullptr;
}

std::string trackKindName(int kind) {
    return kind == TRK_REG ? "Traccia" : kind == TRK_IMP ? "Traccia importata" : "Rotta";
}

static jobject trackObject(JNIEnv *env, const Track &t) {
    jobject o = newObject(env, "it/gm/hotmap/JCHMP_SP_TrkRte");
    setInt(env, o, "tr_RegImpRte", t.kind);
    setStr(env, o, "tr_Tipo", trackKindName(t.kind));
    setInt(env, o, "tr_DateTime", t.date);
    setStr(env, o, "tr_Nome", t.name);
    setInt(env, o, "tr_IdDb", t.id);
    setInt(env, o, "tr_Caricata", t.loaded);
    setStr(env, o, "tr_Note", t.note);
    setInt(env, o, "tr_Numero", (int)t.pts.size());
    return o;
}

static std::vector<Pt> gpxPoints(const XmlEl &el, const std::string &tag) {
    std::vector<Pt> pts;
    for (const XmlEl &p : xmlElements(el.body, tag)) {
        pts.push_back({atof(xmlAttr(p, "lon").c_str()), atof(xmlAttr(p, "lat").c_str()),
                       atof(xmlChild(p, "ele").c_str()), isoToEpoch(xmlChild(p, "time"))});
    }
    return pts;
}

}

extern "C" {

// ---------------------------------------------------------------- GPS and recording

// the arguments as HMPMainActivity.onLocationChanged passes them
JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSNewPosition(JNIEnv *, jclass, jdouble lon, jdouble lat,
        jdouble alt, jint time, jdouble speed, jdouble) {
    if (!E.gpsOn) return false;
    E.fix = {lon, lat, alt, time};
    E.fixSpeed = speed;
    E.haveFix = true;
    if (E.gpsCentred) centreOn(lon, lat);
    if (E.recording) E.recPts.push_back(E.fix);
    return true;
}

JNIEXPORT void JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSTracciaOpen(JNIEnv *, jclass, jboolean) {
    E.recording = true;
    E.recPts.clear();
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_IsTracciamentoIncorso(JNIEnv *, jclass) { return E.recording; }

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_GPSTracciaClose(JNIEnv *env, jclass, jobject idOut) {
    if (!E.recording) return false;
    E.recording = false;
    std::vector<Pt> pts;
    pts.swap(E.recPts);
    if (pts.size() < 2) return false;
    int n = 1;
    for (const Track &t : E.tracks) if (t.kind == TRK_REG) n++;
    Track t = {E.nextId++, TRK_REG, configString(env, "TRK_NAME") + " " + std::to_string(n), "", pts[0].time, 1, pts};
    E.tracks.push_back(t);
    setInt(env, idOut, "value", t.id);
    return true;
}

// ---------------------------------------------------------------- analysis

JNIEXPORT jintArray JNICALL Java_it_gm_hotmap_HMPJniInterface_TrkGetAnalisi(JNIEnv *env, jclass, jint quale,
        jobject dataInizio, jobject durata, jobject lunghezza, jobject qmin, jobject qmax, jobject dislivello,
        jobject salite, jobject discese) {
    const std::vector<Pt> *pts = nullptr;
    if (quale == -1) {
        pts = &E.recPts;
    } else if (Track *t = findTrack(quale)) {
        pts = &t->pts;
    }
    int v[8] = {0, 0, 0, 0, 0, 0, 0, 0};
    std::vector<jint> profile;
    if (pts && !pts->empty()) {
        const std::vector<Pt> &p = *pts;
        double len = 0, up = 0, down = 0, lo = p[0].alt, hi = p[0].alt;
        for (size_t i = 0; i < p.size(); i++) {
            if (i > 0) {
                len += distance(p[i - 1].lon, p[i - 1].lat, p[i].lon, p[i].lat);
                double d = p[i].alt - p[i - 1].alt;
                if (d > 0) up += d; else down -= d;
            }
            lo = std::min(lo, p[i].alt);
            hi = std::max(hi, p[i].alt);
            profile.push_back((jint)lround(len));
            profile.push_back((jint)lround(p[i].alt));
        }
        v[0] = p[0].time;
        v[1] = p.back().time - p[0].time;
        v[2] = (int)lround(len);
        v[3] = (int)lround(lo);
        v[4] = (int)lround(hi);
        v[5] = v[4] - v[3];
        v[6] = (int)lround(up);
        v[7] = (int)lround(down);
    }
    jobject outs[8] = {dataInizio, durata, lunghezza, qmin, qmax, dislivello, salite, discese};
    for (int i = 0; i < 8; i++) setInt(env, outs[i], "value", v[i]);
    jintArray r = env->NewIntArray((jsize)profile.size());
    env->SetIntArrayRegion(r, 0, (jsize)profile.size(), profile.data());
    return r;
}

// ---------------------------------------------------------------- stored tracks

// TTrkRteGetCome: by id, by position in the found list, by position in the clicked list
JNIEXPORT jobject JNICALL Java_it_gm_hotmap_HMPJniInterface_GetTrkRte(JNIEnv *env, jclass, jobject come, jint indice) {
    jint how = env->CallIntMethod(come, env->GetMethodID(env->GetObjectClass(come), "ordinal", "()I"));
    Track *t = nullptr;
    if (how == 0) {
        t = findTrack(indice);
    } else {
        std::vector<Ref> &l = how == 1 ? E.found : E.clicked;
        if (indice >= 0 && indice < (jint)l.size() && l[indice].what == REF_TRACK) t = findTrack(l[indice].id);
    }
    return t ? trackObject(env, *t) : nullptr;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_SaveTrkRte(JNIEnv *env, jclass, jobject o) {
    Track *t = findTrack(getInt(env, o, "tr_IdDb"));
    if (!t) return false;
    t->name = getStr(env, o, "tr_Nome");
    t->note = getStr(env, o, "tr_Note");
    return true;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_CancellaTrkRte(JNIEnv *, jclass, jint id) {
    for (size_t i = 0; i < E.tracks.size(); i++) {
        if (E.tracks[i].id == id) {
            E.tracks.erase(E.tracks.begin() + i);
            purgeRefs(REF_TRACK, id);
            return true;
        }
    }
    return false;
}

// 0: recorded tracks; 1: imported tracks and routes
JNIEXPORT jobject JNICALL Java_it_gm_hotmap_HMPJniInterface_TrkRteGetRegistrazioni(JNIEnv *env, jclass, jint quali) {
    jobject list = newObject(env, "it/gm/hotmap/JCHMP_SP_TrkRteArray");
    for (const Track &t : E.tracks) {
        if ((quali == 0) == (t.kind == TRK_REG)) listAdd(env, list, trackObject(env, t));
    }
    return list;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_TrkRteCaricaScarica(JNIEnv *, jclass, jint id, jint n) {
    Track *t = findTrack(id);
    if (!t) return false;
    t->loaded = n;
    return true;
}

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_MostraOggetto(JNIEnv *, jclass, jint id, jint) {
    Track *t = findTrack(id);
    if (!t || t->pts.empty()) return false;
    t->loaded = 1;
    centreOn(t->pts[0].lon, t->pts[0].lat);
    return true;
}

// ---------------------------------------------------------------- GPX

JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_EsportaTracceGPX(JNIEnv *, jclass, jint id) {
    Track *t = findTrack(id);
    if (!t) return false;
    std::string g = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    "<gpx version=\"1.1\" creator=\"hotmap\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                    "  <trk>\n    <name>" + xmlEscape(t->name) + "</name>\n";
    if (!t->note.empty()) g += "    <desc>" + xmlEscape(t->note) + "</desc>\n";
    g += "    <trkseg>\n";
    for (const Pt &p : t->pts) {
        g += fmt("      <trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time></trkpt>\n", p.lat, p.lon,
                 p.alt, epochToIso(p.time).c_str());
    }
    g += "    </trkseg>\n  </trk>\n</gpx>\n";
    std::string name = t->name;
    for (char &c : name) if (c == '/') c = '_';
    return writeFile(E.sharedDocs + "/" + name + ".gpx", g);
}

// every trk becomes an imported track, every rte a route
JNIEXPORT jboolean JNICALL Java_it_gm_hotmap_HMPJniInterface_ModImportaGPX(JNIEnv *env, jclass, jstring path) {
    std::string file = str(env, path), doc;
    if (!readFile(file, doc) || !xmlWellFormed(doc)) return false;
    std::string fileName = baseName(file);
    if (fileName.size() > 4 && lower(fileName.substr(fileName.size() - 4)) == ".gpx") fileName.resize(fileName.size() - 4);
    int added = 0;
    for (int kind : {TRK_IMP, TRK_RTE}) {
        for (const XmlEl &el : xmlElements(doc, kind == TRK_IMP ? "trk" : "rte")) {
            std::vector<Pt> pts = gpxPoints(el, kind == TRK_IMP ? "trkpt" : "rtept");
            // the name of the track, not that of its first point
            XmlEl head = el;
            size_t firstPt = head.body.find(kind == TRK_IMP ? "<trkseg" : "<rtept");
            if (firstPt != std::string::npos) head.body.resize(firstPt);
            std::string name = xmlChild(head, "name");
            Track t = {E.nextId++, kind, name.empty() ? fileName : name, xmlChild(head, "desc"),
                       pts.empty() || pts[0].time == 0 ? now() : pts[0].time, 1, pts};
            E.tracks.push_back(t);
            added++;
        }
    }
    return added > 0;
}

}
