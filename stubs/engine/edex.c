/*
 * Stand-in for the malware-scan engine (libedex.so), which can't be had: a small JNI library with
 * the methods of kr.co.zenvenix.vguard2.EdexJNI, built for this machine by the build and shipped
 * as the engine assets (dexsky.dba and its twins), so that the SDK's copy, hash and load path runs
 * unchanged. It finds the files that hold the EICAR test signature, looks for su in the usual
 * places, and never turns data into a licence.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static const char EICAR[] = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
static const char *SU[] = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su",
		"/vendor/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/bin/failsafe/su"};
static const char *EMULATOR[] = {"/dev/qemu_pipe", "/dev/socket/qemud", "/sys/qemu_trace", "/system/bin/qemu-props"};

struct text { char *s; size_t len, cap; };

static void add(struct text *t, const char *s) {
	size_t n = strlen(s);
	if (t->len + n + 1 > t->cap) {
		t->cap = (t->len + n + 1) * 2;
		t->s = realloc(t->s, t->cap);
	}
	memcpy(t->s + t->len, s, n + 1);
	t->len += n;
}

/*
 * The context that the SDK handed in last, and the background scan. The SDK loads the library from
 * its data directory, and a process that starts the SDK for more than one data directory (as the
 * tests do) holds several copies of it, each method bound to one of them: the copies share this
 * state through the process's environment.
 */
struct shared {
	pthread_mutex_t lock;
	jobject context;
	struct text found_lines, scan_list;
	int scanned, total, found;
};

static struct shared *state(void) {
	static struct shared *s;
	if (s == NULL) {
		const char *address = getenv("EDEX_STATE");
		if (address != NULL) {
			s = (struct shared *) (uintptr_t) strtoull(address, NULL, 16);
		} else {
			char text[32];
			s = calloc(1, sizeof *s);
			pthread_mutex_init(&s->lock, NULL);
			snprintf(text, sizeof text, "%llx", (unsigned long long) (uintptr_t) s);
			setenv("EDEX_STATE", text, 1);
		}
	}
	return s;
}

static int holds_signature(const char *path) {
	FILE *f = fopen(path, "rb");
	if (!f) return 0;
	size_t size = 0, cap = 1 << 16, n;
	char *data = malloc(cap);
	while ((n = fread(data + size, 1, cap - size, f)) > 0) {
		size += n;
		if (size == cap) data = realloc(data, cap *= 2);
	}
	fclose(f);
	int hit = size >= sizeof EICAR - 1 && memmem(data, size, EICAR, sizeof EICAR - 1) != NULL;
	free(data);
	return hit;
}

/* Scans a file, or a directory and everything under it; each detection is a line of out. */
static int scan_path(const char *path, struct text *out) {
	struct stat st;
	if (stat(path, &st) != 0) return 0;
	if (S_ISDIR(st.st_mode)) {
		int hits = 0;
		DIR *dir = opendir(path);
		struct dirent *e;
		while (dir && (e = readdir(dir)) != NULL) {
			if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
			char child[4096];
			snprintf(child, sizeof child, "%s/%s", path, e->d_name);
			hits += scan_path(child, out);
		}
		if (dir) closedir(dir);
		return hits;
	}
	if (!holds_signature(path)) return 0;
	const char *name = strrchr(path, '/');
	char line[4300];
	snprintf(line, sizeof line, "%s,%s,EICAR-Test-File\n", name ? name + 1 : path, path);
	pthread_mutex_lock(&state()->lock);
	add(out, line);
	pthread_mutex_unlock(&state()->lock);
	return 1;
}

/* Runs over the ';'-separated paths; the count of each path scanned goes to *count. */
static int scan_list_of(const char *list, struct text *out, int *count) {
	int hits = 0;
	char *copy = strdup(list), *save = NULL;
	for (char *p = strtok_r(copy, ";\n", &save); p; p = strtok_r(NULL, ";\n", &save)) {
		hits += scan_path(p, out);
		if (count) {
			pthread_mutex_lock(&state()->lock);
			(*count)++;
			pthread_mutex_unlock(&state()->lock);
		}
	}
	free(copy);
	return hits;
}

static jstring str(JNIEnv *env, const char *s) {
	return (*env)->NewStringUTF(env, s ? s : "");
}

static void remember(JNIEnv *env, jobject ctx) {
	if (ctx == NULL) return;
	if (state()->context) (*env)->DeleteGlobalRef(env, state()->context);
	state()->context = (*env)->NewGlobalRef(env, ctx);
}

/* The source paths of the installed apps, each followed by ';': the system apps for type 1, the
 * others for any other type. */
static void app_paths(JNIEnv *env, int type, struct text *out) {
	jobject context = state()->context;
	if (context == NULL) return;
	jobject pm = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context),
			"getPackageManager", "()Landroid/content/pm/PackageManager;"));
	jobject apps = (*env)->CallObjectMethod(env, pm, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm),
			"getInstalledApplications", "(I)Ljava/util/List;"), 0);
	if ((*env)->ExceptionCheck(env) || apps == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jclass listClass = (*env)->FindClass(env, "java/util/List");
	jint n = (*env)->CallIntMethod(env, apps, (*env)->GetMethodID(env, listClass, "size", "()I"));
	jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	for (jint i = 0; i < n; i++) {
		jobject app = (*env)->CallObjectMethod(env, apps, get, i);
		jclass appClass = (*env)->GetObjectClass(env, app);
		jint flags = (*env)->GetIntField(env, app, (*env)->GetFieldID(env, appClass, "flags", "I"));
		jstring dir = (*env)->GetObjectField(env, app, (*env)->GetFieldID(env, appClass, "sourceDir", "Ljava/lang/String;"));
		if (dir != NULL && ((flags & 1) != 0) == (type == 1)) {
			const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
			add(out, s);
			add(out, ";");
			(*env)->ReleaseStringUTFChars(env, dir, s);
		}
		(*env)->DeleteLocalRef(env, dir);
		(*env)->DeleteLocalRef(env, appClass);
		(*env)->DeleteLocalRef(env, app);
	}
}

JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_ContextCallHIGHT(JNIEnv *env, jobject self, jobject ctx, jstring key) {
	remember(env, ctx);
	return str(env, "OK");
}

JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_GetScanAppList(JNIEnv *env, jobject self, jobject ctx, jint type) {
	struct text out = {0};
	add(&out, "");
	remember(env, ctx);
	app_paths(env, type, &out);
	jstring result = str(env, out.s);
	free(out.s);
	return result;
}

JNIEXPORT jint JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_GetScanFileCount(JNIEnv *env, jobject self, jint type) {
	struct text out = {0};
	add(&out, "");
	app_paths(env, type, &out);
	int count = 0;
	for (size_t i = 0; i < out.len; i++) count += out.s[i] == ';';
	free(out.s);
	return count;
}

JNIEXPORT jint JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_GetBreakTime(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_ScanObjectsEx(JNIEnv *env, jobject self, jint type, jstring param) {
	struct text out = {0};
	add(&out, "");
	const char *list = param ? (*env)->GetStringUTFChars(env, param, NULL) : "";
	int scannedHere = 0;
	int hits = scan_list_of(list, &out, &scannedHere);
	if (param) (*env)->ReleaseStringUTFChars(env, param, list);
	if (hits > 0) {
		char trailer[64];
		snprintf(trailer, sizeof trailer, "END,%d,%d\n", scannedHere, hits);
		add(&out, trailer);
	}
	jstring result = str(env, hits > 0 ? out.s : "");
	free(out.s);
	return result;
}

static void *background_scan(void *unused) {
	struct shared *s = state();
	int hits = scan_list_of(s->scan_list.s, &s->found_lines, &s->scanned);
	pthread_mutex_lock(&s->lock);
	s->found = hits;
	pthread_mutex_unlock(&s->lock);
	return NULL;
}

JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_ScanObjectsThreadEx(JNIEnv *env, jobject self, jint type) {
	struct shared *s = state();
	pthread_mutex_lock(&s->lock);
	free(s->found_lines.s);
	free(s->scan_list.s);
	memset(&s->found_lines, 0, sizeof s->found_lines);
	memset(&s->scan_list, 0, sizeof s->scan_list);
	add(&s->found_lines, "");
	add(&s->scan_list, "");
	s->scanned = s->found = s->total = 0;
	pthread_mutex_unlock(&s->lock);
	app_paths(env, type, &s->scan_list);
	for (size_t i = 0; i < s->scan_list.len; i++) s->total += s->scan_list.s[i] == ';';
	pthread_t thread;
	pthread_create(&thread, NULL, background_scan, NULL);
	pthread_detach(thread);
	return str(env, "STARTED");
}

/* 0: "SCAN,<scanned>,<total>"; 1: the detections and an "END,<scanned>,<found>" line. */
JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_GetEngineStatus(JNIEnv *env, jobject self, jint type) {
	char line[64];
	struct shared *s = state();
	pthread_mutex_lock(&s->lock);
	struct text out = {0};
	if (type == 0) {
		snprintf(line, sizeof line, "SCAN,%d,%d", s->scanned, s->total);
		add(&out, line);
	} else {
		add(&out, s->found_lines.s ? s->found_lines.s : "");
		snprintf(line, sizeof line, "END,%d,%d\n", s->scanned, s->found);
		add(&out, line);
	}
	pthread_mutex_unlock(&s->lock);
	jstring result = str(env, out.s);
	free(out.s);
	return result;
}

/* 0: su in the usual places; 1: signs of an emulator. "<type>,<count found>". */
JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_SystemCheck(JNIEnv *env, jobject self, jint type, jstring param) {
	const char **paths = type == 0 ? SU : EMULATOR;
	int n = type == 0 ? (int) (sizeof SU / sizeof *SU) : (int) (sizeof EMULATOR / sizeof *EMULATOR);
	if (type != 0 && type != 1) return str(env, "");
	int count = 0;
	for (int i = 0; i < n; i++) count += access(paths[i], F_OK) == 0;
	char out[32];
	snprintf(out, sizeof out, "%d,%d", type, count);
	return str(env, out);
}

/* Hex of the data. */
JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_NativeEncrypt(JNIEnv *env, jobject self, jstring data) {
	const char *s = data ? (*env)->GetStringUTFChars(env, data, NULL) : "";
	size_t n = strlen(s);
	char *hex = malloc(2 * n + 1);
	for (size_t i = 0; i < n; i++) sprintf(hex + 2 * i, "%02X", (unsigned char) s[i]);
	hex[2 * n] = 0;
	if (data) (*env)->ReleaseStringUTFChars(env, data, s);
	jstring result = str(env, hex);
	free(hex);
	return result;
}

/* No licence is ever made here, so nothing decrypts into one. */
JNIEXPORT jstring JNICALL Java_kr_co_zenvenix_vguard2_EdexJNI_NativeDecrypt(JNIEnv *env, jobject self, jstring data, jstring key) {
	return str(env, "DECERROR");
}
