package data;

/**
 * Data that screens watch, such as the gift list of GiftManager.
 */
public abstract class DataModel {

    /**
     * Hears every change of the data, on the main thread.
     */
    public interface OnDataChangedListener {
        /**
         * Carries no details of the change; listeners read the data again.
         */
        void onDataChanged();
    }
}
