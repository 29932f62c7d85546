/*
 * Stores playback positions in one JSON object file, keyed by URL strings with long values. Each
 * read or write loads the whole file, changes it and writes it back. Lookups fall back from the
 * video URL to a studio URL and then to a page URL. A position found that way is saved under the
 * video URL, so later lookups hit it directly.
 */
package app.ui;

import android.content.Context;

import app.shared.StreamHelpers;
import kotlin.text.Charsets;
import app.text.StringUtils;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

public final class ResumeStore {
    public final File file;

    /**
     * Nine page file names, fixed when the class loads.
     */
    public static final Set pageNames;

    static {
        String[] pages = {"index.php", "film.php", "movie.php", "post.php", "video.php", "fiche.php", "fiche-film.php", 
                          "watch.php", "player.php"};
        pageNames = StreamHelpers.toLinkedSet(pages);
    }

    public ResumeStore(Context context) {
        file = new File(context.getFilesDir(), "resume.json");
    }

    // Default-argument bridge: bit 4 of the mask drops studioUrl.
    public static long getResumePositionDefault(ResumeStore store, String videoUrl, String studioUrl, int mask) {
        // pageUrl is always null on this path, so only the studio fallback can apply.
        return store.getResumePosition(videoUrl, null, (mask & 4) != 0 ? null : studioUrl);
    }

    public final JSONObject readResumeFile() {
        // A missing file and any read or parse failure both yield an empty object. A later save
        // then writes only the new key, replacing unreadable content.
        if (!file.exists()) {
            return new JSONObject();
        }

        try {
            String content = StreamHelpers.readFileText(file, Charsets.UTF_8);
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public final long getResumePosition(String videoUrl, String pageUrl, String studioUrl) {
        try {
            if (StringUtils.isBlank(videoUrl)) {
                return 0L;
            }
            JSONObject root = readResumeFile();
            // optLong gives 0 for a missing or non-numeric key, and any value at or below 0 counts
            // as no position.
            long pos = root.optLong(videoUrl, 0L);

            // The studio key is tried first and stays in place after its value is copied. Example:
            // with {"s":5000}, videoUrl "v" and studioUrl "s", the call returns 5000 and writes
            // {"s":5000,"v":5000}.
            if (pos <= 0L && studioUrl != null && !StringUtils.isBlank(studioUrl) && 
                !StreamHelpers.equalsNullSafe(studioUrl, videoUrl)) {
                long studioPos = root.optLong(studioUrl, 0L);
                if (studioPos > 0L) {
                    root.put(videoUrl, studioPos);
                    String json = root.toString();
                    StreamHelpers.checkNotNullExpression(json, "toString(...)");
                    StreamHelpers.writeTextFile(file, json);
                    return studioPos;
                }
            }

            // The page key is tried only if the studio step found nothing. It is moved rather than
            // copied: its entry is removed once the value is saved under videoUrl.
            if (pos <= 0L && pageUrl != null && !StringUtils.isBlank(pageUrl)) {
                long legacyPos = root.optLong(pageUrl, 0L);
                if (legacyPos > 0L) {
                    root.put(videoUrl, legacyPos);
                    root.remove(pageUrl);
                    String json = root.toString();
                    StreamHelpers.checkNotNullExpression(json, "toString(...)");
                    StreamHelpers.writeTextFile(file, json);
                    return legacyPos;
                }
            }

            // Returns the stored value even when it is zero or negative.
            return pos;
        } catch (Throwable thrown) {
            // I/O and JSON failures escape unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    public final void saveResumePosition(String videoUrl, long positionMs) {
        try {
            // Blank URLs are ignored. Any long, including 0, is stored as given, and 0 then reads
            // back as no position.
            if (StringUtils.isBlank(videoUrl)) {
                return;
            }
            JSONObject root = readResumeFile();
            root.put(videoUrl, positionMs);
            String json = root.toString();
            StreamHelpers.checkNotNullExpression(json, "toString(...)");
            StreamHelpers.writeTextFile(file, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void removeResumePosition(String videoUrl, String pageUrl) {
        StreamHelpers.checkParameterNotNull(videoUrl, "key");
        if (StringUtils.isBlank(videoUrl)) {
            return;
        }
        // Both keys are removed, and the file is rewritten even if neither existed.
        JSONObject root = readResumeFile();
        root.remove(videoUrl);
        if (pageUrl != null && !StringUtils.isBlank(pageUrl)) {
            root.remove(pageUrl);
        }
        String json = root.toString();
        StreamHelpers.checkNotNullExpression(json, "toString(...)");
        StreamHelpers.writeTextFile(file, json);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
