/*
 * Sorts atLow alerts first: swapped arguments put true before false.
 */
package br.com.dradelin.ui.favorites

// At-low alerts first.
class AtLowFirstComparator : Comparator<AlertItem> {
    override fun compare(a: AlertItem, b: AlertItem): Int = compareValues(b.atLow, a.atLow)
}
