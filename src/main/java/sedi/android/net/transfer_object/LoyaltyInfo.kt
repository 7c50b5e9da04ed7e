/*
 * Holds five mutable string fields of a loyalty record, with value equality.
 */
package sedi.android.net.transfer_object

data class LoyaltyInfo(var head: String, var urlq: String, var urlb: String, var code: String, var body: String)
