/*
 * Carries an error code and a message, storing the code as its enum name and converting it back on
 * read. The nested ErrorCodes enum parses server strings with a fallback and maps codes to Android
 * string resources for display.
 */
package sedi.android.http_server_client.tansfer_objects;

import android.content.Context;

import ru.dobrimir.driver.R;

public class ErrorResult {

    public ErrorResult(){}

    /**
     * errorCode.name() stores e.g. CarNotFound as "CarNotFound", so getErrorCode gives back the
     * same constant. A null errorCode throws NullPointerException.
     */
    public ErrorResult(ErrorCodes errorCode, String message){
        this.ErrorCode = errorCode.name();
        this.Message = message;
    }

    private String ErrorCode;

    private String Message;

    /**
     * Enum.valueOf is strict: an unknown name throws IllegalArgumentException and a null ErrorCode
     * throws NullPointerException. Use tryParseOrDefault for unchecked input.
     */
    public ErrorCodes getErrorCode(){
        return ErrorCodes.valueOf(ErrorCode);
    }

    public String getMessage(){
        return Message;
    }

    public void setMessage(String message){
        Message = message;
    }

    public enum ErrorCodes{
        Ok,

        IncorrectPhoneNumber,

        ///
        /// Неправильный код активации (просрочка или несоответствие)
        ///
        InvalidActivationKey,

        ///
        /// Не опознанная ошибка проверки телефона
        ///
        CheckPhone,

        /// <summary>
        /// Неправильный номер лицензии авто
        /// </summary>
        CarNotFound,

        /// <summary>
        /// Необходимо фото лицевой стороны документа
        /// </summary>
        NeedFrontSideOfDocument,

        /// <summary>
        /// Номер автомобиля не заполнен
        /// </summary>
        CarNumberIsEmpty,

        BadRequest,

        Other,

        /// <summary>
        /// Не показувать на клиенте
        /// </summary>
        Hide,

        ConnectedError;

        /**
         * Unknown names are logged and become Other, e.g. "Timeout" gives Other. Only
         * IllegalArgumentException is caught, so a null code still throws.
         */
        public static ErrorCodes tryParseOrDefault(String errorCode){
            ErrorCodes result = Other;
            try {
                result = valueOf(errorCode);
            } catch (IllegalArgumentException illegalArgument) {
                illegalArgument.printStackTrace();
            }
            return result;
        }

        /**
         * Six codes have their own text; Ok, CheckPhone, Other, Hide and ConnectedError fall
         * through to unknown_exception.
         */
        public static int getMessageId(ErrorCodes errorCode){
            switch (errorCode) {
                case CarNotFound:
                    return R.string.car_not_found;
                case CarNumberIsEmpty:
                    return R.string.empty_car_number;
                case NeedFrontSideOfDocument:
                    return R.string.need_front_document;
                case IncorrectPhoneNumber:
                    return R.string.IncorrerctPhoneNumber;
                case InvalidActivationKey:
                    return R.string.invalid_activation_key;
                case BadRequest:
                    return R.string.bad_request;
            }
            return R.string.unknown_exception;
        }

        public static String getMessage(Context context, ErrorCodes errorCode){
            return context.getString(getMessageId(errorCode));
        }
    }
}
