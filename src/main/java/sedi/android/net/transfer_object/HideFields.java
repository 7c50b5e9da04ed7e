package sedi.android.net.transfer_object;

/**
 * Order fields the server asks the app to hide in the bourse list.
 */
public enum HideFields {
    OrderRoute, PercentageWithholding
}
