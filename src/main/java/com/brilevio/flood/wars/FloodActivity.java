/*
 * Runs a two-sided flood-fill board game on one Android screen. The player owns a region that
 * grows from the bottom-left cell, and the opponent's region grows from the top-right cell; the
 * opponent is one of three AI strategies or a second player on the same device. A grid of colour
 * indices (grid) is shared with two ownership masks, floodPlayer and floodAI. playerFlood and
 * aiFlood grow those masks, checkFinish ends the game once one side is enclosed, and the three
 * inner views read this shared state to draw the board, the colour buttons and the option
 * scroller. The field mode selects the screen: 0 is the animated main menu, 1 a game, and 2 to 5
 * the colour, tile, size and opponent pickers, whose choices the scroll runnable writes to
 * preferences. onCreate must run first, because it builds validGrids and every array the other
 * methods index.
 */
package com.brilevio.flood.wars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Serves as the click listener for every menu view wired in onCreate; onClick dispatches on the
 * view id.
 */
public class FloodActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Billing helper. onDestroy sets it to null, and each billing callback and onActivityResult
	 * checks for null before using it.
	 */
	IabHelper mHelper;
	
	/**
	 * Created on the main thread, so every timed task runs on the UI thread: the menu animation,
	 * AI moves delayed by 300 ms, and the option scroll repeat.
	 */
	private Handler mHandler = new Handler();

	private RelativeLayout container;
	
	private View resume;
	private View start;
	private View opponent;
	private View colors;
	private View tiles;
	private View size;
	private View restart;
	private View help;
	private View quit;
	
	private LinearLayout mainmenu;
	private LinearLayout infomenu;
	private LinearLayout inforibbon;
	private LinearLayout winmenu;
	private LinearLayout submenu;
	private LinearLayout helppanel;
	private TextView textinfo;
	
	/**
	 * vmap draws the board, vcnt the colour buttons and vscrl the option arrows; onCreate adds all
	 * three, with the last two hidden until a game or a picker shows them.
	 */
	ViewMap vmap;
	ViewControls vcnt;
	ViewScroll vscrl;
	private LinearLayout controls;
	
	/**
	 * screenSize is the whole display; fieldSize is the display minus the control strip at the
	 * bottom, whose height is controlsSize.
	 */
	Point screenSize;
	Point fieldSize;

	/**
	 * Overlay bitmaps drawn over each coloured square: mapc at button size and map at the current
	 * tile size. Each is looked up as a drawable named "n" plus its pixel size.
	 */
	Bitmap mapc;
	Bitmap map;
	
	SharedPreferences preferences;
	
    /**
     * One row per column count from tmin to tmax: tile size in pixels, columns, rows, x margin and
     * y margin. currentGrid indexes a row.
     */
    int[][] validGrids;
    /**
     * Holds colour indices 0 to colornum-1 during play, and 6 for the neutral grey used by
     * emptyGrid(6). It is allocated at the largest grid size, so only the top-left columns×rows
     * block of the current size is played.
     */
    int[][] grid;
    /**
     * Column and row, in tile-size units, of each tile style inside the overlay bitmap; ViewMap
     * builds its source rectangle from the row at currentAddr.
     */
    int[][] tileAddr;
    /**
     * Left x of each colour button, filled by calcButtonPos; six slots because colornum reaches at
     * most 6.
     */
    public int[] controlsPos = new int[6];
    String[] tiletypes;
    String[] gametypes;
    /**
     * Colour index used to fill the board behind the opponent picker, one per gametype.
     */
    int[] background;
    /**
     * Each table has 7 RGB entries. bcolors colours free cells, wcolors owned cells and enabled
     * buttons, and dcolors disabled buttons; entry 6 is the grey behind the menus.
     */
    int[][] bcolors;
    int[][] wcolors;
    int[][] dcolors;
	/**
	 * A cell belongs to at most one mask, because each flood and each simulated flood skips cells
	 * the other side owns.
	 */
	boolean[][] floodPlayer;
	boolean[][] floodAI;
    /**
     * Cell most recently painted by doRepeat; the next tick resets it to grey.
     */
    Point last = new Point(0, 0);
	/**
	 * Position text such as "2/3", drawn centred by ViewScroll.
	 */
	String label = " ";
    
    int mode = 0;
    int lastSelection = 0;
    boolean paused = false;    
    /**
     * Gap between colour buttons, computed by calcButtonPos.
     */
    public int controlsOffset = 0;
    public int controlsSize = 0;
    /**
     * Pixel bounds for both board tiles and control buttons.
     */
    public final int tilemin = 30;
    public final int tilemax = 160;
    public int currentGrid = 0;
    public int currentAddr = 0;
    public int gametype = 0;
    public int lastScroll = 0;
    /**
     * Number of colours in play, kept between 4 and 6 by changeOption.
     */
    public int colornum;
    public int memSelect = 0;
    /**
     * Current colours of the player's and the opponent's regions; neither can be chosen as a move,
     * by the buttons or by the AI.
     */
    int pcolor = 0;
    int acolor = 0;
    boolean showHelp;
    /**
     * While true, ViewControls ignores touches and draws every button dim. It is set during the
     * AI's delay and at game end, and cleared by aiFlood.
     */
    boolean cntDisabled = true;
    /**
     * Whose turn it is in two-player mode; while false, ViewMap draws the board turned by 180
     * degrees.
     */
    boolean p1move = true;
    /**
     * True once the inventory query or a purchase reports the tileset; without it, any path back
     * to the menu resets the style to 0.
     */
    boolean isPack = false;
    /**
     * isScroll is true while a finger is down on ViewScroll; isRight records whether that touch is
     * on the right half.
     */
    boolean isScroll = false;
    boolean isRight = false;
    
	/**
	 * Animates the main menu. Every 500 ms it resets the previous cell to grey and paints one
	 * random cell of the current size a random colour. It reposts itself only while mode is 0, so
	 * it stops once a game or picker starts, and removing callbacks first leaves one pending copy
	 * even when initMain has posted another.
	 */
	private Runnable doRepeat = new Runnable() {
		@Override
		public void run() {
			if (mode == 0 && !paused) {
				grid[last.x][last.y] = 6;
				Random rand = new Random();
		    	last.x = rand.nextInt(validGrids[currentGrid][1]);
		    	last.y = rand.nextInt(validGrids[currentGrid][2]);
				grid[last.x][last.y] = rand.nextInt(colornum);
		           vmap.invalidate();
		           mHandler.removeCallbacks(doRepeat);
		           mHandler.postDelayed(doRepeat, 500);
			} 
		}
	};
    
	/**
	 * Weakest strategy: a random allowed colour, preferring one that gains cells.
	 */
	private Runnable weakAI = new Runnable() {
		@Override
		public void run() {
				fillRandom();
		}
	};
	
	/**
	 * Picks a colour at random, weighted by the number of cells it would gain: each colour appears
	 * in probability once per gained cell. With gains 0, 3 and 1 for colours 0 to 2, probability
	 * is [1,1,1,2], so colour 1 is picked three times in four. When no colour gains anything, it
	 * falls back to fillRandom.
	 */
	private Runnable mediumAI = new Runnable() {
		@Override
		public void run() {
			int total = 0;
			Random rand = new Random();
			int[] filled = new int[colornum];
			for (int i = 0; i < colornum; i++) {
				if (i != pcolor && i != acolor) {
					filled[i] = fakeAiFlood(i);
					total += filled[i];
				} else {
					filled[i] = 0;
				}
			}
			if (total != 0) {
				int[] probability = new int[total];
				int num = 0;
				for (int i = 0; i < colornum; i++) {
					for (int k = 0; k < filled[i]; k++) {
						probability[num++] = i;
					}
				}
				aiFlood(probability[rand.nextInt(total)]);
			} else {
				fillRandom();
			}
		}
	};

	/**
	 * Scores each allowed colour as the AI's own gain plus a third of what the player would gain
	 * with that colour, using integer division. AI gain 4 and player gain 7 give 4 + 2 = 6. Ties
	 * go to the larger own gain, and the first colour wins a full tie.
	 */
	private Runnable strongAI = new Runnable() {
		@Override
		public void run() {
			int total = 0;
			Random rand = new Random();
			int[] fillAi = new int[colornum];
			int[] fillPlayer = new int[colornum];
			int[] score = new int[colornum];
			for (int i = 0; i < colornum; i++) {
				if (i != pcolor && i != acolor) {
					fillAi[i] = fakeAiFlood(i);
					fillPlayer[i] = fakePlayerFlood(i);
					score[i] = fillAi[i] + fillPlayer[i]/3;
						
				} else {
					fillAi[i] = 0;
					fillPlayer[i] = 0;
					score[i] = 0;
				}
				// total counts only the AI's gain, so a nonzero total means some allowed colour
				// scores above zero, and best cannot stay on an excluded colour left at score 0.
				total += fillAi[i];
			}
			int best = 0;
			if (total != 0) {
				for (int i = 0; i < colornum; i++) {
					if (score[i] > score[best]) {
						best = i;
					} else if (score[i] == score[best]) {
						if (fillAi[i] > fillAi[best]) best = i;
					}
				}
				aiFlood(best);
			} else {
				fillRandom();
			}
		}
	};
	
	/**
	 * While the finger is held, it steps the option again every 300 ms. The first tick after
	 * ACTION_UP clears isScroll and saves the current picker's value instead, so a tap saves after
	 * one step.
	 */
	private Runnable scroll = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(scroll);
			if (isScroll) {
				changeOption();
				mHandler.postDelayed(scroll, 300);
			} else {
				SharedPreferences.Editor editor = preferences.edit();
			    if (mode == 2) {
			    	// The button count changed, so the button positions are recomputed before
			    	// anything is drawn with the new count.
			    	calcButtonPos(colornum);
			    	editor.putInt("colors", colornum);
			    }
			    else if (mode == 3) {
			    	// A tile style is saved only once the tileset is owned, so an unbought style
			    	// shown in the preview never persists.
			    	if (isPack) editor.putInt("tile", currentAddr);
			    }
			    else if (mode == 4) {
			    	editor.putInt("size", currentGrid);
			    }
			    else if (mode == 5) {
			    	editor.putInt("opponent", gametype);
			    }
			    editor.commit();
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flood);
        container = (RelativeLayout) findViewById(R.id.Container);
        vmap = new ViewMap(this);
        container.addView(vmap);
        String st1 = "YOUR_PUBLIC_KEY_PART_1";
		String st2 = "YOUR_PUBLIC_KEY_PART_2";
		String st3 = "YOUR_PUBLIC_KEY_PART_3";
		String st4 = "YOUR_PUBLIC_KEY_PART_4";
		String st5 = "YOUR_PUBLIC_KEY_PART_5";
		String st6 = "YOUR_PUBLIC_KEY_PART_6";
		String st7 = "YOUR_PUBLIC_KEY_PART_7";
        String base64EncodedPublicKey = st1 + st2 + st3 + st4 + st5 + st6 + st7;
    	// The seven strings are joined in order and passed as the public key. When setup succeeds,
    	// an asynchronous inventory query follows, and its result arrives in
    	// mGotInventoryListener.
    	mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
               if (!result.isSuccess()) {
                  return;
               }
               if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
            }
         });
        preferences = getPreferences(MODE_PRIVATE);
	    // Defaults: opponent 1, five colours, tile style 0, and size -1, which makes the code
	    // below choose a size.
	    gametype = preferences.getInt("opponent", 1);
	    colornum = preferences.getInt("colors", 5);
	    currentAddr = preferences.getInt("tile", 0);
	    currentGrid = preferences.getInt("size", -1);
	    showHelp = preferences.getBoolean("help", true);
		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point(display.getWidth(), display.getHeight());
		// Button size follows the tile limits: tilemin and tilemax at the extremes, otherwise one
		// sixth of the width, made even. screenSize.x/6 is integer division, so 500 px gives 83,
		// which is made even to 84.
		if (screenSize.x <= 180) controlsSize = tilemin;
		else if (screenSize.x >= 960) controlsSize = tilemax;
		else {
			controlsSize = (int) Math.ceil(screenSize.x/6);
			if (controlsSize%2 != 0) controlsSize += 1;
		}
        controls = (LinearLayout) findViewById(R.id.Controls);
        // The control strip is exactly one button high; fieldSize takes the rest of the height.
        controls.getLayoutParams().height = controlsSize;
        controls.requestLayout();
        container.requestLayout();
        fieldSize = new Point(display.getWidth(), display.getHeight() - controlsSize);
        vscrl = new ViewScroll(this);
        controls.addView(vscrl);
        vscrl.setVisibility(View.GONE);
        vcnt = new ViewControls(this);
        controls.addView(vcnt);
        vcnt.setVisibility(View.GONE);
        calcButtonPos(colornum);
        start = findViewById(R.id.Start);
        start.setClickable( true );
    	start.setOnClickListener(this);
    	start.bringToFront();
        opponent = findViewById(R.id.opponent);
        opponent.setOnClickListener(this);
        colors = findViewById(R.id.colors);
        colors.setOnClickListener(this);
        tiles = findViewById(R.id.tiles);
        tiles.setOnClickListener(this);
        size = findViewById(R.id.size);
        size.setOnClickListener(this);
        
        resume = findViewById(R.id.resume);
        resume.setOnClickListener(this);
        restart = findViewById(R.id.restart);
        restart.setOnClickListener(this);
        help = findViewById(R.id.help);
        help.setOnClickListener(this);
        quit = findViewById(R.id.quit);
        quit.setOnClickListener(this);
        textinfo = (TextView) findViewById(R.id.TextInfo);
	    // tmax is the most columns that keep tiles at least tilemin wide, and tmin the fewest that
	    // keep them at most tilemax; both are then clamped to 5..50. A width of 720 gives tmax 24
	    // and tmin ceil(4.5) = 5, so 20 rows.
	    int tmax = (int) Math.floor((screenSize.x)/(float)tilemin);
	    int tmin = (int) Math.ceil((screenSize.x)/(float)tilemax);
	    if (tmin < 5) tmin = 5;
	    if (tmax > 50) tmax = 50;
    	validGrids = new int[tmax - tmin + 1][5];
    	int count = 0;
	    for(int i = tmin; i <= tmax; i++) {
	        // For a 720×1280 display, controlsSize is 120 and fieldSize is 720×1160. With 7
	        // columns, the tile size is 720/7 = 102 (already even), the x margin (720-714)/2 = 3,
	        // the row count 1160/102 = 11, and the y margin (1160-1122)/2 = 19.
	        int tilesize = (int) Math.floor(fieldSize.x/i);
	        // Rounds tile sizes down to even, so the overlay drawable is only ever looked up with
	        // an even size.
	        if (tilesize%2 != 0) tilesize -= 1;
	        int xoffset = (fieldSize.x - tilesize*i)/2;
	        int j = (int) Math.floor(fieldSize.y/tilesize);
	        int yoffset = (fieldSize.y - tilesize*j)/2;
	        validGrids[count][0] = tilesize;
	        validGrids[count][1] = i;
	        validGrids[count][2] = j;
	        validGrids[count][3] = xoffset;
	        validGrids[count][4] = yoffset;
	        count++;
	    }
	    // Sized from the last row, which has the most columns and, with the smallest tiles, the
	    // most rows, so every size fits.
	    grid = new int[validGrids[count-1][1]][validGrids[count-1][2]];
	    floodPlayer = new boolean[validGrids[count-1][1]][validGrids[count-1][2]];
	    floodAI = new boolean[validGrids[count-1][1]][validGrids[count-1][2]];
	    // A saved index beyond this display's range is clamped to the largest grid and written
	    // back.
	    if (currentGrid >= count) {
	    	currentGrid = count -1;
	    	SharedPreferences.Editor editor = preferences.edit();
		    editor.putInt("size", currentGrid);
		    editor.commit();
	    }
	    // With no saved size, it starts at the middle index and checks up to center/2 steps on
	    // each side, lower side first. It keeps the grid with the smallest total margin and stops
	    // at the first one with none. With 20 sizes, center is 10 and the search covers 5 to 15.
	    // The choice is not saved, so it is recomputed on each launch until the user picks a size.
	    if (currentGrid == -1) {
	    	int center = (int) Math.ceil(count/2);
	    	currentGrid = center;
	    	int off = validGrids[center][3]+validGrids[center][4];
	    	if (off != 0) {
	    		int bestoff = off;
	    		for (int i = 1; i <= center/2; i++) {
	    			off = validGrids[center-i][3]+validGrids[center-i][4];
	    			if (off == 0) {
	    				currentGrid = center-i;
	    				break;
	    			} else if (off < bestoff) {
	    				bestoff = off;
	    				currentGrid = center-i;
	    			}
	    			off = validGrids[center+i][3]+validGrids[center+i][4];
	    			if (off == 0) {
	    				currentGrid = center+i;
	    				break;
	    			} else if (off < bestoff) {
	    				bestoff = off;
	    				currentGrid = center+i;
	    			}
	    		}
	    	} else currentGrid = center;
	    }
        mainmenu = (LinearLayout) findViewById(R.id.MainMenu);
        infomenu = (LinearLayout) findViewById(R.id.InfoMenu);
        // The info, win, pause and help panels are all sized to the board height, so they cover
        // the board but not the control strip.
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) infomenu.getLayoutParams();
        infoParams.height = fieldSize.y;
        infomenu.setLayoutParams(infoParams);
        inforibbon = (LinearLayout) findViewById(R.id.info);
        inforibbon.setOnClickListener(this);
        winmenu = (LinearLayout) findViewById(R.id.WinMenu);
        RelativeLayout.LayoutParams winParams = (RelativeLayout.LayoutParams) winmenu.getLayoutParams();
        winParams.height = fieldSize.y;
        winmenu.setLayoutParams(winParams);
        winmenu.setOnClickListener(this);
        submenu = (LinearLayout) findViewById(R.id.SubMenu);
        helppanel = (LinearLayout) findViewById(R.id.HelpPanel);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) submenu.getLayoutParams();
        panelParams.height = fieldSize.y;
        submenu.setLayoutParams(panelParams);
        // The help panel is given the pause menu's own layout params object, so both share one
        // instance.
        helppanel.setLayoutParams(panelParams);
        helppanel.setOnClickListener(this);
        // Style names in tileAddr order, indexed by currentAddr.
        tiletypes = new String[]{"block" , "glass" , "stone" , "flower", "stripes", "scale", "loop", "classic"};
        tileAddr = new int[8][];
        tileAddr[0] = new int[]{1,0};
        tileAddr[1] = new int[]{2,0};
        tileAddr[2] = new int[]{0,1};
        tileAddr[3] = new int[]{1,1};
        tileAddr[4] = new int[]{2,1};
        tileAddr[5] = new int[]{0,2};
        tileAddr[6] = new int[]{1,2};
        tileAddr[7] = new int[]{2,2};
        gametypes = new String[]{"weak AI", "average AI", "strong AI", "player 2"};
        background = new int[]{1,2,0,3};
        bcolors = new int[][]{{255,0,0},{0,255,87},{255,255,0},{0,48,255},{255,154,0},{180,0,255},{50,50,50}};
        wcolors = new int[][]{{254,35,35},{35,254,110},{254,254,35},{35,76,254},{254,168,35},{190,35,254},{200,200,200}};
        dcolors = new int[][]{{52,6,6},{6,52,22},{52,52,6},{6,15,52},{52,34,6},{39,6,52},{20,20,20}};
        initMain();
	    // changeOption decodes map again whenever the size changes; mapc depends only on the
	    // button size.
	    map = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("n"+validGrids[currentGrid][0],"drawable",getPackageName()));
        mapc = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("n"+controlsSize,"drawable",getPackageName()));
    }
    
    /**
     * Starts the purchase with CODE as the request code. The result returns through
     * onActivityResult to mHelper, then to mPurchaseFinishedListener.
     */
    public void onPurchaseClick () {
        String payload = "";
        	mHelper.launchPurchaseFlow(this, "fw_tileset", CODE, mPurchaseFinishedListener, payload);
        }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) return;
	      // Pass on the activity result to the helper for handling
	      if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	         // not handled by the helper, so use the default handling
	         super.onActivityResult(requestCode, resultCode, data);
	      }
	   }
	
	/**
	 * SKU names the same product as the literal in onPurchaseClick; the inventory listener checks
	 * ownership against it.
	 */
	static final String SKU = "fw_tileset";
	static final String TAG = "IAB";
	static final int CODE = 749811;
	
	/**
	 * Sets isPack from the inventory and drops a saved premium style to 0 when it is not owned. On
	 * failure, nothing changes and isPack keeps its value.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished (IabResult result, Inventory inventory) {
			if (mHelper == null || result.isFailure()) return;
			isPack = inventory.hasPurchase(SKU);
			if (!isPack) currentAddr = 0;
		}
	};

	/**
	 * On success it marks the tileset owned, shows the chosen style's name in place of the
	 * purchase prompt and saves that style; on failure it shows a dialog.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener () {	
		public void onIabPurchaseFinished (IabResult result, Purchase purchase){
			if (mHelper == null) return;
			if (result.isFailure()) {
				alert("Something went wrong!");
			} else {
				isPack = true;
			    textinfo.setText(tiletypes[currentAddr]);
				SharedPreferences.Editor editor = preferences.edit();
				editor.commit();
				editor.putInt("tile", currentAddr);
				editor.commit();
			}
		}
	};
    
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
    
    /**
     * In a game, it closes the pause menu, closes the help panel, or opens the pause menu when
     * neither is shown and no result panel is up. With a result panel up, in a picker, or in any
     * other mode except the menu, it returns to the menu. On the menu, it keeps the default
     * behaviour. The branches are checked in this order.
     */
    @Override
    public void onBackPressed() {
    	if (mode == 1 && submenu.isShown()) {
    		submenu.setVisibility(View.GONE);
    	} else if (mode == 1 && helppanel.isShown()) {
    		helppanel.setVisibility(View.GONE);
    	} else if (mode == 1 && !winmenu.isShown() && !infomenu.isShown() && !helppanel.isShown()) {
    		submenu.setVisibility(View.VISIBLE);
    		submenu.bringToFront();
    	} else if (mode != 0) {
	    	// Leaving the tile picker on an unbought style reverts it to style 0 before the menu
	    	// labels are refreshed.
	    	if (!isPack) currentAddr = 0;
	    	initMain();
    	} else super.onBackPressed();
    }
    
	/**
	 * Returns to the main menu. It forces portrait, stops any scroll repeat, drops a queued AI
	 * move, clears the board to grey, refreshes the four option labels, hides every panel and
	 * restarts the animation. The bottom padding keeps the menu clear of the control strip.
	 */
	public void initMain() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mode = 0;
		isScroll = false;
		cancelAiMove();
		emptyGrid(6);
		TextView valopponent = (TextView) findViewById(R.id.ValOpponent);
		valopponent.setText(gametypes[gametype]);
		TextView valcolors = (TextView) findViewById(R.id.ValColors);
		valcolors.setText(String.valueOf(colornum));
		TextView valtiles = (TextView) findViewById(R.id.ValTiles);
		valtiles.setText(tiletypes[currentAddr]);
		TextView valsize = (TextView) findViewById(R.id.ValSize);
		valsize.setText(validGrids[currentGrid][1]+"x"+validGrids[currentGrid][2]);
		infomenu.setVisibility(View.GONE);
	    winmenu.setVisibility(View.GONE);
		submenu.setVisibility(View.GONE);
		helppanel.setVisibility(View.GONE);		
		mainmenu.bringToFront();
		mainmenu.setPadding(0,0,0,controlsSize);
		start.setVisibility(View.VISIBLE);
		vscrl.setVisibility(View.GONE);
		vcnt.setVisibility(View.GONE);
		mainmenu.setVisibility(View.VISIBLE);
		mHandler.postDelayed(doRepeat, 500);
	}
	
	/**
	 * Fills the whole allocated array, not only the current size, and clears both masks, so the
	 * next game starts with no owner.
	 */
	public void emptyGrid(int color) {
		for (int i = 0; i < grid.length; i++)
		    for (int j = 0; j < grid[0].length; j++) {
		    	grid[i][j] = color;
		    	floodPlayer[i][j] = false;
		    	floodAI[i][j] = false;
		    }
				vmap.invalidate();
	}
	
	/**
	 * Fills the whole allocated array with random colours 0 to cnum-1 and clears both masks; used
	 * for new games and for picker previews.
	 */
	public void fillGrid(int cnum) {
		Random rand = new Random();
		for (int i = 0; i < grid.length; i++)
		    for (int j = 0; j < grid[0].length; j++) {
		    	grid[i][j] = rand.nextInt(cnum);
		    	floodPlayer[i][j] = false;
		    	floodAI[i][j] = false;
		    }
		vmap.invalidate();
	}
	
	/**
	 * Disables the buttons and posts the chosen strategy after 300 ms; in two-player mode
	 * (gametype 3) nothing is posted. The strategy ends in aiFlood, which enables the buttons
	 * again.
	 */
	public void aiMove() {
		cntDisabled = true;
		vcnt.invalidate();
		if (gametype == 0) mHandler.postDelayed(weakAI, 300);
		else if (gametype == 1) mHandler.postDelayed(mediumAI, 300);
		else if (gametype == 2) mHandler.postDelayed(strongAI, 300);
	}
	
	/** Drops an AI move that aiMove posted and that has not run, when its game is left. */
	private void cancelAiMove() {
		mHandler.removeCallbacks(weakAI);
		mHandler.removeCallbacks(mediumAI);
		mHandler.removeCallbacks(strongAI);
	}
	
	/**
	 * Starts a game on a freshly filled board. The player's region takes every cell connected to
	 * its corner that shares the corner's colour. If the opponent's corner has that same colour,
	 * it is re-rolled until it differs, so the two regions always start with different colours.
	 * Against an AI, a coin flip decides whether the AI moves first.
	 */
	public void firstTurn() {
		Random rand = new Random();
		vcnt.invalidate();
		cntDisabled = true;
		int width = validGrids[currentGrid][1];
		int height = validGrids[currentGrid][2];
		floodPlayer[0][height-1] = true;
		// Claims the opponent's corner before the player's flood, which skips owned cells, so the
		// player's region cannot absorb it.
		floodAI[width-1][0] = true;
		playerFlood(grid[0][height-1]);
		if (grid[0][height-1] == grid[width-1][0]) {
			do {
				grid[width-1][0] = rand.nextInt(colornum);
			} while (grid[0][height-1] == grid[width-1][0]);
		}
		floodAI[width-1][0] = true;
		aiFlood(grid[width-1][0]);
        // In two-player mode, player one always moves first.
        if (rand.nextInt(2) == 0 && gametype != 3) {
        	aiMove();
        }
	}
	
	/**
	 * Called after one side moves, with isP1 naming that side. It looks for any free cell touching
	 * the other side's region. If there is none, the other side can no longer grow, so every free
	 * cell goes to the mover in its colour and the result is shown.
	 */
	public void checkFinish(boolean isP1) {
		int width = validGrids[currentGrid][1];
		int height = validGrids[currentGrid][2];			
		boolean unfilled = false;
		outer:
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (!floodAI[i][j] && !floodPlayer[i][j]) {
					if (isP1) {
						if ((i-1>=0 && floodAI[i-1][j]) ||
                        (i+1<width && floodAI[i+1][j]) ||
                        (j-1>=0 && floodAI[i][j-1]) ||
                        (j+1<height && floodAI[i][j+1])) {
							unfilled = true;
							break outer;
						}
					} else {
						if ((i-1>=0 && floodPlayer[i-1][j]) ||
	                        (i+1<width && floodPlayer[i+1][j]) ||
	                        (j-1>=0 && floodPlayer[i][j-1]) ||
	                        (j+1<height && floodPlayer[i][j+1])) {
								unfilled = true;
								break outer;
	                        }
					}
				}
			}
		}
		if (!unfilled) {
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (!floodAI[i][j] && !floodPlayer[i][j]) {
						if (isP1) {
							grid[i][j] = pcolor;
							floodPlayer[i][j] = true;
						} else {
							grid[i][j] = acolor;
							floodAI[i][j] = true;
						}		
					}
				}
			}
			vmap.invalidate();
			vcnt.invalidate();
		int counter = 0;
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (floodPlayer[i][j]) counter++;
			}
		}
		int total = width*height;
		// percent is always player one's share, truncated toward zero: 101 of 200 cells gives 50
		// and 12 of 25 gives 48. The result compares the cells, so 101 of 200 is a win.
		int percent = (int) (counter*100f/total);
		cntDisabled = true;
		vcnt.invalidate();
		// p1move still names the side that just moved, because onTouchEvent toggles it only after
		// the flood returns. After player one's move, the screen turns to reverse portrait and
		// TextFlipped gets player one's result; after player two's move, the screen turns to
		// portrait and TextNorm gets it.
		if (gametype == 3) {
			winmenu.setVisibility(View.VISIBLE);
			winmenu.bringToFront();
			TextView textP1 = (TextView) findViewById(R.id.TextNorm);
			TextView textP2 = (TextView) findViewById(R.id.TextFlipped);
			if (!p1move) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (counter*2 > total) {
					textP1.setText(percent+"%   You Win!");
					// The other player's figure is 100 - percent, so the two shown values always
					// sum to 100: 12 of 25 shows 48 and 52.
					textP2.setText((100-percent)+"%   You Lose!");
				} else if (counter*2 == total) {
					textP1.setText(percent+"%   Draw!");
					// counter*2 == total here, so percent is exactly 50 for both players.
					textP2.setText(percent+"%   Draw!");
				} else {
					textP1.setText(percent+"%   You Lose!");
					textP2.setText((100-percent)+"%   You Win!");
				}
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				if (counter*2 > total) {
					textP2.setText(percent+"%   You Win!");
					textP1.setText((100-percent)+"%   You Lose!");
				} else if (counter*2 == total) {
					textP2.setText(percent+"%   Draw!");
					textP1.setText(percent+"%   Draw!");
				} else {
					textP2.setText(percent+"%   You Lose!");
					textP1.setText((100-percent)+"%   You Win!");
				}
			}
		} else {
			infomenu.setVisibility(View.VISIBLE);
			infomenu.bringToFront();
			if (counter*2 > total) {
				textinfo.setText(percent+"%   You Win!");
			} else if (counter*2 == total) {
				textinfo.setText(percent+"%   Draw!");
			} else {
				textinfo.setText(percent+"%   You Lose!");
			}
		}
		}
	}
		
    /**
     * Draws random colours until one is held by neither side and gains at least one cell. From the
     * 30th draw on, any allowed colour is accepted even with no gain. Draws of an excluded colour
     * are rejected but still counted.
     */
    private void fillRandom() {
    	Random rand = new Random();
    	int filled = 0;
    	int counter = 0;
    	int selected;
    	do {
    		boolean numOk = true;
    		selected = rand.nextInt(colornum);
    		if (selected != pcolor && selected != acolor) filled = fakeAiFlood(selected);
    		else numOk = false;
    		counter++;
    		if (filled == 0 && counter < 30) numOk = false;
    		if (numOk) break;
    	} while (true);
    	aiFlood(selected);
    }
    
	/**
	 * Sets pcolor, then sweeps the board repeatedly. Each sweep repaints every owned cell with
	 * cflood and claims any free four-neighbour that already has that colour, until a full sweep
	 * claims nothing. Cells claimed during a sweep can spread in the same sweep if the loop
	 * reaches them later. The call ends with checkFinish(true), which may end the game.
	 */
	public void playerFlood(int cflood) {
		pcolor = cflood;
		int width = validGrids[currentGrid][1];
		int height = validGrids[currentGrid][2];
    	boolean filled;
		do {
		      filled = false;
		      for (int i = 0; i < width; i++)
		         for (int j = 0; j < height; j++) {
		            if (floodPlayer[i][j]) {
		               grid[i][j] = cflood;
		               if (i > 0 && (grid[i - 1][j] == cflood) && !floodPlayer[i - 1][j] && !floodAI[i - 1][j]) {
		                  floodPlayer[i - 1][j] = true;
		                  filled = true;
		               }
		               if (i < width - 1 && (grid[i + 1][j] == cflood) && !floodPlayer[i + 1][j] && !floodAI[i + 1][j]) {
		                  floodPlayer[i + 1][j] = true;
		                  filled = true;
		               }
		               if (j > 0 && (grid[i][j - 1] == cflood)  && !floodPlayer[i][j - 1] && !floodAI[i][j-1]) {
		                  floodPlayer[i][j - 1] = true;
		                  filled = true;
		               }
		               if (j < height - 1 && (grid[i][j + 1] == cflood)  && !floodPlayer[i][j + 1] && !floodAI[i][j + 1]) {
		                  floodPlayer[i][j + 1] = true;
		                  filled = true;
		               }
		            }
			}
		} while (filled);
		vmap.invalidate();
		vcnt.invalidate();
		checkFinish(true);
	}
	
	/**
	 * Mirrors playerFlood for the opponent's region. It enables the buttons before checkFinish, so
	 * the player's turn begins unless that check ends the game and disables them.
	 */
	public void aiFlood(int cflood) {
		acolor = cflood;
		int width = validGrids[currentGrid][1];
		int height = validGrids[currentGrid][2];
    	boolean filled;
		do {
		      filled = false;
		      for (int i = 0; i < width; i++)
		         for (int j = 0; j < height; j++) {
		            if (floodAI[i][j]) {
		               grid[i][j] = cflood;
		               if (i > 0 && (grid[i - 1][j] == cflood) && !floodAI[i - 1][j] && !floodPlayer[i - 1][j]) {
		                  floodAI[i - 1][j] = true;
		                  filled = true;
		               }
		               if (i < width - 1 && (grid[i + 1][j] == cflood) && !floodAI[i + 1][j] && !floodPlayer[i + 1][j]) {
		            	  floodAI[i + 1][j] = true;
		                  filled = true;
		               }
		               if (j > 0 && (grid[i][j - 1] == cflood) && !floodAI[i][j - 1] && !floodPlayer[i][j - 1]) {
		                  floodAI[i][j - 1] = true;
		                  filled = true;
		               }
		               if (j < height - 1 && (grid[i][j + 1] == cflood) && !floodAI[i][j + 1] && !floodPlayer[i][j + 1]) {
		                  floodAI[i][j + 1] = true;
		                  filled = true;
		               }
		            }
			}
		} while (filled);
		vmap.invalidate();
		cntDisabled = false;
		vcnt.invalidate();
		checkFinish(false);
	}
	
	/**
	 * Counts the cells the player would gain with cflood, using a copy of floodPlayer and leaving
	 * grid and both masks unchanged. Spreading depends only on the neighbours' colour, so the
	 * count matches what playerFlood would claim.
	 */
	public int fakePlayerFlood(int cflood) {
		int width = validGrids[currentGrid][1];
		int height = validGrids[currentGrid][2];
		boolean[][] floodfake = new boolean[width][height];
		for (int i = 0; i < width; i++) System.arraycopy(floodPlayer[i], 0, floodfake[i], 0, height);
    	boolean filled;
    	int gain = 0;
		do {
		      filled = false;
		      for (int i = 0; i < width; i++)
		         for (int j = 0; j < height; j++) {
		            if (floodfake[i][j]) {
		               if (i > 0 && (grid[i - 1][j] == cflood) && !floodfake[i - 1][j] && !floodAI[i - 1][j]) {
		            	  floodfake[i - 1][j] = true;
		                  filled = true;
	                      gain++;
		               }
		               if (i < width - 1 && (grid[i + 1][j] == cflood) && !floodfake[i + 1][j] && !floodAI[i + 1][j]) {
			            	  floodfake[i + 1][j] = true;
		                      filled = true;
		                      gain++;
		               }
		               if (j > 0 && (grid[i][j - 1] == cflood) && !floodfake[i][j - 1] && !floodAI[i][j - 1]) {
			            	  floodfake[i][j - 1] = true;
		                      filled = true;
		                      gain++;
		               }
		               if (j < height - 1 && (grid[i][j + 1] == cflood) && !floodfake[i][j + 1] && !floodAI[i][j + 1]) {
			            	  floodfake[i][j + 1] = true;
		                      filled = true;
		                      gain++;
		               }
		            }
			}
		} while (filled);
		return gain;
	}
	
	/**
	 * Same simulation for the opponent's region; every AI strategy ranks colours with it.
	 */
	public int fakeAiFlood(int cflood) {
		int width = validGrids[currentGrid][1];
		int height = validGrids[currentGrid][2];
		boolean[][] floodfake = new boolean[width][height];
		for (int i = 0; i < width; i++) System.arraycopy(floodAI[i], 0, floodfake[i], 0, height);
    	boolean filled;
    	int gain = 0;
		do {
		      filled = false;
		      for (int i = 0; i < width; i++)
		         for (int j = 0; j < height; j++) {
		            if (floodfake[i][j]) {
		               if (i > 0 && (grid[i - 1][j] == cflood) && !floodfake[i - 1][j] && !floodPlayer[i - 1][j]) {
		            	  floodfake[i - 1][j] = true;
		                  filled = true;
	                      gain++;
		               }
		               if (i < width - 1 && (grid[i + 1][j] == cflood) && !floodfake[i + 1][j] && !floodPlayer[i + 1][j]) {
			            	  floodfake[i + 1][j] = true;
		                      filled = true;
		                      gain++;
		               }
		               if (j > 0 && (grid[i][j - 1] == cflood) && !floodfake[i][j - 1] && !floodPlayer[i][j - 1]) {
			            	  floodfake[i][j - 1] = true;
		                      filled = true;
		                      gain++;
		               }
		               if (j < height - 1 && (grid[i][j + 1] == cflood) && !floodfake[i][j + 1] && !floodPlayer[i][j + 1]) {
			            	  floodfake[i][j + 1] = true;
		                      filled = true;
		                      gain++;
		               }
		            }
			}
		} while (filled);
		return gain;
	}
	
	/**
	 * Reads colornum for both the spacing and the count. Free width divided by the count gives the
	 * gap, and button i starts at (gap + size)·i + gap/2 - 1. A width of 720, size 120 and 5
	 * colours give a gap of 24 and starts at 11, 155, 299, 443 and 587.
	 */
	public void calcButtonPos(int cnum) {
		controlsOffset = (int) Math.floor((screenSize.x - controlsSize*colornum)/colornum);
		for (int i = 0; i < colornum; i++) controlsPos[i] = (controlsOffset+controlsSize)*i + controlsOffset/2 - 1;
	}

    /**
     * Reports every touch that reaches the activity as handled and does nothing with it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    public class ViewMap extends View {
        public ViewMap(Context context) {
            super(context, null);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Paint paint = new Paint();
            canvas.drawColor(0xFF000000);
            paint.setColor(0xFF444444);
            // The tile-sized square of the overlay bitmap for the current style: tile 102 with
            // style 3 ([1,1]) gives (102,102)-(204,204).
            Rect src = new Rect(validGrids[currentGrid][0]*tileAddr[currentAddr][0], 
            		            validGrids[currentGrid][0]*tileAddr[currentAddr][1], 
            		            validGrids[currentGrid][0]*(tileAddr[currentAddr][0]+1), 
            		            validGrids[currentGrid][0]*(tileAddr[currentAddr][1]+1));
            // Each cell is filled with its colour, bright if owned, and the overlay square is
            // drawn on top; x and y add the grid's margins.
            if(p1move) {
                for (int i = 0; i < validGrids[currentGrid][1]; i++){
                    for (int j = 0; j < validGrids[currentGrid][2]; j++) {
                		if (floodPlayer[i][j] || floodAI[i][j])
                			paint.setColor(Color.rgb(wcolors[grid[i][j]][0], wcolors[grid[i][j]][1], wcolors[grid[i][j]][2]));
                		else
                			paint.setColor(Color.rgb(bcolors[grid[i][j]][0], bcolors[grid[i][j]][1], bcolors[grid[i][j]][2]));
                		int x = validGrids[currentGrid][3]+validGrids[currentGrid][0]*i;
                		int y = validGrids[currentGrid][4]+validGrids[currentGrid][0]*j;
                    	Rect dst = new Rect(x, y, validGrids[currentGrid][0]+x, validGrids[currentGrid][0]+y);
            		    canvas.drawRect(dst, paint);
            	        canvas.drawBitmap(map, src, dst, paint);
            		}
                }
            } else {
                for (int i = 0; i < validGrids[currentGrid][1]; i++){
                    for (int j = 0; j < validGrids[currentGrid][2]; j++) {
                    	// Screen cell (i, j) shows grid cell (columns-1-i, rows-1-j), turning the
                    	// board by 180 degrees.
                    	int color = grid[validGrids[currentGrid][1]-i-1][validGrids[currentGrid][2]-j-1];
                		if (floodPlayer[validGrids[currentGrid][1]-i-1][validGrids[currentGrid][2]-j-1] || floodAI[validGrids[currentGrid][1]-i-1][validGrids[currentGrid][2]-j-1])
                			paint.setColor(Color.rgb(wcolors[color][0], wcolors[color][1], wcolors[color][2]));
                		else
                			paint.setColor(Color.rgb(bcolors[color][0], bcolors[color][1], bcolors[color][2]));
                		int x = validGrids[currentGrid][3] + validGrids[currentGrid][0]*i;
                		int y = validGrids[currentGrid][4] + validGrids[currentGrid][0]*j;
                    	Rect dst = new Rect(x, y, validGrids[currentGrid][0]+x, validGrids[currentGrid][0]+y);
            		    canvas.drawRect(dst, paint);
            	        canvas.drawBitmap(map, src, dst, paint);
            	     }
                }
            }
        }
    }
    
    /**
     * Steps the current picker's value right or left, wrapping at both ends, then updates the
     * preview, the info text and the label. Colours wrap within 4..6, and their label is 1/3 to
     * 3/3. Tile styles, sizes and opponents wrap over their arrays.
     */
    public void changeOption(){
		if (mode == 2) {
			if (isRight) {
		    	if (colornum < 6) colornum++;
				else colornum = 4;
			} else {
		    	if (colornum > 4) colornum--;
				else colornum = 6;
			}
			fillGrid(colornum);
			vmap.invalidate();
			textinfo.setText(colornum+" colors");
			label = (colornum - 3) +"/3";
		}
		else if (mode == 3) {
			if (isRight) {
				if (currentAddr < tileAddr.length-1) currentAddr++;
				else currentAddr = 0;
			} else {
				if (currentAddr > 0) currentAddr--;
				else currentAddr = tileAddr.length-1;
			}
			vmap.invalidate();
			// An unbought style is still previewed, but the ribbon offers the purchase, and
			// tapping it calls onPurchaseClick.
			if (!isPack && currentAddr != 0) textinfo.setText("buy complete tileset");
			else textinfo.setText(tiletypes[currentAddr]);
			label = (currentAddr+1) +"/"+ tileAddr.length;
		}
		else if (mode == 4) {
			if (isRight) {
		    	if (currentGrid < validGrids.length-1) currentGrid++;
				else currentGrid = 0;
			} else {
		    	if (currentGrid > 0) currentGrid--;
				else currentGrid = validGrids.length-1;
			}
		    // A new size has a new tile size, so the overlay bitmap for that size is decoded.
		    map = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("n"+ validGrids[currentGrid][0],"drawable",getPackageName()));
			vmap.invalidate();
			textinfo.setText(validGrids[currentGrid][1]+"x"+validGrids[currentGrid][2]);
			label = (currentGrid+1) +"/"+ validGrids.length;
		}
		else if (mode == 5) {
			if (isRight) {
		    	if (gametype < gametypes.length-1) gametype++;
				else gametype = 0;
			} else {
		    	if (gametype > 0) gametype--;
				else gametype = gametypes.length-1;
			}
			emptyGrid(background[gametype]);
			vmap.invalidate();
			textinfo.setText(gametypes[gametype]);
			label = (gametype+1) +"/"+ gametypes.length;
		}
		vscrl.invalidate();
    }
    
    public class ViewControls extends View {
        public ViewControls(Context context) {
            super(context, null);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	// Acts only on ACTION_DOWN, and only while the buttons are enabled; returning true
        	// still consumes the rest of the gesture.
        	if (event.getAction() != MotionEvent.ACTION_DOWN || cntDisabled) {
        		return true;
        	} else {
        		// The raw screen x is matched against controlsPos with exclusive bounds, so taps
        		// in gaps or on an exact edge choose nothing. With the five buttons above, x = 200
        		// selects button 1 (155 to 275).
        		int position = (int)event.getRawX();
        		int result = -1;
        		for (int i = 0; i < colornum; i++) {
        			if (position > controlsPos[i] && position < controlsPos[i] + controlsSize) {
        				result = i;
        				break;
        			}
        		}
        		if (result != -1 && result != pcolor && result != acolor) {
        			// Two-player mode alternates turns on one device and flips the screen toward
        			// the next player. Controls are enabled before the flood, so that checkFinish
        			// can disable them when the move ends the game.
        			if (gametype == 3) {
            			// Enables the buttons before the flood, so checkFinish can disable them if
            			// the move ends the game, then hands the turn over and flips the screen.
            			if (p1move) {
            				cntDisabled = false;
            				playerFlood(result);
            				p1move = false;
            				vcnt.invalidate();
            				vmap.invalidate();
            				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            				
            			} else {
            				cntDisabled = false;
            				aiFlood(result);
            				p1move = true;
            				vcnt.invalidate();
            				vmap.invalidate();
            				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            			}
        			} else {
        				// Against an AI, the player's move is followed by a queued AI move.
        				playerFlood(result);
        				aiMove();
        			}
        		}
        		return true;
        	}
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Paint paint = new Paint();
            paint.setColor(0xFF444444);
            canvas.drawColor(0xFF000000);
            Rect src = new Rect(0, 0, controlsSize, controlsSize);
            for (int i = 0; i < colornum; i++) {
            	// A button is bright only while the buttons are enabled and its colour is held by
            	// neither side; every other button is drawn dim.
            	if (i != pcolor && i != acolor && !cntDisabled) paint.setColor(Color.rgb(wcolors[i][0], wcolors[i][1], wcolors[i][2]));
            	else paint.setColor(Color.rgb(dcolors[i][0], dcolors[i][1], dcolors[i][2]));
            	int x = controlsPos[i];
            	Rect dst = new Rect(x, 0, controlsSize+x, controlsSize);
            	canvas.drawRect(dst, paint);
    	        canvas.drawBitmap(mapc, src, dst, paint);
            }
        }
    }
    
    /**
     * Two arrow buttons with the position label between them. A touch steps the option toward the
     * side of the screen it lands on.
     */
    public class ViewScroll extends View {
        public ViewScroll(Context context) {
            super(context, null);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	isScroll = true;
            	if (event.getRawX() > screenSize.x/2) isRight = true; else isRight = false;
            	// Steps once at once, then the scroll runnable repeats every 300 ms until the
            	// finger lifts.
            	changeOption();
            	mHandler.postDelayed(scroll, 300);
            	break;
            case MotionEvent.ACTION_UP:
            	isScroll = false;
            	break;
          }
          return true;
        }
        
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Paint paint = new Paint();
            paint.setColor(0xFF444444);
            canvas.drawColor(0xFF000000);
            Point cntr = new Point(screenSize.x/2,controlsSize/2);
            paint.setAntiAlias(true);
            paint.setTextSize(controlsSize/2);
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(label, 0, label.length(), bounds);
            // Subtracting the text bounds' centre y from the strip's centre centres the label
            // vertically on its glyphs.
            canvas.drawText(label, cntr.x, cntr.y - bounds.centerY(), paint);
            // The arrows are placed from the width of "25/25" rather than the current label, so
            // they stay in place as the label changes. step is an eighth of the width left beside
            // that text.
            paint.getTextBounds("25/25", 0, 5, bounds);
            Point trisize = new Point(controlsSize/6,controlsSize/3);
            int step = (screenSize.x - bounds.right)/8;
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            Rect src = new Rect(0, 0, controlsSize, controlsSize);
            // Each button square is centred near 2·step from its edge of the screen; the six-point
            // path draws an arrow pointing outward.
            int x = step*2 - controlsSize/2 - trisize.y/5;
            int y = cntr.y;
            Path path = new Path();
            Rect dst = new Rect(x, 0, controlsSize+x, controlsSize);
        	canvas.drawRect(dst, paint);
	        canvas.drawBitmap(mapc, src, dst, paint);
            x = step*2;
            path.moveTo(x, y - trisize.y/2);
            path.lineTo(x + trisize.x/4, y - trisize.y/2 + trisize.x/4);
            path.lineTo(x - trisize.x + trisize.x/2, y);
            path.lineTo(x + trisize.x/4, y + trisize.y/2 - trisize.x/4);
            path.lineTo(x, y + trisize.y/2);
            path.lineTo(x - trisize.x, y);
            path.close();
            canvas.drawPath(path, paint);
            x = screenSize.x - step*2 - controlsSize/2 + trisize.y/5;
            Rect dst1 = new Rect(x, 0, controlsSize+x, controlsSize);
            canvas.drawRect(dst1, paint);
	        canvas.drawBitmap(mapc, src, dst1, paint);
            x = screenSize.x - step*2;
            path.reset();
            path.moveTo(x, y - trisize.y/2);
            path.lineTo(x - trisize.x/4, y - trisize.y/2 + trisize.x/4);
            path.lineTo(trisize.x + x - trisize.x/2, y);
            path.lineTo(x - trisize.x/4, y + trisize.y/2 - trisize.x/4);
            path.lineTo(x, y + trisize.y/2);
            path.lineTo(trisize.x + x, y);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        // Every picker entry sets its mode, hides the start button and main menu, shows the
        // scroller and the info ribbon, draws a preview, and sets the text and label. The opponent
        // picker fills the board with that opponent's background colour, and the others fill it at
        // random.
        case R.id.opponent:
        	mode = 5;
		    start.setVisibility(View.GONE);
			vscrl.setVisibility(View.VISIBLE);
			mainmenu.setVisibility(View.GONE);
			infomenu.setVisibility(View.VISIBLE);
			infomenu.bringToFront();
			emptyGrid(background[gametype]);
			textinfo.setText(gametypes[gametype]);
			label = (gametype+1) +"/"+ gametypes.length;
			break;
        case R.id.colors:
        	mode = 2;
		    start.setVisibility(View.GONE);
			vscrl.setVisibility(View.VISIBLE);
			mainmenu.setVisibility(View.GONE);
			infomenu.setVisibility(View.VISIBLE);
			infomenu.bringToFront();
			fillGrid(colornum);
			textinfo.setText(colornum+" colors");
			label = (colornum - 3) +"/3";
			break;
        case R.id.tiles:
        	mode = 3;
		    start.setVisibility(View.GONE);
			vscrl.setVisibility(View.VISIBLE);
			mainmenu.setVisibility(View.GONE);
			infomenu.setVisibility(View.VISIBLE);
			infomenu.bringToFront();
			fillGrid(colornum);
		    textinfo.setText(tiletypes[currentAddr]);
		    label = (currentAddr+1) +"/"+ tiletypes.length;
			break;
        case R.id.size:
        	mode = 4;
        	start.setVisibility(View.GONE);
			vscrl.setVisibility(View.VISIBLE);
			mainmenu.setVisibility(View.GONE);
			infomenu.setVisibility(View.VISIBLE);
		    infomenu.bringToFront();
		    fillGrid(colornum);
		    textinfo.setText(validGrids[currentGrid][1]+"x"+validGrids[currentGrid][2]);
		    label = (currentGrid+1) +"/"+ validGrids.length;
		    break;
        case R.id.info:
        	// Ignored on the main menu. In the tile picker on an unbought style, it starts the
        	// purchase; anywhere else, it returns to the menu.
        	if (mode != 0) {
	        	if (!isPack && currentAddr != 0 && mode == 3) {
	        		onPurchaseClick();
	        	} else {
	        		initMain();
	        	}
        	}
        	break;
        case R.id.WinMenu:
        	if (mode != 0) initMain();
			break;
        case R.id.resume:
        	submenu.setVisibility(View.GONE);
        	break;
        // Hides every panel, drops a queued AI move, turns back to portrait with player one to
        // move, and starts a new game on a fresh random board.
        case R.id.restart:
        	submenu.setVisibility(View.GONE);
    		infomenu.setVisibility(View.GONE);
    	    winmenu.setVisibility(View.GONE);
    	    cancelAiMove();
        	emptyGrid(6);
			p1move = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fillGrid(colornum);
			firstTurn();
        	break;
        case R.id.help:
        	submenu.setVisibility(View.GONE);
        	helppanel.setVisibility(View.VISIBLE);
    		helppanel.bringToFront();
        	break;
        case R.id.quit:
        	initMain();
        	break;
        case R.id.HelpPanel:
        	helppanel.setVisibility(View.GONE);
        	break;
        case R.id.Start:
        	mode = 1;
        	start.setVisibility(View.GONE);
        	vcnt.setVisibility(View.VISIBLE);
        	mainmenu.setVisibility(View.GONE);
        	// The help panel appears on the first start only, and the stored flag keeps it hidden
        	// later.
        	if (showHelp) {
        		showHelp = false;
        		helppanel.setVisibility(View.VISIBLE);
        		helppanel.bringToFront();
        		SharedPreferences.Editor editor = preferences.edit();
        	    editor.putBoolean("help", false);
        	    editor.commit();
        	}
			p1move = true;
			fillGrid(colornum);
			firstTurn();
        	break;
        }
    }
    
    /**
     * Stops the menu animation and the scroll repeat; a queued AI move is left in place.
     */
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(doRepeat);
        mHandler.removeCallbacks(scroll);
    }
    
        
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animation only when the main menu is showing.
        if (mode == 0) mHandler.postDelayed(doRepeat, 500);
    }
    
    @Override
    public void onStart(){
      super.onStart();
	  AppRater.app_launched(this);
    }
    
	/**
	 * Stops the animation and disposes the billing helper, printing any IllegalArgumentException
	 * from dispose. Setting the helper to null makes later billing callbacks and activity results
	 * return early.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        mHandler.removeCallbacks(doRepeat);
		if (mHelper != null) {
		    try {
				mHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		    mHelper = null;
		}
	}
}
