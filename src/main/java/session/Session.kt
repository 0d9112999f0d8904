package session

/** A session that a progress report names by its [id]. */
class Session(val id: Int)
