// Stand-in for the host's base class of persistent classes; type mappings name it as their super type.
package com.jetbrains.teamsys.dnq.database

open class BasePersistentClassImpl
