import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

public class Level {

    static final int SIZE = 24000;
    static int[] Data = new int[12000];

    public Level(URL url) {
            LoadLevel(url);
    }

    //// reads the level as big-endian 16 bit values into Data
    private void LoadLevel(URL url) {
        byte[] buf = new byte[SIZE];

        try (InputStream in = url.openStream()) {
            DataInputStream din = new DataInputStream(in);
            // A stream shorter than SIZE makes this throw before any value is stored; the error
            // then leaves the constructor.
            din.readFully(buf);
            int bpos = 0;

            for (int i = 0; i < 12000; i++) {
                // Masking undoes byte sign extension; bytes 0x01, 0x2C give 300.
                Data[i] = ((buf[bpos++] & 0xff) << 8) | (buf[bpos++] & 0xff);
            }
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
}

} // Level
