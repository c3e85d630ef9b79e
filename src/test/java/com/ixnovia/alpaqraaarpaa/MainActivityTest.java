package com.ixnovia.alpaqraaarpaa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonOpensPlayerWithTitleAndQuartersInOrder() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Button button = (Button) main.findViewById(R.id.btnQuarters);
        button.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HRNumber.class.getName(), started.getComponent().getClassName());

        // Robolectric does not bind services itself: hand the real service's binder to the bind.
        broadcastService service = Robolectric.buildService(broadcastService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, broadcastService.class), service.onBind(null));
        HRNumber player = Robolectric.buildActivity(HRNumber.class, started).setup().get();
        shadowOf(player.getMainLooper()).idle();

        assertEquals(button.getText(), ((TextView) player.findViewById(R.id.txmoq)).getText().toString());
        ListAdapter rows = ((ListView) player.findViewById(R.id.lv)).getAdapter();
        assertEquals(24, rows.getCount());
        itemClass first = (itemClass) rows.getItem(0);
        itemClass last = (itemClass) rows.getItem(23);
        assertEquals("Part 1 - Hizb 1 - Quarter 1", first.getTitle());
        assertEquals(R.raw.p1h1q1, first.getAudio());
        assertEquals("Part 3 - Hizb 6 - Quarter 4", last.getTitle());
        assertEquals(R.raw.p3h6q4, last.getAudio());
        assertEquals(service, player.ms);
    }
}
