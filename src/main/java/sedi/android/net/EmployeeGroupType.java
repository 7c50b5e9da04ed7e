/*
 * Kinds of employee group; Evacuator is the only one.
 */
package sedi.android.net;

public enum EmployeeGroupType {
    Evacuator
}
