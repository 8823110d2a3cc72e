/* nativejni: the natives of cgt.jni, com.torrerio.jni and curl.jni */
#include <jni.h>
