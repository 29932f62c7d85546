/*
 * Filters and ranks HosterResult entries by language and resolution, mostly by testing one
 * upper-cased text built from each result's name and quality. filterFrench drops 3D, cinema-copy
 * and original-version or subtitled entries, then keeps only those with a French language tag or
 * marker. languageRank and qualityRank turn the same text into integer scores, with resolutionOf
 * feeding qualityRank. containsFrenchMarker is shared by the language ranking and the filter.
 * viewerCountOf and torrentKey read other facts from a result, sortByQuality orders a list through
 * a comparator chain, and rdBlocklist is one static instance shared by every user of the class.
 */
package app.cynovan;

import app.collections.CollectionUtils;
import app.shared.StreamHelpers;
import app.text.NumberParser;
import kotlin.text.RegexOption;
import app.text.RegexMatch;
import app.text.StringUtils;
import app.text.Regex;
import app.ui.SortingComparator;
import app.ui.TextHelpers;

import com.ixvevel.cerystreamv2.sources.HosterResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// Filtrage et classement des hébergeurs selon la langue et la qualité.
public final class HosterFilter {
    /**
     * Matched against the upper-cased lang field; MULTI is in the set, so filterFrench does not
     * let it match directly and asks for a French marker instead.
     */
    public static final Set LANGUAGE_TAGS = StreamHelpers.toLinkedSet(new String[]{"VF", "VFF", "VFQ", "FR", "FRENCH", "TRUEFRENCH", "MULTI"});
    /**
     * Group 1 captures the digits after the emoji, allowing whitespace in between; viewerCountOf
     * reads that group.
     */
    public static final Regex VIEWER_PATTERN = new Regex("\ud83d\udc64\\s*(\\d+)");
    /**
     * Case-insensitive; the dots are escaped, so "BluRay.x264" needs a literal dot and does not
     * match "BluRay x264".
     */
    public static final Regex WEB_SOURCE_PATTERN = new Regex("web-dl|webrip|bdrip|hdrip|dvdrip|BluRay\\.x264|HDTV\\.x264|HDTV\\.XviD|WEB\\.x264|WEB\\.h264", RegexOption.IGNORE_CASE);
    /**
     * Torrents Real-Debrid refused during this run, by torrentKey; HosterResolver fills it.
     */
    public static final RdBlocklist rdBlocklist = new RdBlocklist();

    // Rang de langue : 4 = VFQ, 3 = VFF/TRUEFRENCH, 2 = français, 1 = autre.
    public static final int languageRank(HosterResult hosterResult) {
        String upperCase;
        String upperCase2;
        String searchText = searchText(hosterResult);

        // The checks run from highest rank down and the first hit returns, so a name holding both
        // "TRUEFRENCH" and "VFQ" gets 4, not 3.
        if (StreamHelpers.equalsNullSafe(hosterResult.getLang().toUpperCase(Locale.ROOT), "VFQ") || StringUtils.contains(searchText, "VFQ", false) || StringUtils.contains(searchText, "QUEBEC", false)) {
            return 4;
        }
        // TRUEFRENCH in the text alone gives 3 before the lang field is looked at again.
        if (StringUtils.contains(searchText, "TRUEFRENCH", false)) {
            return 3;
        }
        upperCase = hosterResult.getLang().toUpperCase(Locale.ROOT);
        StreamHelpers.checkNotNullExpression(upperCase, "toUpperCase(...)");

        // MULTI only counts as 3 when a French marker is also present, and " VF2" needs its
        // leading space.
        if (StreamHelpers.toLinkedSet(new String[]{"VFF", "TRUEFRENCH"}).contains(upperCase) || StringUtils.contains(searchText, " VF2", false) || (StringUtils.contains(searchText, "MULTI", false) && containsFrenchMarker(searchText))) {
            return 3;
        }
        upperCase2 = hosterResult.getLang().toUpperCase(Locale.ROOT);
        StreamHelpers.checkNotNullExpression(upperCase2, "toUpperCase(...)");
        // Any other tag in LANGUAGE_TAGS, including MULTI without a marker, or "FRENCH" anywhere
        // in the text, gives 2; everything else gives 1.
        return LANGUAGE_TAGS.contains(upperCase2) || StringUtils.contains(searchText, "FRENCH", false) ? 2 : 1;
    }

    // Rang de qualité : 1080p = 5, 720p = 4, 576p = 3, 480p = 2, 2160p = 1, inconnue = 0.
    public static final int qualityRank(HosterResult hosterResult) {
        // The scale is not ordered by resolution: 1080 scores highest and 2160 scores below 480.
        // For example, a name with "4K" makes resolutionOf return 2160, which scores 1. Any
        // resolution not listed scores 0.
        int resolutionOf = resolutionOf(hosterResult);
        if (resolutionOf == 480) return 2;
        if (resolutionOf == 576) return 3;
        if (resolutionOf == 720) return 4;
        if (resolutionOf == 1080) return 5;
        if (resolutionOf == 2160) return 1;
        return 0;
    }

    // Garde les sources en français, hors 3D, copies cinéma et VO/sous-titrées.
    public static ArrayList<HosterResult> filterFrench(List<HosterResult> list) {
        // Builds a new list in input order and leaves the given list unchanged.
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            HosterResult hosterResult = (HosterResult) obj;
            String searchText = searchText(hosterResult);
            // A bare "SBS" only excludes the entry when a 3D Blu-ray label is also present; the
            // half-SBS spellings exclude it on their own.
            if (new Regex("\\b3D\\b").containsMatchIn(searchText) || StringUtils.contains(searchText, "3-D", false) || StringUtils.contains(searchText, "HSBS", false)
                    || StringUtils.contains(searchText, "HS-SBS", false) || StringUtils.contains(searchText, "HALF-SBS", false)
                    || (StringUtils.contains(searchText, "SBS", false) && (StringUtils.contains(searchText, "BLURAY 3D", false) || StringUtils.contains(searchText, "BLU-RAY 3D", false)))) {
                continue;
            }
            String searchText2 = searchText(hosterResult);
            // The short markers CAM, TS, SCR and R5 must stand as whole words on the upper-cased
            // text; the longer markers are plain substring tests.
            if (new Regex("\\b(?:CAM|CAMRIP|TS|SCR|DVDSCR|R5)\\b").containsMatchIn(searchText2) || StringUtils.contains(searchText2, "TELESYNC", false) || StringUtils.contains(searchText2, "HDTS", false) || StringUtils.contains(searchText2, "HDCAM", false)) {
                continue;
            }
            String searchText3 = searchText(hosterResult);
            String upperCase = hosterResult.getLang().toUpperCase(Locale.ROOT);
            StreamHelpers.checkNotNullExpression(upperCase, "toUpperCase(...)");
            // A lang field naming an original or English track excludes the entry outright. A
            // whole-word VO in the text only excludes it when no French marker is present, so
            // "MULTI VO FRENCH" goes on to the next check.
            if (StreamHelpers.toLinkedSet(new String[]{"VO", "VOSTFR", "VOST", "ENG", "EN", "ENGLISH"}).contains(upperCase)
                    || StringUtils.contains(searchText3, "VOSTFR", false) || StringUtils.contains(searchText3, "VOST FR", false)
                    || StringUtils.contains(searchText3, "SUBFRENCH", false) || StringUtils.contains(searchText3, " SUB ENG", false)
                    || StringUtils.contains(searchText3, "SUBS ENG", false) || StringUtils.contains(searchText3, " ENG ONLY", false)
                    || (new Regex("\\bVO\\b").containsMatchIn(searchText3) && !containsFrenchMarker(searchText3))) {
                continue;
            }
            String upperCase2 = hosterResult.getLang().toUpperCase(Locale.ROOT);
            StreamHelpers.checkNotNullExpression(upperCase2, "toUpperCase(...)");
            // An entry is kept on the first match: a French lang tag other than MULTI, MULTI with
            // a marker, or any of the French spellings and separators tested in the text.
            if ((LANGUAGE_TAGS.contains(upperCase2) && !StreamHelpers.equalsNullSafe(upperCase2, "MULTI"))
                    || (StreamHelpers.equalsNullSafe(upperCase2, "MULTI") && containsFrenchMarker(searchText3))
                    || StringUtils.contains(searchText3, "TRUEFRENCH", false) || StringUtils.contains(searchText3, "TRUE FRENCH", false)
                    || StringUtils.contains(searchText3, "TRUE-FRENCH", false) || StringUtils.contains(searchText3, "VFQ", false)
                    || StringUtils.contains(searchText3, "VFF", false) || StringUtils.contains(searchText3, " VF2", false)
                    || StringUtils.contains(searchText3, ".VF2.", false) || StringUtils.contains(searchText3, "QUEBEC", false)
                    || StringUtils.contains(searchText3, "QU\u00c9B\u00c9COIS", false) || StringUtils.contains(searchText3, "QUEBECOIS", false)
                    || (StringUtils.contains(searchText3, "MULTI", false) && containsFrenchMarker(searchText3))
                    || new Regex("\\bFRENCH\\b").containsMatchIn(searchText3)
                    || (new Regex("\\bVF\\b").containsMatchIn(searchText3) && !StringUtils.contains(searchText3, "VOSTFR", false))
                    || StringUtils.contains(searchText3, "\ud83c\uddeb\ud83c\uddf7", false)
                    || StringUtils.contains(searchText3, "MULTI AUDIO / FR", false) || StringUtils.contains(searchText3, ".FR.", false)
                    || StringUtils.contains(searchText3, "-FR-", false) || StringUtils.contains(searchText3, ".FR-", false)
                    || StringUtils.contains(searchText3, "_FR_", false)) {
                // The original list element is added, not a copy.
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    /**
     * Callers in this class pass the upper-cased search text. The tests are substring tests except
     * for VF, which must stand as a whole word, so "SUBFRENCH" counts through "FRENCH".
     */
    public static boolean containsFrenchMarker(String str) {
        boolean e2 = StringUtils.contains(str, "FRENCH", false);
        boolean e22 = StringUtils.contains(str, "TRUEFRENCH", false);
        boolean e23 = StringUtils.contains(str, "VFQ", false);
        boolean e24 = StringUtils.contains(str, "VFF", false);
        boolean e25 = StringUtils.contains(str, " VF2", false);

        if (e2 || e22 || e23 || e24 || e25 || StringUtils.contains(str, "\ud83c\uddeb\ud83c\uddf7", false) || new Regex("\\bVF\\b").containsMatchIn(str)) {
            return true;
        }
        return false;
    }

    /**
     * Uses Locale.ROOT so upper-casing does not depend on the device locale, which keeps the fixed
     * uppercase markers comparable.
     */
    public static String searchText(HosterResult hosterResult) {
        return TextHelpers.concatThree(hosterResult.getName(), " ", hosterResult.getQuality()).toUpperCase(Locale.ROOT);
    }

    /**
     * 2160, 4K and UHD are tested first, so a text holding both "UHD" and "1080" returns 2160.
     * "DVD" with no number maps to 480.
     */
    public static int resolutionOf(HosterResult hosterResult) {
        String searchText = searchText(hosterResult);
        if (StringUtils.contains(searchText, "2160", false) || StringUtils.contains(searchText, "4K", false) || StringUtils.contains(searchText, "UHD", false)) {
            return 2160;
        }

        if (StringUtils.contains(searchText, "1080", false)) return 1080;
        if (StringUtils.contains(searchText, "720", false)) return 720;
        if (StringUtils.contains(searchText, "576", false)) return 576;
        if (StringUtils.contains(searchText, "480", false) || StringUtils.contains(searchText, "DVD", false) || StringUtils.contains(searchText, "DVDRIP", false)) return 480;
        return 0;
    }

    // Nombre de spectateurs indiqué après l'emoji 👤 dans le nom ou la qualité.
    public static int viewerCountOf(HosterResult hosterResult) {
        // Name and quality are joined with a newline and only the first match counts. For example,
        // the emoji followed by " 42" yields 42. A missing group or digits that do not parse as an
        // int give 0.
        RegexMatch b = VIEWER_PATTERN.find(0, TextHelpers.concatThree(hosterResult.getName(), "\n", hosterResult.getQuality()));
        if (b == null) return 0;
        String str = (String) CollectionUtils.getOrNull(1, b.getGroupValues());

        if (str == null) return 0;
        Integer d2 = NumberParser.toIntOrNull(str);
        return d2 != null ? d2.intValue() : 0;
    }

    // Clé d'un torrent : son info hash (le lien lui-même à défaut).
    public static String torrentKey(HosterResult hosterResult) {
        return HosterResolver.infoHash(hosterResult.getUrl());
    }

    // Tri par une chaîne de comparateurs successifs.
    public static List<HosterResult> sortByQuality(List<HosterResult> list) {
        // Each SortingComparator is built around the one before it, so the comparator passed to
        // sortedWith carries all five stages in the order they are created here.
        androidx.recyclerview.widget.ItemComparator baseOrder = new androidx.recyclerview.widget.ItemComparator(25);
        SortingComparator withSecondKey = new SortingComparator(baseOrder, 9);
        SortingComparator withThirdKey = new SortingComparator(withSecondKey, 11);
        SortingComparator withFourthKey = new SortingComparator(withThirdKey, 12);
        return CollectionUtils.sortedWith(list, new SortingComparator(withFourthKey, 10));
    }
}
