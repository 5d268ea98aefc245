package phone;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import stubserver.BackendServer;

/**
 * The start: plays the phone. Starts the backend replacement, grants the manifest's permissions,
 * launches the launcher activity at a phone's size, prints every screen and saves it as
 * target/screens/NN-Activity.png; with -Dsteps=FILE it then plays the user's steps, one a line:
 * tap ID, type ID TEXT, pick ID N (item or star N), scroll ID, pull ID, hold ID MS, back, wait MS,
 * open LINK, push RECEIVED|OPENED LINK|- TEXT, gallery, camera.
 *
 * Run: mvn -q test -Dtest=StartApp [-Dsteps=FILE]   (not run by the plain test command)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Audio.Recorder.class, Audio.Player.class})
@GraphicsMode(NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(18080);
        Phone phone = new Phone().show(new File("target/screens"));
        try {
            phone.grantManifestPermissions().launch().settle();
            String steps = System.getProperty("steps");
            if (steps != null && !steps.isEmpty()) {
                for (String line : Files.readAllLines(new File(steps).toPath())) {
                    if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                    System.out.println("> " + line.trim());
                    try {
                        phone.play(line);
                    } catch (RuntimeException e) {
                        System.out.println("Stopped at step \"" + line.trim() + "\": " + e.getMessage());
                        return;
                    }
                }
            }
        } finally {
            phone.close();
            server.stop();
        }
    }
}
