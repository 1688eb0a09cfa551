package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in part: the key pair that the TV stand-in hands to the bank-card library (as miyaoone and miyaotwo)
 * and that the payment gateway stand-in uses to decrypt fields and check signs (com.quavorix.Enc's scheme),
 * and the key file from which both stand-ins sign with com.quavorix.Enc.
 */
public final class Keys {
    public static final String MIYAOONE = "standin-field-key-0001";
    public static final String MIYAOTWO = "standin-sign-key-0002";

    private static String file;

    private Keys() {
    }

    /** A temporary file with the two keys, one a line, as com.quavorix.Enc reads them; written once. */
    public static synchronized String file() {
        if (file == null) {
            try {
                File keys = File.createTempFile("standin-keys", ".txt");
                keys.deleteOnExit();
                Writer w = new OutputStreamWriter(new FileOutputStream(keys), "UTF-8");
                w.write(MIYAOONE + "\n" + MIYAOTWO + "\n");
                w.close();
                file = keys.getAbsolutePath();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return file;
    }
}
