package request;

/**
 * Identifies a load request; the code is handed back with its result.
 */
public class RequestCode {
    /**
     * Fixed once set, so the code handed back with a result is the one the request was made with.
     */
    private final int code;

    public RequestCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
