package standin;

/**
 * Stand-in part: the key pair that the TV stand-in hands to the bank-card library (as miyaoone and miyaotwo)
 * and that the payment gateway stand-in uses to decrypt fields and check signs (com.quavorix.Enc's scheme).
 */
public final class Keys {
    public static final String MIYAOONE = "standin-field-key-0001";
    public static final String MIYAOTWO = "standin-sign-key-0002";

    private Keys() {
    }
}
