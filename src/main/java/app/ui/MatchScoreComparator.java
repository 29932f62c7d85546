/*
 * Orders PlaceSuggestion objects by a score computed against a search title, a raw query and a
 * keyword list, with higher scores first. Both arguments are scored by the same rules on every
 * call. Nothing is cached, so a sort recomputes both scores for each comparison it makes.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class MatchScoreComparator implements Comparator {
    public final String searchTitle;
    public final String searchQuery;
    public final List keywords;

    /**
     * Keywords are matched only against the normalized city, never against the label or the
     * country.
     */
    public MatchScoreComparator(String searchTitle, String searchQuery, List keywords) {
        this.searchTitle = searchTitle;
        this.searchQuery = searchQuery;
        this.keywords = keywords;
    }

    // Orders suggestions by descending match score
    @Override
    public final int compare(Object o, Object o1) {
        String searchTitle = this.searchTitle;
        String searchQuery = this.searchQuery;
        List keywords = this.keywords;

        // Scoring: exact city 50, city or label prefix 25, query match on the raw city or label
        // 30, 8 per keyword found in the city, 20 more when there are at least two keywords and
        // all are in the city, and 5 when the country is France. Example with no query match: a
        // city equal to the title (50, plus 25 for the prefix), two keywords both in the city (16
        // + 20) and France (5) gives 116.
        PlaceSuggestion other = (PlaceSuggestion) o1;
        String otherCity = PlaceSearch.normalizeText(other.city);
        String otherLabel = other.label;
        String otherNormalizedLabel = PlaceSearch.normalizeText(otherLabel);
        int otherScore = Objects.equals(otherCity, searchTitle) ? 50 : 0;
        if (app.text.StringUtils.startsWith(otherCity, searchTitle, false) || app.text.StringUtils.startsWith(otherNormalizedLabel, searchTitle, false)) {
            otherScore += 25;
        }
        if (PlaceSearch.matchesCandidate(searchQuery, other.city) || PlaceSearch.matchesCandidate(searchQuery, otherLabel)) {
            otherScore += 30;
        }
        for (String keyword : (List<String>) keywords) {
            if (app.text.StringUtils.contains(otherCity, keyword, false)) {
                otherScore += 8;
            }
        }
        // Bonus when every keyword matches
        if (keywords.size() >= 2) {
            boolean allMatch = true;
            for (String keyword : (List<String>) keywords) {
                if (!app.text.StringUtils.contains(otherCity, keyword, false)) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                otherScore += 20;
            }
        }
        if (app.text.StringUtils.sameText(other.country, "France")) {
            otherScore += 5;
        }

        PlaceSuggestion item = (PlaceSuggestion) o;
        String city = PlaceSearch.normalizeText(item.city);
        String label = item.label;
        String normalizedLabel = PlaceSearch.normalizeText(label);
        int score = Objects.equals(city, searchTitle) ? 50 : 0;
        if (app.text.StringUtils.startsWith(city, searchTitle, false) || app.text.StringUtils.startsWith(normalizedLabel, searchTitle, false)) {
            score += 25;
        }
        if (PlaceSearch.matchesCandidate(searchQuery, item.city) || PlaceSearch.matchesCandidate(searchQuery, label)) {
            score += 30;
        }
        for (String keyword : (List<String>) keywords) {
            if (app.text.StringUtils.contains(city, keyword, false)) {
                score += 8;
            }
        }
        if (keywords.size() >= 2) {
            boolean allMatch = true;
            for (String keyword : (List<String>) keywords) {
                if (!app.text.StringUtils.contains(city, keyword, false)) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                score += 20;
            }
        }
        if (app.text.StringUtils.sameText(item.country, "France")) {
            score += 5;
        }

        // The arguments are swapped so the higher score sorts first. Equal scores return 0, which
        // leaves their order to the sort.
        return Integer.compare(otherScore, score);
    }
}
