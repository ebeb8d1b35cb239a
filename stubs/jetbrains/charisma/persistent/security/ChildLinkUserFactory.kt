// Stand-in for the host's factory of the REST resources of users linked from an entity of type T;
// the stand-in host serves no such sub-resources, so the factory only marks the link.
package jetbrains.charisma.persistent.security

@Suppress("unused")
class ChildLinkUserFactory<T>
