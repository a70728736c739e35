package task;

/**
 * One item of a TaskManager run: the data the operation works on.
 */
public class OperationItem {
    /**
     * Kept as given, null included; each Operation reads it as it needs.
     */
    private final Object data;

    public OperationItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
