/*
 * Shows a start screen: a black full-screen layout with one centred button drawn from an asset
 * image, which opens the puzzle activity when tapped.
 */
package com.vallatec.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class HomeGame extends Activity {

	private Button btnStartGame;
	private Bitmap btmStartGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				
			// The layout fills the screen, and the button is centred by the CENTER_IN_PARENT rule
			// while keeping its own wrap-content size.
			RelativeLayout layoutRowGame    = new RelativeLayout(this);
			layoutRowGame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layoutRowGame.setBackgroundColor(Color.BLACK);
			
			btmStartGame = getBitmapFromAsset(getBaseContext(), "puzzle/btn_startgame.png");
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			btnStartGame = new Button(this);
			
			btnStartGame.setLayoutParams(lp);
			btnStartGame.setBackgroundDrawable(new BitmapDrawable(getResources(), btmStartGame));
			btnStartGame.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View view) {
		        	 // Launches Game on top of this screen; this activity is not finished, so it
		        	 // stays open underneath.
		        	 Intent myIntent = new Intent(HomeGame.this, Game.class);
		        	 HomeGame.this.startActivity(myIntent);
		         }
				});
			
			layoutRowGame.addView(btnStartGame);
			setContentView(layoutRowGame);
			
	}

	
	/**
	 * Transform asset to bitmap
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		// Opens and decodes the asset; any failure, such as a missing file, leaves the result
		// null.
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
	
}
