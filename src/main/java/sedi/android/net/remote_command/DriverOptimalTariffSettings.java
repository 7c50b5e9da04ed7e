/*
 * States of the driver optimal tariff setting, as the enum names them.
 */
package sedi.android.net.remote_command;

public enum DriverOptimalTariffSettings {
    Disabled,
    On,
    Off
}
