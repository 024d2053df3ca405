/*
 * Stand-in for the vendor's libUdpClient.so (JNI of com.hikvision.wifi.UdpClient.UdpClient).
 * config() sends the SSID and then the key, each as one UDP datagram, to maskIp:maskPort, waits
 * ms between the two and frqu ms (at least 1) between rounds, and returns 0 when stop() is called
 * (-1 for a bad address or socket). The other arguments are accepted and not used.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

static volatile int generation = 0;

static void sleep_ms(int ms) {
    if (ms > 0) {
        usleep((useconds_t) ms * 1000);
    }
}

JNIEXPORT jint JNICALL Java_com_hikvision_wifi_UdpClient_UdpClient_config(JNIEnv *env, jobject self,
        jstring maskIp, jint maskPort, jstring ssid, jstring key, jint cycle, jint frqu, jint ms,
        jint typeT, jint lengthT, jint encodeT, jint waitT, jint regT, jint ipHead, jint ipTail,
        jint ipCycle) {
    int mine = __atomic_add_fetch(&generation, 1, __ATOMIC_SEQ_CST);
    struct sockaddr_in to;
    memset(&to, 0, sizeof(to));
    to.sin_family = AF_INET;
    to.sin_port = htons((unsigned short) maskPort);
    const char *ip = (*env)->GetStringUTFChars(env, maskIp, NULL);
    int ok = inet_pton(AF_INET, ip, &to.sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, maskIp, ip);
    int fd = ok ? socket(AF_INET, SOCK_DGRAM, 0) : -1;
    if (fd < 0) {
        return -1;
    }
    const char *s = (*env)->GetStringUTFChars(env, ssid, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    while (__atomic_load_n(&generation, __ATOMIC_SEQ_CST) == mine) {
        sendto(fd, s, strlen(s), 0, (struct sockaddr *) &to, sizeof(to));
        sleep_ms(ms);
        sendto(fd, k, strlen(k), 0, (struct sockaddr *) &to, sizeof(to));
        sleep_ms(frqu > 0 ? frqu : 1);
    }
    (*env)->ReleaseStringUTFChars(env, ssid, s);
    (*env)->ReleaseStringUTFChars(env, key, k);
    close(fd);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hikvision_wifi_UdpClient_UdpClient_stop(JNIEnv *env, jobject self) {
    __atomic_add_fetch(&generation, 1, __ATOMIC_SEQ_CST);
    return 0;
}
