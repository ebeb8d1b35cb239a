// Stand-in for the ORM's policy for links whose target is deleted.
package kotlinx.dnq.link

enum class OnDeletePolicy { FAIL, CLEAR, CASCADE }
