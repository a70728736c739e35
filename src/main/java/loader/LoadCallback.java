package loader;

/**
 * Receives the result of a LoadRequest on the main thread.
 */
public interface LoadCallback {

    void onLoaded(Result result);

    /**
     * code is CODE_SUCCESS with the loaded data, or CODE_FAILED with null data.
     */
    class Result {
        public static final int CODE_FAILED = 0;
        public static final int CODE_SUCCESS = 1;

        private final int code;
        private final Object data;

        public Result(int code, Object data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public int getResultCode() {
            return getCode();
        }

        public Object getData() {
            return data;
        }
    }
}
