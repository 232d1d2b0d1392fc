package db

/** One request the browser's page made: its URL and the filter rule that blocked it (null: let through). */
class AlbumPhoto(val url: String, val rule: String?)
