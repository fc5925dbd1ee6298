/*
 * Holds the small linear-algebra helpers the hand rig uses: 4x4 matrix product and inverse,
 * quaternion-to-rotation conversion, and quaternion slerp. Each is a static, stateless function
 * that builds and returns a new array. Matrices are row-major float[16] and quaternions are
 * {w,x,y,z} float[4], so results can be fed straight back in, for example a slerped quaternion
 * into fromQuat and that into mul.
 */
package com.taldero.client;

/** Row-major 4x4 matrices as float[16] and {w,x,y,z} quaternions, for the hand rig. */
final class Mat {
    private Mat() {}

    /**
     * Row i of a times column j of b. For column vectors, mul(a, b) applies b first and then a, so
     * the argument order matters.
     */
    static float[] mul(float[] a, float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                float s = 0;
                for (int k = 0; k < 4; k++) s += a[i * 4 + k] * b[k * 4 + j];
                r[i * 4 + j] = s;
            }
        return r;
    }

    /** General inverse by Gauss-Jordan elimination with partial pivoting. */
    static float[] inv(float[] m) {
        // Works in double on m augmented with the identity, a 4x8 table; once the left half is
        // reduced to the identity, the right half holds the inverse.
        double[][] a = new double[4][8];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) a[i][j] = m[i * 4 + j];
            a[i][4 + i] = 1;
        }
        for (int c = 0; c < 4; c++) {
            int p = c;
            // Partial pivoting: the row with the largest magnitude in column c becomes the pivot,
            // which keeps rounding error down.
            for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
            // Any pivot this small means m has no usable inverse, so the method throws rather than
            // divide by almost zero.
            if (Math.abs(a[p][c]) < 1e-12) throw new IllegalArgumentException("singular matrix");
            double[] t = a[c]; a[c] = a[p]; a[p] = t;
            double d = a[c][c];
            for (int j = 0; j < 8; j++) a[c][j] /= d;
            // Clears column c from every other row, above the pivot as well as below, which is
            // what leaves the left half as the identity rather than triangular.
            for (int r = 0; r < 4; r++) {
                if (r == c || a[r][c] == 0) continue;
                double f = a[r][c];
                for (int j = 0; j < 8; j++) a[r][j] -= f * a[c][j];
            }
        }
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) r[i * 4 + j] = (float) a[i][4 + j];
        return r;
    }

    /** Rotation matrix of a quaternion {w,x,y,z} (normalised first). */
    static float[] fromQuat(float[] q) {
        float n = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        // An all-zero quaternion would divide by zero. With n = 1 it stays all zero and yields the
        // identity matrix.
        if (n < 1e-8f) n = 1;
        float w = q[0] / n, x = q[1] / n, y = q[2] / n, z = q[3] / n;
        // Example: w = z = √½ (90° about z) gives rows [0,-1,0], [1,0,0], [0,0,1], turning the x
        // axis onto y.
        return new float[]{
            1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y), 0,
            2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x), 0,
            2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y), 0,
            0, 0, 0, 1};
    }

    /** Spherical interpolation along the shorter arc; near-parallel inputs fall back to nlerp. */
    static float[] slerp(float[] a, float[] b, float t) {
        // d is the cosine of the angle between the two quaternions taken as 4-vectors.
        float d = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
        float s = 1;
        if (d < 0) { d = -d; s = -1; }   // flip b: q and -q are the same rotation
        float k0, k1;
        // Past 0.9995 the angle is so small that sin(th) nearly vanishes, so plain linear weights
        // are used; the normalise at the end turns that into nlerp.
        if (d > 0.9995f) { k0 = 1 - t; k1 = t; }
        else {
            double th = Math.acos(Math.min(d, 1f)), sn = Math.sin(th);
            k0 = (float) (Math.sin((1 - t) * th) / sn);
            k1 = (float) (Math.sin(t * th) / sn);
        }
        // The sign goes only on b's weight, which interpolates towards -b whenever the dot product
        // was negative.
        k1 *= s;
        float[] r = new float[4];
        for (int i = 0; i < 4; i++) r[i] = k0 * a[i] + k1 * b[i];
        float n = (float) Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2] + r[3] * r[3]);
        // Renormalising keeps the result a unit quaternion even on the linear branch, where k0 +
        // k1 = 1 does not preserve length.
        for (int i = 0; i < 4; i++) r[i] /= n;
        return r;
    }
}
