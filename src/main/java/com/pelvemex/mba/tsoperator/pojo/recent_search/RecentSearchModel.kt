/*
 * Gson models for api/recent_search: a list of origin, destination and travel date entries.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

class RecentSearchModel {
    var recentSearch: ArrayList<RecentSearch>? = null
}

class RecentSearch {
    var origin: String? = null
    var destination: String? = null
    var travelDate: String? = null
}
