/*
 * The main Swing window keeps the current signal in samples and routes each button to an action on
 * it. Open, Save, Cut and Features run here on the event thread. Record, Stop and Play are handed
 * to the SoundCard. SignalPanel and SoundCard get this Controller in their constructors and reach
 * the signal through its public methods: getSamples, selectedSamples, setSamples, setSelection and
 * playDone. Every action in the shown code puts a new array into samples and never changes an
 * existing one in place, so an array handed out earlier keeps its values.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//-----------------------------------------------------------
// Controller: the main window, which joins the signal panel,
// sound card, sound files and feature extraction
//-----------------------------------------------------------
public class Controller extends JFrame {
  /**
   * Package-private, so the tests can put a signal here directly without going through the panel.
   */
  double[] samples = null;   // the signal, null while there is none

  SignalPanel       signalPanel;
  SoundCard         soundCard;
  SoundFile         soundFile;
  FeatureExtraction featureExtraction;

  JButton openButton     = new JButton("Open");
  JButton saveButton     = new JButton("Save");
  JButton recordButton   = new JButton("Record");
  JButton stopButton     = new JButton("Stop");
  JButton playButton     = new JButton("Play");
  JButton cutButton      = new JButton("Cut");
  JButton featuresButton = new JButton("Features");

  public Controller() {
    super("Speech Signal");
    signalPanel       = new SignalPanel(this);
    soundCard         = new SoundCard(this);
    // The file rate comes from the feature parameters, so a file that is read has the rate the
    // features are computed for.
    soundFile         = new SoundFile(FeatureExtractionParameters.samplingrate);
    featureExtraction = new FeatureExtraction();

    openButton.addActionListener(e -> {
        String path = choosePath(false);
        // A cancelled dialog gives a null path, which leads to no action and no message.
        String error = (path == null) ? null : open(path);
        if (error != null) JOptionPane.showMessageDialog(this, error);
      });
    saveButton.addActionListener(e -> {
        String path = choosePath(true);
        String error = (path == null) ? null : save(path);
        if (error != null) JOptionPane.showMessageDialog(this, error);
      });
    recordButton.addActionListener(e -> soundCard.record());
    stopButton.addActionListener(e -> soundCard.stop());
    playButton.addActionListener(e -> soundCard.play());
    cutButton.addActionListener(e -> cut());
    featuresButton.addActionListener(e -> printFeatures());

    // CaptureThread ends the process when there is no capture line
    soundCard.getTargetDataLine();
    // getTargetDataLine has just run, so targetDataLine is already set when it is tested here;
    // Record stays disabled without a capture line.
    recordButton.setEnabled(soundCard.targetDataLine != null);
    // Cut is enabled only through setSelection, once the panel reports a selection.
    cutButton.setEnabled(false);

    // Zero rows with one column stacks the buttons vertically, one row per button added.
    JPanel buttons = new JPanel(new GridLayout(0, 1));
    for (JButton b : new JButton[] {openButton, saveButton, recordButton, stopButton,
                                    playButton, cutButton, featuresButton})
      buttons.add(b);
    add(signalPanel, BorderLayout.CENTER);
    add(buttons, BorderLayout.EAST);
    setSize(800, 400);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public static void main(String[] args) {
    // main only queues the construction on the event dispatch thread and returns at once.
    SwingUtilities.invokeLater(() -> new Controller().setVisible(true));
  }

  private String choosePath(boolean save) {
    JFileChooser chooser = new JFileChooser(".");
    int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
    // Both Cancel and closing the dialog return null.
    if (result != JFileChooser.APPROVE_OPTION) return null;
    return chooser.getSelectedFile().getPath();
  }

  // read a file; on failure the old signal stays and the error message is returned
  String open(String path) {
    double[] newSamples = soundFile.read(path);
    // The signal and the panel stay unchanged, and the reason comes from the SoundFile that
    // failed.
    if (newSamples == null) return soundFile.errormessage;
    samples = newSamples;
    signalPanel.updateFile();
    // A freshly loaded signal has no selection, so Cut is disabled again.
    setSelection(false);
    return null;
  }

  // write the signal; on failure the error message is returned
  String save(String path) {
    // With no signal nothing is written, and the null return shows no message.
    if (samples == null) return null;
    soundFile.write(path, samples);
    // The result is whatever write left in errormessage, and null counts as success, the same as
    // for open.
    return soundFile.errormessage;
  }

  void cut() {
    // With no selection, selectedSamples returns the whole array, so the signal is kept unchanged.
    samples = selectedSamples();
    signalPanel.cut();
    setSelection(false);
  }

  void printFeatures() {
    double[] selection = selectedSamples();
    // With no signal nothing is printed.
    if (selection == null) return;
    double[][] features = featureExtraction.features(selection);
    // Each row of features is one frame, printed with its index t as the frame number.
    for (int t = 0; t < features.length; t++)
      featureExtraction.printVector(features[t], t);
  }

  public double[] getSamples() {
    return samples;
  }

  // the selected span, else the whole signal; null while there is none
  public double[] selectedSamples() {
    double[] all = samples;
    // Without a selection this is the same array object, not a copy.
    if ((all == null) || !signalPanel.isSelected()) return all;
    // min and max make a right-to-left drag select the same span as a left-to-right one. The
    // positions are fractions of the signal, clamped below to the range 0 to 1.
    double start = Math.min(signalPanel.selectedStart(), signalPanel.selectedStop());
    double stop  = Math.max(signalPanel.selectedStart(), signalPanel.selectedStop());
    // the mouse may leave the panel while dragging
    int first = (int) (Math.max(start, 0.0) * all.length + 0.5);
    // Example with 4000 samples and positions 0.25 and 0.5: first is (int)(1000.5) = 1000 and last
    // is 2000, so copyOfRange returns 1000 samples, since its end index is exclusive. Clamping
    // keeps both indices between 0 and length.
    int last  = (int) (Math.min(stop, 1.0) * all.length + 0.5);
    return Arrays.copyOfRange(all, first, last);
  }

  public void setSelection(boolean selected) {
    // Only the Cut button follows the selection; the selection itself is kept by the panel.
    cutButton.setEnabled(selected);
  }

  // recorded samples from the sound card
  public void setSamples(double[] newSamples) {
    samples = newSamples;
    signalPanel.updateSamples();
    setSelection(false);
  }

  public void playDone() {
    // Playback end only prints a line; the buttons do not change.
    System.out.println("play done");
  }
}
