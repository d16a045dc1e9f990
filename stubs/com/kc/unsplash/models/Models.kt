// Stand-in for the AndroidUnsplash client (not served): the photo and search result models.
package com.kc.unsplash.models

class Links(val html: String)

class User(val name: String, val links: Links)

class Urls(val thumb: String, val regular: String)

class Photo(val id: String, val width: Int, val height: Int, val description: String, val tags: List<String>,
            val urls: Urls, val user: User)

class SearchResults(val total: Int, val totalPages: Int, val results: List<Photo>)
