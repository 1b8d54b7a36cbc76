/* Stand-in for the vendor's native hdtk_socket library behind com.branodex.socket:
 * plain TCP create, connect with a timeout in seconds, send, one recv, close. */
#include <jni.h>
#include <string.h>
#include <fcntl.h>
#include <errno.h>
#include <unistd.h>
#include <poll.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

/* Returns the socket fd, or -1. */
JNIEXPORT jint JNICALL Java_com_branodex_socket_Create(JNIEnv *env, jobject obj)
{
	return socket(AF_INET, SOCK_STREAM, 0);
}

/* Connects within st seconds; returns 0, or -1 on failure or timeout. */
JNIEXPORT jint JNICALL Java_com_branodex_socket_connect(JNIEnv *env, jobject obj, jint sn, jstring asddr, jint port, jint st)
{
	struct sockaddr_in addr;
	struct pollfd pfd;
	const char *ip;
	int flags, ret, err = 0;
	socklen_t len = sizeof(err);

	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port);
	ip = (*env)->GetStringUTFChars(env, asddr, NULL);
	ret = inet_pton(AF_INET, ip, &addr.sin_addr);
	(*env)->ReleaseStringUTFChars(env, asddr, ip);
	if (ret != 1)
		return -1;

	flags = fcntl(sn, F_GETFL, 0);
	fcntl(sn, F_SETFL, flags | O_NONBLOCK);
	ret = connect(sn, (struct sockaddr *)&addr, sizeof(addr));
	if (ret < 0) {
		if (errno != EINPROGRESS)
			return -1;
		pfd.fd = sn;
		pfd.events = POLLOUT;
		if (poll(&pfd, 1, st * 1000) <= 0)
			return -1;
		if (getsockopt(sn, SOL_SOCKET, SO_ERROR, &err, &len) < 0 || err != 0)
			return -1;
	}
	fcntl(sn, F_SETFL, flags);
	return 0;
}

/* One read of up to size bytes; returns the count, 0 when closed, -1 on error. */
JNIEXPORT jint JNICALL Java_com_branodex_socket_recv(JNIEnv *env, jobject obj, jint socketid, jbyteArray data, jint size)
{
	jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
	int n = recv(socketid, buf, size, 0);
	(*env)->ReleaseByteArrayElements(env, data, buf, n > 0 ? 0 : JNI_ABORT);
	return n;
}

/* Sends all size bytes; returns the count, or -1. */
JNIEXPORT jint JNICALL Java_com_branodex_socket_send(JNIEnv *env, jobject obj, jint socketid, jbyteArray data, jint size)
{
	jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
	int sent = 0, n;

	while (sent < size) {
		n = send(socketid, buf + sent, size - sent, MSG_NOSIGNAL);
		if (n < 0) {
			sent = -1;
			break;
		}
		sent += n;
	}
	(*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
	return sent;
}

JNIEXPORT void JNICALL Java_com_branodex_socket_close(JNIEnv *env, jobject obj, jint socketid)
{
	close(socketid);
}
