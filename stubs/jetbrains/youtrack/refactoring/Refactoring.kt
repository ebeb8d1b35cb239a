// Stand-in for the host's data refactorings: one-time changes to stored data, each run once and
// remembered by its uid (see the launcher).
package jetbrains.youtrack.refactoring

abstract class Refactoring {
    open val uid: String get() = javaClass.name

    abstract fun execute()
}

class RefactoringList {
    var refactorings: List<Refactoring> = emptyList()
}

/** Every refactoring the program knows. */
class RefactoringContainer(private val refactorings: List<Refactoring>) : Iterable<Refactoring> {
    override fun iterator() = refactorings.iterator()
}
