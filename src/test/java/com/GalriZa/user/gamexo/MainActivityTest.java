/*
 * Robolectric tests drive a tic-tac-toe activity through its views: each test taps the nine image
 * buttons by index and reads back the drawable each cell shows, the mode label and the latest
 * alert dialog. The helpers chain together. tap then message() reads the end-of-game dialog, press
 * clicks one of its buttons and idles the main looper, and next() asserts that the activity
 * finishes and launches the intent it started. MainActivity.modem and MainActivity.tab are static,
 * so they outlive any one activity, and setUp resets modem before every launch. In SOLO the
 * computer's move only appears after reply() advances the looper clock.
 */
package com.GalriZa.user.gamexo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Index i is button i, row by row: 0 to 2 form the top row, 4 is the centre and 8 is the
     * bottom right.
     */
    static final int[] CELLS = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
            R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9};
    Intent launcher;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Launches as a launcher does; the mode is static, so it starts in DUO. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The launcher activity is resolved from the manifest; setting its class name makes the
        // intent explicit, so relaunches with it target that activity, which the first test checks
        // is MainActivity.
        ActivityInfo info = context.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        // Without this reset, a mode switched by an earlier test would carry over through the
        // static field.
        MainActivity.modem = 0;
        // setup() runs the activity through creation to resumed and visible, so performClick
        // reaches the cell listeners.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps cells 0 to 8, row by row, in the given order. */
    static void tap(MainActivity a, int... cells) {
        for (int cell : cells) {
            a.findViewById(CELLS[cell]).performClick();
        }
    }

    /** The drawable that a cell shows, or 0. */
    static int shown(MainActivity a, int cell) {
        Drawable d = ((ImageButton) a.findViewById(CELLS[cell])).getDrawable();
        // The shadow records the resource id the drawable was loaded from, so the result compares
        // directly with R.drawable.o or R.drawable.x.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static int count(MainActivity a, int drawable) {
        int n = 0;
        for (int cell = 0; cell < 9; cell++) {
            // With drawable 0 this counts empty cells, so 9 means a cleared board.
            n += shown(a, cell) == drawable ? 1 : 0;
        }
        return n;
    }

    /** Lets the second pass after which the computer replies. */
    static void reply() {
        // idleFor moves the looper clock forward by one second and runs every task that falls due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String label(MainActivity a) {
        return ((TextView) a.findViewById(R.id.hello_world)).getText().toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        // The latest dialog is tracked across activities; this stays null until some dialog has
        // been shown.
        return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
    }

    /** Checks that the activity closes, then launches what it started, if anything. */
    static MainActivity next(MainActivity a) {
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null means the activity closed without starting another, as the Quitter button does.
        return next == null ? null : launch(next);
    }

    /** Presses a button of the end-of-game dialog. */
    static MainActivity press(MainActivity a, int button) {
        dialog().getButton(button).performClick();
        // Idling runs work the click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return next(a);
    }

    /** Picks the mode item from the action bar's menu. */
    static MainActivity switchMode(MainActivity a) {
        Toolbar bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // True means the menu item was found and handled.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        return next(a);
    }

    @Test
    public void launcherStartsDuoWithEmptyBoard() {
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("GameXO", activity.getTitle().toString());
        assertEquals("Mode DUO", label(activity));
        assertEquals(9, count(activity, 0));
        // O takes the top row 0, 1, 2 and wins; a fresh launch still takes a tap on cell 0 and
        // shows O.
        tap(activity, 0, 3, 1, 4, 2);
        MainActivity again = launch(launcher);
        tap(again, 0);
        assertEquals(R.drawable.o, shown(again, 0));
    }

    @Test
    public void tapsShowOThenXAndTakenCellKeepsTurn() {
        // The second tap lands on a taken cell, so the next tap at cell 0 must still be X's.
        tap(activity, 4, 4);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped to mimic turning the device.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        activity = controller.configurationChange(turned).get();
        assertEquals(R.drawable.o, shown(activity, 4));
        tap(activity, 0);
        assertEquals(R.drawable.x, shown(activity, 0));
        tap(activity, 8);
        assertEquals(R.drawable.o, shown(activity, 8));
    }

    @Test
    public void lineWinsAndLaterTapsAreIgnored() {
        // O plays 0, 1, 2 while X plays 3 and 4.
        tap(activity, 0, 3, 1, 4, 2);
        assertEquals("Joueur O a gagné", message());
        assertEquals("GameXO", shadowOf(dialog()).getTitle().toString());
        assertEquals("Nouvelle Partie", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quitter GameXO", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        tap(activity, 5);
        // Cell 5 stays empty because the game is over.
        assertEquals(0, shown(activity, 5));
    }

    @Test
    public void ninthMoveWithoutLineIsDraw() {
        // O holds 0, 2, 3, 7, 8 and X holds 1, 4, 5, 6, with no line for either.
        tap(activity, 0, 1, 2, 4, 3, 5, 7, 6, 8);
        assertEquals("Partie Nulle", message());
    }

    @Test
    public void xLineAndNinthMoveLineAreWins() {
        // X fills the middle row 3, 4, 5 while O holds 0, 1, 8.
        tap(activity, 0, 3, 1, 4, 8, 5);
        assertEquals("Joueur X a gagné", message());
        MainActivity next = press(activity, AlertDialog.BUTTON_POSITIVE);
        // The ninth tap at 6 completes O's column 0, 3, 6, so a win on a full board is reported as
        // a win, not a draw.
        tap(next, 0, 1, 2, 4, 3, 5, 7, 8, 6);
        assertEquals("Joueur O a gagné", message());
    }

    @Test
    public void newGameRestartsSameModeWithClearedBoard() {
        tap(activity, 0, 3, 1, 4, 2);
        MainActivity next = press(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Mode DUO", label(next));
        assertEquals(9, count(next, 0));
        tap(next, 0);
        assertEquals(R.drawable.o, shown(next, 0));
    }

    @Test
    public void quitClearsBoardAndCloses() {
        tap(activity, 0, 3, 1, 4, 2);
        // Quitter finishes without starting anything, and a later launch plays from cell 0 as O.
        assertNull(press(activity, AlertDialog.BUTTON_NEUTRAL));
        MainActivity next = launch(launcher);
        tap(next, 0);
        assertEquals(R.drawable.o, shown(next, 0));
    }

    @Test
    public void menuTogglesModeAndClearsBoard() {
        tap(activity, 0);
        // Each mode switch finishes the activity and relaunches it in the other mode.
        MainActivity solo = switchMode(activity);
        assertEquals("Mode SOLO", label(solo));
        tap(solo, 0);
        MainActivity duo = switchMode(solo);
        reply();
        assertEquals("Mode DUO", label(duo));
        // All nine static entries hold the same value, including cell 0 that was tapped on both
        // earlier boards, even after the pending SOLO reply has run.
        assertEquals("[[33, 33, 33], [33, 33, 33], [33, 33, 33]]", Arrays.deepToString(MainActivity.tab));
    }

    /**
     * In SOLO each move that does not end the game gets one X, a second later, on a free cell; a
     * tap in X's turn or on a taken cell gets none.
     */
    @Test
    public void soloRepliesOnFreeCellsOnly() {
        MainActivity solo = switchMode(activity);
        // The second tap comes during X's turn, before the reply, so cell 0 stays empty.
        tap(solo, 4, 0);
        assertEquals(R.drawable.o, shown(solo, 4));
        assertEquals(0, count(solo, R.drawable.x));
        reply();
        // A taken cell draws no reply, so X still has only one mark.
        tap(solo, 4);
        reply();
        assertEquals(1, count(solo, R.drawable.x));
        // O keeps taking the first free cell until a dialog appears.
        while (message() == null) {
            int free = 0;
            while (shown(solo, free) != 0) {
                free++;
            }
            tap(solo, free);
            reply();
            int os = count(solo, R.drawable.o);
            // After each round X matches O, except when O's move ended the game, which leaves X
            // one mark behind.
            assertEquals(message() == null || message().equals("Joueur X a gagné") ? os : os - 1,
                    count(solo, R.drawable.x));
        }
    }
}
