/*
 * Checks the public sitemaps as a caller without sign-in sees them: the index, one unresolved and
 * one resolved sitemap per project, and the articles sitemap. The companion seeds a readable
 * project and a hidden one once for the class, grants the guest read access to the first, and
 * restores the guest's permissions afterwards. Tests compare the extracted <loc> values.
 */
package jetbrains.youtrack.maintenance.sitemap

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class SitemapTest {
    companion object {
        /**
         * base.url is set to this before the host is touched, and every expected location starts
         * with it.
         */
        private const val BASE = "http://sitemap.test"
        /**
         * A project code new on each run, the nanosecond clock in base 36, so it is unlikely to
         * match projects left by earlier runs.
         */
        private val open = "S" + System.nanoTime().toString(36).uppercase()
        private val hidden = open + "H"
        private var guestPermissions: String? = null

        private fun project(code: String) = XdProject.new { shortName = code }

        private fun issue(project: XdProject, number: Long, updated: Long, resolved: Long? = null, deleted: Boolean = false) =
            XdIssue.new { this.project = project; reporter = XdUser.findByLogin("root")!!; numberInProject = number; this.updated = updated; this.resolved = resolved; this.deleted = deleted }

        @BeforeAll
        @JvmStatic
        fun seed() {
            System.setProperty("base.url", BASE)
            TestHost.host
            transactional { seedData() }
        }

        private fun seedData() {
            val guest = XdUser.findByLogin("guest")!!
            guestPermissions = guest.permissions
            // listOfNotNull drops a null original, so the result is the grant alone rather than
            // one starting with "null,".
            guest.permissions = listOfNotNull(guestPermissions, "READ_ISSUE:$open").joinToString(",")
            val readable = project(open)
            // Issue 1 is unresolved, 2 and 3 are resolved, and 4 is deleted and the latest
            // updated; the guest gets nothing on the hidden project.
            issue(readable, 1, 1_000_000_000_000)
            issue(readable, 2, 1_100_000_000_000, resolved = 1_050_000_000_000)
            issue(readable, 3, 1_200_000_000_000, resolved = 1_150_000_000_000)
            issue(readable, 4, 1_300_000_000_000, deleted = true)
            issue(project(hidden), 1, 1_000_000_000_000)
            XdArticle.new { project = readable; numberInProject = 1; updated = 1_000_000_000_000 }
            XdArticle.new { project = readable; numberInProject = 2; updated = 1_000_000_000_000; deleted = true }
            XdArticle.new { project = XdProject.findByKey(hidden); numberInProject = 1; updated = 1_000_000_000_000 }
        }

        @AfterAll
        @JvmStatic
        fun restore() {
            transactional { XdUser.findByLogin("guest")!!.permissions = guestPermissions }
            System.clearProperty("base.url")
        }
    }

    /**
     * user = null sends the request without a signed-in user, so only what the guest may read is
     * expected.
     */
    private fun sitemap(name: String) = TestHost.call("GET", "/sitemaps/sitemap.$name.xml", user = null)

    /**
     * The text inside each <loc>, allowing the line breaks around it that the index contains.
     */
    private fun locations(xml: String) = Regex("<loc>\\s*(\\S+)\\s*</loc>").findAll(xml).map { it.groupValues[1] }.toList()

    @Test
    fun `the index lists what the guest can read and is served from the cache`() {
        val index = TestHost.call("GET", "/sitemaps/sitemap.xml", user = null).body
        val code = open.lowercase()
        assertTrue(locations(index).containsAll(listOf("$BASE/sitemap.$code-unresolved.xml", "$BASE/sitemap.$code-resolved.xml", "$BASE/sitemap.articles.xml")))
        assertFalse(index.contains(hidden.lowercase()))
        // The expected lastmod is issue 4's time, the latest update in the project, even though
        // that issue is deleted and unresolved.
        assertTrue(index.contains("$code-resolved.xml\n</loc><lastmod>\n${formater.print(1_300_000_000_000)}\n"))
        // A project created after the first fetch; an equal second body shows the index was not
        // built again.
        transactional { project(open + "X") }
        assertEquals(index, TestHost.call("GET", "/sitemaps/sitemap.xml", user = null).body)
    }

    @Test
    fun `a project sitemap lists its readable issues of that kind`() {
        // Issue 4 is deleted, so only issue 1 and the project's issue list remain; the name works
        // in either case.
        assertEquals(listOf("$BASE/issue/$open-1", "$BASE/issues/$open"), locations(sitemap("${open.lowercase()}-unresolved").body))
        // Issue 3 comes first; it is both updated and resolved later than issue 2.
        assertEquals(listOf("$BASE/issue/$open-3", "$BASE/issue/$open-2", "$BASE/issues/$open"), locations(sitemap("$open-resolved").body))
        assertEquals(404, sitemap("$hidden-resolved").status)
        assertEquals(404, sitemap("${open}NONE-unresolved").status)
    }

    @Test
    fun `the articles sitemap lists the readable articles`() {
        val articles = locations(sitemap("articles").body)
        assertTrue("$BASE/articles/$open-A-1" in articles && "$BASE/articles" in articles)
        assertFalse(articles.any { it.endsWith("$open-A-2") || it.contains(hidden) })
    }
}
