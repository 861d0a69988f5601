import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Run under xvfb-run: the JApplet constructor needs a display.
public class CameraEVTest {
  // The chart is painted at 600×300: the frame is 480×240 with its origin at (60, 270).
  static final int W = 600, H = 300;

  //////////////
  @Test
  public void mainOpensWindow() {
    CameraEV.main(new String[0]);
    JFrame frame = null;
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && f.getTitle().endsWith(CameraEV.version)) frame = (JFrame) f;
    assertNotNull(frame);
    try {
      CameraEV ev = (CameraEV) frame.getContentPane().getComponent(0);
      assertEquals("2.8", ev.tf11.getText());
      assertEquals("1/60", ev.tf12.getText());
      assertNotNull(ev.lab11.getToolTipText());
      assertNotNull(ev.lab12.getToolTipText());
      assertNotNull(ev.lab13.getToolTipText());
      assertNotNull(ev.btnCalc.getToolTipText());
    } finally {
      frame.dispose();  // 閉じると EXIT_ON_CLOSE で JVM が終わる
    }
  }

  //////////////
  @Test
  public void calcShowsEv() {
    CameraEV ev = applet();
    ev.btnCalc.doClick();
    assertEquals("8.878", ev.lab13v.getText());
    assertEquals(1, ev.calcFlag);
    ev.tf12.setText("2");
    ev.btnCalc.doClick();
    assertEquals("1.971", ev.lab13v.getText());
  }

  //////////////
  @Test
  public void rejectsBadInput() throws Exception {
    CameraEV ev = applet();
    String[][] cases = {
      {"abc", "1/60", "F値 不正"}, {"0.5", "1/60", "F値 不正"},
      {"2.8", "x", "ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正"}, {"2.8", "1/0", "ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正"}, {"2.8", "-1", "ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正"}};
    for (String[] c : cases) {
      ev.tf11.setText(c[0]);
      ev.tf12.setText(c[1]);
      SwingUtilities.invokeLater(ev.btnCalc::doClick);  // the modal dialog blocks its caller
      assertEquals(c[0] + " " + c[1], c[2], closeDialog());
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals("", ev.lab13v.getText());
      assertEquals(0, ev.calcFlag);
    }

    ev.tf11.setText("4");
    ev.tf12.setText("1/64");
    ev.btnCalc.doClick();
    ev.tf11.setText("8");  // 正しい F と不正な t: 表示中の EV の点が残る
    ev.tf12.setText("-1");
    SwingUtilities.invokeLater(ev.btnCalc::doClick);
    assertEquals("ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正", closeDialog());
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(4, ev.F, 0);
    assertEquals(1.0 / 64, ev.t, 0);
  }

  //////////////
  @Test
  public void chartDrawsEvLinesAndPoint() {
    CameraEV ev = applet();
    BufferedImage img = paint(ev);
    assertNear(img, x(12), y(4), Color.MAGENTA);  // EV 10 = F4 × 1/60
    assertNear(img, x(14), y(4), Color.GREEN);    // EV 12 = F4 × 1/250
    assertNear(img, x(4), y(2), Color.MAGENTA);   // EV 0 = F2 × 4秒: ends on the left edge
    assertNear(img, x(18), y(8), Color.MAGENTA);  // EV 20 = F16 × 1/4000: starts on the right edge
    assertEquals(0, inside(img, Color.BLACK).length);  // no point before a calculation

    ev.tf11.setText("4");
    ev.tf12.setText("1/64");  // the gridline labelled 1/60 is 2^-6
    ev.btnCalc.doClick();
    int[] mark = inside(paint(ev), Color.BLACK);
    assertEquals(4, mark.length);
    assertEquals(x(12), (mark[0] + mark[2]) / 2.0, 1);
    assertEquals(y(4), (mark[1] + mark[3]) / 2.0, 1);
  }

  //////////////
  @Test
  public void pointerReadsOffChart() {
    CameraEV ev = applet();
    paint(ev);
    move(ev, x(12), y(4));
    assertEquals(4, ev.F1, 0.08);
    assertEquals(1.0 / 64, ev.t1, 0.0005);
    assertEquals(10, ev.EV1, 0.1);
    BufferedImage img = paint(ev);
    assertEquals(Color.RED.getRGB(), img.getRGB(x(0) + 5, y(4)));
    assertEquals(Color.RED.getRGB(), img.getRGB(x(12), y(0) - 5));

    move(ev, 5, 5);  // 枠の外では補助線なし
    assertTrue(paint(ev).getRGB(5, y(4)) != Color.RED.getRGB());
  }

  ////////////// helpers
  static CameraEV applet() {
    CameraEV ev = new CameraEV();  // as an applet host does
    ev.init();
    return ev;
  }

  static int x(int i) { return 60 + 480 * i / 19; }  // ｼｬｯﾀｰｽﾋﾟｰﾄﾞ軸 i

  static int y(int i) { return 270 - 240 * i / 12; }  // F値軸 i

  static BufferedImage paint(CameraEV ev) {
    BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
    ev.p2.setSize(W, H);
    Graphics g = img.getGraphics();
    ev.p2.paint(g);
    g.dispose();
    return img;
  }

  static void move(CameraEV ev, int x, int y) {
    ev.p2.dispatchEvent(new MouseEvent(ev.p2, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
  }

  static void assertNear(BufferedImage img, int x, int y, Color c) {
    for (int i = -1; i <= 1; i++)
      for (int j = -1; j <= 1; j++)
        if (img.getRGB(x + i, y + j) == c.getRGB()) return;
    throw new AssertionError(c + " not within a pixel of (" + x + ", " + y + ")");
  }

  // Bounds {x0, y0, x1, y1} of the pixels of colour c inside the frame, or {} when there are none.
  static int[] inside(BufferedImage img, Color c) {
    int x0 = W, y0 = H, x1 = -1, y1 = -1;
    for (int x = 61; x < 540; x++)
      for (int y = 31; y < 270; y++)
        if (img.getRGB(x, y) == c.getRGB()) {
          x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
        }
    return x1 < 0 ? new int[0] : new int[] {x0, y0, x1, y1};
  }

  // Closes the showing error dialog and returns its message, or null when none shows in 5 s.
  static String closeDialog() throws InterruptedException {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) {
          JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
          w.dispose();
          return (String) pane.getMessage();
        }
    return null;
  }
}
