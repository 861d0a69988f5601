/*
 * Draws a chart of exposure value against aperture and shutter time and computes EV = log2(F²/t)
 * as a Swing applet or, through main, inside a window. Typed values are checked by calc(), which
 * stores F and t, shows the EV and sets calcFlag so paint2 plots a cross at that point. Moving the
 * mouse over the drawing panel stores the pointer position and calls calc2, which turns it back
 * into F, t and EV through the geometry that paint2 stored on its last pass. The panel is then
 * repainted with a red crosshair and readout. On the chart the x axis is -log2(t) and the y axis
 * is 2·log2(F), so every EV line satisfies x + y = EV.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class CameraEV extends JApplet {
  static String version = "[Ver 1.0]";
  /**
   * main sets this to 0 before building the window.
   */
  static int appletMode = 1;  //1:applet / 0:win

  /**
   * Parent component for the error dialogs shown by errMes.
   */
  CameraEV applet =this;

  /**
   * Stays 0 until calc first succeeds; paint2 draws the measured-point cross only when it is 1.
   */
  int calcFlag = 0;

  JPanel p1 = new JPanel();
  JLabel lab11 = new JLabel("F 値（絞り値）", SwingConstants.CENTER);
  JTextField tf11 = new JTextField("2.8");

  JLabel lab12 = new JLabel("ｼｬｯﾀｰｽﾋﾟｰﾄﾞ(秒)", SwingConstants.CENTER);
  JTextField tf12 = new JTextField("1/60");

  JButton btnCalc = new JButton("計算");

  JLabel lab13 = new JLabel("EV値（露出度）", SwingConstants.CENTER);
  JLabel lab13v = new JLabel("", SwingConstants.CENTER);

  JPanel p2 = new JPanel();
  /**
   * Y axis in log2(F²) units: 0 is F1 and 12 is F64.
   */
  int Fmax =12;  //グラフにおけるF軸の範囲
  int Fmin =0;
  /**
   * X axis in -log2(t) units: -6 is about 60 s and 13 is about 1/8000 s.
   */
  int tmax =13;  //グラフにおける露光時間 exp(-t)軸の範囲
  int tmin =-6;

  int NF = Fmax - Fmin;  //F軸の数
  /**
   * Entry i labels y = i, so each step multiplies F by about √2 and sF needs NF+1 = 13 entries.
   */
  String[] sF = {"1", "1.4", "2", "2.8", "4", "5.6", "8", "11", "16", "22", "32", "45", "64"};
  int nt = tmax - tmin; //ｼｬｯﾀｰｽﾋﾟｰﾄﾞ軸の数
  /**
   * Entry i labels x = tmin + i, so 20 entries cover nt = 19 intervals.
   */
  String[] st = {"60", "30", "15", "8", "4", "2", "1", "1/2", "1/4", "1/8","1/15", "1/30","1/60", "1/125", "1/250", "1/500", "1/1000", "1/2000", "1/4000", "1/8000"};

  /**
   * F and t hold the last validated input; F1, t1 and EV1 hold the values under the mouse.
   */
  double F=1, F1;           //F 値（絞り値）
  double t=1, t1;           //ｼｬｯﾀｰｽﾋﾟｰﾄﾞ
  double EV, EV1;           //EV 値（露出度）

  int w2, h2;
  /**
   * Written by paint2 on each repaint and read by calc2, so calc2 gives meaningful values only
   * after a paint.
   */
  int x20, y20, dx2, dy2;   //x20, y20: presented origin, dx, dy: edge of the frame
  /**
   * At any panel width of 10 or more pixels, -1 fails the frame test in paint2, so no crosshair is
   * drawn before the mouse first moves.
   */
  int xpos2 = -1, ypos2;    //現在のマウス位置

  DecimalFormat df3 = new DecimalFormat("0.000");
  DecimalFormat df6 = new DecimalFormat("0.000000");

  Border border1, border2;

  //////////////
  public static void main(String[] args) {
    appletMode = 0;
    JFrame frame = new JFrame("CameraEV: F値、ｼｬｯﾀｰｽﾋﾟｰﾄﾞとEV値の関係 " + version);
    // Without an applet container nothing else calls init, so this constructor calls it.
    frame.getContentPane().add(new CameraEV("Win"));
    frame.setSize(600, 400);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
  }

  //////////////
  public CameraEV() {
	  
  }
  
  public CameraEV(String msg) {
    init();
  }

  //////////////
  @Override
  public void init() {
    if (appletMode == 1) {
    }

    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    border1 = BorderFactory.createLineBorder(Color.GREEN, 1);
    border2 = BorderFactory.createLineBorder(Color.ORANGE, 2);


    // The top row holds the captions and the button, the bottom row the two fields, a blank cell
    // under the button and the EV result.
    p1.setLayout(new GridLayout(2, 4));

    p1.add(lab11);
    setBF1(lab11);
    p1.add(lab12);
    setBF1(lab12);
    p1.add(btnCalc);
    p1.add(lab13);
    setBF1(lab13);

    p1.add(tf11);
    p1.add(tf12);
    p1.add(new JLabel());
    p1.add(lab13v);
    setBF2(lab13v);

    p1.setBorder(border2);
    cp.add(p1, BorderLayout.NORTH);

    // 描く領域
    p2 = new JPanel() {
      @Override
      public void paint(Graphics g) {
        super.paint(g);
      // The size must be recorded before paint2, because paint2 derives every margin and scale
      // from it.
      w2 = getWidth();
      h2 = getHeight();

      paint2(g);
      }
    };
    cp.add(p2);

    ActionListener aListener;
    aListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
      // repaint after calc so the new cross is plotted.
      calc();
      repaint();
      }
    };
    btnCalc.addActionListener(aListener);

    p2.addMouseMotionListener(new MouseMotionListener() {
      public void mouseDragged(MouseEvent me) {}

      public void mouseMoved(MouseEvent me) {
        xpos2 = me.getX();  //マウスの位置
        ypos2 = me.getY();
        // calc2 has to run before repaint so the readout matches the new pointer position.
        calc2();
        repaint();
      }
    });

    setToolTip();
    repaint();
  }   // end init()

  /////////////////
  public void calc() {
    double newF, newT;  //検証が済むまで F, t は書き換えない

    try {
      newF = Double.parseDouble(tf11.getText());
    } catch (Exception ex) {
      errMes("F値 不正");
      return;
    }
    // The F axis starts at F1, so smaller values are refused.
    if(newF<1){
      errMes("F値 不正");
      return;
    }

    String str12;
    str12 = tf12.getText();

    try {
      // A "1/x" entry is read as a reciprocal, e.g. "1/60" gives t = 0.01667 s; a negative x gets
      // through here and is rejected by the t <= 0 check.
      if (str12.startsWith("1/")) {
        double x = Double.parseDouble((tf12.getText()).substring(2));
        if (x == 0) {
          errMes("ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正");
          return;
        } else
          newT = 1 / x;
      } else {
        newT = Double.parseDouble(tf12.getText());
      }
    } catch (Exception ex) {
      errMes("ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正");
      return;
    } 

    if(newT<=0 ){
      errMes("ｼｬｯﾀｰｽﾋﾟｰﾄﾞ 不正");
      return;
    }

    F = newF;
    t = newT;
    // Example: F = 2.8 and t = 1/60 give log2(7.84 × 60) ≈ 8.878.
    EV =(Math.log(F*F/t))/(Math.log(2)); 
    lab13v.setText(df3.format(EV));  

    calcFlag = 1;
  }

  /////////////////
  public void calc2() {
    //Logscaleの直線上にマウスがあるとして計算

    double timeLogE = tmin + (double) (tmax-tmin) * (xpos2 - x20) / (w2 - 2 * dx2);
    //timeLogE： マウス位置に対応するautoE軸上のlogE値

    double Flog2 = Fmin - (double) (Fmax-Fmin) * (ypos2 - y20) / (h2 - 2 * dy2);
    //Flog2： マウス位置に対応するF軸上の定数

    t1 = Math.pow(2, -timeLogE);
    // Pixels map linearly onto the axis ranges; at the frame centre, timeLogE = 3.5 and Flog2 = 6,
    // so t1 ≈ 0.088 s and F1 = 8.
    F1 = Math.pow(2, Flog2/2);
    // Equal to Flog2 + timeLogE, the sum of the two axis coordinates.
    EV1 = (Math.log(F1*F1/t1))/(Math.log(2)); 
  }

  ///////////////////////////////////
  public void errMes(String msg) {
    JOptionPane.showMessageDialog(applet, msg, "error", JOptionPane.ERROR_MESSAGE);
  }

  //////////////////////////////////
  public void paint2(Graphics g) {
    int xx, xx1, xx2;
    int yy, yy1, yy2;

    // One tenth of each dimension is left as a margin for labels.
    dx2 = w2 / 10;
    dy2 = h2 / 10;
    x20 = dx2; //O点（原点） 
    y20 = h2 - dy2;

    int dx22 = w2 - 2 * dx2; //作図領域の幅
    int dy22 = h2 - 2 * dy2; //作図領域の高さ

    // ｼｬｯﾀｰｽﾋﾟｰﾄﾞ軸
    for (int i = 0; i <= nt; i++) {
      xx = x20 + (dx22 * i) / nt;
      g.setColor(new Color(0xcccccc));
      g.drawLine(xx, y20, xx, y20 - dy22);
      g.setColor(Color.BLUE);
      // Labels for the odd indices from 11 upward are drawn on a lower second row, 15 px to the
      // left.
      if (i >= 10 && (i % 2) != 0)
        g.drawString(st[i], xx - 15, y20 + dy2 - 5);
      else
        g.drawString(st[i], xx - 5, y20 + dy2 / 2 - 2); //軸の表示
    }
    g.drawString("(秒)",(x20 + dx22 + dx2 / 2), (y20 + dy2 / 2));;  //軸名の表示
    // ｼｬｯﾀｰｽﾋﾟｰﾄﾞ軸  おわり

    // F値軸
    for (int i = 0; i <= NF; i++) {
      yy = y20 - (dy22 * i) / NF;
      g.setColor(new Color(0xcccccc));
      g.drawLine(x20, yy, x20 + dx22, yy);
      g.setColor(Color.BLUE);
      g.drawString("F" + sF[i], dx2 / 2, yy + 5);
    }
    // F値軸  おわり

    // EV目盛線
    for (int i = tmin + Fmin+1; i < tmax + Fmax; i++) {
      // Line i joins the points where x + y = i. For i from -5 to 13 it starts on the bottom edge
      // at x = i; above 13 it starts on the right edge at y = i - 13.
      if (i <= tmax) {  // 下辺から
        xx1 = x20 + (dx22 * (i - tmin)) / (tmax - tmin);
        yy1 = y20;
        yy2 = y20 - (dy22 * (i - tmin)) / (Fmax - Fmin);
        // If y = i - tmin still lies inside the frame, the line ends on the left edge; otherwise
        // it is clipped to the top edge.
        if (yy2 >= dy2) {
          xx2 = x20;
        }else{
          // The line is cut at the top edge by similar triangles: the horizontal run is scaled by
          // dy22 over the line's full pixel rise.
          xx2 = xx1 - ((xx1 - x20) * dy22) / (y20 - yy2);
          yy2 = dy2;
        }
      } else {  // 右辺から
        xx1 = x20 + dx22;
        yy1 = y20 - (dy22 * (i - tmax)) / (Fmax - Fmin);
        yy2 = y20 - (dy22 * (i - tmin)) / (Fmax - Fmin);
        if (yy2 >= dy2) {
          xx2 = x20;
        }else{
          // The same clipping, measured from the start point on the right edge.
          xx2 = xx1 - (dx22 * (yy1 - dy2)) / (yy1 - yy2);
          yy2 = dy2;
        }
      }
      g.setColor(Color.GREEN);
      // Every fifth EV value is drawn in magenta.
      if((i%5) == 0)g.setColor(Color.MAGENTA);
      g.drawLine(xx1, yy1, xx2, yy2);

      g.setColor(Color.BLUE);
      // The label sits where line i crosses the frame diagonal, at fraction (i+6)/31 of it; e.g. i
      // = 0 gives 6/31.
      xx = x20 + (dx22 * (i - tmin - Fmin)) / (tmax + Fmax - tmin - Fmin) - 10;
      yy = y20 - (dy22 * (i - tmin - Fmin)) / (tmax + Fmax - tmin - Fmin);
      g.drawString("" +i, xx, yy);  
    }
    g.drawString("(EV値)", (x20 + dx22), (dy2));;  //軸名の表示
    // EV目盛線  おわり

    // 補助線
    if (xpos2 > dx2 - 2 && xpos2 < w2 - dx2 + 2 && ypos2 > dy2 - 2 && ypos2 < h2 - dy2 + 2) {
      // The test allows 2 px of slack around the frame.
      g.setColor(Color.RED);
      g.drawLine(x20, ypos2, x20 + dx22, ypos2);  //補助線
      g.drawLine(xpos2, y20, xpos2, y20 - dy22);  //補助線

      g.drawString("F: " + df3.format(F1), x20 + dx22/4, dy2-5);
      // Times below one second are shown as a rounded reciprocal: t1 = 0.0167 gives 1/t1 + 0.5 ≈
      // 60.4, shown as "1 / 60".
      if(t1>=1) g.drawString("t: " + df3.format(t1), x20 + dx22*2/4, dy2-5);
      else g.drawString("t: 1 / " + (int)(1/t1+0.5), x20 + dx22*2/4, dy2-5);
      g.drawString("EV: " + df3.format(EV1), x20 + dx22*3/4, dy2-5);

    }
    // 補助線 おわり

    //枠線
    g.setColor(Color.BLACK);
    g.drawRect(dx2, dy2, dx22, dy22);

    //測定値のプロット
    if(calcFlag==1){
      // The same axis transforms as the grid, giving x = -log2(t) and y = 2·log2(F).
      double Flog=2*Math.log(F)/Math.log(2); 
      double texp=-Math.log(t)/Math.log(2); 

      xx = x20 + (int)(dx22 * (texp - tmin)/ (tmax - tmin));
      yy = y20 - (int)(dy22 * (Flog - Fmin)/ (Fmax - Fmin));
      // Points that fall outside the frame (plus 2 px) are not drawn.
      if (xx > dx2 - 2 && xx < w2 - dx2 + 2 && yy > dy2 - 2 && yy < h2 - dy2 + 2) {
      g.drawLine(xx-2, yy, xx+2, yy);
      g.drawLine(xx, yy-2, xx, yy+2);
      }
    }
  }

  /////////////////
  public void setToolTip() {
    lab11.setToolTipText("2.8 など（Fを付けずに数字のみ）");
    lab12.setToolTipText("2 または 1/60 など");
    lab13.setToolTipText("F値とｼｬｯﾀｰｽﾋﾟｰﾄﾞから計算されたEV値");

    btnCalc.setToolTipText("F値とｼｬｯﾀｰｽﾋﾟｰﾄﾞからEV値を計算");
  }

  ////////////////
  public void setBF1(JLabel lab) {
    // Green outline and blue text for the caption labels.
    lab.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
    lab.setForeground(Color.BLUE);
  }

  ////////////////
  public void setBF2(JLabel lab) {
    lab.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
  }
}
