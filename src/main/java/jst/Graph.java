package jst;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws data points scaled into the component; setDLimits and a first paint must both happen
 * before drawXY.
 */
public class Graph extends JComponent {
	
	private static final int BORDER=8;
	public static final int DIM=2;
	
	private static final int Y=1;
	private static final int X=0;
	
	private static final Color COLOR_BACKGROUND=Color.WHITE;
	private static final Color COLOR_DRAW=Color.BLACK;
	
	private int [] dMin = new int[DIM];
	private int [] dCenter = new int[DIM];
	private int [] gMax = new int[DIM];
	private int [] gMin = new int[DIM];
	private int [] dMax = new int[DIM];
	private int [] gCenter = new int[DIM];
	
	private int[] last=new int [DIM];
	
	Graph(){
		setPreferredSize(new Dimension(400, 400));
	}
	
	public void setDLimits (int [] dMin, int [] dMax, int[] dCenter){
		// The limits are cloned, so later changes to the caller's arrays do not move the scaling.
		this.dCenter=dCenter.clone();
		this.dMax=dMax.clone();
		this.dMin=dMin.clone();
		// The last point resets to (0,0), so a first point landing on (0,0) is skipped as a
		// repeat.
		last=new int[DIM];
		
	}
	

	public void clear(){
		Graphics gr = getGraphics();
		gr.setColor(COLOR_BACKGROUND);
		gr.clearRect(gMin[X], gMin[Y], gMax[X], gMax[Y]);
		gr.dispose();
	}
	
	public void drawLine( int x, boolean isUp, Color color){
		Graphics gr = getGraphics();
		gr.setColor(color);
		// The line runs from mid-height up to gMin[Y] (top edge, since AWT y grows downward) or down
		// to gMax[Y].
		gr.drawLine( x, (gMax[Y] + gMin[Y])/2, x, isUp ? gMin[Y] : gMax[Y]);
		gr.dispose();
	}
	
	public void drawXY(int[] d, Color colorDraw){		
		//calculate point
		int [] g=new int[DIM];
		for (int i = 0; i < d.length; i++){
			// Pixel = (d - dCenter) * pixel span / data span + gCenter, negated in Y because AWT y
			// grows downward. For example, dMin=0, dMax=100, dCenter=0 and width 400 put d=50 at x=200.
			g[i]=(int) ((double) (d[i]-dCenter[i])*(gMax[i]-gMin[i])/(dMax[i]-dMin[i]) * (i == Y ? -1 : 1) + gCenter[i]);
		}

		//check same last point
		if ((last[X] == g[X]) && (last[Y] == g[Y]))return;
		
		//draw point
		Graphics gr = getGraphics();
		// On a new column the whole column is blanked first, so the new trace overwrites the
		// previous sweep.
		if( last[X] != g[X]){
			last[X]=g[X];
			gr.setColor(COLOR_BACKGROUND);
			gr.drawLine(g[X], gMin[Y], g[X], gMax[Y]);
		}
		
		//draw actual point;
		gr.setColor(colorDraw);
		gr.drawLine(g[X], g[Y], g[X], g[Y]);
		gr.dispose();
	}
	
	public void nextPoint() {
		int w = getWidth();
		int h = getHeight();
		int x = (int) (Math.random() * (w - 10));
		int y = (int) (Math.random() * (h - 10));
		getGraphics().fillRect(x, y, 6, 6);
	}

	@Override
	public void paintComponent(Graphics g) {
		int[] limit = new int[DIM];
		limit[X] = getWidth();
		limit[Y] = getHeight();
		
		for( int i=0; i<limit.length; i++ ){
			// The pixel limits are set only here, so drawing before the first paint scales into
			// zero.
			gMin[i] = 0;
			gMax[i] = limit[i];
			gCenter[i]=(gMax[i] - gMin[i]) / 2;
		}
		// The data centre maps to the left edge in X and to mid-height in Y.
		gCenter[X]=gMin[X];
	}
}
