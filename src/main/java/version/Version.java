/*
 * Represents a major.minor.patch version in which each part lies in 0 to 255. The three parts are
 * packed into one int, and that int drives ordering, equality and hashing.
 */
package version;

import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable {

    public final int major;
    public final int minor;
    public final int patch;

    public final int packed;

    public static final Version CURRENT = new Version(1, 2, 71);

    public Version(int major, int minor, int patch) {


        super();
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        if (!((0 <= major) && (255 >= major) && (0 <= minor) && (255 >= minor) && (0 <=
                patch) && (255 >= patch))) {
            String str = "Version components are out of range: " + major + '.' + minor + '.' + patch;
            throw new IllegalArgumentException(str);
        }

        // Each part fits in 8 bits, so each triple gets its own packed value, at most 0xFFFFFF.
        // For example, 1.2.71 gives 65536 + 512 + 71 = 66119.
        this.packed = (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Object o) {
        Version other = (Version) o;
        if (other == null) {
            Intrinsics.checkParameterIsNotNull(other, "other");
            throw null;
        }
        // The subtraction cannot overflow because both values lie in 0 to 0xFFFFFF. Comparing
        // 1.2.71 with 1.3.0 gives 66119 - 66304 = -185. A non-Version argument fails at the cast.
        return this.packed - other.packed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            Version candidate;
            if (other instanceof Version) {
                candidate = (Version) other;
            } else {
                candidate = null;
            }

            if (candidate != null) {
                // Equality compares packed values, which keeps it consistent with hashCode.
                return this.packed == candidate.packed;
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        return this.packed;
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
