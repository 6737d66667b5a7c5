import java.awt.Color;
import java.awt.Graphics;
import javax.swing.JPanel;

//-----------------------------------------------------------
// Coordinate system: a panel that draws values and rectangles
//-----------------------------------------------------------
public class CoordinateSystem extends JPanel {

  public CoordinateSystem() {
    // not white, since a selection is filled white
    setBackground(Color.LIGHT_GRAY);
  }

  // the values of y as one polyline across the width, ymin at the bottom and ymax at the top
  public void drawLine(Graphics g, double[] y, double ymin, double ymax) {
    int[] xpoints = new int[y.length];
    int[] ypoints = new int[y.length];
    double xscale = (getWidth() - 1) / (double) Math.max(y.length - 1, 1);
    double yscale = (getHeight() - 1) / (ymax - ymin);
    for (int i = 0; i < y.length; i++) {
      xpoints[i] = (int) (i * xscale + 0.5);
      ypoints[i] = (int) ((ymax - y[i]) * yscale + 0.5);
    }
    g.drawPolyline(xpoints, ypoints, y.length);
  }

  // rectangles between two corners given in either order
  public void fillRectangle(Graphics g, int x1, int y1, int x2, int y2) {
    g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  public void drawRectangle(Graphics g, int x1, int y1, int x2, int y2) {
    g.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }
}
