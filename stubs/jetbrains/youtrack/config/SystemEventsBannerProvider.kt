// Stand-in for the host's system banners: a provider answers the banner to show, or null.
package jetbrains.youtrack.config

interface SystemEventsBannerProvider {
    fun renderBanner(): String?
}
