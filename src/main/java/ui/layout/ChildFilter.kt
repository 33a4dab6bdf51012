/*
 * Predicate that selects owner scopes that are no longer valid.
 */
package ui.layout

val ChildFilter: (OwnerScope) -> Boolean = { !it.isValid() }
