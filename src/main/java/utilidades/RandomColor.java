/*
 * Produces a series of colors for totalItems entries by sampling three phase-shifted sine waves,
 * one per channel. Each sample becomes one digit, written twice to form #RRGGBB. Light mode picks
 * from the brighter digit set.
 */
package utilidades;

import android.graphics.Color;

public class RandomColor {

	double rFactor = 0,
			gFactor = 0.5,
			bFactor = 1,
			rAdd = 0.1,
			gAdd = 0.2,
			bAdd = 0.3;
	String[] lettersLight = "6789ABCDEF".split("");
	String[] lettersDark = "0123456789".split("");
	int halfLetters = lettersDark.length/2;
	boolean light= true;
	int totalItems;
	
	
	public RandomColor(int total_items){
		totalItems = total_items;
		initRandomColor();
	}
	
	public RandomColor(int total_items, boolean light){
		totalItems = total_items;
		this.light = light;
		initRandomColor();
	}
	
	private void initRandomColor(){
		rFactor = 0;
		// Green and blue start 2π/n and 4π/n ahead of red. Each call then moves every channel on
		// by π/n plus its own offset, so the colors spread out across the n items.
		gFactor = (2*Math.PI)/totalItems;
		bFactor = (4*Math.PI)/totalItems;
		
		rAdd = (Math.PI)/totalItems + (Math.PI)/totalItems;
		gAdd = (Math.PI)/totalItems + (2*Math.PI)/totalItems;
		bAdd = (Math.PI)/totalItems + (4*Math.PI)/totalItems;
	}
	private String getRandomColor(){
		// The index is half + sin·(half−1). With 10 digits, half is 5, so indices stay between 1
		// and 9; a sine of 0 gives 5.
		int r = (int) (halfLetters + Math.sin(rFactor)*(halfLetters-1));
		int g = (int) (halfLetters + Math.sin(gFactor)*(halfLetters-1));
		int b = (int) (halfLetters + Math.sin(bFactor)*(halfLetters-1));
		
		rFactor = rFactor + rAdd;
		gFactor = gFactor + gAdd;
		bFactor = bFactor + bAdd;
		
		StringBuilder color = new StringBuilder("#");
		
		if(light){
			color.append(lettersLight[r]+
					lettersLight[r]+
					lettersLight[g]
					+lettersLight[g]+
					lettersLight[b]+
					lettersLight[b]);
			
		}else{
			color.append(lettersDark[r]+
					lettersDark[r]+
					lettersDark[g]+
					lettersDark[g]+
					lettersDark[b]+
					lettersDark[b]);
		}
		
		return color.toString();
	}
	
	public int getColor(){
		return Color.parseColor(getRandomColor());
	}
	
	}
