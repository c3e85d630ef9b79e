/*
 * Plays a playlist of raw audio resources through a bound broadcastService and mirrors its
 * progress on screen. onCreate pairs resource ids found by name (getRawFiles) with titles read
 * line by line from an asset (fillPlayList) into al, shows them in a list, and wires buttons that
 * call into the service for play/pause, next, previous and repeat. The user can narrow playback to
 * a numbered subrange, copied into SelectAl, which from then on replaces al whenever getPos hands
 * a list to the service. The service reports its state through BROADCAST_ACTION broadcasts that
 * updateUI turns into labels and seek-bar values, and user seeks go back as BROADCAST_SEEKBAR
 * broadcasts. Every call on ms relies on onServiceConnected having run first.
 */
package com.ixnovia.alpaqraaarpaa;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class HRNumber extends AppCompatActivity {

    /**
     * Raw resource ids in the order getRawFiles finds them; index i pairs with line i of the asset
     * in fillPlayList.
     */
    ArrayList<Integer> audio;

    /**
     * The full playlist, shown first in the list and given to the service unless a subrange has
     * been selected.
     */
    ArrayList<itemClass> al;
    private Intent intent;
    Intent seekIntent;
    broadcastService ms;

    /**
     * Stays null until a valid subrange is applied; once set, getPos sends it instead of al for
     * the rest of the activity's life, since nothing resets it.
     */
    ArrayList<itemClass> SelectAl;

    String TitleName;

    TextView txtSN;
    ListView lv;

    itemClass ic;

    Button btnPr;
    Button btnNx;
    Button btnRS;
    Button btnPlayPause;
    Button btnSAbyat;
    Button btnllRepeatD;

    LinearLayout llRepeatD;

    /**
     * Tracks whether repeat is on, so btnRS alternates between enabling and disabling it.
     */
    boolean repeat;
    /**
     * Mirrors the play/pause icon: true while the pause icon shows.
     */
    boolean playing;
    boolean mBound;
    boolean pausePlay;
    boolean SelectAbyat;

    int from;
    int to;
    /**
     * The lowest and highest item numbers the subrange fields accept, set in onCreate.
     */
    int bf;
    int bt;

    SeekBar seekB;

    EditText From;
    EditText To;

    boolean endR = false;
    boolean startR;
    boolean durEnd;
    boolean select;
    /**
     * Set once getPos has started something; until then next, previous and play all start from the
     * first item instead of stepping.
     */
    boolean play;
    boolean vllRepeatD;
    boolean shafel;

    int GNumber;
    /**
     * Action for the seek broadcasts; seekIntent is built with it once and reused with a new
     * "seekpos" extra on each drag.
     */
    public static final String BROADCAST_SEEKBAR = "com.glowingpigs.tutorialstreamaudiopart1b.sendseekbar";
    /**
     * Index into the list most recently given to the service, used by next and previous to step
     * and wrap.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrnumber);
        audio = new ArrayList<Integer>();
        intent = getIntent();
        final String title = intent.getStringExtra("title1");

        bf = 1;
        bt = 20;

        From = (EditText) findViewById(R.id.edtFrom);
        To = (EditText) findViewById(R.id.edtTo);
        btnSAbyat = (Button) findViewById(R.id.btnSAbyat);
        TextView txtTitle = (TextView) findViewById(R.id.txmoq);
        txtTitle.setText(title);

        btnSAbyat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the playing flag and icon consistent with the service while
                // the list is swapped.
                if (playing) {
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
                    playing = false;
                    ms.pauseReplay();
                }
                String f = From.getText().toString();
                String t = To.getText().toString();
                if (!f.trim().equals("") && !t.trim().equals("")) {
                    from = Integer.parseInt(f);
                    to = Integer.parseInt(t);
                    // Both numbers must fall within bf..bt, which is 1 to 20, and from may not
                    // exceed to, so the list shown and sent to the service is never empty.
                    if (from > 0 && to > 0 && from >= bf && from <= bt && to <= bt && to >= bf && from <= to) {
                        lv.setAdapter(null);
                        SelectAbyat = true;
                        SelectAl = new ArrayList<itemClass>();
                        // The numbers are 1-based, so from=3 and to=5 copy al indices 2, 3 and 4,
                        // three items.
                        for (int i = from - bf; i < to - bf + 1; i++) {
                            SelectAl.add(new itemClass(al.get(i).Title, al.get(i).Audio));
                        }
                        customAdapter adp= new customAdapter(HRNumber.this, SelectAl);
                        lv.setAdapter(adp);
                        // The service gets the subrange now, but playback of it starts only on the
                        // next play press, which sees SelectAbyat and calls getPos(0).
                        ms.SelectAbyat(SelectAbyat, SelectAl);
                    }
                }
            }
        });

        txtSN = (TextView) findViewById(R.id.txtSN);
        // getRawFiles must run before fillPlayList, which pairs titles with the ids it collected;
        // the adapter below then needs al.
        getRawFiles();
        fillPlayList();

        lv = (ListView) findViewById(R.id.lv);
        customAdapter adp= new customAdapter(HRNumber.this, al);
        lv.setAdapter(adp);
        onListViewClick();

        btnPlayPause = (Button) findViewById(R.id.btnPlayPause);

        seekB = (SeekBar) findViewById(R.id.SeekB);
        // From here on, intent is the service intent used by onStart and onPause; the title extra
        // was already read from the launching intent.
        intent = new Intent(HRNumber.this, broadcastService.class);

        seekIntent = new Intent(BROADCAST_SEEKBAR);

        btnNx = (Button) findViewById(R.id.btnNx);
        btnPr = (Button) findViewById(R.id.btnPr);
        btnRS = (Button) findViewById(R.id.btnRS);


        btnNx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!play) {
                    // Nothing has started yet, so next simply starts the first item.
                    getPos(0);
                } else {
                    if (SelectAbyat) {
                        // Re-sends the subrange so stepping uses its size and indices rather than
                        // al's.
                        ms.setAl(SelectAl);

                    }

                    if (position < ms.getAl().size() - 1) {
                        position++;
                        ms.NextSura(position);
                        txtSN.setText(ms.getAl().get(position).Title);
                    } else {
                        position = 0;
                        ms.NextSura(position);

                    }
                }
                btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                pausePlay = false;
            }
        });

        btnPr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!play) {
                    getPos(0);
                } else {
                    if (SelectAbyat) {
                        ms.setAl(SelectAl);

                    }

                    if (position > 0) {
                        position--;
                        ms.NextSura(position);
                    } else {
                        // Wraps backwards: from index 0 with 20 items it jumps to 19.
                        position = ms.getAl().size() - 1;
                        ms.NextSura(position);
                    }
                }
                btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                pausePlay = false;
            }
        });

        btnRS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!repeat) {
                    ms.RepeatSura(true);
                    // Wrapping and tinting the current background shows the state: white while
                    // repeat is on, black when it is off.
                    Drawable wrappedDrawable = DrawableCompat.wrap(btnRS.getBackground());
                    DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
                    btnRS.setBackground(wrappedDrawable);
                    repeat = true;
                } else if (repeat) {
                    Drawable wrappedDrawable = DrawableCompat.wrap(btnRS.getBackground());
                    DrawableCompat.setTint(wrappedDrawable, Color.BLACK);
                    btnRS.setBackground(wrappedDrawable);
                    ms.RepeatSura(false);
                    repeat = false;
                }

            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SelectAbyat) {
                    // The first press after a subrange is applied starts it from its first item;
                    // clearing SelectAbyat makes later presses toggle pause instead.
                    getPos(0);
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                    playing = true;
                    SelectAbyat = false;
                } else {

                    if (!play) {
                        getPos(0);
                        btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                        playing = true;
                    } else {
                        // pauseReplay toggles the service, and playing flips in step to keep the
                        // icon matching: while playing, the pause icon shows.
                        ms.pauseReplay();
                        if (!playing) {
                            btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                            playing = true;
                        } else {
                            btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
                            playing = false;
                        }
                    }
                    play = true;
                }

            }
        });

        seekB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded; the setProgress calls in updateUI arrive with
                // fromUser false, so service updates are not echoed back.
                if (fromUser) {
                    int seekPos = seekB.getProgress();
                    seekIntent.putExtra("seekpos", seekPos);
                    sendBroadcast(seekIntent);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void getRawFiles() {
        Field[] r = R.raw.class.getFields();

        // raw resources are named "p<part>h<hizb>q<quarter>"; each part holds two hizbs of four quarters
        for (int j = 0; j < 3; j++) {
            int i = j + 1;
            for (int h = i + j; h <= i + 1 + j; h++) {
                for (int q = 1; q <= 4; q++) {
                    // Every field is scanned for each of the 24 generated names, so ids enter
                    // audio in name order, not field order; a name with no resource is skipped and
                    // shifts the later pairings.
                    for (Field x : r) {
                        try {
                            if (x.getName().contentEquals("p" + i + "h" + h + "q" + q)) {
                                // getInt(null) reads the static int id held by the field.
                                audio.add(x.getInt(null));
                                Log.v("x y z", "p" + i + "h" + h + "q" + q);
                            }
                        } catch (IllegalArgumentException | IllegalAccessException e) {


                        }
                    }
                }
            }
        }
    }

    public void fillPlayList() {
        try {
            // al is assigned only after the asset opens, so an IOException from open leaves al
            // unset.
            InputStream ims = getAssets().open("Alpaqraa.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(ims));
            String temp = "";
            al = new ArrayList<itemClass>();
            // Starts at -1 so the first line read pairs with index 0; lines beyond audio.size()
            // are read but dropped.
            int i = -1;
            boolean w = true;
            while (w) {
                i++;
                temp = in.readLine();
                w = temp != null;
                if (i < audio.size()) {
                    al.add(new itemClass(temp, audio.get(i)));
                }

            }
            in.close();
        } catch (IOException e) {

        }
    }

    public void onListViewClick() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes whichever list the adapter shows, and this matches the
                // list getPos sends because both switch to SelectAl together.
                getPos(position);


            }
        });

    }


    /**
     * Hands the service the current list, asks it to play index pos, and records the position and
     * playing state that the buttons rely on.
     */
    public void getPos(int pos) {
        if (SelectAl != null) {
            ms.setAl(SelectAl);
        } else {
            ms.setAl(al);
        }

        position = pos;
        play = true;
        ms.getPosition(pos);
        btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
        playing = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // stopService only ends the started state; the binding made in onStart keeps the service
        // alive until unbindService in onDestroy.
        stopService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver registered in onStart is removed here, so UI updates arrive while the
        // activity is visible.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed, but ms arrives later and asynchronously,
        // in onServiceConnected.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        startService(intent);
        registerReceiver(broadcastReceiver, new IntentFilter(
                broadcastService.BROADCAST_ACTION));
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only when the service runs in this process and returns its
            // LocalBinder.
            broadcastService.LocalBinder binder = (broadcastService.LocalBinder) service;
            ms = binder.getService();
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };


    /**
     * The "time" and "counter" extras set the seek bar's maximum and position, so both must hold
     * decimal integers; a missing or non-numeric value makes parseInt throw.
     */
    private void updateUI(Intent intent) {
        String suraName = intent.getStringExtra("suraName");
        String counter = intent.getStringExtra("counter");
        String total = intent.getStringExtra("time");
        String suraState = intent.getStringExtra("txtSt");
        String TotalD = intent.getStringExtra("TotalD");

        TextView txtSt = (TextView) findViewById(R.id.txtSt);
        TextView txtTt = (TextView) findViewById(R.id.txtTt);

        txtSt.setText(suraState);
        txtTt.setText(TotalD);
        txtSN.setText(suraName);
        seekB.setMax(Integer.parseInt(total));
        seekB.setProgress(Integer.parseInt(counter));

    }

    @Override
    public void onBackPressed() {
        // Releases playback in the service, then opens MainActivity; super.onBackPressed is not
        // called, so the back press itself does not finish this activity.
        ms.OnRelease();
        Intent intent = new Intent(HRNumber.this, MainActivity.class);
        startActivity(intent);
    }
}
