package br.com.dradelin.ui.favorites

// At-low alerts first.
class FavoritesViewModelLoadAlertsInvokeSuspendInlinedCompareByDescendingClosure1x1 : Comparator<AlertItem> {
    override fun compare(a: AlertItem, b: AlertItem): Int = compareValues(b.atLow, a.atLow)
}
