// Stand-in for the host's runtime flags: a flag is on for the thread while a body runs with it.
package jetbrains.youtrack.api.application

class RuntimeFlag {
    private val on = ThreadLocal<Boolean>()

    val isOn: Boolean get() = on.get() == true

    internal fun <T> with(body: () -> T): T {
        val before = on.get()
        on.set(true)
        try {
            return body()
        } finally {
            on.set(before)
        }
    }
}

fun <T> runWith(flag: RuntimeFlag, body: () -> T): T = flag.with(body)
