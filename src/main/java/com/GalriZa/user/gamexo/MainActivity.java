/*
 * Runs a three-by-three noughts-and-crosses game on one screen, either for two players or solo,
 * where X's moves are picked at random. A tap goes through onClick to Choice, which maps the
 * button id to a cell and hands it to doAct. doAct writes the mark into the static board, flips
 * the turn, and checks for a win with Verify or for a draw once nine marks are placed. The board,
 * move count, game-over flag and mode are static and shared across restarts, while the turn
 * belongs to each instance. Starting a new game or switching mode clears the shared state,
 * finishes the activity and starts a fresh one.
 */
package com.GalriZa.user.gamexo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    ImageButton i1;
    ImageButton i2;
    ImageButton i3;
    ImageButton i4;
    ImageButton i5;
    ImageButton i6;
    ImageButton i7;
    ImageButton i8;
    ImageButton i9;
    TextView t;
    PopupWindow popUp;
    LinearLayout layout;
    /**
     * Holds 33 for an empty cell, 1 for O and 2 for X. Being static, it outlives finish() and
     * restart, so onCreate and every restart path call Reset().
     */
    static int[][] tab = {{33, 33, 33},  {33, 33, 33}, {33, 33, 33}};
    /**
     * 0 for two players, 1 for solo; static so the value read in onCreate survives the restart
     * that toggles it.
     */
    static int modem=0;
    /**
     * Set to 1 once a win or draw is shown; doAct then ignores moves until a restart path sets it
     * back to 0.
     */
    static int stop=0;
    /**
     * Number of marks placed in the current game; nine with no winner means a draw.
     */
    static int comp=0;
    /**
     * Whose turn it is, 1 for O and 2 for X; not static, so each new instance starts with O even
     * though Reset never touches it.
     */
    int ordre=1;


    /**
     * Empties every cell and zeroes the move count; stop and the turn are left to the caller.
     */
    public void Reset()
    {
        this.comp=0;
        for(int i=0;i<this.tab.length;i++)
        {
            // The inner loop also bounds on tab.length, which holds only because the board is
            // square.
            for(int j=0;j<this.tab.length;j++)
            {
                this.tab[i][j]=33;
            }
        }
    }
    /**
     * Returns 1 when any of the eight rows, columns or diagonals holds n in all three cells, else
     * 0; empty cells hold 33, so only 1 or 2 can match.
     */
    public int Verify(int n)
    {
        boolean cond = false;

        cond = cond || ((tab[0][0] == n)&(tab[0][1] == n) & (tab[0][2] == n)); //ligne 1
        cond = cond || ((tab[1][0] == n) & (tab[1][1] == n) & (tab[1][2] == n)); //ligne 2
        cond = cond || ((tab[2][0] == n) & (tab[2][1] == n) & (tab[2][2] == n)); //ligne 3
        cond = cond || ((tab[0][0] == n) & (tab[1][0] == n) & (tab[2][0] == n)); //colonne 1
        cond = cond || ((tab[0][1] == n) & (tab[1][1] == n) & (tab[2][1] == n)); //colonne 2
        cond = cond || ((tab[0][2] == n) & (tab[1][2] == n) & (tab[2][2] == n)); //colonne 3
        cond = cond || ((tab[0][0] == n) & (tab[1][1] == n) & (tab[2][2] == n)); //diag 1
        cond = cond || ((tab[0][2] == n) & (tab[1][1] == n) & (tab[2][0] == n)); //diag 2

        return cond?1:0;
    }

    /**
     * Translates a button id into its row and column and plays there through doAct, returning
     * doAct's result; an id matching no case leaves 0 and plays nothing.
     */
    public int Choice(int id)
    {
        int cond = 0;
        View v= findViewById(id);
        switch(id)
        {
            case R.id.imageButton:
                cond=doAct(0,0,v);
                break;
            case R.id.imageButton2:
                cond=doAct(0,1,v);
                break;
            case R.id.imageButton3:
                cond=doAct(0,2,v);
                break;
            case R.id.imageButton4:
                cond=doAct(1,0,v);
                break;
            case R.id.imageButton5:
                cond=doAct(1,1,v);
                break;
            case R.id.imageButton6:
                cond=doAct(1,2,v);
                break;
            case R.id.imageButton7:
                cond=doAct(2,0,v);
                break;
            case R.id.imageButton8:
                cond=doAct(2,1,v);
                break;
            case R.id.imageButton9:
                cond=doAct(2,2,v);
                break;
        }

        return cond;
    }

    /**
     * Collects one entry per cell still holding 33 and returns one of them at random. After a move
     * that neither won nor filled the ninth cell, comp is at most eight, so at least one cell is
     * free when the reply asks.
     */
    public int RandomEmpty()
    {
        ArrayList<Integer> nums=new ArrayList<>();
        for(int i=0;i<this.tab.length;i++)
        {
            for(int j=0;j<this.tab.length;j++)
            {
                if(this.tab[i][j]==33)
                {
                    nums.add(R.id.imageButton+(i*3+j));
                }
            }
        }
        Random r=new Random();
        // nextInt(size) gives an index from 0 to size-1; with three free cells it picks among 0, 1
        // and 2.
        return nums.get(r.nextInt(nums.size()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A new instance shows an empty board with O to play, so the static game must match it.
        this.Reset();
        // stop is cleared here as well, so a fresh launch does not open on a game still flagged as
        // over.
        this.stop=0;
        i1 = findViewById(R.id.imageButton);
        i2=findViewById(R.id.imageButton2);
        i3=findViewById(R.id.imageButton3);
        i4=findViewById(R.id.imageButton4);
        i5=findViewById(R.id.imageButton5);
        i6=findViewById(R.id.imageButton6);
        i7=findViewById(R.id.imageButton7);
        i8=findViewById(R.id.imageButton8);
        i9=findViewById(R.id.imageButton9);
        t= findViewById(R.id.hello_world);
        // modem is flipped before the restart, so the label shows the mode just switched to.
        if(modem==1)
            t.setText("Mode SOLO");
        else
            t.setText("Mode DUO");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Switches between solo and duo: 1-modem maps 0 to 1 and 1 to 0. The shared game is
            // cleared before this instance is replaced by a new one.
            case R.id.action_settings:
                Intent monIntent = new Intent(this, MainActivity.class);
                this.Reset();
                this.stop=0;
                this.modem=1-this.modem;
                this.finish();
                this.startActivity(monIntent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void click1(View v){


    }

    /**
     * Plays the tapped cell and, in solo mode, schedules X's random reply when the move was
     * accepted and the game goes on.
     */
    public void onClick(View v)
    {
        // While the reply waits, it is X's turn, which is not the player's.
        if((modem==1)&(ordre==2))
            return;
        int d= Choice(v.getId());

        // doAct also returns 1 when the game was already over, so stop is checked too; a taken
        // cell gives 0 and schedules nothing.
        if((d==1)&(modem==1)&(stop==0))
        {
            // Played a second later without blocking the main thread, so O's mark shows first. A
            // game left meanwhile drops it.
            v.postDelayed(new Runnable() {
                public void run() {
                    if(!MainActivity.this.isFinishing())
                        Choice(RandomEmpty());
                }
            }, 1000);
        }

    }
    /**
     * Places the current player's mark at row j, column k, updates the button image, then checks
     * that player for a win and the move count for a draw. The win check comes first, so a ninth
     * move that completes a line reports a win, not a draw.
     */
    public int doAct(int j, int k, View v)
    {
        // 1 when the move was played and the game goes on (or the game is already over), 0 otherwise
        int cond=1;
        if(this.stop==0)
        {
            if(this.tab[j][k]==33) {
                this.comp++;
                if (this.ordre == 1) {
                    this.tab[j][k] = 1;
                    ((ImageButton) v).setImageResource(R.drawable.o);
                    if (Verify(this.ordre) == 1) {
                        ShowDialog("Joueur O a gagné");
                        this.stop=1;
                        return 0;
                    }
                    this.ordre = 2;
                }
                else {
                    this.tab[j][k] = 2;
                    ((ImageButton) v).setImageResource(R.drawable.x);
                    if (Verify(this.ordre) == 1)
                    {
                        ShowDialog("Joueur X a gagné");
                        this.stop=1;
                        return 0;
                    }
                    this.ordre = 1;

                }
                // Reached only when the move did not win; at 9 every cell is filled.
                if(this.comp==9)
                {
                    ShowDialog("Partie Nulle");
                    this.stop=1;
                    return 0;
                }
            }
            else
                cond=0;
        }
        return cond;
    }
    /**
     * Shows the result in a dialog titled with the activity's title. Both buttons clear the static
     * board and game-over flag before finishing, since those values would otherwise carry into the
     * next instance.
     */
    public void ShowDialog(String s)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        // set title
        alertDialogBuilder.setTitle(this.getTitle());

        // set dialog message
        alertDialogBuilder
                .setMessage(s)
                .setPositiveButton("Nouvelle Partie",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, reset the board and restart the activity
                        Intent monIntent = new Intent(MainActivity.this, MainActivity.class);
                        MainActivity.this.Reset();
                        MainActivity.this.stop=0;
                        MainActivity.this.finish();
                        MainActivity.this.startActivity(monIntent);
                    }
                })
                .setNeutralButton("Quitter GameXO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, reset the board and close the activity
                        MainActivity.this.Reset();
                        MainActivity.this.stop=0;
                        MainActivity.this.finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}
