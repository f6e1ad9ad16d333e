// native-lib: the endpoints of the app's server and the body parameters of the video list, read by
// APIvid. SERVER_URL and APP_PACKAGE come from the build (pom.xml: server.url, app.package).
#include <jni.h>
#include <string>

#ifndef SERVER_URL
#define SERVER_URL "http://127.0.0.1:18089"
#endif
#ifndef APP_PACKAGE
#define APP_PACKAGE "malayalam.videostatus.status.malayalamvideostatus"
#endif

#define API_FUNCTION(name) \
    extern "C" JNIEXPORT jstring JNICALL \
    Java_malayalam_videostatus_status_malayalamvideostatus_APIclientvid_APIvid_00024Companion_##name(JNIEnv *env, jobject)

static const char *VIDEO_COUNT = "20";

// GET: the number of videos on the server.
API_FUNCTION(CountPrmList) {
    return env->NewStringUTF(SERVER_URL "/api/count");
}

// GET: the maker's other apps; APIvid adds ?package=.
API_FUNCTION(MoreAdsPrmList) {
    return env->NewStringUTF(SERVER_URL "/api/moreapps");
}

// {"MyPrm": [POST url, package key, package value, count key, count value]}
API_FUNCTION(VideoListPrmList) {
    std::string json = std::string("{\"MyPrm\":[\"") + SERVER_URL + "/api/videos\",\"package\",\"" +
            APP_PACKAGE + "\",\"count\",\"" + VIDEO_COUNT + "\"]}";
    return env->NewStringUTF(json.c_str());
}
