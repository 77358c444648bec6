/*
 * Stand-in for Yoga's JNI side (com.facebook.yoga.YogaNative, backed by libyoga.so), the layout engine that
 * React Native's shadow nodes use. Configs and nodes get distinct non-zero handles, as the C++ allocator gives, so
 * that YogaConfigJNIBase and YogaNodeJNIBase accept them; every other Yoga native is a no-op of the instrumented
 * class, so no layout is computed (all sizes and positions read 0).
 */
package host.rn;

import com.facebook.yoga.YogaNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = YogaNative.class, isInAndroidSdk = false)
public class ShadowYogaNative {

    /** Handles stand for native pointers: never 0, never reused. */
    private static final AtomicLong sNextHandle = new AtomicLong(0x1000);

    private static long newHandle() {
        return sNextHandle.getAndAdd(16);
    }

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return newHandle();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return newHandle();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(long configPointer) {
        return newHandle();
    }

    @Implementation
    protected static long jni_YGNodeCloneJNI(long nativePointer) {
        return newHandle();
    }
}
