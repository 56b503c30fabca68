// Stand-in for the app's native engine (libhotmap): helpers for strings, Java objects, files,
// XML and geometry. The stand-in draws nothing. See shared/ENGINE.md.
#include "hotmap.h"

#include <cctype>
#include <cmath>
#include <cstdarg>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <ctime>
#include <fstream>
#include <sstream>
#include <sys/stat.h>

namespace hm {

Engine E;

std::string str(JNIEnv *env, jstring s) {
    if (!s) return "";
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

jstring jstr(JNIEnv *env, const std::string &s) { return env->NewStringUTF(s.c_str()); }

std::string lower(const std::string &s) {
    std::string r(s);
    for (char &c : r) if (c >= 'A' && c <= 'Z') c = c - 'A' + 'a';
    return r;
}

std::string fmt(const char *f, ...) {
    char buf[1024];
    va_list ap;
    va_start(ap, f);
    vsnprintf(buf, sizeof buf, f, ap);
    va_end(ap);
    return buf;
}

std::string xmlEscape(const std::string &s) {
    std::string r;
    for (char c : s) {
        switch (c) {
            case '&': r += "&amp;"; break;
            case '<': r += "&lt;"; break;
            case '>': r += "&gt;"; break;
            case '"': r += "&quot;"; break;
            default: r += c;
        }
    }
    return r;
}

std::string xmlUnescape(const std::string &s) {
    static const char *ent[][2] = {{"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"}, {"&amp;", "&"}};
    std::string r(s);
    for (auto &e : ent) {
        size_t p = 0;
        while ((p = r.find(e[0], p)) != std::string::npos) { r.replace(p, strlen(e[0]), e[1]); p += 1; }
    }
    return r;
}

std::string urlDecode(const std::string &s) {
    std::string r;
    for (size_t i = 0; i < s.size(); i++) {
        if (s[i] == '%' && i + 2 < s.size() && isxdigit((unsigned char)s[i + 1]) && isxdigit((unsigned char)s[i + 2])) {
            r += (char)strtol(s.substr(i + 1, 2).c_str(), nullptr, 16);
            i += 2;
        } else {
            r += s[i];
        }
    }
    return r;
}

// ---------------------------------------------------------------- preferences (Java side)

void savePref(JNIEnv *env, const std::string &key, const std::string &val) {
    jclass cls = env->FindClass("it/gm/hotmap/HMPJniInterface");
    jmethodID m = env->GetStaticMethodID(cls, "SavePref", "(Ljava/lang/String;Ljava/lang/String;)V");
    env->CallStaticVoidMethod(cls, m, jstr(env, key), jstr(env, val));
}

std::string loadPref(JNIEnv *env, const std::string &key) {
    jclass cls = env->FindClass("it/gm/hotmap/HMPJniInterface");
    jmethodID m = env->GetStaticMethodID(cls, "LoadPref", "(Ljava/lang/String;)Ljava/lang/String;");
    return str(env, (jstring)env->CallStaticObjectMethod(cls, m, jstr(env, key)));
}

// ---------------------------------------------------------------- Java objects

jobject newObject(JNIEnv *env, const char *cls) {
    jclass c = env->FindClass(cls);
    return env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
}

void setInt(JNIEnv *env, jobject o, const char *field, int v) {
    env->SetIntField(o, env->GetFieldID(env->GetObjectClass(o), field, "I"), v);
}

void setDouble(JNIEnv *env, jobject o, const char *field, double v) {
    env->SetDoubleField(o, env->GetFieldID(env->GetObjectClass(o), field, "D"), v);
}

void setStr(JNIEnv *env, jobject o, const char *field, const std::string &v) {
    env->SetObjectField(o, env->GetFieldID(env->GetObjectClass(o), field, "Ljava/lang/String;"), jstr(env, v));
}

int getInt(JNIEnv *env, jobject o, const char *field) {
    return env->GetIntField(o, env->GetFieldID(env->GetObjectClass(o), field, "I"));
}

std::string getStr(JNIEnv *env, jobject o, const char *field) {
    return str(env, (jstring)env->GetObjectField(o, env->GetFieldID(env->GetObjectClass(o), field, "Ljava/lang/String;")));
}

void listAdd(JNIEnv *env, jobject list, jobject item) {
    jclass c = env->FindClass("java/util/ArrayList");
    env->CallBooleanMethod(list, env->GetMethodID(c, "add", "(Ljava/lang/Object;)Z"), item);
    env->DeleteLocalRef(item);
}

// ---------------------------------------------------------------- files

bool readFile(const std::string &path, std::string &out) {
    std::ifstream f(path, std::ios::binary);
    if (!f) return false;
    std::stringstream ss;
    ss << f.rdbuf();
    out = ss.str();
    return true;
}

bool writeFile(const std::string &path, const std::string &data) {
    std::ofstream f(path, std::ios::binary | std::ios::trunc);
    if (!f) return false;
    f << data;
    return (bool)f;
}

void makeDirs(const std::string &path) {
    for (size_t p = 1; p <= path.size(); p++) {
        if (p == path.size() || path[p] == '/') mkdir(path.substr(0, p).c_str(), 0755);
    }
}

std::string baseName(const std::string &path) {
    size_t p = path.find_last_of('/');
    return p == std::string::npos ? path : path.substr(p + 1);
}

// ---------------------------------------------------------------- XML

std::vector<XmlEl> xmlElements(const std::string &doc, const std::string &tag) {
    std::vector<XmlEl> r;
    std::string open = "<" + tag, close = "</" + tag + ">";
    size_t p = 0;
    while ((p = doc.find(open, p)) != std::string::npos) {
        size_t a = p + open.size();
        if (a >= doc.size() || !(isspace((unsigned char)doc[a]) || doc[a] == '>' || doc[a] == '/')) { p = a; continue; }
        size_t gt = doc.find('>', a);
        if (gt == std::string::npos) break;
        XmlEl el;
        if (doc[gt - 1] == '/') {
            el.attrs = doc.substr(a, gt - 1 - a);
            p = gt + 1;
        } else {
            el.attrs = doc.substr(a, gt - a);
            size_t end = doc.find(close, gt);
            if (end == std::string::npos) break;  // left open: not an element
            el.body = doc.substr(gt + 1, end - gt - 1);
            p = end;
        }
        r.push_back(el);
    }
    return r;
}

// every start tag has its end tag, nested in order (comments, <?...?> and <!...> aside)
bool xmlWellFormed(const std::string &doc) {
    std::vector<std::string> open;
    for (size_t p = doc.find('<'); p != std::string::npos; p = doc.find('<', p + 1)) {
        size_t gt = doc.find('>', p);
        if (gt == std::string::npos) return false;
        if (doc[p + 1] == '?' || doc[p + 1] == '!') continue;
        bool end = doc[p + 1] == '/';
        size_t a = p + (end ? 2 : 1), b = doc.find_first_of(" \t\r\n/>", a);
        std::string name = doc.substr(a, b - a);
        if (end) {
            if (open.empty() || open.back() != name) return false;
            open.pop_back();
        } else if (doc[gt - 1] != '/') {
            open.push_back(name);
        }
    }
    return open.empty();
}

std::string xmlAttr(const XmlEl &el, const std::string &name) {
    size_t p = 0;
    while ((p = el.attrs.find(name, p)) != std::string::npos) {
        bool start = p == 0 || isspace((unsigned char)el.attrs[p - 1]);
        size_t q = p + name.size();
        while (q < el.attrs.size() && isspace((unsigned char)el.attrs[q])) q++;
        if (start && q < el.attrs.size() && el.attrs[q] == '=') {
            q++;
            while (q < el.attrs.size() && isspace((unsigned char)el.attrs[q])) q++;
            char quote = el.attrs[q];
            size_t end = el.attrs.find(quote, q + 1);
            return xmlUnescape(el.attrs.substr(q + 1, end - q - 1));
        }
        p = q;
    }
    return "";
}

std::string xmlChild(const XmlEl &el, const std::string &tag) {
    std::vector<XmlEl> c = xmlElements(el.body, tag);
    if (c.empty()) return "";
    std::string s = c[0].body;
    size_t a = s.find_first_not_of(" \t\r\n"), b = s.find_last_not_of(" \t\r\n");
    return a == std::string::npos ? "" : xmlUnescape(s.substr(a, b - a + 1));
}

int isoToEpoch(const std::string &iso) {
    struct tm t = {};
    if (sscanf(iso.c_str(), "%d-%d-%dT%d:%d:%d", &t.tm_year, &t.tm_mon, &t.tm_mday, &t.tm_hour, &t.tm_min, &t.tm_sec) < 3) return 0;
    t.tm_year -= 1900;
    t.tm_mon -= 1;
    return (int)timegm(&t);
}

std::string epochToIso(int t) {
    time_t tt = t;
    struct tm g;
    gmtime_r(&tt, &g);
    char buf[32];
    strftime(buf, sizeof buf, "%Y-%m-%dT%H:%M:%SZ", &g);
    return buf;
}

int now() { return (int)time(nullptr); }

// ---------------------------------------------------------------- geometry

static const double EARTH_R = 6371000.0;
static const double DEG = M_PI / 180.0;

// great-circle distance in metres
double distance(double lon1, double lat1, double lon2, double lat2) {
    double dlat = (lat2 - lat1) * DEG, dlon = (lon2 - lon1) * DEG;
    double a = sin(dlat / 2) * sin(dlat / 2) + cos(lat1 * DEG) * cos(lat2 * DEG) * sin(dlon / 2) * sin(dlon / 2);
    return 2 * EARTH_R * atan2(sqrt(a), sqrt(1 - a));
}

double metresPerPixel() { return E.scale * 25.4 / (160.0 * E.density) / 1000.0; }

// flat projection at the centre's latitude; the centre of the map is the centre of the view
void toScreen(double lon, double lat, double &x, double &y) {
    double east = (lon - E.centerLon) * DEG * EARTH_R * cos(E.centerLat * DEG);
    double north = (lat - E.centerLat) * DEG * EARTH_R;
    x = E.w / 2.0 + east / metresPerPixel();
    y = E.h / 2.0 - north / metresPerPixel();
}

void centreOn(double lon, double lat) {
    E.centerLon = lon;
    E.centerLat = lat;
    E.centerSet = true;
}

// moves the centre by a drag of dx, dy pixels: the map follows the finger
void panBy(double dx, double dy) {
    double mpp = metresPerPixel();
    E.centerLat += dy * mpp / EARTH_R / DEG;
    E.centerLon -= dx * mpp / (EARTH_R * cos(E.centerLat * DEG)) / DEG;
    E.centerSet = true;
}

}
