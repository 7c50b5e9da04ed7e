package sedi.android.net.transfer_object;

/**
 * System an order came from (MobileOrderInfo.SourceSystem); None is an order of the dispatch
 * system itself.
 */
public enum ExternalSystem {
    None
}
