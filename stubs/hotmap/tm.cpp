// Stand-in for the app's native engine (libhotmap): the account, subscription, catalogue and
// server URL functions of TMJniInterface. The account is the one that HMPUserDefault hands over;
// nothing passes the subscription check but a stored expiry that lies in the future. The servers
// are reached at the Java system property hotmap.server (default http://127.0.0.1:8089).
// ViewInit resets the catalogue but not the account, which is handed over before it. Like the
// rest of the stand-in it draws nothing. See shared/ENGINE.md.
#include "hotmap.h"

#include <cctype>
#include <cstdlib>

using namespace hm;

namespace {

struct Account {
    std::string usr, psw, dev;
    int expiry = 0, demoExpiry = 0;
} A;

std::string server(JNIEnv *env) {
    jclass sys = env->FindClass("java/lang/System");
    jmethodID m = env->GetStaticMethodID(sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    std::string s = str(env, (jstring)env->CallStaticObjectMethod(sys, m, jstr(env, "hotmap.server")));
    if (s.empty()) s = "http://127.0.0.1:8089";
    while (!s.empty() && s.back() == '/') s.pop_back();
    return s;
}

std::string enc(const std::string &s) {
    std::string r;
    for (unsigned char c : s) {
        if (isalnum(c) || c == '-' || c == '_' || c == '.' || c == '~') r += (char)c;
        else r += fmt("%%%02X", c);
    }
    return r;
}

std::string statusFile() { return E.temp + "/tmstatus.xml"; }

// the <status> element of the downloaded status file
bool status(XmlEl &st) {
    std::string doc;
    if (!readFile(statusFile(), doc)) return false;
    std::vector<XmlEl> s = xmlElements(doc, "status");
    if (s.empty()) return false;
    st = s[0];
    return true;
}

bool inCatalog(const std::string &code) {
    for (const CatalogMap &m : E.catalog) if (m.code == code) return true;
    return false;
}

jobject newStatus(JNIEnv *env) {
    jobject st = newObject(env, "it/gm/tm/JCHMP_SP_TrailMapStatus");
    setStr(env, st, "tms_verAnd", "");
    setStr(env, st, "tms_urlget", "");
    setStr(env, st, "tms_messaggio", "");
    return st;
}

jobject newMap(JNIEnv *env, int id, const std::string &code, const std::string &title, const std::string &group,
               const std::string &file, const std::string &url, int kb) {
    jobject m = newObject(env, "it/gm/tm/JTHMP_SP_TrailMap");
    setInt(env, m, "tm_Id", id);
    setStr(env, m, "tm_FilePathArchivio", E.archive + "/" + file);
    setStr(env, m, "tm_FileName", file);
    setStr(env, m, "tm_FileUrlDownload", url);
    setInt(env, m, "tm_Kb", kb);
    setStr(env, m, "tm_Codice", code);
    setStr(env, m, "tm_Titolo", title);
    setStr(env, m, "tm_Gruppo", group);
    return m;
}

}

extern "C" {

// ---------------------------------------------------------------- account

// the arguments in the order that HMPUserDefault.SetDownloadInterface passes them; the email and
// the product id are not kept, as nothing asks for them
JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMSetDownloadInterface(JNIEnv *env, jclass, jstring,
        jstring usr, jstring psw, jstring dev, jstring, jint expiry, jint demoExpiry) {
    A.usr = str(env, usr);
    A.psw = str(env, psw);
    A.dev = str(env, dev);
    A.expiry = expiry;
    A.demoExpiry = demoExpiry;
    return true;
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetUserID(JNIEnv *env, jclass) { return jstr(env, A.usr); }

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetPassword(JNIEnv *env, jclass) { return jstr(env, A.psw); }

JNIEXPORT jint JNICALL Java_it_gm_tm_TMJniInterface_TMGetScadenza(JNIEnv *, jclass) { return A.expiry; }

JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMIsAbbonamentoValido(JNIEnv *, jclass, jboolean) {
    return A.expiry > now();
}

JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMIsAbbonamentoScaduto(JNIEnv *, jclass) { return !(A.expiry > now()); }

JNIEXPORT jint JNICALL Java_it_gm_tm_TMJniInterface_TMGetScadenzaDemoEstesa(JNIEnv *, jclass, jint days) {
    return now() + days * 86400;
}

JNIEXPORT jint JNICALL Java_it_gm_tm_TMJniInterface_TMGetScadenzaDemoMancanoGiorni(JNIEnv *, jclass) {
    int left = A.demoExpiry - now();
    return left > 0 ? (left + 86399) / 86400 : 0;
}

// ---------------------------------------------------------------- catalogue

JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMCatalogSave(JNIEnv *env, jclass, jobject map) {
    CatalogMap m = {getStr(env, map, "tm_Codice"), getStr(env, map, "tm_Titolo"), getStr(env, map, "tm_Gruppo"),
                    getStr(env, map, "tm_FilePathArchivio")};
    for (CatalogMap &c : E.catalog) {
        if (c.code == m.code) { c = m; return true; }
    }
    E.catalog.push_back(m);
    return true;
}

JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMIsCatalogoPieno(JNIEnv *, jclass) { return !E.catalog.empty(); }

JNIEXPORT void JNICALL Java_it_gm_tm_TMJniInterface_TMCatalogRicarica(JNIEnv *, jclass) { loadMap(); }

JNIEXPORT void JNICALL Java_it_gm_tm_TMJniInterface_TMSetStatoProdotto(JNIEnv *env, jclass, jstring code, jboolean on) {
    E.products[str(env, code)] = on;
}

// ---------------------------------------------------------------- server URLs

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRegistrazioneUtenteCheckUrl(JNIEnv *env, jclass, jstring email,
        jstring psw) {
    return jstr(env, server(env) + "/reg/check?email=" + enc(str(env, email)) + "&psw=" + enc(str(env, psw)));
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRegistrazioneUtenteSendPasswordUrl__Ljava_lang_String_2(
        JNIEnv *env, jclass, jstring email) {
    return jstr(env, server(env) + "/reg/password?email=" + enc(str(env, email)));
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRegistrazioneProdottoUrl(JNIEnv *env, jclass, jstring code,
        jstring check, jboolean onlyVerify) {
    return jstr(env, server(env) + "/reg/product?code=" + enc(str(env, code)) + "&check=" + enc(str(env, check)) +
                     "&verify=" + (onlyVerify ? "1" : "0"));
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRegistrazioneUtenteUrl(JNIEnv *env, jclass) {
    return jstr(env, server(env) + "/reg/user.html");
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRemoteCatalogdUrl(JNIEnv *env, jclass) {
    return jstr(env, server(env) + "/tm/catalog.html?usr=" + enc(A.usr));
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetDemoMapUrl(JNIEnv *env, jclass, jboolean renew) {
    return jstr(env, server(env) + "/tm/demo.html?renew=" + (renew ? "1" : "0") + "&dev=" + enc(A.dev));
}

static jstring statusUrl(JNIEnv *env, const std::string &usr, const std::string &psw, bool all) {
    return jstr(env, server(env) + "/tm/status?usr=" + enc(usr) + "&psw=" + enc(psw) + "&dev=" + enc(A.dev) +
                     "&all=" + (all ? "1" : "0"));
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRemoteStatusPreparedUrl(JNIEnv *env, jclass, jboolean,
        jboolean all) {
    return statusUrl(env, A.usr, A.psw, all);
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetRemoteStatusPreparedUrl2(JNIEnv *env, jclass, jstring usr,
        jstring psw, jboolean, jboolean all) {
    return statusUrl(env, str(env, usr), str(env, psw), all);
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetTmpRemoteStatusFileNameXML(JNIEnv *env, jclass) {
    return jstr(env, statusFile());
}

// ---------------------------------------------------------------- status file

JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMGetStatusAbbFromRemoteXML(JNIEnv *, jclass) {
    XmlEl st;
    return status(st) && xmlAttr(st, "abb") == "1";
}

JNIEXPORT jstring JNICALL Java_it_gm_tm_TMJniInterface_TMGetStatusRemoteXMLMsg(JNIEnv *env, jclass) {
    XmlEl st;
    return jstr(env, status(st) ? xmlAttr(st, "msg") : "");
}

JNIEXPORT jint JNICALL Java_it_gm_tm_TMJniInterface_TMGetStatusRemoteXMLAbbScad(JNIEnv *, jclass) {
    XmlEl st;
    return status(st) ? atoi(xmlAttr(st, "scad").c_str()) : 0;
}

JNIEXPORT jboolean JNICALL Java_it_gm_tm_TMJniInterface_TMGetStatusRemoteXMLDevUpd(JNIEnv *, jclass) {
    XmlEl st;
    return status(st) && xmlAttr(st, "devupd") == "1";
}

// the maps of an accepting status that are not in the catalogue yet
JNIEXPORT jobject JNICALL Java_it_gm_tm_TMJniInterface_TMGetStatusFromRemoteXML(JNIEnv *env, jclass) {
    XmlEl st;
    if (!status(st) || xmlAttr(st, "abb") != "1") return nullptr;
    jobject s = newStatus(env);
    setInt(env, s, "tms_Scadenza", atoi(xmlAttr(st, "scad").c_str()));
    setInt(env, s, "tms_bCarteRimosseDaCatalogo", atoi(xmlAttr(st, "removed").c_str()));
    setStr(env, s, "tms_messaggio", xmlAttr(st, "msg"));
    for (const XmlEl &m : xmlElements(st.body, "map")) {
        std::string code = xmlAttr(m, "codice");
        if (inCatalog(code)) continue;
        listAdd(env, s, newMap(env, atoi(xmlAttr(m, "id").c_str()), code, xmlAttr(m, "titolo"), xmlAttr(m, "gruppo"),
                               xmlAttr(m, "file"), xmlAttr(m, "url"), atoi(xmlAttr(m, "kb").c_str())));
    }
    return s;
}

// the text of the demo page: OK_DEMO,<url>[,<url>...], one map a url
JNIEXPORT jobject JNICALL Java_it_gm_tm_TMJniInterface_TMGetStatusFromTextString(JNIEnv *env, jclass, jstring text) {
    std::string t = str(env, text);
    size_t p = t.find("OK_DEMO");
    if (p == std::string::npos) return nullptr;
    std::vector<std::string> urls;
    size_t a = p + 7;
    while (a < t.size()) {
        size_t b = t.find(',', a);
        if (b == std::string::npos) b = t.size();
        std::string u = t.substr(a, b - a);
        size_t x = u.find_first_not_of(" \t\r\n"), y = u.find_last_not_of(" \t\r\n");
        if (x != std::string::npos) urls.push_back(u.substr(x, y - x + 1));
        a = b + 1;
    }
    if (urls.empty()) return nullptr;
    jobject s = newStatus(env);
    for (size_t i = 0; i < urls.size(); i++) {
        std::string file = baseName(urls[i]);
        listAdd(env, s, newMap(env, (int)i + 1, file, file, "", file, urls[i], 0));
    }
    return s;
}

}
