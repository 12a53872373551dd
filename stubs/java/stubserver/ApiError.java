// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. An ApiError becomes the envelope {"msgCode": code, "msg": message, "data": null}.
package stubserver;

/** A refused API call: the app shows {@link #getMessage()} and reads {@link #code} as msgCode. */
public class ApiError extends RuntimeException {

    /** Missing or malformed parameter. */
    public static final int BAD_REQUEST = 1001;
    /** Wrong, expired or missing SMS code. */
    public static final int BAD_SMS_CODE = 1002;
    /** Refused by account state (wrong password, phone taken, not allowed ...). */
    public static final int REFUSED = 1003;
    /** Token unknown or expired: the app clears its token and opens the login page. */
    public static final int TOKEN_EXPIRED = 1004;
    /** The object asked for does not exist. */
    public static final int NOT_FOUND = 1005;

    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
