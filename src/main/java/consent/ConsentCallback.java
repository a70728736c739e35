package consent;

/**
 * The end of the consent flow: 0 the user agreed to ads, 1 the user chose to pay for no ads, 2 no
 * consent form could be shown.
 */
public interface ConsentCallback {
    void onResult(int result);
}
