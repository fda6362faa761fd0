package br.com.dradelin.ui.favorites

// Ties of the previous comparator are broken by the distance between the current price
// and the historical minimum, smallest first; items without history (MAX_VALUE) sort last.
class ThenByDistanceToMinComparator(
    private val previous: Comparator<AlertItem>,
) : Comparator<AlertItem> {
    override fun compare(a: AlertItem, b: AlertItem): Int {
        val default = previous.compare(a, b)
        return if (default == 0) {
            compareValues(
                if (a.hasHistory) a.product.price - (a.minPrice ?: 0.0) else Double.MAX_VALUE,
                if (b.hasHistory) b.product.price - (b.minPrice ?: 0.0) else Double.MAX_VALUE,
            )
        } else default
    }
}
