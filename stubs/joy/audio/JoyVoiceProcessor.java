/*
 * Small working replacement of the native voice codec in libjoyaudiosdk, which cannot be had here.
 * It does not compress: Encode appends the recorded PCM to the file named by InitEncode, and
 * Decode reads it back from the file named by InitDecode in chunks of the asked size, null at the
 * end.
 */
package joy.audio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class JoyVoiceProcessor {
    private static FileOutputStream sEncodeFile = null;
    private static FileInputStream sDecodeFile = null;

    public static synchronized boolean InitEncode(int frameMs, String fileName) {
        try {
            if (sEncodeFile != null) {
                sEncodeFile.close();
            }
            sEncodeFile = new FileOutputStream(fileName);
            return true;
        } catch (IOException e) {
            sEncodeFile = null;
            return false;
        }
    }

    public static synchronized int Encode(int length, byte[] pcm) {
        try {
            sEncodeFile.write(pcm, 0, length);
            sEncodeFile.flush();
            return length;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public static synchronized boolean InitDecode(int frameMs, String fileName) {
        try {
            if (sDecodeFile != null) {
                sDecodeFile.close();
            }
            sDecodeFile = new FileInputStream(fileName);
            return true;
        } catch (IOException e) {
            sDecodeFile = null;
            return false;
        }
    }

    public static synchronized byte[] Decode(int size) {
        try {
            byte[] pcm = new byte[size];
            int read = sDecodeFile.read(pcm);
            return read <= 0 ? null : Arrays.copyOf(pcm, read);
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
