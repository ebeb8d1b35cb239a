// Stand-in for the host's record of an applied refactoring.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdStringProp

class XdRefactoringDescriptor(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdRefactoringDescriptor>("RefactoringDescriptor")

    var uid by xdStringProp()
}
