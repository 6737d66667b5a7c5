import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JFrame;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// runs under Xvfb, with the sound card stand-in of stubs/ on the class path
public class ControllerTest {
  /**
   * The rule makes a fresh folder before each test and deletes it afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  Controller controller;

  static double[] sine(int n) {
    double[] x = new double[n];
    // Whole numbers well inside the 16-bit range, so they can come back exactly from a file, as
    // the assertions with tolerance 0.0 expect.
    for (int i = 0; i < n; i++) x[i] = Math.rint(12000.0 * Math.sin(i / 7.0));
    return x;
  }

  String wav(String name, double[] x) throws Exception {
    String path = new File(folder.getRoot(), name).getPath();
    new SoundFile(8000).write(path, x);
    return path;
  }

  @BeforeClass public static void loadMouseEvent() {
    // before the window opens: the X toolkit thread would wait for this class
    // while the event thread initializes it in drag()
    MouseEvent.getMaskForButton(MouseEvent.BUTTON1);
  }

  @Before public void start() throws Exception {
    // main only queues the construction. An empty invokeAndWait returns after that earlier task,
    // because the event queue runs tasks in order.
    Controller.main(new String[0]);
    java.awt.EventQueue.invokeAndWait(() -> { });
    // getFrames also lists the disposed windows of earlier tests, so isDisplayable picks the one
    // that is open now.
    for (java.awt.Frame frame : JFrame.getFrames())
      if ((frame instanceof Controller) && frame.isDisplayable()) controller = (Controller) frame;
    controller.samples = sine(4000);
  }

  /**
   * dispose sends no window-closing event, so EXIT_ON_CLOSE does not end the test JVM.
   */
  @After public void close() { controller.dispose(); }

  void mouse(int id, int x) {
    controller.signalPanel.dispatchEvent(
      new MouseEvent(controller.signalPanel, id, 0, 0, x, 10, 1, false, MouseEvent.BUTTON1));
  }

  void drag(int from, int to) throws Exception {
    // Running on the event thread means the whole press-drag-release is handled before the test
    // reads the selection.
    java.awt.EventQueue.invokeAndWait(() -> {
        mouse(MouseEvent.MOUSE_PRESSED, from);
        mouse(MouseEvent.MOUSE_DRAGGED, to);
        mouse(MouseEvent.MOUSE_RELEASED, to);
      });
  }

  @Test public void startOpensWindowWithPanelAndButtons() {
    assertTrue(controller.isVisible());
    assertTrue(controller.signalPanel.isShowing());
    JButton[] buttons = {controller.openButton, controller.saveButton, controller.recordButton,
                         controller.stopButton, controller.playButton, controller.cutButton,
                         controller.featuresButton};
    String[] names = {"Open", "Save", "Record", "Stop", "Play", "Cut", "Features"};
    for (int i = 0; i < names.length; i++) {
      assertTrue(buttons[i].isShowing());
      assertEquals(names[i], buttons[i].getText());
    }
  }

  @Test public void openShowsTheFileAndRejectsOtherFormats() throws Exception {
    double[] x = sine(3000);
    assertNull(controller.open(wav("speech.wav", x)));
    assertArrayEquals(x, controller.getSamples(), 0.0);
    // Both files are valid WAVs that differ from 8000 Hz mono in only one respect, channels or
    // rate. 400 bytes fill the 100 stereo 16-bit frames.
    for (AudioFormat format : new AudioFormat[] {new AudioFormat(8000, 16, 2, true, false),
                                                 new AudioFormat(16000, 16, 1, true, false)}) {
      File file = folder.newFile();
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[400]), format, 100),
                        AudioFileFormat.Type.WAVE, file);
      String error = controller.open(file.getPath());
      assertNotNull(error);
      assertEquals(controller.soundFile.errormessage, error);
      // A rejected file leaves the earlier signal in place.
      assertArrayEquals(x, controller.getSamples(), 0.0);
    }
    // each file read, accepted or not, is closed again
    for (File fd : new File("/proc/self/fd").listFiles())
      assertFalse(fd.getCanonicalPath().startsWith(folder.getRoot().getCanonicalPath()));
  }

  @Test public void savedFileReadsBackTheSame() throws Exception {
    String path = new File(folder.getRoot(), "saved.wav").getPath();
    assertNull(controller.save(path));
    // The folder named missing does not exist, so the write fails and an error message must come
    // back.
    assertNotNull(controller.save(new File(folder.getRoot(), "missing/saved.wav").getPath()));
    assertArrayEquals(controller.getSamples(), new SoundFile(8000).read(path), 0.0);
  }

  @Test public void selectionInEitherDirectionAndClickClears() throws Exception {
    int width = controller.signalPanel.getWidth();
    assertFalse(controller.cutButton.isEnabled());
    // Before any drag there is no selection, and the whole array itself is returned.
    assertSame(controller.getSamples(), controller.selectedSamples());
    drag(width / 4, width / 2);
    assertTrue(controller.cutButton.isEnabled());
    double[] rightward = controller.selectedSamples();
    drag(width / 2, width / 4);
    assertArrayEquals(rightward, controller.selectedSamples(), 0.0);
    // A drag from a quarter to half the width should cover about 1000 of the 4000 samples. The
    // tolerance of 10 allows for rounding from pixels to samples.
    assertEquals(1000, rightward.length, 10);
    // A press and release at the same spot clears the selection, so Cut is disabled and the whole
    // signal is returned.
    drag(width / 3, width / 3);
    assertFalse(controller.cutButton.isEnabled());
    assertEquals(4000, controller.selectedSamples().length);
  }

  @Test public void cutKeepsTheSelection() throws Exception {
    // A leftward drag from the middle to the left edge selects the first half.
    drag(controller.signalPanel.getWidth() / 2, 0);
    double[] selected = controller.selectedSamples();
    controller.cutButton.doClick();
    assertArrayEquals(selected, controller.getSamples(), 0.0);
    assertFalse(controller.cutButton.isEnabled());
    assertFalse(controller.signalPanel.isSelected());
  }

  @Test public void featuresPrintsEveryFrame() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out));
    try {
      controller.featuresButton.doClick();
    } finally {
      System.setOut(stdout);
    }
    // A limit of -1 keeps trailing empty pieces, so the number of pieces minus one counts every
    // occurrence. (4000-256)/128 is 29 in integer division, plus 1 gives 30.
    assertEquals(30, out.toString().split("Frame Nr. ", -1).length - 1);   // (4000-256)/128+1
    // The last frame is number 29, so the numbering starts at 0.
    assertTrue(out.toString().contains("Frame Nr. 29\n"));
  }

  @Test public void recordThenStopShowsTheMicrophone() throws Exception {
    double[] x = sine(1500);
    System.setProperty("soundcard.microphone", wav("microphone.wav", x));
    assertTrue(controller.recordButton.isEnabled());
    controller.recordButton.doClick();
    // 1500 samples last 0.1875 s at 8000 Hz, so 600 ms lets capture run past the end of the file.
    Thread.sleep(600);
    controller.stopButton.doClick();
    // The timeout keeps a hung capture thread from blocking the test run forever.
    controller.soundCard.captureThread.join(5000);
    double[] recorded = controller.getSamples();
    assertTrue(recorded.length >= 2048);
    assertEquals(0, recorded.length % 512);
    assertArrayEquals(x, Arrays.copyOf(recorded, 1500), 0.0);
    assertEquals(0.0, recorded[1500], 0.0);
  }

  @Test public void playSendsTheSelectionToTheSpeaker() throws Exception {
    String speaker = new File(folder.getRoot(), "speaker.wav").getPath();
    System.setProperty("soundcard.speaker", speaker);
    drag(0, controller.signalPanel.getWidth() / 4);
    controller.playButton.doClick();
    controller.soundCard.playThread.join(5000);
    // The played file must equal the selected quarter, not the whole signal.
    assertArrayEquals(controller.selectedSamples(), new SoundFile(8000).read(speaker), 0.0);
    // with no signal Play does nothing and does not hang
    controller.samples = null;
    // Deleting the file first lets the final check prove that no new file was written.
    new File(speaker).delete();
    controller.playButton.doClick();
    controller.soundCard.playThread.join(5000);
    assertFalse(controller.soundCard.playThread.isAlive());
    assertFalse(new File(speaker).exists());
  }
}
