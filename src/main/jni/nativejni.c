/* nativejni: the natives of cgt.jni, com.torrerio.jni and curl.jni */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/*
 * Only the natives that a screen reaches are here. Their data are plain files in the app's
 * folder on the external storage (getRootPath): config.xml (<key>value</key>), the category
 * tree componet.xml (nested elements with ID, N and V) and the task history history.xml (one
 * element per task).
 */

#define PAGE_SIZE 10
#define MAX_DEPTH 32

struct buf {
	char *s;
	size_t len, cap;
};

static void put(struct buf *b, const char *s, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->len, s, n);
	b->len += n;
	b->s[b->len] = 0;
}

static void putStr(struct buf *b, const char *s)
{
	put(b, s, strlen(s));
}

/* s as a JSON string, quotes included */
static void putJson(struct buf *b, const char *s, size_t n)
{
	size_t i;
	char esc[8];
	put(b, "\"", 1);
	for (i = 0; i < n; i++) {
		unsigned char c = s[i];
		if (c == '"' || c == '\\') {
			esc[0] = '\\';
			esc[1] = c;
			put(b, esc, 2);
		} else if (c < 0x20) {
			snprintf(esc, sizeof esc, "\\u%04x", c);
			put(b, esc, 6);
		} else {
			put(b, s + i, 1);
		}
	}
	put(b, "\"", 1);
}

/* <external storage>/cgt_data_support, as Environment gives the storage now */
static void rootPath(JNIEnv *env, char *out, size_t n)
{
	jclass environment = (*env)->FindClass(env, "android/os/Environment");
	jmethodID dir = (*env)->GetStaticMethodID(env, environment,
			"getExternalStorageDirectory", "()Ljava/io/File;");
	jobject file = (*env)->CallStaticObjectMethod(env, environment, dir);
	jclass fileClass = (*env)->FindClass(env, "java/io/File");
	jstring path = (*env)->CallObjectMethod(env, file,
			(*env)->GetMethodID(env, fileClass, "getPath", "()Ljava/lang/String;"));
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(out, n, "%s/cgt_data_support", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

/* the whole file, NUL-terminated; NULL when it cannot be read */
static char *readFile(JNIEnv *env, const char *name)
{
	char path[1024];
	FILE *f;
	long n;
	char *s;
	rootPath(env, path, sizeof path);
	strncat(path, name, sizeof path - strlen(path) - 1);
	f = fopen(path, "rb");
	if (f == NULL) {
		return NULL;
	}
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	fseek(f, 0, SEEK_SET);
	s = malloc(n + 1);
	s[fread(s, 1, n, f)] = 0;
	fclose(f);
	return s;
}

/* the value of <key>value</key> in config.xml; NULL when absent */
static char *configValue(JNIEnv *env, const char *key)
{
	char open[256];
	char *xml = readFile(env, "/config.xml");
	char *value = NULL;
	char *p, *end;
	if (xml == NULL) {
		return NULL;
	}
	snprintf(open, sizeof open, "<%s>", key);
	p = strstr(xml, open);
	if (p != NULL) {
		p += strlen(open);
		end = strstr(p, "</");
		if (end != NULL) {
			value = malloc(end - p + 1);
			memcpy(value, p, end - p);
			value[end - p] = 0;
		}
	}
	free(xml);
	return value;
}

/*
 * The next tag at or after p: *tag and *end bound its inside ("node ID=.." without < and >),
 * *closing for </x>, *empty for <x/>. Declarations and comments are skipped. NULL at the end.
 */
static const char *nextTag(const char *p, const char **tag, const char **end,
		int *closing, int *empty)
{
	while ((p = strchr(p, '<')) != NULL) {
		if (strncmp(p, "<!--", 4) == 0) {
			p = strstr(p, "-->");
			if (p == NULL) {
				return NULL;
			}
			continue;
		}
		*end = strchr(p, '>');
		if (*end == NULL) {
			return NULL;
		}
		if (p[1] == '?' || p[1] == '!') {
			p = *end;
			continue;
		}
		*closing = p[1] == '/';
		*tag = p + 1 + *closing;
		*empty = (*end)[-1] == '/';
		if (*empty) {
			(*end)--;
		}
		return strchr(*tag, '>') + 1;
	}
	return NULL;
}

/*
 * The next attribute name="value" in [p, end): its name and value bounds; returns the place
 * after it, or NULL when there is none.
 */
static const char *nextAttr(const char *p, const char *end, const char **name,
		size_t *nameLen, const char **value, size_t *valueLen)
{
	const char *eq = memchr(p, '=', end - p);
	const char *close;
	if (eq == NULL || eq + 1 >= end || eq[1] != '"') {
		return NULL;
	}
	for (*name = eq; *name > p && (*name)[-1] != ' ' && (*name)[-1] != '\t'
			&& (*name)[-1] != '\n' && (*name)[-1] != '\r'; (*name)--)
		;
	*nameLen = eq - *name;
	*value = eq + 2;
	close = memchr(*value, '"', end - *value);
	if (close == NULL) {
		return NULL;
	}
	*valueLen = close - *value;
	return close + 1;
}

/* the value of one attribute of a tag, copied into out ("" when absent) */
static void attr(const char *tag, const char *end, const char *name, char *out, size_t n)
{
	const char *an, *av;
	size_t anl, avl;
	out[0] = 0;
	while ((tag = nextAttr(tag, end, &an, &anl, &av, &avl)) != NULL) {
		if (anl == strlen(name) && strncmp(an, name, anl) == 0) {
			if (avl >= n) {
				avl = n - 1;
			}
			memcpy(out, av, avl);
			out[avl] = 0;
			return;
		}
	}
}

JNIEXPORT jstring JNICALL Java_com_torrerio_jni_file_1mgr_FileOperate_getRootPath(
		JNIEnv *env, jclass cls)
{
	char path[1024];
	rootPath(env, path, sizeof path);
	return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL Java_cgt_jni_business_BXmlMgr_getValue(JNIEnv *env,
		jobject self, jstring key)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	char *value = configValue(env, k);
	jstring result = NULL;
	(*env)->ReleaseStringUTFChars(env, key, k);
	if (value != NULL) {
		result = (*env)->NewStringUTF(env, value);
		free(value);
	}
	return result;
}

/*
 * Every node of the category tree (the file config.xml names under componetFilePath), the root
 * included, as [{"id":..,"name":"..","val":"..","parentId":..}]; the root's parentId is -1.
 */
JNIEXPORT jstring JNICALL Java_cgt_jni_dao_ExpandableDao_findAllNative(JNIEnv *env,
		jclass cls)
{
	char *file = configValue(env, "componetFilePath");
	char *xml = file == NULL ? NULL : readFile(env, file);
	const char *p, *tag, *end;
	int closing, empty, depth = 0;
	int parents[MAX_DEPTH];
	char id[32], name[512], val[128], num[64];
	struct buf json = { NULL, 0, 0 };
	jstring result;
	free(file);
	if (xml == NULL) {
		return NULL;
	}
	putStr(&json, "[");
	p = xml;
	while ((p = nextTag(p, &tag, &end, &closing, &empty)) != NULL) {
		if (closing) {
			depth--;
			continue;
		}
		attr(tag, end, "ID", id, sizeof id);
		attr(tag, end, "N", name, sizeof name);
		attr(tag, end, "V", val, sizeof val);
		if (json.len > 1) {
			putStr(&json, ",");
		}
		snprintf(num, sizeof num, "{\"id\":%d,\"name\":", atoi(id));
		putStr(&json, num);
		putJson(&json, name, strlen(name));
		putStr(&json, ",\"val\":");
		putJson(&json, val, strlen(val));
		snprintf(num, sizeof num, ",\"parentId\":%d}", depth > 0 ? parents[depth - 1] : -1);
		putStr(&json, num);
		if (!empty && depth < MAX_DEPTH) {
			parents[depth++] = atoi(id);
		}
	}
	putStr(&json, "]");
	free(xml);
	result = (*env)->NewStringUTF(env, json.s);
	free(json.s);
	return result;
}

struct task {
	char time[32];
	char *json;
};

static int newestFirst(const void *a, const void *b)
{
	return strcmp(((const struct task *) b)->time, ((const struct task *) a)->time);
}

/*
 * The tasks of history.xml kept locally (iptime 0) or on the net (1) in the given state, newest
 * first, PAGE_SIZE a page; pages count from 1 (0 is the first page too). Each task is a JSON
 * object of its attributes.
 */
JNIEXPORT jstring JNICALL Java_cgt_jni_dao_Task_getHistoryByTime(JNIEnv *env,
		jobject self, jint iptime, jstring state, jint page)
{
	char *xml = readFile(env, "/history.xml");
	const char *st, *p, *tag, *end, *a, *an, *av;
	size_t anl, avl;
	int closing, empty, i, count = 0, first;
	char value[256];
	struct task *tasks = NULL;
	struct buf one, json = { NULL, 0, 0 };
	jstring result;
	if (xml == NULL) {
		return NULL;
	}
	st = (*env)->GetStringUTFChars(env, state, NULL);
	p = xml;
	while ((p = nextTag(p, &tag, &end, &closing, &empty)) != NULL) {
		/* a task is an empty element, <task .. /> */
		if (closing || !empty) {
			continue;
		}
		attr(tag, end, "iptime", value, sizeof value);
		if (value[0] == 0 || atoi(value) != iptime) {
			continue;
		}
		attr(tag, end, "state", value, sizeof value);
		if (strcmp(value, st) != 0) {
			continue;
		}
		tasks = realloc(tasks, (count + 1) * sizeof *tasks);
		attr(tag, end, "time", tasks[count].time, sizeof tasks[count].time);
		one.s = NULL;
		one.len = one.cap = 0;
		putStr(&one, "{");
		for (a = tag; (a = nextAttr(a, end, &an, &anl, &av, &avl)) != NULL;) {
			if (one.len > 1) {
				putStr(&one, ",");
			}
			putJson(&one, an, anl);
			putStr(&one, ":");
			putJson(&one, av, avl);
		}
		putStr(&one, "}");
		tasks[count++].json = one.s;
	}
	(*env)->ReleaseStringUTFChars(env, state, st);
	free(xml);
	if (count > 0) {
		qsort(tasks, count, sizeof *tasks, newestFirst);
	}
	first = (page > 1 ? page - 1 : 0) * PAGE_SIZE;
	putStr(&json, "[");
	for (i = first; i < count && i < first + PAGE_SIZE; i++) {
		if (i > first) {
			putStr(&json, ",");
		}
		putStr(&json, tasks[i].json);
	}
	putStr(&json, "]");
	for (i = 0; i < count; i++) {
		free(tasks[i].json);
	}
	free(tasks);
	result = (*env)->NewStringUTF(env, json.s);
	free(json.s);
	return result;
}
