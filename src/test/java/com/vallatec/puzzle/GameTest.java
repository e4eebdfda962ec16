/*
 * Drives a Robolectric-built Game activity only through clicks on its views and reads the board
 * back from the button labels, so each test sees what a player sees. The setUp method finds every
 * view by its child position, and the board, gap and besideGap helpers derive positions from the
 * labels. The oneFromGoal helper writes the private cells list by reflection and then calls
 * fill_grid, which is how a test reaches a known win without a random deal. Each test starts from
 * the fresh activity that setUp builds.
 */
package com.vallatec.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays Game through its own buttons: the nine tiles, reset, help and the win dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private Game game;
	private Button[] tiles = new Button[9];
	private Button btnReset, btnHelp;
	private TextView tvState;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		// The layout is taken on trust by position: the content root's first child holds the grid
		// at index 0 and a bar at index 1, so reordering views breaks these casts.
		ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup grid = (ViewGroup) layout.getChildAt(0);
		for (int i = 0; i < 9; i++) {
			// Row i/3, column i%3, so i=5 is row 1, column 2.
			tiles[i] = (Button) ((ViewGroup) grid.getChildAt(i/3)).getChildAt(i%3);
		}
		ViewGroup bar = (ViewGroup) layout.getChildAt(1);
		btnReset = (Button) bar.getChildAt(0);
		btnHelp = (Button) bar.getChildAt(1);
		tvState = (TextView) bar.getChildAt(2);
	}

	/** The board as the buttons show it. */
	private int[] board() {
		int[] b = new int[9];
		for (int i = 0; i < 9; i++) {
			// Each label must parse as an integer, and the gap reads "0".
			b[i] = Integer.parseInt(tiles[i].getText().toString());
		}
		return b;
	}

	private int gap() {
		int[] b = board();
		for (int i = 0; i < 9; i++) {
			if (b[i] == 0) return i;
		}
		// Fails the test if no label is 0.
		throw new AssertionError("no gap on " + Arrays.toString(b));
	}

	/** A position one step along the row from the gap. */
	private int besideGap() {
		int g = gap();
		// Stays in the same row: gap 2 in the last column gives 1, and gap 3 gives 4.
		return g%3 < 2 ? g + 1 : g - 1;
	}

	/** Puts the board one slide from goal: tile 1 at 0, the gap at 1. */
	private void oneFromGoal() throws Exception {
		Field cells = Game.class.getDeclaredField("cells");
		cells.setAccessible(true);
		// Sliding position 0 into the gap turns this list into 0,1,...,8, which the win test
		// treats as the goal.
		cells.set(game, new ArrayList<Integer>(Arrays.asList(1, 0, 2, 3, 4, 5, 6, 7, 8)));
		// Without this the buttons would still show the old deal.
		game.fill_grid();
	}

	@Test
	public void newGameDealsShuffledTilesWithRedGap() {
		int[] sorted = board().clone();
		Arrays.sort(sorted);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, sorted);
		int g = gap();
		assertEquals(Color.RED, ((ColorDrawable) tiles[g].getBackground()).getColor());
		for (int i = 0; i < 9; i++) {
			if (i != g) assertNotNull(((BitmapDrawable) tiles[i].getBackground()).getBitmap());
		}
		assertEquals("Moves: 0", tvState.getText().toString());
	}

	@Test
	public void slideMovesOnlyATileBesideTheGap() {
		int g = gap();
		// a tile two steps away or diagonal, and the gap itself, change nothing
		int far = g == 4 ? 0 : 8 - g;
		int[] before = board();
		tiles[far].performClick();
		tiles[g].performClick();
		assertArrayEquals(before, board());
		assertEquals("Moves: 0", tvState.getText().toString());

		int n = besideGap();
		tiles[n].performClick();
		int[] after = board();
		assertEquals(0, after[n]);
		// The clicked tile's number now sits where the gap was.
		assertEquals(before[n], after[g]);
		assertEquals("Moves: 1", tvState.getText().toString());
	}

	@Test
	public void winShowsDialogYesDealsAgainNoFinishes() throws Exception {
		oneFromGoal();
		tiles[0].performClick();
		assertEquals(View.GONE, btnHelp.getVisibility());
		// Once won, the former gap shows picture art instead of the red fill.
		assertTrue(tiles[0].getBackground() instanceof BitmapDrawable);
		AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Steps: 1\nDo you want to reset game?",
				shadowOf(won).getMessage().toString());
		won.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper so that the dialog's choice has taken effect before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Moves: 0", tvState.getText().toString());
		assertEquals(View.VISIBLE, btnHelp.getVisibility());
		assertFalse(game.isFinishing());

		oneFromGoal();
		tiles[0].performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void resetStartsAgainAtMovesZero() {
		tiles[besideGap()].performClick();
		assertEquals("Moves: 1", tvState.getText().toString());
		btnReset.performClick();
		assertEquals("Moves: 0", tvState.getText().toString());
		assertEquals(Color.RED, ((ColorDrawable) tiles[gap()].getBackground()).getColor());
	}

	@Test
	public void helpShowsWholePicture() {
		btnHelp.performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ImageView picture = (ImageView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((BitmapDrawable) picture.getBackground()).getBitmap());
	}

	@Test
	public void everyDealCanBeSolved() {
		// Forty reshuffles make an odd deal very likely to appear if the shuffle allows one.
		for (int deal = 0; deal < 40; deal++) {
			btnReset.performClick();
			int[] b = board();
			int inversions = 0;
			for (int i = 0; i < 9; i++) {
				for (int j = i + 1; j < 9; j++) {
					// The gap is skipped; on a board three wide a deal is solvable when this count
					// is even, and swapping two tiles of the goal gives 1 and so fails.
					if (b[i] != 0 && b[j] != 0 && b[i] > b[j]) inversions++;
				}
			}
			assertEquals("odd deal " + Arrays.toString(b), 0, inversions % 2);
		}
	}
}
