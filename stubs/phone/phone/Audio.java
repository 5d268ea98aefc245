package phone;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the phone's microphone and audio decoder, which Robolectric lacks. Recorder (a
 * shadow of MediaRecorder): when stopped, it leaves at its output path a small M4A file, an MPEG-4
 * header (ftyp, moov/mvhd) that holds the recording's length and no sound. Player (a shadow of
 * MediaPlayer): it reads that length from the file it is given and tells Robolectric's
 * ShadowMediaPlayer as the source's media info, so the player prepares, plays and completes in
 * that time; a file without such a header stays unknown, as before.
 * StartApp and AppTestBase register both: @Config(shadows = {Audio.Recorder.class, Audio.Player.class}).
 */
public class Audio {

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            if (getOutputPath() == null) return;
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
                out.writeInt(24);
                out.writeBytes("ftypM4A ");
                out.writeInt(0);
                out.writeBytes("M4A isom");
                out.writeInt(116);
                out.writeBytes("moov");
                out.writeInt(108);
                out.writeBytes("mvhd");
                out.write(new byte[12]); // version, flags, creation and modification times
                out.writeInt(1000); // time scale: milliseconds
                out.writeInt((int) (SystemClock.uptimeMillis() - startedAt));
                out.writeInt(0x10000); // rate 1.0
                out.writeShort(0x100); // volume 1.0
                out.write(new byte[10]);
                for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(m);
                out.write(new byte[24]);
                out.writeInt(1); // next track id
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {

        @Implementation
        protected void setDataSource(String path) throws IOException {
            int ms = lengthOf(path);
            if (ms >= 0) addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ms, 0));
            super.setDataSource(path);
        }
    }

    /** The length in ms that an MPEG-4 file's movie header (moov/mvhd) gives, or -1. */
    static int lengthOf(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            while (true) {
                int size = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, "ISO-8859-1");
                if (name.equals("mvhd")) {
                    in.skipBytes(12);
                    int scale = in.readInt();
                    return (int) ((in.readInt() & 0xffffffffL) * 1000 / scale);
                }
                if (!name.equals("moov")) in.skipBytes(size - 8); // moov: its boxes follow
            }
        } catch (IOException | ArithmeticException e) {
            return -1;
        }
    }
}
