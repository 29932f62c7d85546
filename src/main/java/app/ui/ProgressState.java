/*
 * Immutable snapshot of playback progress: position, raw, content, known and effective durations,
 * two progress-bar values and the remaining time. Equality, hashing and toString cover all eight
 * fields. The constructor is positional with six long parameters, so passing two of them in the
 * wrong order goes unnoticed by the compiler.
 */
package app.ui;

/** Playback position, durations and progress-bar values. */
public final class ProgressState {
    public final long contentDurationMs;
    public final int barPercent;
    public final int barProgress;
    public final long effectiveDurationMs;
    public final long knownMs;
    public final long positionMs;
    public final long rawDurationMs;
    public final long remainingMs;

    /**
     * Argument order: position, raw duration, content duration, known, effective duration, bar
     * percent, bar progress, remaining. The two ints sit between the fifth and the last long.
     */
    public ProgressState(long j, long j2, long j3, long j4, long j5, int i, int i2, long j6) {
        this.positionMs = j;
        this.rawDurationMs = j2;
        this.contentDurationMs = j3;
        this.knownMs = j4;
        this.effectiveDurationMs = j5;
        this.barPercent = i;
        this.barProgress = i2;
        this.remainingMs = j6;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProgressState)) {
            return false;
        }
        ProgressState progressState = (ProgressState) obj;
        // Two snapshots are equal only when all eight values match, so any small change in
        // position gives a different state.
        return this.positionMs == progressState.positionMs && this.rawDurationMs == progressState.rawDurationMs && this.contentDurationMs == progressState.contentDurationMs && this.knownMs == progressState.knownMs && this.effectiveDurationMs == progressState.effectiveDurationMs && this.barPercent == progressState.barPercent && this.barProgress == progressState.barProgress && this.remainingMs == progressState.remainingMs;
    }

    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 before each addition; int
        // overflow simply wraps around.
        int m = (((((((((((((Long.hashCode(this.positionMs) * 31) + Long.hashCode(this.rawDurationMs)) * 31) + Long.hashCode(this.contentDurationMs)) * 31) + Long.hashCode(this.knownMs)) * 31) + Long.hashCode(this.effectiveDurationMs)) * 31) + Integer.hashCode(this.barPercent)) * 31) + Integer.hashCode(this.barProgress)) * 31) + Long.hashCode(this.remainingMs);
        return m;
    }

    public final String toString() {
        long j = this.positionMs;
        StringBuilder m = new StringBuilder("ProgressState(positionMs=");
        m.append(j);
        m.append(", rawDurationMs=");
        m.append(this.rawDurationMs);
        m.append(", contentDurationMs=");
        m.append(this.contentDurationMs);
        m.append(", knownMs=");
        m.append(this.knownMs);
        m.append(", effectiveDurationMs=");
        m.append(this.effectiveDurationMs);
        m.append(", barPercent=");
        m.append(this.barPercent);
        m.append(", barProgress=");
        m.append(this.barProgress);
        m.append(", remainingMs=");
        m.append(this.remainingMs);
        m.append(")");
        return m.toString();
    }
}
