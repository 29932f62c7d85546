/*
 * Orders elements by the base comparator and breaks ties with a key picked by kind. Kinds 0 to 4
 * compare HistoryFilm, 5 and 6 ActorCreditTitle, and 7 and 8 LiveTvChannel. Kind 9 and above
 * compare HosterResult. Some tie-breakers pass the right element first, which reverses their order
 * relative to the others.
 */
package app.ui;

import com.ixvevel.cerystreamv2.HistoryFilm;
import com.ixvevel.cerystreamv2.sources.HosterResult;

import app.cynovan.HosterFilter;
import app.cynovan.LiveTvChannel;
import app.shared.StreamHelpers;

import android.support.v4.media.session.FilmMatcher;

import app.text.Regex;

import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

public final class SortingComparator implements Comparator {
    /**
     * Casts happen only in a tie branch, so elements of the wrong type fail only when the base
     * comparator returns 0.
     */
    public final int kind;
    /**
     * Decides first; the kind-specific key is consulted only when this returns 0.
     */
    public final Comparator base;

    public SortingComparator(Comparator comparator, int kind) {
        this.kind = kind; this.base = comparator;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        int k = this.kind;
        Comparator primary = this.base;
        switch (k) {
            case 0: {
                int diff = primary.compare(o1, o2);
                // Kinds 0, 1 and 2 are identical: ties fall back to the title, left before right.
                if (diff == 0) return StreamHelpers.compareNullable(((HistoryFilm) o1).getTitle(), ((HistoryFilm) o2).getTitle());
                return diff;
            }
            case 1: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) return StreamHelpers.compareNullable(((HistoryFilm) o1).getTitle(), ((HistoryFilm) o2).getTitle());
                return diff;
            }
            case 2: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) return StreamHelpers.compareNullable(((HistoryFilm) o1).getTitle(), ((HistoryFilm) o2).getTitle());
                return diff;
            }
            case 3: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    HistoryFilm rightFilm = (HistoryFilm) o2;
                    HistoryFilm leftFilm = (HistoryFilm) o1;
                    // The right element's count is passed first; for left size 5 and right size 2
                    // the call is compareNullable(2, 5), the mirror of the title kinds' argument
                    // order.
                    return StreamHelpers.compareNullable(Integer.valueOf(rightFilm.nativeEntries().size()), Integer.valueOf(leftFilm.nativeEntries().size()));
                }
                return diff;
            }
            case 4: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    HistoryFilm leftFilm2 = (HistoryFilm) o1;
                    // Titles are compared after passing both through FilmMatcher.normalizeTitle.
                    String leftSub = FilmMatcher.normalizeTitle(leftFilm2.getTitle());
                    HistoryFilm rightFilm2 = (HistoryFilm) o2;
                    return StreamHelpers.compareNullable(leftSub, FilmMatcher.normalizeTitle(rightFilm2.getTitle()));
                }
                return diff;
            }
            case 5: {
                int diff = primary.compare(o1, o2);
                // Kinds 5 and 6 are identical, comparing titles after FilmMatcher.cleanTitle.
                if (diff == 0) return StreamHelpers.compareNullable(FilmMatcher.cleanTitle(((ActorCreditTitle) o1).title), FilmMatcher.cleanTitle(((ActorCreditTitle) o2).title));
                return diff;
            }
            case 6: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) return StreamHelpers.compareNullable(FilmMatcher.cleanTitle(((ActorCreditTitle) o1).title), FilmMatcher.cleanTitle(((ActorCreditTitle) o2).title));
                return diff;
            }
            case 7: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    LiveTvChannel channelA = (LiveTvChannel) o1;
                    Locale rl = Locale.ROOT;
                    // Lower-casing both names makes the tie-break ignore case, so "TF1" and "tf1"
                    // compare equal. Kind 7 uses root rules, independent of device locale, and
                    // kind 8 uses French rules.
                    String nameA = channelA.name.toLowerCase(rl);
                    StreamHelpers.checkNotNullExpression(nameA, "toLowerCase(...)");
                    LiveTvChannel channelB = (LiveTvChannel) o2;
                    String nameB = channelB.name.toLowerCase(rl);
                    StreamHelpers.checkNotNullExpression(nameB, "toLowerCase(...)");
                    diff = StreamHelpers.compareNullable(nameA, nameB);
                }
                return diff;
            }
            case 8: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    LiveTvChannel channelA = (LiveTvChannel) o1;
                    Locale rl = Locale.FRENCH;
                    StreamHelpers.checkNotNullExpression(rl, "FRENCH");
                    String nameA = channelA.name.toLowerCase(rl);
                    StreamHelpers.checkNotNullExpression(nameA, "toLowerCase(...)");
                    LiveTvChannel channelB = (LiveTvChannel) o2;
                    String nameB = channelB.name.toLowerCase(rl);
                    StreamHelpers.checkNotNullExpression(nameB, "toLowerCase(...)");
                    diff = StreamHelpers.compareNullable(nameA, nameB);
                }
                return diff;
            }
            case 9: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    HosterResult leftRes = (HosterResult) o1;
                    Set hosts = HosterFilter.LANGUAGE_TAGS;
                    StreamHelpers.checkParameterNotNull(leftRes, "h");
                    String leftHost = HosterFilter.searchText(leftRes);
                    Regex matcher = HosterFilter.WEB_SOURCE_PATTERN;
                    // Each hoster maps to 1 when WEB_SOURCE_PATTERN matches anywhere in its search
                    // text and 0 otherwise, and the two flags are compared left then right.
                    Integer leftMatch = matcher.containsMatchIn(leftHost) ? Integer.valueOf(1) : Integer.valueOf(0);
                    HosterResult rightRes = (HosterResult) o2;
                    StreamHelpers.checkParameterNotNull(rightRes, "h");
                    diff = StreamHelpers.compareNullable(leftMatch, matcher.containsMatchIn(HosterFilter.searchText(rightRes)) ? Integer.valueOf(1) : Integer.valueOf(0));
                }
                return diff;
            }
            case 10: {
                int diff = primary.compare(o1, o2);
                // Kind 10 breaks ties by hoster name, left before right.
                if (diff == 0) return StreamHelpers.compareNullable(((HosterResult) o1).getName(), ((HosterResult) o2).getName());
                return diff;
            }
            case 11: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    HosterResult rightRes = (HosterResult) o2;
                    Set hosts = HosterFilter.LANGUAGE_TAGS;
                    HosterResult leftRes = (HosterResult) o1;
                    // Viewer counts are passed right first, reversing the argument order as in
                    // kind 3.
                    return StreamHelpers.compareNullable(HosterFilter.viewerCountOf(rightRes), HosterFilter.viewerCountOf(leftRes));
                }
                return diff;
            }
            // Kind 11 and any higher value break ties by quality rank, right first.
            default: {
                int diff = primary.compare(o1, o2);
                if (diff == 0) {
                    HosterResult rightRes = (HosterResult) o2;
                    HosterResult leftRes = (HosterResult) o1;
                    return StreamHelpers.compareNullable(Integer.valueOf(HosterFilter.qualityRank(rightRes)), Integer.valueOf(HosterFilter.qualityRank(leftRes)));
                }
                return diff;
            }
        }
    }
}
