package com.obvonia.android.goodtimessoundboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.obvonia.android.soundboard.SoundBoard;

import java.lang.reflect.Field;

/**
 * Activity that shows the header image and one button per raw sound, and passes menu, pause and
 * pick-result events on to the SoundBoard.
 */
public class GoodTimesSoundBoard extends Activity {

    /**
     * Built in onCreate; the menu, pause and result callbacks all use it, so it must be set before
     * any of them run.
     */
    SoundBoard  sb;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);	
		// The menu item ids added here are the ones SelectMenuOption matches on.
		sb.CreateMenu(menu);
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		// Returns false for ids the soundboard does not know, so those items are not handled here.
		return sb.SelectMenuOption(item);
		
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
                
        final ImageView imgHdr = (ImageView)findViewById( R.id.ImageView01 );
        final TableLayout tl = (TableLayout) findViewById(R.id.ButtonTable);
        
        // Caps the header image at 50 pixels so the button table keeps most of the screen.
        imgHdr.setMaxHeight(50);

        // get an array of fields
        Field[] rawFields = R.raw.class.getFields();
        
        // sound board base class takes a generic icon for all buttons, lets create one
         Drawable btnImg = getResources().getDrawable(android.R.drawable.ic_btn_speak_now);

        // create an instance of the soundboard, passing in our array of raw resources, and the button icon
        sb = new SoundBoard(rawFields, btnImg, this);
        
        // get the buttons from the soundboard
        Button[] btns = sb.getButtons();
        // Buttons are added in the order of the fields array; an empty array leaves the table
        // empty.
        for (int i = 0; i < btns.length; i++)
        {
        
        	tl.addView(btns[i]); // and add them to the table
        }
                
    }
    
	@Override 
	protected void onPause() {
		// stops playback and does any cleanup
	    super.onPause();
	    // Releases the player so that no sound keeps playing while the activity is paused.
	    sb.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// sends the results back to the soundboard
		if (resultCode == RESULT_OK) {
			// Only the contact picker is launched for a result, so every OK result is treated as a
			// contact pick and handed on as a contact ringtone request.
			sb.PickRingTone(SoundBoard.PICK_CONTACT, data); 
		}

	}

}
