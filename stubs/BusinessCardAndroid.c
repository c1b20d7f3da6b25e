/*
 * Stand-in for the native engine libBusinessCardAndroid, which can't be had here: the JNI side of
 * kernel.BusinessCard.android.BusinessCardAPI, with only the natives the project calls.
 * - InitBusinessCard refuses every licence with LICENCE_REFUSED; there is no key.
 * - RecogImage hands the image to Debian's tesseract and keeps its non-empty lines as the results
 *   of the one field it reports (field 0, "text"); an image that can't be read gives -1.
 * - SetSaveImagePath and CardEnhancement write copies of the image: no crop, no enhancement.
 * Built by the pom with gcc.
 */
#include <fcntl.h>
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define LICENCE_REFUSED (-1001)
#define MAX_RESULTS 256

extern char **environ;

static char *results[MAX_RESULTS];
static int result_count;
static char save_path[4096];

static void clear_results(void)
{
	while (result_count > 0)
		free(results[--result_count]);
}

/* Copies the file src to dst: 0, or -1 when either can't be opened. */
static int copy_file(const char *src, const char *dst)
{
	char buf[65536];
	size_t n;
	FILE *in = fopen(src, "rb");
	FILE *out = in ? fopen(dst, "wb") : NULL;
	if (!out) {
		if (in)
			fclose(in);
		return -1;
	}
	while ((n = fread(buf, 1, sizeof buf, in)) > 0)
		fwrite(buf, 1, n, out);
	fclose(in);
	return fclose(out) == 0 ? 0 : -1;
}

/* Runs "tesseract path stdout" and keeps its non-empty lines: 0, or -1 when it fails. */
static int recognise(const char *path)
{
	int fds[2], status;
	pid_t pid;
	char line[4096];
	char *argv[] = { "tesseract", (char *)path, "stdout", NULL };
	posix_spawn_file_actions_t actions;
	FILE *out;

	clear_results();
	if (pipe(fds) != 0)
		return -1;
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_adddup2(&actions, fds[1], STDOUT_FILENO);
	posix_spawn_file_actions_addclose(&actions, fds[0]);
	posix_spawn_file_actions_addopen(&actions, STDERR_FILENO, "/dev/null", O_WRONLY, 0);
	status = posix_spawnp(&pid, "tesseract", &actions, NULL, argv, environ);
	posix_spawn_file_actions_destroy(&actions);
	close(fds[1]);
	if (status != 0) {
		close(fds[0]);
		return -1;
	}
	out = fdopen(fds[0], "r");
	while (fgets(line, sizeof line, out)) {
		size_t len = strlen(line);
		while (len > 0 && strchr(" \t\r\n\f", line[len - 1]))
			line[--len] = '\0';
		if (len > 0 && result_count < MAX_RESULTS)
			results[result_count++] = strdup(line);
	}
	fclose(out);
	if (waitpid(pid, &status, 0) < 0 || !WIFEXITED(status) || WEXITSTATUS(status) != 0) {
		clear_results();
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_InitBusinessCard(
		JNIEnv *env, jobject self, jint inifile, jstring dirFile, jobject telephonyManager, jobject deviceFP)
{
	return LICENCE_REFUSED;
}

JNIEXPORT void JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_FreeBusinessCard(JNIEnv *env, jobject self)
{
	clear_results();
	save_path[0] = '\0';
}

JNIEXPORT jint JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_RecogImage(
		JNIEnv *env, jobject self, jstring file, jint mbits)
{
	const char *path;
	int ret;
	if (!file) {
		clear_results();
		return -1;
	}
	path = (*env)->GetStringUTFChars(env, file, NULL);
	ret = recognise(path);
	if (ret == 0 && save_path[0])
		ret = copy_file(path, save_path);
	(*env)->ReleaseStringUTFChars(env, file, path);
	return ret;
}

JNIEXPORT jint JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_ObtainResultCount(
		JNIEnv *env, jobject self, jint fieldID)
{
	return fieldID == 0 ? result_count : 0;
}

JNIEXPORT jstring JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_ObtainRecogResult(
		JNIEnv *env, jobject self, jint fieldID, jint resultID)
{
	if (fieldID != 0 || resultID < 0 || resultID >= result_count)
		return NULL;
	return (*env)->NewStringUTF(env, results[resultID]);
}

/* The name of field fieldID, or null past the last field. */
JNIEXPORT jstring JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_ObtainFieldName(
		JNIEnv *env, jobject self, jint fieldID)
{
	return fieldID == 0 ? (*env)->NewStringUTF(env, "text") : NULL;
}

JNIEXPORT jstring JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_ObtainVersionInfo(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "stand-in engine: OCR by tesseract, licence always refused");
}

JNIEXPORT jint JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_SetSaveImagePath(
		JNIEnv *env, jobject self, jstring path)
{
	const char *p;
	save_path[0] = '\0';
	if (!path)
		return -1;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(save_path, sizeof save_path, "%s", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return 0;
}

JNIEXPORT jint JNICALL Java_kernel_BusinessCard_android_BusinessCardAPI_CardEnhancement(
		JNIEnv *env, jobject self, jstring inFile, jstring outFile)
{
	const char *in, *out;
	int ret;
	if (!inFile || !outFile)
		return -1;
	in = (*env)->GetStringUTFChars(env, inFile, NULL);
	out = (*env)->GetStringUTFChars(env, outFile, NULL);
	ret = copy_file(in, out);
	(*env)->ReleaseStringUTFChars(env, inFile, in);
	(*env)->ReleaseStringUTFChars(env, outFile, out);
	return ret;
}
