package sedi.android.http_server_client.new_api_connector;

/**
 * Web API commands; the name is sent as the q parameter of POST {url}/webapi.
 */
public enum ApiCommand {
    get_orders,
    get_groups_by_location,
    check_phone_number,
    confirm_phone_number,
    set_firebase_token,
    get_geo_data,
    geocode,
    get_bills,
    bill,
    get_payment_history,
    get_turnover_data,
    get_payment_systems,
    get_driver_profile,
    set_driver_profile,
    get_cars,
    add_car,
    delete_car,
    get_car_properties,
    save_car_profile,
    add_photo_on_control,
    get_message_history,
    search_contacts,
    get_partner_hash,
    get_invitation_text,
    send_gps_track
}
