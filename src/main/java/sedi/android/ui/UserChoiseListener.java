/*
 * Callback base with empty handlers; subclasses override only needed buttons.
 */
package sedi.android.ui;

public class UserChoiseListener {

    public void OnOkClick(){}

    public void OnCancelButtonClick(){}

    public void onNeitralClick() {}

    public void onCancelClick() {}
}
