package stubserver;

/** A non-100 answer of the backend replacement: its StatusCode and StatusDesc. */
final class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    static final int NO_SESSION = 901;
    static final int BAD_LOGIN = 902;
    static final int TAKEN = 903;
    static final int NOT_FOUND = 904;
    static final int BAD_FIELD = 905;
    static final int NO_FB_ACCOUNT = 906;

    final int code;

    ApiException(int code, String desc) {
        super(desc);
        this.code = code;
    }
}
