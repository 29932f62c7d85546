/*
 * Orders wallpaper asset names so that categories alternate, using a fixed table that maps known
 * file names to a category. interleaveByCategory sorts the image assets into category buckets,
 * trims every non-empty bucket at random to the size of the smallest one, then deals one name from
 * each bucket per round.
 */
package app.ui

object WallpaperCatalog {

    /**
     * Keys are lowercase bare file names, so a name with a folder prefix, or any name not listed
     * here, falls into PAYSAGES.
     */
    private val assetCategories = buildMap {
        (1..6).forEach { put("animaux_%02d.jpg".format(it), Category.ANIMAUX) }
        listOf(
            "wallpaper_01.jpg", "wallpaper_02.jpg", "wallpaper_07.jpg",
            "wallpaper_30.jpg", "wallpaper_33.jpg"
        ).forEach { put(it, Category.MER) }
        listOf(
            "wallpaper_03.jpg", "wallpaper_05.jpg", "wallpaper_06.jpg",
            "wallpaper_10.jpg", "wallpaper_14.jpg"
        ).forEach { put(it, Category.MONTAGNES) }
        listOf(
            "wallpaper_16.jpg", "wallpaper_32.jpg", "wallpaper_18.jpg",
            "wallpaper_19.jpg"
        ).forEach { put(it, Category.FLEURS) }
        listOf(
            "wallpaper_11.jpg", "wallpaper_12.jpg", "wallpaper_15.jpg",
            "wallpaper_17.jpg", "wallpaper_20.jpg", "wallpaper_21.jpg",
            "wallpaper_24.jpg", "wallpaper_25.jpg", "wallpaper_28.jpg",
            "wallpaper_31.jpg", "wallpaper_34.jpg", "wallpaper_09.jpg",
            "wallpaper_22.jpg", "wallpaper_23.jpg", "wallpaper_26.jpg",
            "wallpaper_27.jpg", "wallpaper_29.jpg"
        ).forEach { put(it, Category.VILLES) }
        listOf(
            "wallpaper_04.jpg", "wallpaper_08.jpg", "wallpaper_13.jpg"
        ).forEach { put(it, Category.PAYSAGES) }
    }

    @JvmStatic
    fun interleaveByCategory(assets: List<String>): List<String> {
        val categories = Category.values()
        val buckets = categories.associateWith { mutableListOf<String>() }
        assets.forEach { asset ->
            val name = asset.lowercase()
            if (!name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png")) {
                return@forEach
            }
            // The lookup uses the lowercased name, but the original string is what goes into the
            // bucket.
            val category = assetCategories[name.lowercase()] ?: Category.PAYSAGES
            buckets.getValue(category).add(asset)
        }

        val nonEmpty = buckets.filterValues { it.isNotEmpty() }
        if (nonEmpty.isEmpty()) return emptyList()

        // Output length is the smallest bucket size times the number of non-empty buckets: with 3
        // ANIMAUX and 5 MER images, 3 random MER images are kept and 6 names come back, one of
        // each per round in Category.values() order.
        val minCount = nonEmpty.values.minOf { it.size }
        if (minCount <= 0) return emptyList()

        val shuffledRing = nonEmpty.keys.map { key ->
            ArrayDeque(nonEmpty.getValue(key).shuffled().take(minCount))
        }
        val result = mutableListOf<String>()
        repeat(minCount) {
            shuffledRing.forEach { bucket ->
                bucket.removeFirstOrNull()?.let { result.add(it) }
            }
        }
        return result
    }
}
