// Stand-in for the app store's billing service, which is not rebuilt here: every purchase answers unpaid.
// Only a test's own call (owned.add) makes a product owned.
package billing

object BillingStore {
    val owned = HashSet<String>()

    fun isOwned(sku: String) = sku in owned

    fun purchase(sku: String, onResult: (Boolean) -> Unit) = onResult(isOwned(sku))
}
