/*
 * Runs a 3x3 sliding-picture puzzle. At creation it reads a dash-separated list of image names
 * from an asset text file, builds a grid of nine buttons plus reset, help and move-count controls,
 * and starts a round. Each round (setGame) picks a random listed image, scales it to the window,
 * cuts it into nine pieces and deals a shuffled, solvable order into cells. cells holds a piece
 * number for each grid position, with 0 as the gap. fill_grid paints the buttons from cells, and
 * makeMove slides a tapped piece into an adjacent gap and opens a win dialog once cells reads 0 to
 * 8 in order.
 */
package com.vallatec.puzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Game extends Activity {

	/**
	 * Pieces of the current picture, indexed [row][column] in the same 3x3 layout as the grid;
	 * rebuilt on every setGame.
	 */
	private Bitmap[][] imgs; // image for buttons
	/**
	 * Position p holds piece p when solved, so the gap (0) ends in the top-left cell.
	 */
	private static final Integer[] goal // array nesessary for check win. like standart array for sloving
		= {0, 1, 2, 3, 4, 5, 6, 7, 8};	
	/**
	 * Piece number at each of the nine grid positions, row by row; exactly one entry is 0, the
	 * gap.
	 */
	private ArrayList<Integer> cells; // array buttons to start position
	/**
	 * Grid buttons in the same row-by-row order as cells, so button i shows cells.get(i).
	 */
	private Button[] buttons; // Buttons

	/**
	 * Size of one grid cell in pixels: a third of the window size, by integer division.
	 */
	private int ROW_WIDTH, ROW_HEIGHT;
	private int WINDOW_WIDTH, WINDOW_HEIGHT;
	
	private Button btnReset, btnHelp;
	private Bitmap btmGame, btmHelp, btmReset;
	private RelativeLayout layout;
	
	private TextView tvState;

	/**
	 * Reset to 0 by createView and setGame, and raised by one only on a valid move.
	 */
	private int countMoves; // count steps for game
	private String listImagesFromText; // get string from text file asset
	private String [] listImages; // list images game

	/**
	 * Set only inside makeMove: true when the tapped cell is not next to the gap.
	 */
	private Boolean bad_move= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Lines are joined without separators, so names are split on '-' rather than by line; each
		// entry becomes a file name under puzzle/.
		listImagesFromText =  readFromFile(this,"puzzle/imgs.txt");
		listImages = listImagesFromText.split("-");
		
		createView();
		
	}

	/**
	 * Create view
	 */
	@SuppressLint("NewApi")
	public void createView() {
		// These four sizes come from the full display and must be set before setGame, which scales
		// and slices the picture with them.
		WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		WINDOW_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 1081-pixel width gives 360-pixel cells, so the grid covers 1080 pixels and
		// the last column of the scaled image is never shown.
		ROW_WIDTH = WINDOW_WIDTH/3;
		ROW_HEIGHT = WINDOW_HEIGHT/3;
		
		countMoves = 0;
		
		// The buttons go into three horizontal rows in index order, so index i sits at row i/3,
		// column i%3, matching cells.
		Button[] buttonsTemp = new Button[9];
		for (int i = 0; i < 9; i++) {
			buttonsTemp[i] = new Button(this);
		}
		
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		
		LinearLayout layoutRootGame    = new LinearLayout(this);
		layoutRootGame.setOrientation(LinearLayout.VERTICAL);
		layoutRootGame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout layoutRowGame1    = new LinearLayout(this);
		layoutRowGame1.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonsTemp[0].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		// Text size 0 hides the label, while fill_grid still stores the piece number there for
		// makeMove to read back.
		buttonsTemp[0].setTextSize(0);
		layoutRowGame1.addView(buttonsTemp[0]);
		buttonsTemp[1].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH, ROW_HEIGHT));
		buttonsTemp[1].setTextSize(0);

		layoutRowGame1.addView(buttonsTemp[1]);
		buttonsTemp[2].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[2].setTextSize(0);

		layoutRowGame1.addView(buttonsTemp[2]);
		
		LinearLayout layoutRowGame2    = new LinearLayout(this);
		layoutRowGame2.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonsTemp[3].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[3].setTextSize(0);

		layoutRowGame2.addView(buttonsTemp[3]);
		buttonsTemp[4].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[4].setTextSize(0);

		layoutRowGame2.addView(buttonsTemp[4]);
		buttonsTemp[5].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[5].setTextSize(0);

		layoutRowGame2.addView(buttonsTemp[5]);
		
		LinearLayout layoutRowGame3    = new LinearLayout(this);
		layoutRowGame3.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonsTemp[6].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[6].setTextSize(0);

		layoutRowGame3.addView(buttonsTemp[6]);
		buttonsTemp[7].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[7].setTextSize(0);

		layoutRowGame3.addView(buttonsTemp[7]);
		buttonsTemp[8].setLayoutParams(new LinearLayout.LayoutParams(ROW_WIDTH,ROW_HEIGHT ));
		buttonsTemp[8].setTextSize(0);

		layoutRowGame3.addView(buttonsTemp[8]);
		
		LinearLayout layoutRowGame4    = new LinearLayout(this);
		layoutRowGame4.setOrientation(LinearLayout.HORIZONTAL);
		layoutRowGame4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		btmReset = getBitmapFromAsset(getBaseContext(), "puzzle/btnReset.png");
		btmHelp = getBitmapFromAsset(getBaseContext(), "puzzle/btnHelp.png");
		
		// One centred 80x80-pixel params object, shared by both control buttons.
		LinearLayout.LayoutParams llButton = new LinearLayout.LayoutParams(80, 80);
		llButton.gravity = Gravity.CENTER;
		
		btnReset = new Button(this);
		btnReset.setBackgroundDrawable(new BitmapDrawable(getResources(), btmReset));
		btnReset.setLayoutParams(llButton);
		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a new round with a new random image and shuffle, reusing the existing
				// views.
				setGame();
			}
		});
		btnHelp = new Button(this);
		btnHelp.setLayoutParams(llButton);
		btnHelp.setBackgroundDrawable(new BitmapDrawable(getResources(), btmHelp));
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImage();
			}
		});
		layoutRowGame4.addView(btnReset);
		layoutRowGame4.addView(btnHelp);
		

		tvState = new TextView(this);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80);
		tvState.setLayoutParams(lparams);
		tvState.setGravity(Gravity.CENTER_HORIZONTAL);
		tvState.setTextColor(Color.RED);
		tvState.setTextSize(30);
		layoutRowGame4.addView(tvState);
		
		
		layoutRootGame.addView(layoutRowGame1);
		layoutRootGame.addView(layoutRowGame2);
		layoutRootGame.addView(layoutRowGame3);

		// Both rows are added with no RelativeLayout rules, so each is anchored at the top-left,
		// and the control row, added last, is drawn over the start of the grid.
		layout.addView(layoutRootGame);
		layout.addView(layoutRowGame4);
		
		// buttons, btnHelp and tvState must all exist before setGame, because it and fill_grid
		// write to them.
		buttons =  buttonsTemp;
		setGame();
		
		// Listeners are attached after the first deal, and each passes its own button so makeMove
		// can read the piece number from its text.
		for (int i = 0; i < 9; i++) {
			buttons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					makeMove((Button) v);
				}
			});
		}
		
		
		setContentView(layout);
		
	}

	/**
	 * Read from file string
	 * @param context
	 * @param fileName
	 * @return
	 */
	public String readFromFile(Context context, String fileName) {
	    // Collects every line of the asset into one string, with the line breaks dropped.
	    StringBuilder returnString = new StringBuilder();
	    InputStream fIn = null;
	    InputStreamReader isr = null;
	    BufferedReader input = null;
	    try {
	        fIn = context.getResources().getAssets()
	                .open(fileName, AssetManager.ACCESS_RANDOM);
	        isr = new InputStreamReader(fIn);
	        input = new BufferedReader(isr);
	        String line = "";
	        while ((line = input.readLine()) != null) {
	            returnString.append(line);
	        }
	    } catch (Exception e) {
	        // A read error ends reading here, and whatever was appended so far is returned.
	        e.getMessage();
	    } finally {
	        // Each of the three readers is closed if it was opened, and a failure while closing is
	        // ignored.
	        try {
	            if (isr != null)
	                isr.close();
	            if (fIn != null)
	                fIn.close();
	            if (input != null)
	                input.close();
	        } catch (Exception e2) {
	            e2.getMessage();
	        }
	    }
	    return returnString.toString();
	}

	/**
	 * Compiled image popup
	 */
	public void showImage() {
		
		// Shows the whole current picture as a hint, in an untitled dialog with a transparent
		// frame.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), btmGame));
		
		// The image is sized to 90% of the window: a 1080x1920 window gives 972x1728, because the
		// multiply comes before the integer divide.
		dialog.addContentView(imageView, new RelativeLayout.LayoutParams(WINDOW_WIDTH*9/10, WINDOW_HEIGHT*9/10));

		dialog.show();

	}

	/**
	 * Reset game
	 */
	public void setGame() {
		countMoves = 0;
		Random r = new Random();
		// Picks one listed image at random; listImages is filled in onCreate, which must run
		// first.
		int imageIndex = r.nextInt(listImages.length);
		this.imgs = new Bitmap[3][3];
		
		btmGame = getBitmapFromAsset(getBaseContext(), "puzzle/"+listImages[imageIndex]);
		// Scaling to exactly the window size makes the slices below line up with the button grid.
		btmGame = Bitmap.createScaledBitmap(btmGame, WINDOW_WIDTH, WINDOW_HEIGHT , false);
		
		for (int i = 0; i < 3; i++){
			for (int j = 0; j < 3; j++){
				// Piece [i][j] is the cell at row i, column j; with 360x640 cells, piece [1][2]
				// starts at x=720, y=640.
				this.imgs[i][j] = Bitmap.createBitmap(btmGame, j * ROW_WIDTH, i * ROW_HEIGHT, ROW_WIDTH, ROW_HEIGHT);
			}
		}
		
		// Help is hidden after a win, so each new round shows it again.
		btnHelp.setVisibility(View.VISIBLE);
		this.cells = new ArrayList<Integer>();
		tvState.setText("Moves: 0");
		
		for (int i = 0; i < 9; i++) {
			this.cells.add(i);
		}
		// Only deals with an even number of inversions among tiles 1..8 can reach goal, so an odd
		// shuffle gets two tiles swapped, which leaves the gap where it is.
		Collections.shuffle(this.cells);
		// Counts pairs of non-gap pieces that are out of order. For example, 0,2,1,3,4,5,6,7,8 has
		// one inversion (2 before 1), which is odd, so 1 and 2 are swapped, giving 0 inversions.
		int inversions = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = i + 1; j < 9; j++) {
				if (cells.get(i) != 0 && cells.get(j) != 0 && cells.get(i) > cells.get(j)) inversions++;
			}
		}
		if (inversions % 2 == 1) {
			// find_pos gives the positions of pieces 1 and 2; swapping any two pieces flips the
			// inversion parity.
			Collections.swap(this.cells, find_pos(1), find_pos(2));
		}
		fill_grid();
	}
	
	/**
	 * Win dialog: Yes deals a new round and No closes this activity; being cancelable, it can also
	 * be dismissed, which leaves the solved grid on screen.
	 */
	public void createDialogFinishGame(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("You Are Winner!");
		builder
				.setMessage("Steps: " + countMoves  + "\nDo you want to reset game?")
				.setCancelable(true)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							setGame();
						}
					})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
					});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Transform assets to bitmap
	 * @param context context app
	 * @param filePath path to image
	 * @return
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		// Opens and decodes an asset; on any failure, including a missing file, it returns null.
		AssetManager assetManager = context.getAssets();

		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (Exception e) {}

	return bitmap;
	}
	
	/**
	 * Make move with reducing and result game. Called when click on any sliding button
	 * @param b Button (selected button)
	 */
	public void makeMove(Button b) {
		
		bad_move = true;
		// The button's hidden text is its piece number, set by fill_grid.
		int b_text = Integer.parseInt((String) b.getText());
		int b_pos = find_pos(b_text);
		// Position p maps to row p/3 (xClick) and column p%3 (yClick); the gap's row and column
		// are found the same way.
		int xClick = b_pos/3;
		int yClick = b_pos%3;
		int gap_pos = find_pos(0);
		int xStart = gap_pos/3;
		int yStart = gap_pos%3;
		// The move is allowed only when the tapped cell is one step from the gap horizontally or
		// vertically. Example: with the gap at 4 (row 1, column 1), position 1 passes, position 0
		// is diagonal and fails, and tapping the gap itself gives distance 0 and fails.
		if((Math.abs(xStart - xClick) == 0 && Math.abs(yStart - yClick) == 1) || (Math.abs(xStart - xClick) == 1 && Math.abs(yStart - yClick) == 0)) {
			bad_move = false;
		}
		else {
			bad_move = true;
		}
		
		if(!bad_move){
			// remove gets an int, so it removes by index; each remove/add pair replaces one entry,
			// which swaps the piece and the gap.
			cells.remove(b_pos);
			cells.add(b_pos, 0);
			cells.remove(gap_pos);
			cells.add(gap_pos, b_text);
			fill_grid();
		
			countMoves++;
			tvState.setText("Moves: " + countMoves );
			// Returns at the first position that differs from goal, so only a full match reaches
			// the win steps.
			for(int i=0; i<9; i++){
				if(cells.get(i)!= goal[i]){
					return;
				}
			}
			btnHelp.setVisibility(View.GONE);
			// On a win the gap is at position 0, and it gets piece [0][0] so the full picture is
			// shown.
			buttons[0].setBackgroundDrawable(new BitmapDrawable(getResources(), imgs[0][0]));
			createDialogFinishGame();
		}
		
	}
	
	/**
	 * Fill gui and set parameters buttons grid
	 */
	public void fill_grid() {
		
		// Each non-gap cell shows piece v as imgs[v/3][v%3] (piece 5 shows imgs[1][2]), and the
		// gap is drawn as a red cell.
		for(int i=0; i<9; i++){
			if(cells.get(i)!=0){
				buttons[i].setBackgroundDrawable(new BitmapDrawable( getResources(), imgs[cells.get(i)/3][cells.get(i)%3]));
			}
			else{
				buttons[i].setBackgroundColor(Color.RED);
			}
			// Every button stores its number as text, the gap included, and makeMove parses this
			// text.
			buttons[i].setText(String.valueOf(cells.get(i)));
		}
	}
	
	/**
	 * search position buttons
	 * @param element (value index)
	 * @return
	 */
	public int find_pos(int element) {
		// Scans the nine positions for the value and returns 0 if it is absent, which looks the
		// same as a match at position 0.
		for(int i=0; i<9; i++){
			if(cells.get(i) == element)
			return i;
		}
		return 0;
	} 

}
