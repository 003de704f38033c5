/*
 * Downloads three promo images and an HTML campaign table from a base address, picks which of
 * three campaign rows to promote, and publishes the choice through static GV.CrossPromote fields.
 * doInBackground fetches and parses the data on the worker thread, selects a row by priority and
 * install status, and builds a referrer string. onPostExecute then uploads the matching bitmap as
 * a texture on the gdx render thread and decides, from counts kept in shared preferences, whether
 * the ad shows on this run. mContext has to be assigned before execute, since appInstalledOrNot
 * and the preference reads use it. Row index 3 means no campaign was chosen, so the generic text
 * and image are used.
 */
package tellatia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.tellatia.skill.slots.GV;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class LoadURL extends AsyncTask<String, Void, String>
{
	/**
	 * Base address for both the campaign table page and its /images/ files; the "promo.url" system
	 * property overrides the built-in default.
	 */
	static final String AdBaseURL = System.getProperty("promo.url", "https://www.cross-promo.example/apps/SkillSlots");
	static final String campaignSource = "Skill Slots";
	static final String campaignMedium = "App";
	/**
	 * campaignTerm and campaignContent are rebuilt on each doInBackground from the chosen campaign
	 * and folded into GV.CrossPromote.referringString.
	 */
	static String campaignTerm;
	static String campaignContent;
	public Context mContext;
	URL url;
	/**
	 * text and apppackage get one entry per parsed row at indexes 0 to 2; index 3 is never filled
	 * by parsing, so reading it at row 3 yields null.
	 */
	String[] text = new String[4];
	String[] apppackage = new String[5];
	/**
	 * Per-row settings, allocated with size 10 in doInBackground; only indexes 0 to 2 are parsed,
	 * so index 3 (the no-campaign row) keeps the int default 0.
	 */
	int[] prior;
	int[] flash;
	int[] moving;
	int[] type;
	int[] txt_speed;
	int[] reset_campaign;
	/**
	 * True when the matching download decoded to a non-null Bitmap; onPostExecute uses these flags
	 * to choose between the row's own image and generic_image.
	 */
	boolean image1_loaded;
	boolean image2_loaded;
	boolean genericimage_loaded;
	Bitmap image1;
	Bitmap image2;
	Bitmap generic_image;
	/**
	 * Copy of the "timesshown" preference, raised by one each time the alternating rotation in
	 * onPostExecute hides the ad.
	 */
	int timesShown;
	Boolean done;
	

	protected void onPreExecute()
	{	
		
	}
	
	/**
	 * Loads the campaign images and the campaign table, picks the campaign row to show
	 * and builds the referrer string for it.
	 */
	@Override
	protected String doInBackground(String... params)
	{
		//using doInBackground to initialize arrays

		done = false;
		// The arrays are reallocated on every run, so values from an earlier execution of this
		// object do not carry over.
		prior = new int[10];
		flash = new int[10];
		moving = new int[10];
		type = new int[10];
		txt_speed = new int[10];
		reset_campaign = new int[10];
		URL url = null;
		
		// loaded1 starts true, and a failure to build the address, open the reader or read the
		// page clears it; it then gates all table parsing below.
		GV.CrossPromote.loaded1 = true;
		
		//default values, overwritten by the parsed campaign data.
		flash[0] = 1; flash[1] = 2; flash[2] = 3;
		prior[0] = 1; prior[1] = 2; prior[2] = 3;
		moving[0] = 1; moving[1] = 1; moving[2] = 1;
		type[0] = 3; type[1] = 3; type[2] = 3;
		txt_speed[0] = 5; txt_speed[1] = 5; txt_speed[2] = 5;
		// Each flag starts true and is cleared if that image's download throws or does not decode.
		image1_loaded = true;
		image2_loaded = true;
		genericimage_loaded = true;

		// Row 0 is only a starting value; every path below overwrites it with a value from 0 to 3
		// before onPostExecute reads it.
		GV.CrossPromote.row = 0;
		
		try {
			// Each image fetch is independent: a failed or undecodable download clears only its
			// own flag and does not stop the table download.
			URL imageurl = new URL(AdBaseURL + "/images/image1.png");
			InputStream in = imageurl.openStream();
			image1 = BitmapFactory.decodeStream(in);
			in.close();
			image1_loaded = image1 != null;
		} catch (Exception e) {
			image1_loaded = false;	
		}
		try {
			URL imageurl = new URL(AdBaseURL + "/images/image2.png");
			InputStream in = imageurl.openStream();
			image2 = BitmapFactory.decodeStream(in);
			in.close();
			image2_loaded = image2 != null;
		} catch (Exception e) {
			image2_loaded = false;	
		}
		try {
			URL imageurl = new URL(AdBaseURL + "/images/generic_image.png");
			InputStream in = imageurl.openStream();
			generic_image = BitmapFactory.decodeStream(in);
			in.close();
			genericimage_loaded = generic_image != null;
		} catch (Exception e) {
			genericimage_loaded = false;	
		}
	
		

		try
        {
            url = new URL(AdBaseURL);
        } catch (Exception e)
        {
        	GV.CrossPromote.loaded1 = false;
            e.printStackTrace();
        }

        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();

        try
        {
            if (url != null)
            reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            String tmp;
            while((tmp=reader.readLine()) != null)
            {
                // Lines are trimmed and joined with no separator, so indentation between tags
                // vanishes; a row whose tr tag and first td tag sit on separate lines still joins
                // into one row marker.
                result.append(tmp.trim());
            }
        } catch (UnsupportedEncodingException e)
        {
        	GV.CrossPromote.loaded1 = false;
            e.printStackTrace();
        } catch (IOException e)
        {
        	GV.CrossPromote.loaded1 = false;
            e.printStackTrace();
        } finally
        {
            // Reaching finally with no reader means the page was never opened, which also counts
            // as a failed load.
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e)
                {
                }
            }
            else
            {
            	GV.CrossPromote.loaded1 = false;
            }
        }
	
        // Rows are found with plain indexOf, so each marker, including the spaces around "=", must
        // match the served markup character for character.
        String row1Start = "<tr id = \"1\"><td>";
        String row2Start = "<tr id = \"2\"><td>";
        String row3Start = "<tr id = \"3\"><td>";
        String cellEnd = "</td>";
        String cellSeparator = "</td><td>";

        if (GV.CrossPromote.loaded1)
        {
        	// The row 1 marker serves as the validity test for the whole table: without it the
        	// generic text is used and row 3 means no campaign.
        	if (result.indexOf(row1Start) == -1)
        	{
    			text[0] = "Other Cool Apps!";
    			apppackage[0] = " ";
    			GV.CrossPromote.row = 3;
    			
    			GV.CrossPromote.type1 = 3;
    			GV.CrossPromote.moving1 = 1;
    			GV.CrossPromote.text1 = "Other Cool Apps!";
    			GV.CrossPromote.txt_speed1 = 3;
        	}
    		else
    		{		
	            // Each from* string is the tail just after the previous cell separator, so cells
	            // are read strictly by position: text, type, package, priority, flash, moving,
	            // speed, reset. Example: a tail "Play
	            // Now</td><td>2</td><td>pkg.a</td><td>1</td>..." gives text "Play Now", type "2",
	            // package "pkg.a", priority "1".
	            String fromText1 = result.substring(result.indexOf(row1Start) + row1Start.length());
	            String fromType1 = fromText1.substring(fromText1.indexOf(cellSeparator) + cellSeparator.length());
	            String fromPackage1 = fromType1.substring(fromType1.indexOf(cellSeparator) + cellSeparator.length());
	            String fromPriority1 = fromPackage1.substring(fromPackage1.indexOf(cellSeparator) + cellSeparator.length());
	            String fromFlash1 = fromPriority1.substring(fromPriority1.indexOf(cellSeparator) + cellSeparator.length());
	            String fromMoving1 = fromFlash1.substring(fromFlash1.indexOf(cellSeparator) + cellSeparator.length());
	            String fromSpeed1 = fromMoving1.substring(fromMoving1.indexOf(cellSeparator) + cellSeparator.length());
	            String fromReset1 = fromSpeed1.substring(fromSpeed1.indexOf(cellSeparator) + cellSeparator.length());
	            // Each value is the cell's text up to the first closing tag in its tail, so cell
	            // text cannot itself contain that tag.
	            text[0] = fromText1.substring(0, fromText1.indexOf(cellEnd));
	            String t_type1 = fromType1.substring(0, fromType1.indexOf(cellEnd));
	            apppackage[0] = fromPackage1.substring(0, fromPackage1.indexOf(cellEnd));
	            String t_priority1 = fromPriority1.substring(0, fromPriority1.indexOf(cellEnd));
	            String t_flash1 = fromFlash1.substring(0, fromFlash1.indexOf(cellEnd));
	            String t_moving1 = fromMoving1.substring(0, fromMoving1.indexOf(cellEnd));
	            String t_speed1 = fromSpeed1.substring(0, fromSpeed1.indexOf(cellEnd));
	            String t_resetcampaign1 = fromReset1.substring(0, fromReset1.indexOf(cellEnd));
	            
	            // Rows 2 and 3 are cut up the same way, starting from their own id markers.
	            String fromText2 = result.substring(result.indexOf(row2Start) + row2Start.length());
	            String fromType2 = fromText2.substring(fromText2.indexOf(cellSeparator) + cellSeparator.length());
	            String fromPackage2 = fromType2.substring(fromType2.indexOf(cellSeparator) + cellSeparator.length());
	            String fromPriority2 = fromPackage2.substring(fromPackage2.indexOf(cellSeparator) + cellSeparator.length());
	            String fromFlash2 = fromPriority2.substring(fromPriority2.indexOf(cellSeparator) + cellSeparator.length());
	            String fromMoving2 = fromFlash2.substring(fromFlash2.indexOf(cellSeparator) + cellSeparator.length());
	            String fromSpeed2 = fromMoving2.substring(fromMoving2.indexOf(cellSeparator) + cellSeparator.length());
	            String fromReset2 = fromSpeed2.substring(fromSpeed2.indexOf(cellSeparator) + cellSeparator.length());
	            text[1] = fromText2.substring(0, fromText2.indexOf(cellEnd));
	            String t_type2 = fromType2.substring(0, fromType2.indexOf(cellEnd));
	            apppackage[1] = fromPackage2.substring(0, fromPackage2.indexOf(cellEnd));
	            String t_priority2 = fromPriority2.substring(0, fromPriority2.indexOf(cellEnd));
	            String t_flash2 = fromFlash2.substring(0, fromFlash2.indexOf(cellEnd));
	            String t_moving2 = fromMoving2.substring(0, fromMoving2.indexOf(cellEnd));
	            String t_speed2 = fromSpeed2.substring(0, fromSpeed2.indexOf(cellEnd));
	            String t_resetcampaign2 = fromReset2.substring(0, fromReset2.indexOf(cellEnd));
	            	
	            String fromText3 = result.substring(result.indexOf(row3Start) + row3Start.length());
	            String fromType3 = fromText3.substring(fromText3.indexOf(cellSeparator) + cellSeparator.length());
	            String fromPackage3 = fromType3.substring(fromType3.indexOf(cellSeparator) + cellSeparator.length());
	            String fromPriority3 = fromPackage3.substring(fromPackage3.indexOf(cellSeparator) + cellSeparator.length());
	            String fromFlash3 = fromPriority3.substring(fromPriority3.indexOf(cellSeparator) + cellSeparator.length());
	            String fromMoving3 = fromFlash3.substring(fromFlash3.indexOf(cellSeparator) + cellSeparator.length());
	            String fromSpeed3 = fromMoving3.substring(fromMoving3.indexOf(cellSeparator) + cellSeparator.length());
	            String fromReset3 = fromSpeed3.substring(fromSpeed3.indexOf(cellSeparator) + cellSeparator.length());
	            text[2] = fromText3.substring(0, fromText3.indexOf(cellEnd));
	            String t_type3 = fromType3.substring(0, fromType3.indexOf(cellEnd));
	            apppackage[2] = fromPackage3.substring(0, fromPackage3.indexOf(cellEnd));
	            String t_priority3 = fromPriority3.substring(0, fromPriority3.indexOf(cellEnd));
	            String t_flash3 = fromFlash3.substring(0, fromFlash3.indexOf(cellEnd));
	            String t_moving3 = fromMoving3.substring(0, fromMoving3.indexOf(cellEnd));
	            String t_speed3 = fromSpeed3.substring(0, fromSpeed3.indexOf(cellEnd));
	            String t_resetcampaign3 = fromReset3.substring(0, fromReset3.indexOf(cellEnd));
	            
	            // Parsed values replace the defaults; a cell that is not a plain integer falls
	            // back per field: flash 1, priority 0, moving 0, type 1, speed 3, reset 1.
	            // Priority 0 matches none of the selection rules below.
	            try
	            {flash[0] = Integer.parseInt(t_flash1);}
	            catch (NumberFormatException e)
	            {flash[0] = 1;}
	            
	            try
	            {prior[0] = Integer.parseInt(t_priority1);}
	            catch (NumberFormatException e)
	            {prior[0] = 0;}
	            
	            try
	            {moving[0] = Integer.parseInt(t_moving1);}
	            catch (NumberFormatException e)
	            {moving[0] = 0;}
	            
	            try
	            {type[0] = Integer.parseInt(t_type1);}
	            catch (NumberFormatException e)
	            {type[0] = 1;}
	            
	            try
	            {txt_speed[0] = Integer.parseInt(t_speed1);}
	            catch (NumberFormatException e)
	            {txt_speed[0] = 3;}
	            
	            try
	            {reset_campaign[0] = Integer.parseInt(t_resetcampaign1);}
	            catch (NumberFormatException e)
	            {reset_campaign[0] = 1;}
	            
	            try
	            {prior[1] = Integer.parseInt(t_priority2);}
	            catch (NumberFormatException e)
	            {prior[1] = 0;}
	            
	            try
	            {moving[1] = Integer.parseInt(t_moving2);}
	            catch (NumberFormatException e)
	            {moving[1] = 0;}
	            
	            try
	            {type[1] = Integer.parseInt(t_type2);}
	            catch (NumberFormatException e)
	            {type[1] = 1;}
	            
	            try
	            {txt_speed[1] = Integer.parseInt(t_speed2);}
	            catch (NumberFormatException e)
	            {txt_speed[1] = 3;}
	            
	            try
	            {flash[1] = Integer.parseInt(t_flash2);}
	            catch (NumberFormatException e)
	            {flash[1] = 1;}
	            
	            try
	            {reset_campaign[1] = Integer.parseInt(t_resetcampaign2);}
	            catch (NumberFormatException e)
	            {reset_campaign[1] = 1;}
	            
	            try
	            {prior[2] = Integer.parseInt(t_priority3);}
	            catch (NumberFormatException e)
	            {prior[2] = 0;}
	            
	            try
	            {moving[2] = Integer.parseInt(t_moving3);}
	            catch (NumberFormatException e)
	            {moving[2] = 0;}
	            
	            try
	            {type[2] = Integer.parseInt(t_type3);}
	            catch (NumberFormatException e)
	            {type[2] = 1;}
	            
	            try
	            {txt_speed[2] = Integer.parseInt(t_speed3);}
	            catch (NumberFormatException e)
	            {txt_speed[2] = 3;}
	            
	            try
	            {flash[2] = Integer.parseInt(t_flash3);}
	            catch (NumberFormatException e)
	            {flash[2] = 1;}
	            
	            try
	            {reset_campaign[2] = Integer.parseInt(t_resetcampaign3);}
	            catch (NumberFormatException e)
	            {reset_campaign[2] = 1;}
	            
	            //There are 3 campaigns.
	            GV.CrossPromote.row = 3;
	            
	            // Priority 1 is checked across rows 0, 1, 2, then priority 2, then 3, taking the
	            // first row whose package is not installed; priority 5 rows are then taken whether
	            // installed or not, otherwise row 3. Example: priorities {2,1,3} with row 1's
	            // package installed skips row 1 at level 1 and picks row 0 at level 2.
	            if (prior[0] == 1 && !appInstalledOrNot(apppackage[0]))
	            {
            		GV.CrossPromote.row = 0;
	            }
	            else if (prior[1] == 1 && !appInstalledOrNot(apppackage[1]))
	            {
            		GV.CrossPromote.row = 1;
	            }
	            else if (prior[2] == 1 && !appInstalledOrNot(apppackage[2]))
	            {
            		GV.CrossPromote.row = 2;
	            }
	            else if (prior[0] == 2 && !appInstalledOrNot(apppackage[0]))
	            {
            		GV.CrossPromote.row = 0;
	            }
	            else if (prior[1] == 2 && !appInstalledOrNot(apppackage[1]))
	            {
            		GV.CrossPromote.row = 1;
	            }
	            else if (prior[2] == 2 && !appInstalledOrNot(apppackage[2]))
	            {
            		GV.CrossPromote.row = 2;
	            }
	            else if (prior[0] == 3  && !appInstalledOrNot(apppackage[0]))
	            {
            		GV.CrossPromote.row = 0;
	            }
	            else if (prior[1] == 3  && !appInstalledOrNot(apppackage[1]))
	            {
            		GV.CrossPromote.row = 1;
	            }
	            else if (prior[2] == 3  && !appInstalledOrNot(apppackage[2]))
	            {
            		GV.CrossPromote.row = 2;
	            }
	            else if (prior[0] == 5) //Always Display campaign
	            {
            		GV.CrossPromote.row = 0;
	            }
	            else if (prior[1] == 5) //Always Display campaign
	            {
            		GV.CrossPromote.row = 1;
	            }
	            else if (prior[2] == 5) //Always Display campaign
	            {
            		GV.CrossPromote.row = 2;
	            }
	            else
	            {
            		GV.CrossPromote.row = 3;
	            }

	            
	            // Copies the chosen row's settings; at row 3, index 3 was never parsed, so these
	            // become the zero defaults and apppackage1 becomes null.
	            GV.CrossPromote.apppackage1 = apppackage[GV.CrossPromote.row];
	            GV.CrossPromote.resetCampaign = reset_campaign[GV.CrossPromote.row];
	            GV.CrossPromote.prior1 = prior[GV.CrossPromote.row];
	            GV.CrossPromote.flash1 = flash[GV.CrossPromote.row];
	            GV.CrossPromote.type1 = type[GV.CrossPromote.row];
	            GV.CrossPromote.txt_speed1 = txt_speed[GV.CrossPromote.row];
	            GV.CrossPromote.moving1 = moving[GV.CrossPromote.row];
	            
	            //fall back to the default text if no campaign text is available.
	            if (GV.CrossPromote.row < 3 && text[GV.CrossPromote.row] != null)
	            	GV.CrossPromote.text1 = text[GV.CrossPromote.row];
	            else
	            {
	            	// Reached when row is 3 or the row has no text; at row 3 prior1 holds index
	            	// 3's default 0, so the else branch applies the generic text and display
	            	// settings.
	            	if (GV.CrossPromote.prior1 == 5 && text[GV.CrossPromote.row] != null) //Always Display text for campaigns
	            	{
	            		GV.CrossPromote.text1 = text[GV.CrossPromote.row];
	            		apppackage[0] = " ";
	            	}
	            	else
	            	{
		            	GV.CrossPromote.text1 = "Other Cool Apps!";
		    			apppackage[0] = " ";
		    			GV.CrossPromote.type1 = 3;
		    			GV.CrossPromote.moving1 = 1;
		    			GV.CrossPromote.txt_speed1 = 3;
	            	}
	            }
    		}
        }
        else
        {

        	// Same fallback as a missing row 1 marker, used when any step of the table download
        	// failed; apppackage1, prior1 and resetCampaign are left unchanged here.
        	text[0] = "Other Cool Apps!";
			apppackage[0] = " ";
			GV.CrossPromote.row = 3;	
			GV.CrossPromote.type1 = 3;
			GV.CrossPromote.moving1 = 1;
			GV.CrossPromote.text1 = "Other Cool Apps!";
			GV.CrossPromote.txt_speed1 = 3;
        }


	    StringBuilder campaignWord = new StringBuilder();
	    // campaignTerm copies text1 character by character, replacing each space with a fixed
	    // escaped sequence; a two-word text gets one replacement between the words.
	    for (int s=0;s<GV.CrossPromote.text1.length();s++)
	    {
	        if (GV.CrossPromote.text1.charAt(s) == ' ')
	        	campaignWord.append("%252B");
	        else
	        	campaignWord.append(GV.CrossPromote.text1.charAt(s));
	    }
	    
	    
	    campaignTerm = campaignWord.toString();
	    
	    StringBuilder campaignConfig = new StringBuilder();
        
	    // Type values 1, 2, 3 and moving values 0, 1, 2 each add one fixed fragment; any other
	    // value adds nothing, so campaignContent can be empty or hold only one of the two parts.
	    if (GV.CrossPromote.type1 == 1)
            campaignConfig.append("text%252B");
        else if (GV.CrossPromote.type1 == 2)
            campaignConfig.append("graphic%252B");
        else if (GV.CrossPromote.type1 == 3)
            campaignConfig.append("text%252Bgraphic%252B");
        if (GV.CrossPromote.moving1 == 0)
            campaignConfig.append("moving%253Dno%252BcolorScheme%253D");
        else if (GV.CrossPromote.moving1 == 1)
            campaignConfig.append("moving%253Dleft%252BcolorScheme%253D");
        else if (GV.CrossPromote.moving1 == 2)
            campaignConfig.append("moving%253Dright%252BcolorScheme%253D");
        
        
        campaignContent = campaignConfig.toString();
        
	    // campaignSource and campaignMedium are inserted as they stand, without the space
	    // replacement that was applied to the term.
	    GV.CrossPromote.referringString = "&referrer=utm_source%3D" + campaignSource + "%26utm_medium%3D" + campaignMedium + "%26utm_term%3D" + campaignTerm + "%26utm_content%3D" + campaignContent;

		// The returned string is passed to onPostExecute, which does not read it.
		return "Executed";
	}


	/**
	 * Runs on the main thread after doInBackground returns, turning the chosen row into a texture
	 * request and a show or hide decision.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		//the textures are created on the gdx thread.
		GV.CrossPromote.image_loaded = true;
		
		// Row 0 prefers image1 and row 1 prefers image2, each falling back to generic_image; rows
		// 2 and 3 use only generic_image. If the needed bitmap is missing, image_loaded is cleared
		// again.
		if (GV.CrossPromote.row == 0)
		{
			if (image1_loaded)
			{
			    // GL calls must run on the thread that owns the GL context, so the upload is
			    // posted; image_loaded is already true before this runnable runs, and
			    // GV.CrossPromote.image is assigned only later.
			    Gdx.app.postRunnable(new Runnable()
			    {
			    	public void run()
					{			    	
					// An empty RGBA8888 texture of the bitmap's size is created, then the bitmap
					// is uploaded onto its GL handle with GLUtils.texImage2D; the handle is
					// unbound afterwards and the bitmap recycled, so it cannot be uploaded again.
					GV.CrossPromote.image = new Texture(image1.getWidth(), image1.getHeight(), Pixmap.Format.RGBA8888);						
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GV.CrossPromote.image.getTextureObjectHandle());
					        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image1, 0);
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					        image1.recycle();
					}});
			}
			else if (genericimage_loaded)
			{
				Gdx.app.postRunnable(new Runnable()
			    {
			    	public void run()
					{					    	
					GV.CrossPromote.image = new Texture(generic_image.getWidth(), generic_image.getHeight(), Pixmap.Format.RGBA8888);						
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GV.CrossPromote.image.getTextureObjectHandle());
					        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, generic_image, 0);
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					        generic_image.recycle();
					}});
			}
			else
			{
				GV.CrossPromote.image_loaded = false;
			}
		}
		else if (GV.CrossPromote.row == 1)
		{
			if (image2_loaded)
			{
			    Gdx.app.postRunnable(new Runnable()
			    {
			    	public void run()
					{			    	
					GV.CrossPromote.image = new Texture(image2.getWidth(), image2.getHeight(), Pixmap.Format.RGBA8888);						
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GV.CrossPromote.image.getTextureObjectHandle());
					        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image2, 0);
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					        image2.recycle();
					}});
			}
			else if (genericimage_loaded)
			{
				Gdx.app.postRunnable(new Runnable()
			    {
			    	public void run()
					{					    	
					GV.CrossPromote.image = new Texture(generic_image.getWidth(), generic_image.getHeight(), Pixmap.Format.RGBA8888);						
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GV.CrossPromote.image.getTextureObjectHandle());
					        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, generic_image, 0);
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					        generic_image.recycle();
					}});
			}
			else
			{
				GV.CrossPromote.image_loaded = false;
			}
		}
		else if (GV.CrossPromote.row > 1)
		{
			if (genericimage_loaded)
			{
				Gdx.app.postRunnable(new Runnable()
			    {
			    	public void run()
					{					    	
					GV.CrossPromote.image = new Texture(generic_image.getWidth(), generic_image.getHeight(), Pixmap.Format.RGBA8888);						
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GV.CrossPromote.image.getTextureObjectHandle());
					        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, generic_image, 0);
					        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					        generic_image.recycle();
					}});
			}
			else
			{
				GV.CrossPromote.image_loaded = false;
			}
		}
		
		// Only a chosen campaign goes through the rotation stored in preferences; row 3 always
		// hides the ad.
		if (GV.CrossPromote.row < 3) //one of the 3 campaigns was loaded properly.
		{
		    SharedPreferences prefs1 = mContext.getSharedPreferences("eGraffitiDetails",0);
		    SharedPreferences.Editor edt1 = prefs1.edit();
		    
		    // The preference file keeps the last promoted package, a hide count and the last
		    // showAd value across launches.
		    String pref_package = prefs1.getString("apppackage", " ");
		    
		    timesShown = prefs1.getInt("timesshown", 0);
		
		    // Rotation trace for a new package with reset 0: run 1 takes the reset branch and
		    // shows (count 0); run 2 hides and stores count 1; run 3 shows; run 4 hides with count
		    // 2; this repeats until run 8 hides with count 4, and from run 9 the next branch keeps
		    // it hidden.
		    if (pref_package.equals(GV.CrossPromote.apppackage1) && GV.CrossPromote.resetCampaign == 0 && timesShown < 4)
		    { //alternate showing the ad, counting each skipped time.
		        boolean showit = prefs1.getBoolean("showAd", false);
		
		        if (showit)
		        {
		            GV.CrossPromote.showAd = false;	        
		            edt1.putBoolean("showAd", false);	    
		            timesShown += 1;
		            edt1.putInt("timesshown", timesShown);
		        }
		        else
		        {
		            GV.CrossPromote.showAd = true;
		            edt1.putBoolean("showAd", true);
		        }
		    }
		    else if (pref_package.equals(GV.CrossPromote.apppackage1) && GV.CrossPromote.resetCampaign != 1)
		    {
		        // With a reset value other than 0 or 1 and a count below 4, nothing is assigned
		        // here, so GV.CrossPromote.showAd keeps the value it already had.
		        if (timesShown >= 4)
		        {
		            GV.CrossPromote.showAd = false;
		        }
		        //doesn't reset the counter.
		    }
		    else //different app was loaded, or the campaign is reset
		    {
		        // A different package, or reset value 1, restarts the rotation: the new package is
		        // stored, the count goes to 0 and the ad is shown.
		        edt1.putString("apppackage", GV.CrossPromote.apppackage1);
		        edt1.putInt("timesshown", 0);
		        
		        edt1.putBoolean("showAd", true);	        
		        timesShown = 0;
	            GV.CrossPromote.showAd = true;
		    }
		    // commit writes the editor's changes synchronously on the main thread; in the middle
		    // branch the editor holds no changes.
		    edt1.commit();
		
		}
		else
		{
		    GV.CrossPromote.showAd = false;
		}
		
		// Set last, once image_loaded and showAd are settled; the texture upload may still be
		// pending on the render thread at this point.
		GV.CrossPromote.doneLoadingMoreApps = true;
	}



	/**
	 * check if app is installed, for campaign purposes.
	 * @param packageName (campaign package)
	 */
	public boolean appInstalledOrNot(String packageName)
    {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // becomes false; a normal return counts as installed.
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	app_installed = false;
        }
        return app_installed;
     }

	@Override
	protected void onProgressUpdate(Void... values)
	{
	}
}
