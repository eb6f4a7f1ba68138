package jp.valnerio

/**
 * The SDK module's build constants (Gradle generates this class; the Maven build has none): the
 * product flavor of a release build.
 */
object BuildConfig {
    const val FLAVOR = "bb_product"
    const val BUILD_TYPE = "release"
}
