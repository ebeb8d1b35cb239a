// Stand-in for the host's issue folder (a project, tag or saved search); a type only.
package jetbrains.charisma.persistent

abstract class IssueFolder
