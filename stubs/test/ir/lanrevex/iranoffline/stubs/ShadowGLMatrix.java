/*
 * Stand-in for VTM's native renderer library (vtm-jni), which cannot load on the JVM: a
 * Robolectric shadow of org.oscim.renderer.GLMatrix that keeps each matrix in a 64-byte direct
 * buffer, with the native calls that building a MapView makes. Nothing is ever rendered.
 */
package ir.lanrevex.iranoffline.stubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.oscim.renderer.GLMatrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLMatrix.class)
public class ShadowGLMatrix {

    private static final Map<Long, ByteBuffer> matrices = new HashMap<>();
    private static long next = 1;

    private static FloatBuffer floats(long self) {
        return matrices.get(self).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Implementation
    protected static synchronized long alloc() {
        matrices.put(next, ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()));
        return next++;
    }

    @Implementation
    protected static synchronized ByteBuffer getBuffer(long self) {
        return matrices.get(self);
    }

    @Implementation
    protected static synchronized void delete(long self) {
        matrices.remove(self);
    }

    @Implementation
    protected static synchronized void set(long self, float[] m) {
        floats(self).put(m, 0, 16);
    }

    @Implementation
    protected static synchronized void get(long self, float[] m) {
        floats(self).get(m, 0, 16);
    }

    @Implementation
    protected static synchronized void copy(long self, long other) {
        float[] m = new float[16];
        get(other, m);
        set(self, m);
    }

    @Implementation
    protected static synchronized void identity(long self) {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1;
        set(self, m);
    }

    @Implementation
    protected static synchronized void setValueAt(long self, int pos, float value) {
        floats(self).put(pos, value);
    }
}
