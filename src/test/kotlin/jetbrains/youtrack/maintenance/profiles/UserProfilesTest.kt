/*
 * Checks the analytics and questionnaire profiles of users through the REST API, as seen by the
 * profile owner and by other users. A companion object seeds five users and two projects once per
 * class. Their logins and project names carry a tag made from the clock, so they do not clash with
 * data left by earlier runs. All the old users were registered a month ago, while "new" was
 * registered now. Each request is made as one seeded user against the profile of another seeded
 * user or of itself.
 */
package jetbrains.youtrack.maintenance.profiles

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class UserProfilesTest {
    companion object {
        /**
         * nanoTime in base 36, for example "p" followed by a few letters and digits, used as a
         * prefix for every login.
         */
        private val tag = "p" + System.nanoTime().toString(36)
        /**
         * 30 days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000.
         */
        private val month = 30L * 24 * 3600 * 1000

        private fun user(name: String, registered: Long, type: String? = null, ringId: String? = null) = XdUser.new {
            login = "$tag-$name"
            this.registered = registered
            // The type and the ring id are written as raw entity properties, and only when they
            // are given.
            type?.let { entity.setProperty("type", it) }
            ringId?.let { entity.setProperty("ringId", it) }
        }

        @BeforeAll
        @JvmStatic
        fun seed() {
            // Reading TestHost.host before seeding makes the host ready before the first
            // transaction.
            TestHost.host
            transactional { seedData() }
        }

        private fun seedData() {
            val old = System.currentTimeMillis() - month
            user("ring", old, ringId = "ring-$tag")
            user("old", old)
            user("other", old)
            user("new", System.currentTimeMillis())
            user("reporter", old, type = "REPORTER")
            // The project short names are the upper-cased tag followed by A and B.
            listOf("A", "B").forEach { XdProject.new { shortName = "${tag.uppercase()}$it" } }
        }
    }

    /**
     * The owner defaults to the caller, so by default a user reads its own profile; passing owner
     * reads someone else's.
     */
    private fun profile(name: String, user: String, owner: String = user) =
        TestHost.call("GET", "/api/users/$tag-$owner/profiles/$name", "$tag-$user")

    @Test
    fun `the analytics id is the user's anonymised ring id and can't be changed`() {
        val id = profile("analytics", "ring").json["analyticsId"].asText()
        // A second read gives the same id, so the id is stable.
        assertEquals(id, profile("analytics", "ring").json["analyticsId"].asText())
        val unknown = profile("analytics", "old").json["analyticsId"].asText()
        // Two users without a ring id get the same id, which differs from that of the user with
        // one.
        assertEquals(unknown, profile("analytics", "other").json["analyticsId"].asText())
        assertNotEquals(id, unknown)
        // Writing the analytics profile is refused, even by its owner.
        assertEquals(403, TestHost.call("POST", "/api/users/$tag-ring/profiles/analytics", "$tag-ring", "{\"analyticsId\":\"x\"}").status)
        // Reading another user's analytics profile is refused.
        assertEquals(403, profile("analytics", "old", owner = "ring").status)
    }

    @Test
    fun `an established user answers each question once`() {
        val profile = profile("questionnaire", "old").json
        assertTrue(profile["show"].asBoolean())
        assertEquals(2, profile["questions"].size())
        val question = "/api/users/$tag-old/profiles/questionnaire/questions/${profile["questions"][0]["id"].asText()}"
        // An answer of false is stored and can still be changed to true once. A further answer
        // gets 400 with the error "Already answered".
        assertEquals(false, TestHost.json("POST", question, "$tag-old", "{\"responded\":false}")["responded"].asBoolean())
        assertEquals(true, TestHost.json("POST", question, "$tag-old", "{\"responded\":true}")["responded"].asBoolean())
        val again = TestHost.call("POST", question, "$tag-old", "{\"responded\":true}")
        assertEquals(400, again.status)
        assertEquals("Already answered", again.json["error"].asText())
        // Only the first question is marked as answered.
        assertEquals(listOf(true, false), profile("questionnaire", "old").json["questions"].map { it["responded"].asBoolean() })
        assertEquals(403, profile("questionnaire", "other", owner = "old").status)
        assertEquals(403, TestHost.call("POST", question, "$tag-other", "{\"responded\":true}").status)
    }

    @Test
    fun `the questionnaire is not shown to new users and reporters, who can't answer`() {
        assertFalse(profile("questionnaire", "new").json["show"].asBoolean())
        val reporter = profile("questionnaire", "reporter").json
        assertFalse(reporter["show"].asBoolean())
        // A reporter gets the list of questions, but every entry in it is null.
        assertTrue(reporter["questions"].all { it.isNull })
        // The question id is taken from the old user's profile and then posted to the new user's
        // profile, which refuses it.
        val question = "/api/users/$tag-new/profiles/questionnaire/questions/${profile("questionnaire", "old").json["questions"][1]["id"].asText()}"
        assertEquals(403, TestHost.call("POST", question, "$tag-new", "{\"responded\":true}").status)
    }
}
