package sedi.android.subscription;

/**
 * Which systems' orders a subscription takes. The ordinals are the positions of the labels in
 * SubscriptionRushActivity's spinner (all systems, own system only).
 */
public enum DriverSubscriptionForOrderSourceSystem {
    All, OwnSystem
}
