// Stand-in for the entity store's query result that keeps its query tree (a type for debug entities).
package jetbrains.exodus.query

class TreeKeepingEntityIterable
