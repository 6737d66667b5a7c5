/*
 * Draws the controller's samples and lets the user mark a horizontal range with the mouse. The
 * range is kept as fractions of the panel width: a press sets the start, and a drag or release
 * sets the stop. The controller is told whenever the selection state changes, and each event
 * repaints so the white, red-bordered selection follows the mouse.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class SignalPanel extends CoordinateSystem {
  /**
   * The fractions run from 0 to 1, and a drag to the left leaves selectedStop below selectedStart.
   */
  double selectedStart;
  double selectedStop;
  boolean isSelected;

  public Controller controller;
  
  public SignalPanel(Controller controller) {
    selectedStart = 0;
    selectedStop  = 1;
    isSelected = false;
    this.controller = controller;

    addMouseListener(new MouseAdapter() {
        @Override public void mousePressed(MouseEvent me) {
          // A new press clears the old selection until a drag or release sets one again.
          isSelected = false;
          int width = getWidth();
          int mousePos = me.getX();
          // A zero width would make the fraction divide by zero, so the event is ignored.
          if (width <= 0) return;
          selectedStart = ((double) mousePos ) / width;
          repaint();
        }
          
	@Override public void mouseReleased(MouseEvent me) {
	  int width = getWidth();
          int mousePos = me.getX();
          if (width <= 0) return;
	  selectedStop = ((double) mousePos) / width;
	  // A release at the press position counts as a click and clears the selection.
	  if (selectedStart == selectedStop) {
	    isSelected = false;
            controller.setSelection(isSelected);
          }
	  else {
	    isSelected = true;
            controller.setSelection(true);
	  }
	  repaint();
        }
      }
    );

    addMouseMotionListener(new MouseMotionAdapter() {
        @Override public void mouseDragged(MouseEvent me) {
	  // Dragging marks the range selected at once, so it shows while the mouse moves.
	  isSelected = true;
	  int width = getWidth();
          int mousePos = me.getX();
          if (width <= 0) return;
	  selectedStop = ((double) mousePos ) / width;
	  controller.setSelection(true);
	  repaint(); 
	}
      }
    );
    repaint();
  }

  /**
   * A new signal resets the selection to the whole width, unselected.
   */
  public void updateSamples() {
    selectedStart = 0;
    selectedStop  = 1;
    isSelected    = false;
    repaint();
  }
  
  /**
   * After a cut the old fractions no longer fit the signal, so the selection is reset.
   */
  public void cut() {
   isSelected = false;
   selectedStart = 0; selectedStop = 1;
   repaint();
  }
     
  public boolean isSelected() {
    return isSelected;
  }
  public double selectedStart() { return selectedStart; }
  public double selectedStop() { return selectedStop; }
  
  @Override public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (isSelected) {
      // Fractions are scaled to pixels and rounded to the nearest pixel.
      int start = (int) (getWidth() * selectedStart + 0.5);
      int stop  = (int) (getWidth() * selectedStop + 0.5);
      g.setColor(Color.WHITE);
      fillRectangle(g,start,0,stop,(getHeight() - 1));
      g.setColor(Color.RED);
      drawRectangle(g,start,0,stop,(getHeight() - 1));
      g.setColor(Color.BLACK);
     
    }
    double[] samples = controller.getSamples();
    // The signed 16-bit sample range is passed as the bounds. Nothing is drawn while the
    // controller has no samples.
    if (samples != null) drawLine(g,samples,-32768.0,32768.0); 
  }

  /**
   * Loading a file clears the selection, just as updateSamples does.
   */
  public void updateFile() {
    isSelected = false;
    selectedStart = 0; selectedStop = 1;
    repaint();
  }
}
