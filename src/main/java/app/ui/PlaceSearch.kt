/*
 * Resolves a typed place name to PlaceSuggestion objects. findPlace first tries searchPlaces,
 * which queries a JSON place endpoint with the variants from buildQueryVariants, parses them with
 * parsePlaces, removes duplicates, ranks with the Fuzzy comparator and keeps twelve. If that gives
 * nothing, it queries OpenStreetMap Nominatim, first limited to settlements and then without that
 * limit, parsing through parseNominatimResults. normalizeText underlies the matching and
 * deduplication. All network calls block the calling thread.
 */
package app.ui

import app.ui.MatchScoreComparator as Fuzzy
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.Executors

object PlaceSearch {
    val networkExecutor = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    var activeRequests: Int = 0

    /**
     * Both texts are normalized, then accepted on equality or containment in either direction;
     * e.g. normalized "paris" and "paris 15e" match because the candidate contains the query.
     * Either side being empty gives false.
     */
    @JvmStatic
    fun matchesCandidate(
        query: String,
        candidate: String,
    ): Boolean {
        val normalizedQuery = normalizeText(query)
        val normalizedCandidate = normalizeText(candidate)
        if (normalizedQuery.isEmpty() || normalizedCandidate.isEmpty()) return false
        return normalizedQuery == normalizedCandidate ||
            normalizedCandidate.contains(normalizedQuery) ||
            normalizedQuery.contains(normalizedCandidate)
    }

    /**
     * Variants are tried in order and the loop stops at the first variant that yields any
     * suggestion. Network or JSON errors on one variant are swallowed, and that variant adds
     * nothing. A blank query has no variants and returns an empty list.
     */
    fun searchPlaces(query: String): List<PlaceSuggestion> {
        val suggestions = ArrayList<PlaceSuggestion>()
        val dedupe = LinkedHashSet<String>()
        val queryVariants = buildQueryVariants(query)

        for (variant in queryVariants) {
            val encoded = URLEncoder.encode(variant.trim(), "UTF-8")
            val connection =
                (
                    URL(
                        "" +
                            encoded +
                            "&fields=nom,codesPostaux,centre,departement&boost=population&limit=20",
                    ).openConnection() as HttpURLConnection
                ).apply {
                    requestMethod = "GET"
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty(
                        "User-Agent",
                        "CeryStreamV2/1.0 (Android TV; localisation utilisateur)",
                    )
                    connectTimeout = 4000
                    readTimeout = 4000
                }

            try {
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                parsePlaces(JSONArray(body)).forEach { place ->
                    val key = "${"".format(Locale.US, place.latitude)}|${"".format(Locale.US, place.longitude)}|${normalizeText(place.city)}"
                    // dedupe.add returns false for a key already seen, so only the first place
                    // with a given key is kept, in arrival order.
                    if (dedupe.add(key)) {
                        suggestions.add(place)
                    }
                }
            } catch (e: Exception) {
                // Try next variant.
            } finally {
                connection.disconnect()
            }

            if (suggestions.isNotEmpty()) {
                break
            }
        }
        var results: List<PlaceSuggestion> = suggestions
        val normalizedQuery = normalizeText(query)
        if (normalizedQuery.isNotEmpty()) {
            // Tokens shorter than two characters are dropped before being handed to the
            // comparator; with a blank normalized query the results keep their arrival order.
            val tokens =
                normalizedQuery
                    .split(*charArrayOf())
                    .filter { token -> token.length >= 2 }
            results = suggestions.sortedWith(Fuzzy(normalizedQuery, query, tokens))
        }

        // take caps the list at twelve and returns fewer when fewer were found.
        return results.take(12)
    }

    @JvmStatic
    fun normalizeText(value: String): String {
        val normalized =
            Normalizer
                .normalize(value.trim().lowercase(Locale.FRANCE), Normalizer.Form.NFD)
                .replace("".toRegex(), "")
        return normalized
            .replace('-', ' ')
            .replace('\'', ' ')
            .replace(',', ' ')
            .replace("".toRegex(), " ")
            .trim()
    }

    /**
     * An item is skipped when it is not an object, has an empty city, lacks a centre with at least
     * two coordinates, or sits exactly at (0, 0).
     */
    fun parsePlaces(array: JSONArray): ArrayList<PlaceSuggestion> {
        val places = ArrayList<PlaceSuggestion>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val city = item.optString("").trim()
            if (city.isEmpty()) continue
            val center = item.optJSONObject("centre") ?: continue
            val coords = center.optJSONArray("coordinates") ?: continue
            if (coords.length() < 2) continue

            // The coordinates array puts longitude first, so [2.35, 48.85] gives latitude 48.85
            // and longitude 2.35.
            val longitude = coords.optDouble(0)
            val latitude = coords.optDouble(1)
            // optDouble yields NaN rather than 0 for a missing number, so this check only drops
            // items whose coordinates are explicit zeros.
            if (latitude == 0.0 && longitude == 0.0) continue

            val countyName = item.optJSONObject("departement")?.optString("")?.trim().orEmpty()
            val postalCode = item.optJSONArray("codesPostaux")?.optString(0)?.trim().orEmpty()
            // A department name is preferred, then the postal code, e.g. city "Lyon" with postal
            // code "69001" and no department gives "Lyon (69001)".
            val display =
                when {
                    countyName.isNotEmpty() -> "$city, $countyName"
                    postalCode.isNotEmpty() -> "$city ($postalCode)"
                    else -> "$city, France"
                }

            places.add(PlaceSuggestion(display, city, "France", latitude, longitude))
        }
        return places
    }

    fun parseNominatimResults(
        array: JSONArray,
        fallbackQuery: String,
    ): ArrayList<PlaceSuggestion> {
        val places = ArrayList<PlaceSuggestion>()
        // fallbackQuery arrives URL-encoded; "Saint+Malo%2C+France" decodes to "Saint Malo,
        // France" and is cut to "Saint Malo". A malformed escape makes decode throw, and then only
        // plus signs are turned back into spaces.
        val queryLabel =
            try {
                URLDecoder.decode(fallbackQuery, "UTF-8")
            } catch (e: Exception) {
                fallbackQuery.replace('+', ' ')
            }.substringBefore(',').trim()

        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val itemType = item.optString("type")
            val itemClass = item.optString("class")
            // Only place results and administrative boundaries are kept, so streets, shops and
            // other features are skipped.
            val isCityLike = itemClass == "place" || (itemClass == "boundary" && itemType == "administrative")
            if (!isCityLike) continue

            // Latitude and longitude come as strings, and an item with either one unparsable is
            // skipped.
            val latitude = item.optString("lat").toDoubleOrNull() ?: continue
            val longitude = item.optString("lon").toDoubleOrNull() ?: continue
            val address = item.optJSONObject("address")
            var placeName = item.optString("name").trim()
            // Prefer an address part matching the query, then the name, then any address part.
            val addressName =
                if (address == null) {
                    ""
                } else {
                    // Address parts are listed from the smallest locality up to the county. The
                    // first one matching the query wins, then a matching name, then the first
                    // non-blank part.
                    val keys = listOf("hamlet", "village", "town", "city_district", "city", "municipality", "locality", "county")
                    val normalizedQuery = normalizeText(queryLabel)
                    val values = keys.map { key -> address.optString(key).trim() }
                    values.firstOrNull { value ->
                        value.isNotBlank() && normalizedQuery.isNotBlank() && matchesCandidate(queryLabel, value)
                    } ?: if (placeName.isNotBlank() && normalizedQuery.isNotBlank() && matchesCandidate(queryLabel, placeName)) {
                        placeName
                    } else {
                        values.firstOrNull { value -> value.isNotBlank() }.orEmpty()
                    }
                }
            // A non-blank address name overrides the item's name. When both are blank, the text
            // before the first comma of display_name is used.
            if (addressName.isNotBlank() || placeName.isBlank()) {
                placeName = addressName
            }
            if (placeName.isBlank()) {
                placeName =
                    item
                        .optString(
                            "display_name",
                            "",
                        ).substringBefore(',')
                        .trim()
            }

            val country = address?.optString("country")?.trim().orEmpty()
            if (placeName.isBlank()) continue

            val county = address?.optString("county")?.trim().orEmpty()
            // For France with a county the label is "name, county"; otherwise it is "name,
            // country" when a country is known, else the bare name. E.g. "Bruges" in "Belgique"
            // gives "Bruges, Belgique", and the country stays "Belgique" rather than the default
            // "France".
            val displayCity =
                when {
                    county.isNotEmpty() && country.equals("France", ignoreCase = true) -> "$placeName, $county"
                    country.isNotEmpty() -> "$placeName, $country"
                    else -> placeName
                }
            val displayCountry = country.ifEmpty { "France" }

            places.add(
                placeSuggestionOf(
                    displayName = displayCity,
                    city = placeName,
                    country = displayCountry,
                    latitude = latitude,
                    longitude = longitude,
                ),
            )
        }

        return places
    }

    /**
     * The cleaned query always comes first. When it splits into two or more words, a hyphen-joined
     * form is added, and when it contains hyphens, a hyphen-free form is added. LinkedHashSet
     * keeps that order and drops repeated variants. A blank query gives an empty list.
     */
    @JvmStatic
    fun buildQueryVariants(query: String): List<String> {
        val cleaned = query.trim().replace("".toRegex(), " ")
        if (cleaned.isEmpty()) return emptyList()

        val variants = LinkedHashSet<String>()
        variants.add(cleaned)

        val words =
            cleaned
                .split(*charArrayOf())
                .filter { it.isNotBlank() }
        if (words.size >= 2) {
            variants.add(words.joinToString("-"))
        }
        if (cleaned.contains('-')) {
            variants.add(cleaned.replace("-", " ").replace("".toRegex(), " "))
        }
        return variants.toList()
    }

    fun fetchNominatim(
        encodedQuery: String,
        preferCityLike: Boolean,
    ): List<PlaceSuggestion> {
        val countryParam = "&countrycodes=" + ""
        // The settlement filter is only added when preferCityLike is true; findPlace uses it on
        // its first Nominatim attempt.
        val cityFilter = if (preferCityLike) "&featuretype=settlement" else ""
        val connection =
            (
                URL(
                    "https://nominatim.openstreetmap.org/search?q=" +
                        encodedQuery +
                        "&format=json&limit=10&addressdetails=1" +
                        countryParam +
                        cityFilter,
                ).openConnection() as HttpURLConnection
            ).apply {
                requestMethod = "GET"
                setRequestProperty(
                    "User-Agent",
                    "CeryStreamV2/1.0 (Android TV; localisation utilisateur)",
                )
                setRequestProperty("Accept-Language", "")
                connectTimeout = 8000
                readTimeout = 8000
            }

        // addressdetails=1 in the request supplies the address object the parser reads. Any
        // network or JSON failure returns an empty list, and the connection is always
        // disconnected.
        return try {
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            // The still-encoded query is passed as fallbackQuery, and the parser decodes it back
            // for matching.
            parseNominatimResults(JSONArray(body), encodedQuery)
        } catch (e: Exception) {
            emptyList()
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun findPlace(query: String): PlaceSuggestion? =
        runCatching { searchPlaces(query) }.getOrDefault(emptyList()).firstOrNull()
            ?: run {
                val encoded = URLEncoder.encode(query.trim(), "UTF-8")
                fetchNominatim(encoded, preferCityLike = true).firstOrNull()
                    ?: fetchNominatim(encoded, preferCityLike = false).firstOrNull()
            }

    /** Same as normalizeText, under the name the place-search callback uses. */
    @JvmStatic
    fun unsafeImplementation(value: String): String = normalizeText(value)
}

// Kotlin-style construction of the Java PlaceSuggestion, with the argument names parsePlaces uses.
private fun placeSuggestionOf(displayName: String, city: String, country: String, latitude: Double, longitude: Double) =
    PlaceSuggestion(displayName, city, country, latitude, longitude)
