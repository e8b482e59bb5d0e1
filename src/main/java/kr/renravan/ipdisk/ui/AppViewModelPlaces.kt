/*
 * Favourite folders, recent places and search history of the view model, each stored as JSON in
 * the repository on every change.
 */
package kr.renravan.ipdisk.ui

import kr.renravan.ipdisk.data.FavoriteFolder
import kr.renravan.ipdisk.data.NasProfile
import kr.renravan.ipdisk.data.PrefsRepository
import kr.renravan.ipdisk.data.RemoteItem
import org.json.JSONObject

private const val MAX_RECENT = 30
private const val MAX_SEARCHES = 10

internal fun loadFavorites(repo: PrefsRepository): List<FavoriteFolder> =
    repo.loadObjects("favorites").map { FavoriteFolder(it.getString("profileId"), it.getString("path"), it.getString("label")) }

private fun AppViewModel.saveFavorites() =
    repo.saveObjects("favorites", favorites.map { JSONObject().put("profileId", it.profileId).put("path", it.path).put("label", it.label) })

fun AppViewModel.isFavorite(profileId: String, path: String): Boolean = favorites.any { it.profileId == profileId && it.path == path }

/** Adds the folder as a favourite, labelled with its last segment ("/" for the root), or removes it. */
fun AppViewModel.toggleFavorite(p: NasProfile, path: String) {
    if (isFavorite(p.id, path)) removeFavoriteFolder(p, path)
    else {
        favorites.add(FavoriteFolder(p.id, path, path.trimEnd('/').substringAfterLast('/').ifEmpty { "/" }))
        saveFavorites()
    }
}

fun AppViewModel.removeFavoriteFolder(p: NasProfile, path: String) {
    favorites.removeAll { it.profileId == p.id && it.path == path }
    saveFavorites()
}

/** Favourite from a folder's item menu: the folder under the current path. */
fun AppViewModel.addFavoriteItem(f: RemoteItem, p: NasProfile) {
    val full = fullItemPath(f.name)
    if (!isFavorite(p.id, full)) toggleFavorite(p, full)
}

internal fun loadRecentPlaces(repo: PrefsRepository): List<RecentPlace> =
    repo.loadObjects("recent_places").map {
        RecentPlace(if (it.isNull("profileId")) null else it.getString("profileId"), it.getString("path"),
            it.getString("name"), it.getBoolean("isLocal"), it.getLong("at"))
    }.sortedWith(RecentPlaceNewestFirstComparator())

/** Puts the place first (dropping an older entry for it) and keeps the newest MAX_RECENT. */
fun AppViewModel.rememberRecentPlace(profileId: String?, path: String, name: String, isLocal: Boolean) {
    recentPlaces.removeAll { it.profileId == profileId && it.path == path && it.isLocal == isLocal }
    recentPlaces.add(0, RecentPlace(profileId, path, name, isLocal, System.currentTimeMillis()))
    while (recentPlaces.size > MAX_RECENT) recentPlaces.removeAt(recentPlaces.lastIndex)
    repo.saveObjects("recent_places", recentPlaces.map {
        JSONObject().put("profileId", it.profileId ?: JSONObject.NULL).put("path", it.path).put("name", it.name)
            .put("isLocal", it.isLocal).put("at", it.at)
    })
}

/** Records a search of the given kind ("nas" or local) first in its history; blank text is ignored. */
fun AppViewModel.rememberSearch(kind: String, text: String) {
    val q = text.trim()
    if (q.isEmpty()) return
    val history = if (kind == "nas") nasSearchHistory else localSearchHistory
    history.remove(q)
    history.add(0, q)
    while (history.size > MAX_SEARCHES) history.removeAt(history.lastIndex)
    repo.saveStrings(if (kind == "nas") "search_nas" else "search_local", history)
}

fun AppViewModel.clearSearchHistory(kind: String) {
    if (kind == "nas") nasSearchHistory.clear() else localSearchHistory.clear()
    repo.saveStrings(if (kind == "nas") "search_nas" else "search_local", emptyList())
}
