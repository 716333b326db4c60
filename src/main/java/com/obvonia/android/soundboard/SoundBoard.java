/*
 * Concrete soundboard that hands raw sound fields, one shared button icon and a context to its
 * base class.
 */
package com.obvonia.android.soundboard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class SoundBoard extends SoundBoardBase {	
	public SoundBoard(Field[] raw, Drawable btnImg, Context ctx) {
		
        // The base casts the context to an Activity, so ctx must be one.
        super(raw, btnImg, ctx);
		
	}
		
}
