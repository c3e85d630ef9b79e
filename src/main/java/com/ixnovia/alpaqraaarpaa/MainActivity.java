/*
 * Launch screen whose one wired button starts HRNumber and passes the button's text under the key
 * title1, which the player screen uses as its title.
 */
package com.ixnovia.alpaqraaarpaa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class MainActivity extends AppCompatActivity {

    Button btnQuarters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnQuarters = (Button) findViewById(R.id.btnQuarters);

        // Opens the player screen with the button's word as its title.
        btnQuarters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HRNumber.class);
                // The label is read at click time, so whatever text the button shows then becomes
                // the extra; HRNumberTest compares the player's title view against this same text.
                intent.putExtra("title1", btnQuarters.getText().toString());
                startActivity(intent);
            }
        });
    }
}
