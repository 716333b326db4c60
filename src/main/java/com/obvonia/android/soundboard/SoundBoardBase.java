package com.obvonia.android.soundboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Creates the sound buttons, plays a sound on click, and sets a sound as the default ringtone, the
 * notification sound or a contact's ringtone. It works through the Activity passed in, not through
 * its own lifecycle.
 */
public abstract class SoundBoardBase extends Activity implements View.OnClickListener {

	// Request code for the contact picker
	public static final int PICK_CONTACT = 1;
	/**
	 * Menu item id; kept apart from the other menu ids so the switch cases stay distinct.
	 */
	public static final int FREE_GIFTCARD = 50;
	
	// menu options
	public static final int DEFAULT_RINGTONE = 10;
    public static final int DEFAULT_NOTIFICATION = 20;
    public static final int RINGTONE_CONTACT = 30;
	public static final int SHARE_MESSAGE = 40;
    
    AlertDialog RingToneDialog;
    AlertDialog.Builder RingToneDialogBuilder;
    int RingType;
	int selectedRingtone = 0;
	  
	int[] ringtoneIDs;
	String[] ringtoneNames;
	String ringtoneName;
	Button[] ringtoneBtns;
		
    Uri  uri; 
    Uri  mediaUri;
    
    public Intent pickContact;

    MediaPlayer mp;
    String packageName;
    Resources appR;
    CharSequence appName;

    public static final String JUNO_URL = "https://junobe.com/v4/script/dwnld.php5?req=eNoriM9MsTVQK4hPzk9JtTWyMAEANGIFdQ%3D%3D";
    
    Context ctx;
	Activity act;
    
    /**
     * ctx must be an Activity, or the cast throws ClassCastException.
     */
    protected SoundBoardBase(Field[] raw, Drawable btnImg, Context ctx){
    	
    	this.ctx = ctx;
    	act = (Activity)ctx;
    	
    	// A reflection failure is only printed, leaving the name, id and button arrays unset.
    	try
    	{
       		initSoundBoard(raw, btnImg); 	
    	    	
    	}
    	
    	catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	
    }
    
    
    void initSoundBoard(Field[] flds, Drawable btnImg) throws IllegalArgumentException, IllegalAccessException {
    	
        packageName = act.getApplication().getPackageName();
    
    	appR = ctx.getResources();
    	// Looks up app_name by name in the package of ctx; it is used in the share text and
    	// subject.
    	appName = appR.getText(appR.getIdentifier("app_name", "string", ctx.getPackageName()));
     	
        // One name, id and button per field. The three arrays share indexes, which the ringtone
        // dialog relies on.
        int cnt = flds.length; 
        
        pickContact = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
    
        ringtoneNames = new String[cnt];
		ringtoneIDs = new int[cnt];
		ringtoneBtns = new Button[cnt];
		
		for (int i = 0; i < cnt; i++)
		{
			ringtoneNames[i] = flds[i].getName();
            // getInt reads the static value of the field, so no object is passed.
            ringtoneIDs[i] = flds[i].getInt(null);
			     		
			ringtoneBtns[i] = new Button(ctx);
			ringtoneBtns[i].setCompoundDrawablesWithIntrinsicBounds(btnImg,null,null,null);	
     
            ringtoneBtns[i].setText(ringtoneNames[i]);
			// The tag holds the resource id that onClick reads back as an Integer.
			ringtoneBtns[i].setTag(ringtoneIDs[i]);
			
			ringtoneBtns[i].setOnClickListener(this);
		}
		
	}

    
    
    public Button[] getButtons()
    {
    	return ringtoneBtns;
    }
    
	public void onClick(View v) {
        // The tag was set as an int in initSoundBoard, so the cast unboxes it back to an int.
        PlayMusic((Integer)v.getTag());
	}
        
    

	/**
	 * Only one player is kept. A sound that is still playing is stopped, and the old player
	 * released, before the next one is created.
	 */
	public void PlayMusic(int soundfile) {

      //if mp is already playing, stop it
      if(mp != null && mp.isPlaying()) {
    	  mp.stop();
      }
      if (mp != null) mp.release();
      
      // The new player replaces the field, so a pause later acts on the latest sound.
      mp = MediaPlayer.create(ctx, soundfile);
      mp.start();

	}


	public void onPause() {
      // Only stops and releases the player: this object is never attached as an activity.
      // Setting mp to null lets PlayMusic and a later pause tell that no player is left.
      if (mp != null) {
         if (mp.isPlaying()) mp.pause();
         mp.release();
         mp = null;
      }
      
	}
	
	/**
	 * Sends the app name and a store search link for packageName through whatever app the user
	 * picks.
	 */
	void shareMessage() {

		String shareMsg;
        shareMsg = "Check out the " + appName
        + "\n in the Android Market. Set sounds as ringtones and notifications.\n http://market.android.com/search?q=pname:" + packageName;
    	
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,appName); 
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg); 
		try
		{
			act.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	

	/**
	 * The ids given here must match the cases in SelectMenuOption.
	 */
	public boolean CreateMenu(Menu menu) {
		menu.add(0, DEFAULT_RINGTONE, 0, "Ringtone").setIcon(android.R.drawable.ic_menu_set_as);
	    menu.add(0, DEFAULT_NOTIFICATION, 0, "Notification").setIcon(android.R.drawable.ic_menu_set_as);
	    menu.add(0, RINGTONE_CONTACT, 0, "Contact").setIcon(android.R.drawable.ic_menu_set_as);
	    menu.add(0, SHARE_MESSAGE, 0, "Share").setIcon(android.R.drawable.ic_menu_share);
	    menu.add(0, FREE_GIFTCARD, 0, "$1500 Free GiftCard(s)").setIcon(android.R.drawable.ic_menu_myplaces);

		return true;
	}
	
	public boolean SelectMenuOption(MenuItem item) {
		   switch (item.getItemId()) {

		   case DEFAULT_RINGTONE:
				PickRingTone(RingtoneManager.TYPE_RINGTONE, null);	
		        return true;
		   case DEFAULT_NOTIFICATION:
				PickRingTone(RingtoneManager.TYPE_NOTIFICATION, null);
		        return true;
		   case RINGTONE_CONTACT:
			   // The result comes back to the host's onActivityResult, which calls PickRingTone
			   // with the contact intent.
			   act.startActivityForResult(pickContact, PICK_CONTACT);
		        return true;
		   case SHARE_MESSAGE:
			   shareMessage();
			   return true;
		   case FREE_GIFTCARD:
			   gotoJunoWallet();
			   return true;
		    }
		   return false;
	}
		

	void gotoJunoWallet(){
		
	       Uri uri;
	       
		   try {
    		uri = Uri.parse(JUNO_URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(intent);
		   }
		   catch (Exception ex)
		   {
			   ex.printStackTrace();
		   }

	}
	
	/**
	 * A null contactIntent sets a system default of type ringtoneType. A non-null one sets the
	 * ringtone of the picked contact.
	 */
	public void PickRingTone(final int ringtoneType, final Intent contactIntent) {

		RingType = ringtoneType;
		
		RingToneDialogBuilder = new AlertDialog.Builder(ctx);
       
		RingToneDialogBuilder.setIcon(android.R.drawable.stat_sys_speakerphone);
		RingToneDialogBuilder.setTitle("Select RingTone");

        // The first entry is checked at the start, and selectedRingtone starts there with it; it
        // indexes both ringtoneNames and ringtoneIDs.
        selectedRingtone = 0;
        RingToneDialogBuilder.setSingleChoiceItems( ringtoneNames, 0,
                       new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int whichButton) {
                            	  selectedRingtone = whichButton;
                        }
                       })
                       	.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                  	        	  
                                 	   		// selectedRingtone never drops below 0 here, because
                                 	   		// it only ever takes list positions.
                                 	   		if(selectedRingtone > -1) {
                                 	   			SetDefaultRingTone(ringtoneIDs[selectedRingtone], RingType, ringtoneNames[selectedRingtone], contactIntent);
                                 	   		}
                            }
                           })
  	                    	.setNegativeButton("Cancel", 
                                 new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int whichButton) {
                                    	   
                                       }
                                 });

        RingToneDialog = RingToneDialogBuilder.create();

		RingToneDialogBuilder.show();
	}

    /**
     * Copies the raw sound to external storage under its resource name, registers the copy in the
     * media store, and then sets it as the default or as a contact's ringtone.
     */
    void SetDefaultRingTone(int soundfile, int ringtoneType, String ringtoneName, Intent contactIntent) {
        
    	
        /**
         * get the path to the external storage resource location including the filename (ex: foo.mp3)
         */
        String filePath = Environment.getExternalStorageDirectory() + "/" + ringtoneName;
        
	    // from the raw file below, create a file stream to read from  
        Resources myRes = ctx.getResources();
        InputStream is = myRes.openRawResource(soundfile);

        try {
	        // heres the destination
	        File file = new File(filePath);
	         
	        // create a file stream writer
	        OutputStream os = new FileOutputStream(file);
	        
	        // now read and write the actual bits   
	        byte[] b = new byte[1024];
	        
	        try {
				int length;
				// read returns -1 at the end of the stream. A read of 0 bytes would also end this
				// loop.
				while ((length = is.read(b)) > 0) {
				  os.write(b, 0, length);
				}

			} catch (IOException e) {
				e.printStackTrace();
				// A copy that stopped partway is not registered or set.
				return;
			} finally {
		        os.close(); 
			}
	     
        } catch (IOException e1) {
			// The copy could not be opened or closed: nothing is registered or set.
			e1.printStackTrace();
			return;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
                
        
        //register the copied file with the media store
        File copiedFile = new File(filePath); 
       
        // The copy is flagged as ringtone, notification, alarm and music, so it shows in every
        // picker.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, copiedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        mediaUri = null;
        try
        {
	        // If the insert fails, as it does for a file registered before, mediaUri stays null.
	        uri = MediaStore.Audio.Media.getContentUriForPath(copiedFile.getAbsolutePath()); 
	        mediaUri = ctx.getContentResolver().insert(uri, values);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        if (mediaUri == null) {
        	// Use the row that the file was registered under before; without one nothing is set.
        	Cursor row = ctx.getContentResolver().query(uri, new String[] {android.provider.BaseColumns._ID},
        			MediaStore.MediaColumns.DATA + "=?", new String[] {copiedFile.getAbsolutePath()}, null);
        	if (row != null) {
        		if (row.moveToFirst()) mediaUri = ContentUris.withAppendedId(uri, row.getLong(0));
        		row.close();
        	}
        	if (mediaUri == null) return;
        }

		if(contactIntent == null)
	        {
		// set it as the default via the ringtone manager
		        try{
			        RingtoneManager.setActualDefaultRingtoneUri(ctx, ringtoneType, mediaUri);
        		}
		        catch (Exception ex)
		         {
			        ex.printStackTrace();
		         }
        
			        // Every type other than TYPE_RINGTONE is reported as a notification.
			        if(ringtoneType == RingtoneManager.TYPE_RINGTONE )
			        {
					Toast.makeText(ctx, "Ringtone set as - " + ringtoneName, Toast.LENGTH_LONG).show();
			        }

			        else
			        {
					Toast.makeText(ctx, "Notification set as - " + ringtoneName, Toast.LENGTH_LONG).show();
		    		}	        

		}
		else
		{
		                 //Get the contact picked
                 Cursor c = getContact(contactIntent.getData());

                 //clear the content values
                 values.clear();
                 // An empty cursor means no contact was found, so nothing is updated and no
                 // message is shown.
                 if (c.getCount() > 0) {
                         if (c.moveToFirst()) {
                                 //get the ID
                                 c.getInt(c.getColumnIndexOrThrow(android.provider.BaseColumns._ID));

                                 //put in the custom_ringtone field the media uri
                                 values.put(Contacts.People.CUSTOM_RINGTONE, mediaUri.toString());

                                 //update the content
                                 ctx.getContentResolver().update(contactIntent.getData(), values, null, null);

                                 //Let the user know what was done
                                 String name = c.getString(c.getColumnIndexOrThrow(Contacts.People.DISPLAY_NAME));
                                 Toast.makeText(ctx,"Contact ( " + name + " ) Ringtone set as - " + ringtoneName, Toast.LENGTH_LONG).show();
                         }
                 }
		}
    }
       

	/**
	 * managedQuery ties the cursor's lifecycle to the activity held in act.
	 */
	private Cursor getContact(Uri uri){
		//return an instance of a cursor to the contact from the uri passed
		return act.managedQuery(uri, null, null, null, null);
}
    
}
