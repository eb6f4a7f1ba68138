package playback.source

/** A source Dart sets on a player: SolvolorUrlSource, UrlSource or BytesSource. */
interface JobParams
