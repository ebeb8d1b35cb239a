// Stand-in for the host's palette of tag colours; each colour is known by its index.
package jetbrains.youtrack.core.color

enum class IndexedPallet(val index: Int) {
    C20(20)
}
